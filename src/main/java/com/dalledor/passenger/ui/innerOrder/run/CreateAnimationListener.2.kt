package com.dalledor.passenger.ui.innerOrder.run

import com.dalledor.passenger.R
import kotlin.jvm.internal.Ref
import pl.droidsonroids.gif.AnimationListener
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class CreateAnimationListener(
    private val activity: RunOrderActivity,
    private val gifDrawable2: Ref.ObjectRef<*>,
    private val gifDrawable3: Ref.ObjectRef<*>
) : AnimationListener {

    override fun onAnimationCompleted(loopNumber: Int) {
        (gifDrawable2.element as GifDrawable).reset()
        activity.findViewById<GifImageView>(R.id.ac_create_ta_gif2)
                .setImageDrawable(gifDrawable2.element as GifDrawable?)
        (gifDrawable2.element as GifDrawable).addAnimationListener(object : AnimationListener {
            override fun onAnimationCompleted(loopNumber: Int) {
                (gifDrawable3.element as GifDrawable).reset()
                activity.findViewById<GifImageView>(R.id.ac_create_ta_gif3)
                        .setImageDrawable(gifDrawable3.element as GifDrawable?)
            }
        })
    }
}
