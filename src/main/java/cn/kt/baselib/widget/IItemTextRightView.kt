/*
 * Builds a row widget from the widget_iitem_textright layout, with a title TextView, a
 * TextDrabaleView for the main text, a unit TextView and a view_item_toright child. The
 * attribute-taking constructors inflate and style through initView, reading the shared item
 * styleable, recycling it, then applying only values that differ from their sentinels (0, 0f, -1,
 * null or empty). No titleWidth attribute is read, so the title keeps the layout's width. The
 * setters only replace text on the inflated children.
 */
package cn.kt.baselib.widget

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.InputFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import cn.kt.baselib.R
import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.visible

class IItemTextRightView : LinearLayout{


    /**
     * This constructor does not call initView. It inflates the layout, but no attributes are
     * applied.
     */
    constructor(mContext: Context) : super(mContext) {
        // Inflation still happens here so that setText, setTitle and setUnit find their children
        // on an instance built in code.
        LayoutInflater.from(context).inflate(R.layout.widget_iitem_textright, this, true)
    }

    constructor(mContext: Context, mAttributeSet: AttributeSet) : super(mContext, mAttributeSet) {
        initView(mAttributeSet)
    }

    constructor(mContext: Context, mAttributeSet: AttributeSet, defStyleAttr: Int) : super(mContext, mAttributeSet, defStyleAttr) {
        initView(mAttributeSet)
    }

    /**
     * This constructor is only callable on API 21 and up, matching the LinearLayout constructor it
     * delegates to.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(mContext: Context, mAttributeSet: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(mContext, mAttributeSet, defStyleAttr, defStyleRes) {
        initView(mAttributeSet)
    }


    /**
     * 加载布局并应用自定义属性
     *
     * @param mAttributeSet
     */
    private fun initView(mAttributeSet: AttributeSet) {
        // This must run before any findViewById below, because the children exist only after this
        // attach-to-root inflation.
        LayoutInflater.from(context).inflate(R.layout.widget_iitem_textright, this, true)
        var mTypedArray = context.obtainStyledAttributes(mAttributeSet, R.styleable.item)

        // A color of 0 stands for "not set", so a color whose int value is 0 is never applied.
        var mBackColor = mTypedArray.getColor(R.styleable.item_backColor, 0)
        var mTitle = mTypedArray.getString(R.styleable.item_title)
        var mTitleSize = mTypedArray.getDimension(R.styleable.item_titleSize, 0f)
        var mTitleColor = mTypedArray.getColor(R.styleable.item_titleColor, 0)
        var mText = mTypedArray.getString(R.styleable.item_text)
        var mTextColor = mTypedArray.getColor(R.styleable.item_textColor, 0)
        var mTextSize = mTypedArray.getDimension(R.styleable.item_textSize, 0f)
        // -1 means no limit. For example, textLength=12 later installs LengthFilter(12).
        var mInputLength = mTypedArray.getInt(R.styleable.item_textLength, -1)
        var mTextBold = mTypedArray.getBoolean(R.styleable.item_textBold, false)

        var mLftRes = mTypedArray.getDrawable(R.styleable.item_drawable_L_src)
        var mRhtRes = mTypedArray.getDrawable(R.styleable.item_drawable_R_src)
        var mTopRes = mTypedArray.getDrawable(R.styleable.item_drawable_T_src)
        var mBomRes = mTypedArray.getDrawable(R.styleable.item_drawable_B_src)

        // The 20-pixel defaults mean setDrawableSize(20, 20) runs whenever the attributes are
        // absent. Only an explicit 0 skips it.
        var mDrawableWidth = mTypedArray.getDimensionPixelSize(R.styleable.item_drawable_width, 20)
        var mDrawableHeight = mTypedArray.getDimensionPixelSize(R.styleable.item_drawable_height, 20)


        var mUnitSize = mTypedArray.getDimension(R.styleable.item_unitSize, 0f)
        var mUnitColor = mTypedArray.getColor(R.styleable.item_unitColor, 0)
        var mUnit = mTypedArray.getString(R.styleable.item_unit)
        var isShowRight = mTypedArray.getBoolean(R.styleable.item_isShowRight, false)
        // Every value is read into a local before this, since the TypedArray must not be read
        // after recycling.
        mTypedArray.recycle()
        // Both branches set visibility, so the layout's own setting for this child never survives.
        if (isShowRight){
            visible(findViewById(R.id.view_item_toright))
        }else{
            gone(findViewById(R.id.view_item_toright))
        }

        if (mDrawableWidth != 0 && mDrawableHeight != 0) {
            findViewById<TextDrabaleView>(R.id.view_item_text).setDrawableSize(mDrawableWidth, mDrawableHeight)
        }

        // The four places are independent, so any combination of drawables may be applied.
        if (mLftRes != null) {
            findViewById<TextDrabaleView>(R.id.view_item_text).setDrawable(mLftRes, TextDrabaleView.DrawablePlace.LEFT)
        }
        if (mTopRes != null) {
            findViewById<TextDrabaleView>(R.id.view_item_text).setDrawable(mTopRes, TextDrabaleView.DrawablePlace.TOP)
        }
        if (mRhtRes != null) {
            findViewById<TextDrabaleView>(R.id.view_item_text).setDrawable(mRhtRes, TextDrabaleView.DrawablePlace.RIGHT)
        }
        if (mBomRes != null) {
            findViewById<TextDrabaleView>(R.id.view_item_text).setDrawable(mBomRes, TextDrabaleView.DrawablePlace.BELOW)
        }
        if (mBackColor != 0) {
            findViewById<LinearLayout>(R.id.view_item_root).setBackgroundColor(mBackColor)
        }
        // An absent or empty title keeps the layout's text.
        if (!mTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.view_item_title).text = mTitle
        }
        if (!mText.isNullOrEmpty()) {
            findViewById<TextDrabaleView>(R.id.view_item_text).text = mText
        }

        // The text was set above before this filter existed, so an attribute text over the limit
        // is kept whole, and only later setText calls are filtered. This assignment replaces any
        // filters from the layout.
        if (mInputLength != -1) {
            findViewById<TextDrabaleView>(R.id.view_item_text).filters = arrayOf(InputFilter.LengthFilter(mInputLength))
        }

        if (mTitleColor != 0) {
            findViewById<TextView>(R.id.view_item_title).setTextColor(mTitleColor)
        }
        if (mTextColor != 0) {
            findViewById<TextDrabaleView>(R.id.view_item_text).setTextColor(mTextColor)
        }

        if (mTextSize != 0f) {
            // The value is already in pixels from getDimension and is written directly to the
            // paint.
            findViewById<TextDrabaleView>(R.id.view_item_text).paint.textSize = mTextSize
        }
        if (mTextBold) {
            findViewById<TextDrabaleView>(R.id.view_item_text).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        }
        if (mTitleSize != 0f) {
            findViewById<TextView>(R.id.view_item_title).paint.textSize = mTitleSize
        }
        // Only a non-empty unit makes the unit view visible. The color and size below apply
        // regardless.
        if (!mUnit.isNullOrEmpty()) {
            findViewById<TextView>(R.id.view_item_unit).text = mUnit
            visible(findViewById<TextView>(R.id.view_item_unit))
        }
        if (mUnitColor != 0) {
            findViewById<TextView>(R.id.view_item_unit).setTextColor(mUnitColor)
        }
        if (mUnitSize != 0f) {
            findViewById<TextView>(R.id.view_item_unit).paint.textSize = mUnitSize
        }
    }


    fun setText(textStr: String) {
        findViewById<TextDrabaleView>(R.id.view_item_text).text = textStr
    }

    fun setTitle(titleStr: String) {
        findViewById<TextView>(R.id.view_item_title).text = titleStr
    }

    /**
     * This sets text only and does not change the unit's visibility.
     */
    fun setUnit(unit: String) {
        findViewById<TextView>(R.id.view_item_unit).text = unit
    }

}
