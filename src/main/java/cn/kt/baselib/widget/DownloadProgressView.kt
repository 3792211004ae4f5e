/*
 * Wraps view_progress_download as a download indicator with a horizontal ProgressBar and a
 * caption. Callers set the range with setMax, then call setProgress, which updates both the bar
 * and the caption. setProgressText replaces the caption until the next setProgress.
 */
package cn.kt.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cn.kt.baselib.R

class DownloadProgressView : ConstraintLayout {
    @JvmOverloads
    constructor(mContext: Context,mAttributeSet: AttributeSet) : super(mContext,mAttributeSet) { initView(mAttributeSet) }
    @JvmOverloads
    constructor(mContext: Context,mAttributeSet: AttributeSet,defStyleAttr:Int) : super(
        mContext,
        mAttributeSet,
        defStyleAttr
    ) { initView(mAttributeSet) }

    private fun initView(mAttributeSet: AttributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_progress_download, this, true)
    }

    fun setMax(max: Int) {
        findViewById<ProgressBar>(R.id.progress_bar_h).apply {
            this.max = max
        }
    }

    /**
     * The bar gets the truncated value but the caption shows the raw Double, e.g. 45.7 fills to 45
     * and reads "45.7%". The caption assumes a percentage whatever max is.
     */
    fun setProgress(progress: Double) {
        findViewById<ProgressBar>(R.id.progress_bar_h).apply {
            this.progress = progress.toInt()
        }
        findViewById<TextView>(R.id.view_progress_text).apply {
            this.text = "$progress%"
        }
    }

    fun setProgressText(text: String) {
        findViewById<TextView>(R.id.view_progress_text).apply {
            this.text = text
        }
    }
}
