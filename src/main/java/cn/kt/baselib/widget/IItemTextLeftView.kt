/*
 * Builds a row widget from the widget_iitem_textleft layout. The row has a title TextView, a
 * TextDrabaleView holding the main text, a unit TextView and a view_item_toright child, all styled
 * from the item styleable. The attribute-taking constructors go through initView, which reads
 * every attribute, recycles the TypedArray and then pushes each non-default value onto its child.
 * An absent attribute falls back to a sentinel (0, 0f, -1, null or empty), and a sentinel leaves
 * that child as the layout defines it. The three setters only replace text on the inflated
 * children.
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

class IItemTextLeftView : LinearLayout{


    /**
     * This constructor does not call initView. It inflates the layout, but no attributes are
     * applied.
     */
    constructor(mContext: Context) : super(mContext) {
        // Inflation still happens here so the setters below find their children on an instance
        // created in code.
        LayoutInflater.from(context).inflate(R.layout.widget_iitem_textleft, this, true)
    }

    constructor(mContext: Context, mAttributeSet: AttributeSet) : super(mContext, mAttributeSet) {
        initView(mAttributeSet)
    }

    constructor(mContext: Context, mAttributeSet: AttributeSet, defStyleAttr: Int) : super(mContext, mAttributeSet, defStyleAttr) {
        initView(mAttributeSet)
    }

    /**
     * This constructor is only callable on API 21 and up, matching the four-argument LinearLayout
     * constructor it delegates to.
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
        // Inflating first is required, because every findViewById below looks up children that
        // exist only after this attach-to-root inflation.
        LayoutInflater.from(context).inflate(R.layout.widget_iitem_textleft, this, true)
        var mTypedArray = context.obtainStyledAttributes(mAttributeSet, R.styleable.item)

        // Colors use 0 as "not set", so any color whose int value is 0 is never applied by the
        // checks below.
        var mBackColor = mTypedArray.getColor(R.styleable.item_backColor, 0)
        var mTitle = mTypedArray.getString(R.styleable.item_title)
        var mTitleSize = mTypedArray.getDimension(R.styleable.item_titleSize, 0f)
        var mTitleColor = mTypedArray.getColor(R.styleable.item_titleColor, 0)
        var mText = mTypedArray.getString(R.styleable.item_text)
        var mTextColor = mTypedArray.getColor(R.styleable.item_textColor, 0)
        var mTextSize = mTypedArray.getDimension(R.styleable.item_textSize, 0f)
        // -1 marks an absent limit. For example, textLength=8 later installs LengthFilter(8),
        // while a missing attribute installs no filter.
        var mInputLength = mTypedArray.getInt(R.styleable.item_textLength, -1)
        var mTextBold = mTypedArray.getBoolean(R.styleable.item_textBold, false)


        var mLftRes = mTypedArray.getDrawable(R.styleable.item_drawable_L_src)
        var mRhtRes = mTypedArray.getDrawable(R.styleable.item_drawable_R_src)
        var mTopRes = mTypedArray.getDrawable(R.styleable.item_drawable_T_src)
        var mBomRes = mTypedArray.getDrawable(R.styleable.item_drawable_B_src)

        // Both defaults are 20 pixels, so setDrawableSize(20, 20) runs even when neither attribute
        // is given. Only an explicit 0 for either one skips it.
        var mDrawableWidth = mTypedArray.getDimensionPixelSize(R.styleable.item_drawable_width, 20)
        var mDrawableHeight = mTypedArray.getDimensionPixelSize(R.styleable.item_drawable_height, 20)


        var mUnitSize = mTypedArray.getDimension(R.styleable.item_unitSize, 0f)
        var mUnitColor = mTypedArray.getColor(R.styleable.item_unitColor, 0)
        var mUnit = mTypedArray.getString(R.styleable.item_unit)

        var mTitleWidth = mTypedArray.getDimensionPixelSize(R.styleable.item_titleWidth, 0)
        var isShowRight = mTypedArray.getBoolean(R.styleable.item_isShowRight, false)
        // Recycling must follow the last read, which is why every value was first copied into a
        // local.
        mTypedArray.recycle()
        // A width of 0 keeps the layout's own title width. The params object is assigned back so
        // that the new width takes effect.
        if (mTitleWidth != 0) {
            var mLayoutParams = findViewById<TextView>(R.id.view_item_title).layoutParams
            mLayoutParams.width = mTitleWidth
            findViewById<TextView>(R.id.view_item_title).layoutParams = mLayoutParams
        }
        // Visibility is set in both branches, so the attribute, not the layout, always decides it.
        if (isShowRight){
            visible(findViewById(R.id.view_item_toright))
        }else{
            gone(findViewById(R.id.view_item_toright))
        }

        if (mDrawableWidth != 0 && mDrawableHeight != 0) {
            findViewById<TextDrabaleView>(R.id.view_item_text).setDrawableSize(mDrawableWidth, mDrawableHeight)
        }

        // Each of the four places is checked on its own, so several drawables can be set at once.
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
        // An absent or empty title leaves the layout's title text in place.
        if (!mTitle.isNullOrEmpty()) {
            findViewById<TextView>(R.id.view_item_title).text = mTitle
        }
        if (!mText.isNullOrEmpty()) {
            findViewById<TextDrabaleView>(R.id.view_item_text).text = mText
        }

        // The text was assigned before this filter exists, so an attribute text longer than the
        // limit stays whole, and only later setText calls pass through it. Assigning filters also
        // replaces any the layout set.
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
            // getDimension already returned pixels, so the value goes straight into the paint
            // rather than through setTextSize.
            findViewById<TextDrabaleView>(R.id.view_item_text).paint.textSize = mTextSize
        }
        if (mTextBold) {
            findViewById<TextDrabaleView>(R.id.view_item_text).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
        }
        if (mTitleSize != 0f) {
            findViewById<TextView>(R.id.view_item_title).paint.textSize = mTitleSize
        }
        // The unit is made visible only when text is given. Its color and size below are applied
        // even when it stays hidden.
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
     * Only the text changes here. Unlike initView, this does not make the unit visible.
     */
    fun setUnit(unit: String) {
        findViewById<TextView>(R.id.view_item_unit).text = unit
    }

}
