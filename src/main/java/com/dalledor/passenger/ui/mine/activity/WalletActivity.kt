/*
 * Shows the passenger's personal and enterprise balances behind masks that each eye-icon row
 * toggles. onCreate masks the views, wires the clicks and starts one balance request. The
 * subscriber stores the amounts in myBalance and firmBalance, which the click handlers read when
 * revealing. A response never rewrites a visible balance, so new values appear only on the next
 * reveal.
 */
package com.dalledor.passenger.ui.mine.activity

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.defaultScheduler
import cn.kt.baselib.widget.TextDrabaleView
import com.dalledor.passenger.R
import com.dalledor.passenger.net.Api
import com.dalledor.passenger.utils.toRequestBody
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class WalletActivity : TitleActivity() {
    /**
     * These hold "0.00" until the request succeeds, and are reset to "0.00" on error.
     */
    var firmBalance = "0.00"
    var myBalance = "0.00"
    /**
     * The toggles decide whether a row is hidden by comparing its text to this value, so it must
     * match the "****" that initView writes.
     */
    var hiddenText = "****"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_wallet)
        initView()
        initClick()
        initData()
    }

    private fun initClick() {
        findViewById<LinearLayout>(R.id.activity_wallet_enterprise).onClick {

        }
        findViewById<TextDrabaleView>(R.id.activity_wallet_my_bill).onClick {
            startActivity<MyBillActivity>()
        }
        findViewById<TextDrabaleView>(R.id.activity_wallet_firm_bill).onClick {
            startActivity<FirmBillActivity>()
        }

        // Toggle between the masked text and the real personal balance
        findViewById<TextDrabaleView>(R.id.activity_wallet_my_ownaccount).onClick {
            // For example, while the row shows "****", a tap writes myBalance (say "12.50") and
            // shows the open eye. The next tap sees "12.50", not the mask, so it restores "****"
            // and the closed eye.
            if (findViewById<TextView>(R.id.activity_wallet_my_balance).text == hiddenText) {
                findViewById<TextView>(R.id.activity_wallet_my_balance).text = myBalance
                findViewById<TextDrabaleView>(R.id.activity_wallet_my_ownaccount).setDrawable(
                    resources.getDrawable(
                        R.mipmap.icon_eyes_unfold
                    ), TextDrabaleView.DrawablePlace.RIGHT
                )
            } else {
                findViewById<TextView>(R.id.activity_wallet_my_balance).text = hiddenText
                findViewById<TextDrabaleView>(R.id.activity_wallet_my_ownaccount).setDrawable(
                    resources.getDrawable(
                        R.mipmap.icon_eyes_close
                    ), TextDrabaleView.DrawablePlace.RIGHT
                )
            }
        }
        // Toggle between the masked text and the real enterprise balance
        findViewById<TextDrabaleView>(R.id.activity_wallet_firm_ownaccount).onClick {
            // This reads firmBalance, so the enterprise row is toggled independently of the
            // personal row.
            if (findViewById<TextView>(R.id.activity_wallet_firm_balance).text == hiddenText) {
                findViewById<TextView>(R.id.activity_wallet_firm_balance).text = firmBalance
                findViewById<TextDrabaleView>(R.id.activity_wallet_firm_ownaccount).setDrawable(
                    resources.getDrawable(
                        R.mipmap.icon_eyes_unfold
                    ), TextDrabaleView.DrawablePlace.RIGHT
                )
            } else {
                findViewById<TextView>(R.id.activity_wallet_firm_balance).text = hiddenText
                findViewById<TextDrabaleView>(R.id.activity_wallet_firm_ownaccount).setDrawable(
                    resources.getDrawable(
                        R.mipmap.icon_eyes_close
                    ), TextDrabaleView.DrawablePlace.RIGHT
                )
            }
        }
    }

    private fun initView() {
        tv_title.text = "我的钱包"
        initLeft()
        // Both rows start masked with the closed eye, which is the state the toggles treat as
        // hidden.
        findViewById<TextDrabaleView>(R.id.activity_wallet_firm_ownaccount).setDrawable(resources.getDrawable(R.mipmap.icon_eyes_close), TextDrabaleView.DrawablePlace.RIGHT)
        findViewById<TextView>(R.id.activity_wallet_firm_balance).text = "****"
        findViewById<TextDrabaleView>(R.id.activity_wallet_my_ownaccount).setDrawable(resources.getDrawable(R.mipmap.icon_eyes_close), TextDrabaleView.DrawablePlace.RIGHT)
        findViewById<TextView>(R.id.activity_wallet_my_balance).text = "****"
    }

    /**
     * A single POST with role "enterprise" fills both balances. This activity is passed as the
     * request helper and as the target whose fields the subscriber sets.
     */
    private fun initData() {
        Api.get().post(
            "passenger/wallet/balance/get",
            mapOf("role" to "enterprise").toRequestBody()
        )
            .defaultScheduler()
            .subscribe(FirmMoneySubscriber2(true, this, true, this))
    }
}
