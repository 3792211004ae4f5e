/*
 * Inflates an address entry row around one EditText, a clear button and an optional left label,
 * and offers helpers to fill it, read it and react to it. Every constructor leads into initView,
 * which applies the styled attributes to the EditText once and hides the clear button. The clear
 * button appears again only after setTextChangedListener is installed, because its watcher shows
 * or hides the button on each edit. onClick and setIsEditText both change focus settings on the
 * same EditText, so whichever runs last decides how a touch behaves.
 */
package com.dalledor.passenger.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.RequiresApi

import cn.kt.baselib.utils.gone
import cn.kt.baselib.utils.invisible
import cn.kt.baselib.utils.visible
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R

import org.jetbrains.anko.sdk27.coroutines.onClick

class AddressInputLayout : LinearLayout {


  var isFirstDesc = true

  /**
   * This constructor inflates the layout with no attributes, so the layout's own values are kept.
   */
  constructor(mContext: Context) : super(mContext) {
    initView(null)
  }

  constructor(
    mContext: Context,
    mAttributeSet: AttributeSet
  ) : super(mContext, mAttributeSet) {
    initView(mAttributeSet)
  }

  constructor(
    mContext: Context,
    mAttributeSet: AttributeSet,
    defStyleAttr: Int
  ) : super(mContext, mAttributeSet, defStyleAttr) {
    initView(mAttributeSet)
  }

  @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
  constructor(
    mContext: Context,
    mAttributeSet: AttributeSet,
    defStyleAttr: Int,
    defStyleRes: Int
  ) : super(mContext, mAttributeSet, defStyleAttr, defStyleRes) {
    initView(mAttributeSet)
  }

  @SuppressLint("ResourceType")
  private fun initView(attrs: AttributeSet?) {
    // Attaching to this makes the inflated views children of this layout, so each later
    // findViewById on this finds them.
    LayoutInflater.from(context).inflate(R.layout.widget_addressinput, this, true)
    // Values are read by position from the item styleable. A null attrs gives defaults, and each
    // value below is skipped when it is empty or zero. recycle must come after the last read.
    val ra = context.obtainStyledAttributes(attrs, R.styleable.item)
    val text = ra.getString(9)
    val hint = ra.getString(7)
    val textColor = ra.getColor(11, 0)
    val textSize = ra.getDimension(13, 0f)
    val isJt = ra.getBoolean(10, false)
    ra.recycle()
    if (text.isNullOrEmpty().not()) findViewById<EditText>(R.id.view_addressinput_editText).setText(
      text
    )
    if (hint.isNullOrEmpty().not()) findViewById<EditText>(R.id.view_addressinput_editText).hint =
      hint
    // A colour of 0 counts as unset, so a fully transparent colour attribute is never applied.
    if (textColor != 0) findViewById<EditText>(R.id.view_addressinput_editText).setTextColor(
      textColor
    )
    // The dimension arrives in pixels, so it is applied with the pixel unit.
    if (textSize != 0f) findViewById<EditText>(R.id.view_addressinput_editText).setTextSize(
      TypedValue.COMPLEX_UNIT_PX, textSize
    )
    if (isJt) findViewById<EditText>(R.id.view_addressinput_editText).setTypeface(
      Typeface.defaultFromStyle(
        Typeface.BOLD
      )
    )
    // Clearing sets empty text. The button hides again only if a watcher from
    // setTextChangedListener is present.
    findViewById<TextView>(R.id.clear).onClick {
      findViewById<EditText>(R.id.view_addressinput_editText).setText("")
    }
    // The button stays hidden until text exists and a watcher from setTextChangedListener shows
    // it.
    invisible(findViewById<TextView>(R.id.clear))
  }


  //设置不可编辑边框去携带跳转点击事件
  fun onClick(next: () -> Unit) {
    // With touch focus off, the first tap acts as a click instead of focusing the field, so next
    // runs. The row itself also forwards its clicks to next.
    findViewById<EditText>(R.id.view_addressinput_editText).isFocusableInTouchMode = false
    setOnClickListener {
      next()
    }
    // On a tap, next runs first, then focus is turned back on and the keyboard is shown. From then
    // on the field can be edited in place.
    findViewById<EditText>(R.id.view_addressinput_editText).setOnClickListener {
      //改变id的焦点，其他编辑框失去焦点
      next()
      findViewById<EditText>(R.id.view_addressinput_editText).isFocusable = true
      findViewById<EditText>(R.id.view_addressinput_editText).isFocusableInTouchMode = true
      findViewById<EditText>(R.id.view_addressinput_editText).requestFocus()
      findViewById<EditText>(R.id.view_addressinput_editText).requestFocusFromTouch()
      //展开键盘
      val imm =
        findViewById<EditText>(R.id.view_addressinput_editText).context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
      imm.showSoftInput(findViewById(R.id.view_addressinput_editText), 0)

    }
  }

  //设置是否可编辑
  fun setIsEditText(isEnabled: Boolean) {
    // Enabling also requests focus. Disabling removes focusability but leaves the text and
    // listeners as they are.
    if (isEnabled) {
      findViewById<EditText>(R.id.view_addressinput_editText).isFocusableInTouchMode = true
      findViewById<EditText>(R.id.view_addressinput_editText).isFocusable = true
      findViewById<EditText>(R.id.view_addressinput_editText).requestFocus()
    } else {
      findViewById<EditText>(R.id.view_addressinput_editText).isFocusableInTouchMode = false
      findViewById<EditText>(R.id.view_addressinput_editText).isFocusable = false
    }
  }

  fun setText(text: String) {
    findViewById<EditText>(R.id.view_addressinput_editText).setText(text)
    // The cursor moves to the end. For example, "Main St" puts the selection at index 7.
    findViewById<EditText>(R.id.view_addressinput_editText).setSelection(text.length)
  }

  fun setHint(text: String) {
    // The existing text is cleared first so that the new hint is visible.
    findViewById<EditText>(R.id.view_addressinput_editText).setText("")
    findViewById<EditText>(R.id.view_addressinput_editText).hint = text
  }

  fun setTextChangedListener(next: (Editable?) -> Unit) {
    // Each call adds another watcher, and earlier ones keep firing.
    findViewById<EditText>(R.id.view_addressinput_editText).addTextChangedListener(object :
      TextWatcher {
      override fun afterTextChanged(s: Editable?) {
        // Empty text hides the clear button and any character shows it. After that, next receives
        // the Editable.
        if (s.toString().isNullOrEmpty()) {
          invisible(findViewById<TextView>(R.id.clear))
        } else {
          visible(findViewById<TextView>(R.id.clear))
        }
        next(s)
      }

      override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int
      ) {

      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

      }

    })
  }

  fun getText(): String {
    // The result is trimmed, so "  A  " returns "A" and whitespace-only input returns an empty
    // string.
    return findViewById<EditText>(R.id.view_addressinput_editText).text.toString().trim()
  }

  fun setLeftClick(next: () -> Unit) {
    findViewById<TextDrabaleView>(R.id.leftText).onClick {
      next()
    }
  }

  fun setLeftText(text: String) {
    findViewById<TextDrabaleView>(R.id.leftText).text = text
    // Showing the text also reveals leftV. hideLeftText collapses both views with gone.
    visible(findViewById<TextDrabaleView>(R.id.leftText))
    visible(findViewById<View>(R.id.leftV))
  }

  fun getLeftText(): String {
    return findViewById<TextDrabaleView>(R.id.leftText).text.toString()
  }

  fun setLeftIcon(@DrawableRes resId: Int) {
    // The drawable is set as the background, so it stretches to the view's size.
    findViewById<View>(R.id.view_icon).background = context?.getDrawable(resId)
  }

  fun hideLeftText() {

    gone(findViewById<TextDrabaleView>(R.id.leftText))
    gone(findViewById<View>(R.id.leftV))
  }


}
