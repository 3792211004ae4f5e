/*
 * Shows an empty-state placeholder: an image and a caption inflated from data_null into this
 * LinearLayout. Each constructor requires an AttributeSet and calls initView, which applies the
 * XML attributes once. setImage, setText and isShow then change the same child views at run time,
 * re-showing any part that initView hid.
 */
package cn.kt.baselib.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.RequiresApi

import cn.kt.baselib.R
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

import org.jetbrains.anko.textColor

class DataNullView: LinearLayout {
    @JvmOverloads
    constructor(mContext: Context,mAttributeSet: AttributeSet) : super(mContext,mAttributeSet) { initView(mAttributeSet) }
    @JvmOverloads
    constructor(mContext: Context,mAttributeSet: AttributeSet,defStyleAttr:Int) : super(
        mContext,
        mAttributeSet,
        defStyleAttr
    ) { initView(mAttributeSet) }
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    @JvmOverloads
    constructor(mContext: Context,mAttributeSet: AttributeSet, defStyleAttr:Int,defStyleRes:Int) : super(mContext,mAttributeSet, defStyleAttr,defStyleRes) { initView(mAttributeSet) }

    /**
     * Runs after super in every constructor, so the inflated children exist before any lookup
     * below.
     */
    private fun initView(attrs: AttributeSet) {
        LayoutInflater.from(context).inflate(R.layout.data_null, this, true)
        // The TypedArray is recycled once its values are read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DataNull)

        val text = typedArray.getString(R.styleable.DataNull_text)
        // 0 also means "not set", so a fully transparent black colour attribute is ignored and the
        // layout's own colour stays.
        val textColor = typedArray.getColor(R.styleable.DataNull_textColor, 0)
        // getDimension returns pixels, e.g. 16sp at a scaled density of 2 gives 32f; 0f means the
        // attribute was absent.
        val textSize = typedArray.getDimension(R.styleable.DataNull_textSize, 0f)
        val image = typedArray.getDrawable(R.styleable.DataNull_image)
        typedArray.recycle()

        // Null or empty text hides the text view; later setText calls make it visible
        // again.
        if (!text.isNullOrEmpty()) {
            findViewById<TextView>(R.id.data_text).apply {
                this.text = text
                visible(findViewById(R.id.data_text))
            }
        } else {
            gone(findViewById(R.id.data_text))
        }

        if (textColor != 0) findViewById<TextView>(R.id.data_text).textColor = textColor

        // The pixel size goes straight to the Paint, not through setTextSize, so no further unit
        // conversion happens.
        if (textSize != 0f) findViewById<TextView>(R.id.data_text).paint.textSize = textSize


        // The drawable is set as the background, not the image source, so it fills the view's
        // bounds.
        if (image != null) findViewById<ImageView>(R.id.data_image).background = image
        else gone(findViewById(R.id.data_image))


    }


    fun setImage(image: Drawable) {
        (findViewById(R.id.data_image) as ImageView).background = image
        visible(findViewById(R.id.data_image))
    }

    fun setText(textStr: String) {
        (findViewById(R.id.data_text) as TextView).text = textStr
        visible(findViewById(R.id.data_text))
    }

    /**
     * Only the data_null view changes; the image and text keep their own visibility.
     */
    fun isShow(isShow: Boolean) {
        if (isShow) {
            visible(
                findViewById<LinearLayout>(R.id.data_null)
            )
        } else gone(
            findViewById<LinearLayout>(R.id.data_null)
        )
    }

}
