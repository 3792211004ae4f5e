/*
 * Animates a marker widget between a small dot, a text label and a raised stem by resizing and
 * fading children of the inflated widget_markview layout from ValueAnimator update listeners.
 * Callers drive it through setText, setNoText and setBootmShow. Each of these first calls cancel
 * to finish animators that would conflict, then builds a fresh animator whose listeners record
 * progress in viewType, which later calls check before running. Label sizes come from measureText
 * and measureHeight. The line height and stem base height are cached in onLayout, so the text
 * animations depend on a layout pass having run first.
 */
package com.dalledor.passenger.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible
import cn.velviren.amaplib.mapViewUtlis.util.DisplayUtil

import com.dalledor.passenger.R

class ThisMarkView : RelativeLayout {

    /**
     * These sets only start the animators, and setBootmShow starts its animator without one;
     * cancel works on the animator fields, not on these sets.
     */
    var textAnimaset: AnimatorSet? = null

    /**
     * Each builder method overwrites its field with the animator it just made, so cancel can reach
     * the most recent one.
     */
    var showTextAnimator: ValueAnimator? = null

    // Current animation state, set by the animator listeners
    var viewType: Int = 0

    var noTextAnimaset: AnimatorSet? = null

    var noTextAnimator: ValueAnimator? = null

    var bootmNoAnimator: ValueAnimator? = null

    var bootmShowAnimator: ValueAnimator? = null

    /**
     * Pixel change applied to the stem height. Growing ends at bottmHeight + 18 and shrinking ends
     * at bottmHeight - 18, both measured from the cached base.
     */
    var bottm: Int = 18

    /**
     * -1 means not yet cached. setBottmHight fills it once and never refreshes it.
     */
    var bottmHeight: Int = -1

    /**
     * -1 until the first layout; measureHeight uses it as the height of one line.
     */
    var linHight: Int = -1

    constructor(context: Context?) : super(context) {
        initView(null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(attrs)
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        // The layout is attached to this view, so every findViewById below looks up children of
        // this widget.
        LayoutInflater.from(context).inflate(R.layout.widget_markview, this, true)
    }

    /**
     * end() jumps each started animator to its final value and fires its end listener, so viewType
     * reflects the finished state before the next animation starts. Code 0 is used before showing
     * text, 1 before collapsing, and 2 before growing the stem. Any other code does nothing.
     */
    fun cancel(code: Int) {
        when (code) {
            0 -> {
                bootmNoAnimator?.takeIf { it.isStarted }?.end()
                bootmShowAnimator?.takeIf { it.isStarted }?.end()
                noTextAnimator?.takeIf { it.isStarted }?.end()
            }
            2 -> {
                showTextAnimator?.takeIf { it.isStarted }?.end()
                bootmNoAnimator?.takeIf { it.isStarted }?.end()
                noTextAnimator?.takeIf { it.isStarted }?.end()
            }
            1 -> {
                showTextAnimator?.takeIf { it.isStarted }?.end()
                bootmShowAnimator?.takeIf { it.isStarted }?.end()
            }
        }

    }

    fun setText(text: String) {
        val tv_content: TextView = findViewById(R.id.window_tv_content)
        // Setting the same text again skips the whole animation, so repeated updates don't restart
        // it, unless a collapse is running that would clear it.
        if (tv_content.text == text && noTextAnimator?.isStarted != true) {
            return
        }
        // Ending a running collapse fires its end listener now, which clears the text and hides
        // the views. The new show animation's start listener then puts them back instead of being
        // undone afterwards.
        cancel(0)
        // Both sizes are fixed before animating. For example, a 10-character text gets two lines
        // and the width of its first 8 characters.
        val height = measureHeight(text)

        val showTextAnimator = showTextAnimator(text, measureText(text),height)
        textAnimaset = AnimatorSet()
        textAnimaset?.playTogether(showTextAnimator)
        textAnimaset?.start()
    }

    fun setNoText() {
        // Listener codes: 0 after a collapse, 1 collapsing, 3/2 stem shrinking/shrunk, 5/4 stem
        // growing/grown, 6/7 text showing/shown. So this collapse runs only from states 4 to 7.
        if (viewType == 0 || viewType == 1 || viewType == 2 || viewType == 3) {
            return
        }

        // Ends the text and stem-grow animators so their end listeners set viewType and their
        // final frame is applied before the collapse starts.
        cancel(1)

        val tv_content: TextView = findViewById(R.id.window_tv_content)
        // The label's current laid-out width is the start width that the collapse scales down to
        // 0.
        val noTextAnimator = noTextAnimator(tv_content.width)
        val bootmNoAnimator = bootmNoAnimator()

        noTextAnimaset = AnimatorSet()
        if (viewType == 0) {
            noTextAnimaset?.playTogether(bootmNoAnimator)
        } else {
            noTextAnimaset?.playTogether(noTextAnimator, bootmNoAnimator)
        }

        noTextAnimaset?.start()

    }

    fun setBootmShow() {
        // Skips while the stem is growing (5) or already grown (4), so repeated calls don't
        // restart it.
        if (viewType == 5 || viewType == 4) {
            return
        }
        cancel(2)
        bootmShowAnimator().start()
    }

    fun setlinHight(){
        // Read only once; later layouts keep the first value.
        if(linHight==-1){
            val tv_content: TextView = findViewById(R.id.window_tv_content)
            linHight = tv_content.lineHeight
        }

    }

    fun setBottmHight(){
        // The stem animators write this same layout height, so reading it again later would
        // capture an animated value and shift the base on every grow or shrink.
        if(bottmHeight==-1){
            val bootm: View = findViewById(R.id.window_v_bottm)
            bottmHeight = bootm.layoutParams.height
        }
    }


     fun measureText(textBuilder: String): Float {
        val measureText: Float
        // Text over 8 characters is limited to two lines and sized to the width of its first 8
        // characters. A 12-character text is sized to its first 8 characters, while a 5-character
        // text is sized to all 5. This method also sets maxLines on the label as a side effect.
        if (textBuilder.length > 8) {
            var tv_content: TextView = findViewById(R.id.window_tv_content)
            tv_content.setMaxLines(2)

            val text = textBuilder.substring(0, 8)
            tv_content = findViewById(R.id.window_tv_content)
            measureText = tv_content.paint.measureText(text)
        } else {
            var tv_content: TextView = findViewById(R.id.window_tv_content)
            tv_content .setMaxLines(1)

            tv_content = findViewById(R.id.window_tv_content)
            measureText = tv_content.paint.measureText(textBuilder)
        }
        return measureText
    }

    fun measureHeight(textBuilder: String): Int {
        val height: Int
        // Two line heights plus DisplayUtil.dp2px(2.0f) for text over 8 characters. For example, a
        // lineHeight of 40 gives 80 plus that amount. The result depends on linHight being cached
        // by onLayout.
        height = if (textBuilder.length > 8) {
            linHight+ linHight + DisplayUtil.dp2px(2.0f)
        } else {
            linHight
        }
        return height
    }

    fun setShow(show: Boolean){
        // Showing hides the interior dot and makes the label and icon visible, but it leaves the
        // icon's alpha to the show animator, which fades it in from 0. Hiding sets the label and
        // icon to gone and zeroes the icon's alpha.
        if(show){
            var interior_dot: TextView = findViewById(R.id.interior_dot)
            interior_dot.setAlpha(0.0f)
            var tv_content: TextView = findViewById(R.id.window_tv_content)
            tv_content.setAlpha(1.0f)
            findViewById<TextView>(R.id.window_tv_content).visible()
            findViewById<TextView>(R.id.window_tv_icon).visible()
        }else{
            findViewById<TextView>(R.id.window_tv_content).gone()
            var tv_icon : TextView = findViewById(R.id.window_tv_icon)
            tv_icon.setAlpha(0.0f)
            findViewById<TextView>(R.id.window_tv_icon).gone()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)

        // Called after super.onLayout on every pass, but the -1 guards mean only the first pass
        // stores values.
        setlinHight()
        setBottmHight()
    }

    fun noTextAnimator(width: Int): ValueAnimator {
        // Runs ratio from 1 to 0 over 300 ms. width is the label width captured when the collapse
        // was built.
        val valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f)
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                val ratio = animator?.animatedValue as Float
                var tv_content: TextView = findViewById(R.id.window_tv_content)
                val measuredHeight = tv_content.height
                tv_content = findViewById(R.id.window_tv_content)
                val layoutParams = tv_content.layoutParams
                layoutParams.height = (measuredHeight * ratio).toInt()
                layoutParams.width = (width * ratio).toInt()
                tv_content = findViewById(R.id.window_tv_content)
                tv_content.layoutParams = layoutParams

                var bottomView: View = findViewById(R.id.window_v_bottm)
                val layoutParamsBottom = bottomView.layoutParams
                // The stem width follows half the label width. With width 200 at ratio 0.5, the
                // label is 100 wide and the stem is 50.
                layoutParamsBottom.width = (width * ratio / 2).toInt()
                bottomView = findViewById(R.id.window_v_bottm)
                bottomView.layoutParams = layoutParamsBottom

                // Near the end of the collapse the label turns invisible and the dot fades in; at
                // ratio 0.2 the dot's alpha is 0.8.
                if (ratio < 0.3f) {
                    tv_content = findViewById(R.id.window_tv_content)
                    tv_content.setAlpha(0.0f)
                    findViewById<TextView>(R.id.interior_dot).alpha = 1.0f - ratio
                }

                // The icon fades out along with the shrink and reaches alpha 0 at ratio 0.
                findViewById<TextView>(R.id.window_tv_icon).alpha = ratio

            }
        })
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                val tv_content: TextView = findViewById(R.id.window_tv_content)
                // Clearing the text means a later setText with the same string is not skipped.
                // Setting viewType 0 then makes setNoText do nothing until text is shown or the
                // stem grows again.
                tv_content.text = ""
                setShow(false)
                viewType = 0
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                viewType = 1
            }
        })
        noTextAnimator = valueAnimator
        return valueAnimator
    }

    private fun bootmShowAnimator(): ValueAnimator {
        // Runs ratio from 0 to 1 over 500 ms.
        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        valueAnimator.duration = 500
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                val ratio = animation?.getAnimatedValue() as Float
                val bottomView: View = findViewById(R.id.window_v_bottm)
                val layoutParamsBottom = bottomView.layoutParams

                val bottomm2: View = findViewById(R.id.window_v_bottm2)
                val layoutParamsBottom2 = bottomm2.layoutParams

                // Both stem views get the same height. With a base of 30 at ratio 0.5 the height
                // is 30 + 18 * 0.5 = 39, ending at 48.
                layoutParamsBottom.height = (bottmHeight + bottm * ratio).toInt()
                layoutParamsBottom2.height = (bottmHeight + bottm * ratio).toInt()

                val window_v_bottm : View = findViewById(R.id.window_v_bottm)
                window_v_bottm.layoutParams = layoutParamsBottom

                val window_v_bottm2 : View = findViewById(R.id.window_v_bottm2)
                window_v_bottm2.layoutParams = layoutParamsBottom2

            }

        })
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // 4 marks the stem as fully grown; setBootmShow checks this value to avoid growing
                // it twice.
                viewType = 4
            }

            override fun onAnimationCancel(animation: Animator?) {
            }


            override fun onAnimationStart(animation: Animator?) {
                viewType = 5
            }
        })
        bootmShowAnimator = valueAnimator
        return valueAnimator
    }

    private fun bootmNoAnimator(): ValueAnimator {
        // Runs ratio from 0 to 1 over 200 ms.
        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        valueAnimator.duration = 200
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animation: ValueAnimator?) {
                val ratio = animation?.getAnimatedValue() as Float
                val bottomView: View = findViewById(R.id.window_v_bottm)
                val layoutParamsBottom = bottomView.layoutParams

                val bottomm2: View = findViewById(R.id.window_v_bottm2)
                val layoutParamsBottom2 = bottomm2.layoutParams

                // The shrink is also measured from the cached base. With a base of 30 it moves
                // from 30 down to 30 - 18 = 12.
                layoutParamsBottom.height = (bottmHeight - bottm * ratio).toInt()
                layoutParamsBottom2.height = (bottmHeight - bottm * ratio).toInt()

                val window_v_bottm : View = findViewById(R.id.window_v_bottm)
                window_v_bottm.layoutParams = layoutParamsBottom

                val window_v_bottm2 : View = findViewById(R.id.window_v_bottm2)
                window_v_bottm2.layoutParams = layoutParamsBottom2
            }

        })
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // 2 and 3 both make setNoText return early until another text or grow animation
                // changes viewType.
                viewType = 2
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                viewType = 3
            }
        })
        bootmNoAnimator = valueAnimator
        return valueAnimator
    }

    fun showTextAnimator(text:String,measureWidth: Float,height: Int): ValueAnimator {
        // Runs ratio from 0 to 1 over 300 ms, growing the label from zero size to the measured
        // size.
        val valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f)
        valueAnimator.duration = 300
        valueAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator?) {
                val ratio = animator?.animatedValue as Float

                var tv_content : TextView = findViewById(R.id.window_tv_content)
                val layoutParams = tv_content.layoutParams
                // For example, measureWidth 200 and height 80 at ratio 0.5 give a 100 by 40 label
                // and a stem 50 wide.
                layoutParams.width = (measureWidth * ratio).toInt()
                layoutParams.height = (height * ratio).toInt()
                tv_content = findViewById(R.id.window_tv_content)
                tv_content.layoutParams = layoutParams

                val tv_icon : TextView = findViewById(R.id.window_tv_icon)
                // The icon fades in together with the label growth, reaching full alpha at ratio
                // 1.
                tv_icon.alpha = ratio

                val bottomView : View = findViewById(R.id.window_v_bottm)
                val layoutparamsBottom : ViewGroup.LayoutParams = bottomView.layoutParams
                layoutparamsBottom.width = (ratio * measureWidth / 2).toInt()

                val window_v_bottm : View = findViewById(R.id.window_v_bottm)
                window_v_bottm.layoutParams = layoutparamsBottom
            }

        })
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // 7 means the label is fully shown, which allows setNoText to collapse it.
                viewType = 7
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                viewType = 6
                // The text is applied only when the animation starts, so until then the label
                // keeps its old text, which setText compares against.
                val tv_content : TextView = findViewById(R.id.window_tv_content)
                tv_content.text = text
                setShow(true)
            }

        })
        showTextAnimator = valueAnimator
        return valueAnimator
    }
}
