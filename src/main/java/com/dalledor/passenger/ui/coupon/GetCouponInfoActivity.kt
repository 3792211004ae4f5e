/*
 * A coupon detail screen that sets its title and shows a discount label whose parts have different
 * text sizes.
 */
package com.dalledor.passenger.ui.coupon

import android.os.Bundle

import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.SpanBuilder

import com.dalledor.passenger.R

import kotlinx.android.synthetic.main.activity_getcouponinfo.*

import org.jetbrains.anko.sdk27.coroutines.onClick

class GetCouponInfoActivity : TitleActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_getcouponinfo)
        initView()
        initClick()
    }

    private fun initView()
    {
        tv_title.text = "优惠卷详情"

        // The four-character label is split at index 1, so the leading digit is drawn at size 46
        // and the remaining three characters at size 20.
        val content = SpanBuilder("6.9折")
                .size(0, 1, 46)
                .size(1, 4, 20)
                .build()
        icon_coupon_content.text = content
    }

    private fun initClick()
    {
        icon_coupon_get.onClick {


        }
    }
}
