/*
 * Plays four one-shot GIF animations loaded from the app's assets, wiring their end events so some
 * run in sequence. The first GIF plays in its own view and shows a short toast when it finishes.
 * The second plays alongside it, and its end puts the third into a further view; the third's end
 * in turn puts the fourth into the last view. Each drawable is created up front so the listeners
 * can refer to it later.
 */
package com.dalledor.passenger.ui.innerOrder.activity

import android.os.Bundle
import android.widget.Toast

import cn.kt.baselib.activity.BaseActivity

import com.dalledor.passenger.R

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class CreateTransitionAnimationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_createtransitionanimation)
        val gifDrawable1 = GifDrawable(assets, "icon_carprogress.gif")
        val gifDrawable2 = GifDrawable(assets, "icon_addressconfirm.gif")
        val gifDrawable21 = GifDrawable(assets, "icon_addressconfirm1.gif")
        val gifDrawable3 = GifDrawable(assets, "icon_addressconfirm2.gif")
        // A loop count of one makes each animation play once and stop, so the listeners fire at
        // its end.
        gifDrawable1.loopCount = 1
        gifDrawable2.loopCount = 1
        gifDrawable21.loopCount = 1
        gifDrawable3.loopCount = 1
        findViewById<GifImageView>(R.id.ac_create_ta_gif).setImageDrawable(gifDrawable1)
        findViewById<GifImageView>(R.id.ac_create_ta_gif1).setImageDrawable(gifDrawable2)
        gifDrawable1.addAnimationListener {
            Toast.makeText(this, "动画结束", Toast.LENGTH_SHORT).show()
        }
        gifDrawable2.addAnimationListener {
            // Rewinds to the first frame before attaching, so the chained animation starts from
            // its beginning.
            gifDrawable21.reset()
            findViewById<GifImageView>(R.id.ac_create_ta_gif2).setImageDrawable(gifDrawable21)
            gifDrawable21.addAnimationListener {
                gifDrawable3.reset()
                findViewById<GifImageView>(R.id.ac_create_ta_gif3).setImageDrawable(gifDrawable3)
            }
        }
    }
}
