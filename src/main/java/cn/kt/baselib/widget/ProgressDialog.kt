/*
 * Shows a modal progress spinner with a text message, built from a layout when the dialog is
 * created. A message set before onCreate is kept in mMessage and applied once the views exist;
 * after that, setMessage writes straight to the TextView. setIndeterminate does nothing until
 * onCreate has run, because the bar is null before then.
 */
package cn.kt.baselib.widget

import android.app.Dialog
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.kt.baselib.R

class ProgressDialog : Dialog {
    var mProgressBar: ProgressBar? = null
    var mMessageView: TextView? = null
    private var mMessage: CharSequence = "加载中..."

    constructor(context: Context) : super(context)

    //快速创建
    constructor(context: Context, theme: Int) : super(context, theme) {
        // A transparent window background and a 0.3 dim show only the layout's content over a
        // lightly darkened screen; the one-argument constructor keeps the theme defaults.
        window?.setBackgroundDrawable(ColorDrawable(0))
        window?.setDimAmount(0.3f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_dialog)
        mProgressBar = findViewById(R.id.mProgressBar)
        mMessageView = findViewById(R.id.mMessageView)
        setMessage(mMessage)
        // SRC_IN keeps the spinner drawable's alpha shape but replaces its colour with color_129.
        mProgressBar?.indeterminateDrawable?.setColorFilter(ContextCompat.getColor(context, R.color.color_129), PorterDuff.Mode.SRC_IN)
    }

    fun setIndeterminate(indeterminate: Boolean) {
        mProgressBar?.setIndeterminate(indeterminate)
    }

    fun setMessage(message: CharSequence) {
        if (mMessageView == null) {
            mMessage = message
        } else
            mMessageView?.setText(message)
    }

}
