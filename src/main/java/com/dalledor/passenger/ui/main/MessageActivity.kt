/*
 * Shows the message center screen, inflating its layout after the base title activity's setup,
 * then setting its title text.
 */
package com.dalledor.passenger.ui.main

import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import com.dalledor.passenger.R

class MessageActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        tv_title.text = "消息中心"
    }
}
