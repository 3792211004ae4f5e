/*
 * Builds a row with a text label and a check box on the right, styled from the item styleable
 * attributes. Each constructor inflates the layout and calls initView, which reads the attributes,
 * applies them through the public setters and then wires up clicks. A tap anywhere on the row
 * toggles the box. Every change to the checked state, whether from a tap or from setChecked, is
 * reported to the lambda given to setOnClickListener. The text and checked properties carry JVM
 * names so that the explicit getText, getChecked and setChecked can sit beside them.
 */
package com.dalledor.passenger.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import cn.kt.baselib.models.ClickListener
import com.dalledor.passenger.R
import kotlinx.android.synthetic.main.view_textright_select.view.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

class TextRightSelectView : LinearLayout {
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context?) : super(context) {
        initView(context)
    }

    /**
     * Stays null until setOnClickListener is called, so checked changes made before then are not
     * reported.
     */
    private var itemClickListener: ClickListener<TextRightSelectView>? = null

    private fun initView(
        context: Context?,
        attrs: AttributeSet? = null
    ) {
        LayoutInflater.from(context).inflate(R.layout.view_textright_select, this, true)
        val array = context?.obtainStyledAttributes(attrs, R.styleable.item)
        val textStr = array?.getString(R.styleable.item_bottomLeftStr)
        // Color.WHITE equals -1 as an Int, so when bottomTextColor is absent, setTextColor skips
        // the value and the layout's own color stays.
        val textColor = array?.getColor(R.styleable.item_bottomTextColor, Color.WHITE)
        // A default of -1 marks an absent attribute, and the setters below skip it. For example,
        // without bottomTextSize the layout's text size is kept.
        val textSize = array?.getDimension(R.styleable.item_bottomTextSize, -1f)
        val isTextBold = array?.getBoolean(R.styleable.item_bottomTextBold, false)
        val drawableWidth = array?.getDimensionPixelSize(R.styleable.item_bottomDrawableWidth, -1)
        val drawableHeight = array?.getDimensionPixelSize(R.styleable.item_bottomDrawableHeight, -1)
        // The typed array is recycled only after every value has been read from it.
        array?.recycle()


        setTextBold(isTextBold)
        setText(textStr)
        setTextSize(textSize)
        setTextColor(textColor)
        setDrawableSize(drawableWidth, drawableHeight)

        initClick()
    }


    private fun initClick() {
        // The callback passes this view and its id, not the new state, so callers read checked
        // themselves.
        item_invoice_select.setOnCheckedChangeListener { _, _ ->
            itemClickListener?.onClick(this, this.id)
        }
        // Clicking anywhere on the view toggles the check box
        onClick {
            // Changing isChecked fires the checked-change listener above, which is how a tap
            // reaches itemClickListener.
            item_invoice_select.isChecked = !item_invoice_select.isChecked
        }
    }

    /**
     * This overload takes a lambda and does not replace the row's own click handler, which still
     * toggles the box.
     */
    fun setOnClickListener(next: (TextRightSelectView?, Int) -> Unit) {
        itemClickListener = object : ClickListener<TextRightSelectView> {
            override fun onClick(data: TextRightSelectView?, position: Int) {
                next(data, position)
            }
        }
    }

    fun setDrawableSize(drawableWidth: Int?, drawableHeight: Int?) {
        val params = item_invoice_select.layoutParams
        // A value of -1 leaves the size unchanged, and null also keeps the current size through
        // the elvis operator. For example, 24 sets the width to 24 px.
        if (drawableWidth != -1 || drawableWidth == null) {
            params.width = drawableWidth ?: params.width
        }
        if (drawableHeight != -1 || drawableHeight == null) {
            params.height = drawableHeight ?: params.height
        }
        // The params are assigned back so that the view picks up the new size.
        item_invoice_select.layoutParams = params
    }

    fun setTextBold(isTextBold: Boolean?) {
        // This can only turn bold on; false or null leaves the current typeface.
        if (isTextBold == true) {
            view_textright_select_text.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
    }

    fun setText(textStr: String?) {
        view_textright_select_text.text = textStr
    }

    fun setTextSize(textSize: Float?) {
        if (textSize != null && textSize != -1f) {
            // getDimension already returns pixels, so the value goes to the paint without any sp
            // conversion.
            view_textright_select_text.paint.textSize = textSize
        }

    }

    fun setTextColor(textColor: Int?) {
        if (textColor != null && textColor != -1) {
            view_textright_select_text.textColor = textColor
        }
    }

    /**
     * The JVM name keeps this getter's signature apart from the explicit getText() below.
     */
    val text: String @JvmName("textGet") get() {
        return view_textright_select_text.text.toString();
    }

    fun getText() = text

    /**
     * The JVM names let this property coexist with the getChecked and setChecked functions that
     * share its accessor signatures.
     */
    var checked : Boolean @JvmName("checkedGet") get(){
        return item_invoice_select.isChecked;
    }

    @JvmName("checkedSet") set(isChecked){
        item_invoice_select.isChecked = isChecked
    }

    fun getChecked() = checked

    fun setChecked(isChecked : Boolean) { checked = isChecked }
}
