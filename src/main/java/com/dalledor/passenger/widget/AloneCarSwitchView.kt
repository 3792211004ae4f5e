/*
 * A two-option toggle built from an inflated layout. Tapping the half that is not highlighted
 * restyles both halves through setClickView and reports the tap to listener. recordClick records
 * which half is highlighted (false means the close half), so a repeat tap on the highlighted half
 * is ignored. initTextView sets which label and icon each half carries and stores isLeftTextOpen,
 * which setClickView and the setClickListener callback both read, so it should be called before
 * the first tap. setClickListener wraps a plain Boolean callback in a ClickListener that turns the
 * raw tap value into isOpen.
 */
package com.dalledor.passenger.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import cn.kt.baselib.models.ClickListener
import cn.kt.baselib.widget.TextDrabaleView

import com.dalledor.passenger.R

import kotlinx.android.synthetic.main.widget_alonecar_switch.view.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor

class AloneCarSwitchView : LinearLayout {
    /**
     * Every constructor ends in initView, so the layout and tap handlers exist whether the view is
     * built in code or from XML.
     */
    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        initView()
    }

    /**
     * Receives the raw tap value and the tapped view id: true for a tap on the close half, false
     * for the open half. setClickListener overwrites this field.
     */
    var listener: ClickListener<Boolean>? = null


    /**
     * Starts false, so the close half counts as highlighted at first, and only a tap on the open
     * half does anything until the selection flips.
     */
    var recordClick = false
    /**
     * Written only by the callback from setClickListener. It holds the last reported choice, not
     * which half is highlighted.
     */
    var isOpen = false
    var isLeftTextOpen = false

    var isClickRight = false//是否被选中右侧方式


    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.widget_alonecar_switch, this, true)
        // Acts only while the open half is highlighted. The flag is cleared after the listener
        // runs, so a listener that reads recordClick still sees the old value.
        view_alonecar_close.onClick {
            if (recordClick) {
                setClickView(false)
                listener?.onClick(true, view_alonecar_close.id)
                recordClick = false
            }

        }
        // Mirrors the close handler: it acts only while the close half is highlighted, and it
        // sends false.
        view_alonecar_open.onClick {
            if (!recordClick) {
                setClickView(true)
                listener?.onClick(false, view_alonecar_open.id)
                recordClick = true
            }
        }
    }

    /**
     * With true, the close half gets "拼车" and the open half gets "独享"; with false they swap. Each
     * label keeps its matching unselected icon. Only text and icons change here, not colours or
     * backgrounds.
     */
    fun initTextView(isLeftTextOpen: Boolean) {
        this.isLeftTextOpen = isLeftTextOpen
        if (isLeftTextOpen) {
            view_alonecar_close_text.setText("拼车")
            view_alonecar_close_text.setDrawable(
                this.resources.getDrawable(R.mipmap.icon_seat),
                TextDrabaleView.DrawablePlace.LEFT
            )
            view_alonecar_open_text.setText("独享")
            view_alonecar_open_text.setDrawable(
                this.resources.getDrawable(R.mipmap.icon_scar_select),
                TextDrabaleView.DrawablePlace.LEFT
            )
        } else {
            view_alonecar_close_text.setText("独享")
            view_alonecar_close_text.setDrawable(
                this.resources.getDrawable(R.mipmap.icon_scar),
                TextDrabaleView.DrawablePlace.LEFT
            )
            view_alonecar_open_text.setText("拼车")
            view_alonecar_open_text.setDrawable(
                this.resources.getDrawable(R.mipmap.icon_seat_select),
                TextDrabaleView.DrawablePlace.LEFT
            )
        }
    }


    /**
     * isOpen true highlights the open half with white text on shape_4r_f99_bg and gives the close
     * half color_66 text and no background; false does the reverse. isLeftTextOpen only picks the
     * icons, so each half keeps the icon that matches its label, switched between the plain and
     * _select variants.
     */
    fun setClickView(isOpen: Boolean) {
        if (isOpen) {
            if (isLeftTextOpen) {
                view_alonecar_close_text.setDrawable(
                    this.resources.getDrawable(R.mipmap.icon_seat_select),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                view_alonecar_close_text.textColor = ContextCompat.getColor(context, R.color.color_66)
                view_alonecar_close.setBackground(null)

                view_alonecar_open_text.setDrawable(
                    this.resources.getDrawable(R.mipmap.icon_scar),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                view_alonecar_open_text.textColor = ContextCompat.getColor(context, R.color.white)
                view_alonecar_open.setBackground(context.getDrawable(R.drawable.shape_4r_f99_bg))
            } else {
                view_alonecar_close_text.setDrawable(
                    this.resources.getDrawable(R.mipmap.icon_scar_select),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                view_alonecar_close_text.textColor = ContextCompat.getColor(context, R.color.color_66)
                view_alonecar_close.setBackground(null)

                view_alonecar_open_text.setDrawable(
                    this.resources.getDrawable(R.mipmap.icon_seat),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                view_alonecar_open_text.textColor = ContextCompat.getColor(context, R.color.white)
                view_alonecar_open.setBackground(context.getDrawable(R.drawable.shape_4r_f99_bg))
            }
        } else {
            if (isLeftTextOpen) {
                view_alonecar_close_text.setDrawable(
                    this.resources.getDrawable(R.mipmap.icon_seat),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                view_alonecar_close_text.textColor = ContextCompat.getColor(context, R.color.white)
                view_alonecar_close.setBackground(context.getDrawable(R.drawable.shape_4r_f99_bg))

                view_alonecar_open_text.setDrawable(
                    this.resources.getDrawable(R.mipmap.icon_scar_select),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                view_alonecar_open_text.textColor = ContextCompat.getColor(context, R.color.color_66)
                view_alonecar_open.setBackground(null)
            } else {
                view_alonecar_close_text.setDrawable(
                    this.resources.getDrawable(R.mipmap.icon_scar),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                view_alonecar_close_text.textColor = ContextCompat.getColor(context, R.color.white)
                view_alonecar_close.setBackground(context.getDrawable(R.drawable.shape_4r_f99_bg))

                view_alonecar_open_text.setDrawable(
                    this.resources.getDrawable(R.mipmap.icon_seat_select),
                    TextDrabaleView.DrawablePlace.LEFT
                )
                view_alonecar_open_text.textColor = ContextCompat.getColor(context, R.color.color_66)
                view_alonecar_open.setBackground(null)
            }
        }

    }

    /**
     * Replaces any listener that was assigned directly.
     */
    fun setClickListener(next: ((Boolean) -> Unit)) {
        listener = object : ClickListener<Boolean> {
            override fun onClick(data: Boolean?, position: Int) {
                // Makes isOpen true whenever the tapped half shows "独享". With isLeftTextOpen true
                // that is the open half (raw false); otherwise it is the close half (raw true). A
                // null value counts as true only in the second case.
                isOpen = if (isLeftTextOpen) {
                    data == false
                } else {
                    data != false
                }
                next(isOpen)
            }
        }
    }


}
