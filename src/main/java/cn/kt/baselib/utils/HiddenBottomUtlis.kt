/*
 * Slides a view down and back by animating its translationY over 200 ms, tracking progress in the
 * isRunHi state code. hidden() starts the slide-down only from the shown state. show() posts
 * showRunnable after a 500 ms delay, and the runnable slides the view back only if it is fully
 * hidden. Calling hidden() when the view is not shown cancels any pending show.
 */
package cn.kt.baselib.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.view.View

class HiddenBottomUtlis(context: Context, view: View, height: Float) {
    // 1 = shown, 2 = hiding, 3 = hidden, 4 = showing
    var isRunHi: Int = 1
    var context: Context? = null
    var view: View? = null
    var myHandler: Handler = Handler()
    /**
     * Distance in pixels the view moves down when hidden.
     */
    var height: Float? = null

    init {
        this.context = context
        this.view = view
        this.height = height
    }

    fun hidden() {//隐藏
        if (isRunHi == 1) {
            log(" isRunHi == " + isRunHi + " hidden1")
            val animator = ObjectAnimator.ofFloat(view, "translationY", 0f, height
                    ?: DensityUtil.dip2px(context, 270).toFloat())
            animator.duration = 200
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(p0: Animator?) {
                    isRunHi = 3
                }

                override fun onAnimationRepeat(p0: Animator?) {

                }

                override fun onAnimationCancel(p0: Animator?) {

                }

                override fun onAnimationStart(p0: Animator?) {
                    isRunHi = 2
                }
            })
            animator.start()
        } else {
            log(" isRunHi == " + isRunHi + " hidden2")
            // Hiding or hidden: a show queued by show() is dropped, so the view stays down.
            myHandler.removeCallbacks(showRunnable)
        }
    }

    var showRunnable: Runnable = object : Runnable {
        override fun run() {
            // Only a fully hidden view slides back; if the hide animation is still running, this
            // delayed show does nothing.
            if (isRunHi == 3) {
                val animator = ObjectAnimator.ofFloat(view, "translationY", height
                        ?: DensityUtil.dip2px(context, 270).toFloat(), 0f)
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(p0: Animator?) {
                        isRunHi = 1
                    }

                    override fun onAnimationRepeat(p0: Animator?) {

                    }

                    override fun onAnimationCancel(p0: Animator?) {

                    }

                    override fun onAnimationStart(p0: Animator?) {
                        isRunHi = 4
                    }
                })
                animator.duration = 200
                animator.start()
            }
        }
    }

    fun show() {//显示
        if (isRunHi == 2 || isRunHi == 3) {
            log(" isRunHi == " + isRunHi + " show")
            // Re-posting restarts the 500 ms wait, e.g. show() at 0 ms and again at 300 ms slides
            // back at 800 ms.
            myHandler.removeCallbacks(showRunnable)
            myHandler.postDelayed(showRunnable, 500)
        }
    }
}
