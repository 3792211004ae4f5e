/*
 * Shows the waiting state of an order, with a one-minute countdown and a rotating wait indicator.
 * First-visible setup starts the countdown and wires the bottom buttons. The rotation restarts on
 * every resume, and the second button opens a cancel dialog.
 */
package com.dalledor.passenger.ui.agentDriving.fragment

import android.os.SystemClock
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import cn.kt.baselib.fragment.BaseFragment
import cn.kt.baselib.utils.log
import com.dalledor.passenger.R
import com.dalledor.passenger.ui.agentDriving.dialog.ADCCancelWaitDialog
import kotlinx.android.synthetic.main.fragment_ad_wait.*
import org.jetbrains.anko.sdk27.coroutines.onClick

class ADWaitFragnemt : BaseFragment() {
    override fun contentViewId() = R.layout.fragment_ad_wait

    override fun onFirstVisibleToUser() {
        initView()
        initClick()
    }

    private fun initClick() {
        view_oderBButton_text2LL.onClick {
            showCouponDialog()
        }

        view_oderBButton_text1LL.onClick {


        }

    }

    private fun initView() {
        initTime()
    }

    private fun initTime() {
        // The base is 60000 ms in the future, so the countdown starts at one minute and reaches
        // zero when elapsed time hits the base.
        val base = SystemClock.elapsedRealtime() + 60000
        log(" elapsedRealtime base = $base")
        fragment_adc_wait_time.base = base
        fragment_adc_wait_time.format = "%s"
        fragment_adc_wait_time.isCountDown = true
        // stop the countdown once the base time is reached
        fragment_adc_wait_time.setOnChronometerTickListener {
            val time = SystemClock.elapsedRealtime()
            // Without this stop, the countdown would keep ticking past zero into negative time.
            if (time - it.base >= 0) {
                it.stop()
            }
        }
        fragment_adc_wait_time.start()
    }

    override fun onResume() {
        super.onResume()
        val animation = activity?.let {
            AnimationUtils.loadAnimation(
                it,
                R.anim.rotate
            )
        }
        // A linear interpolator keeps the spin at a constant speed.
        animation?.interpolator = LinearInterpolator()
        fragment_wait_waittime.startAnimation(animation)
    }

    fun showCouponDialog() {
        val dialog = ADCCancelWaitDialog().apply {
            setDialogListener { s, data ->
                log("s = $data")
            }
        }
        // childFragmentManager scopes the dialog to this fragment.
        dialog.show(childFragmentManager, "selectCoupon")
    }
}
