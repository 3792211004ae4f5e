/*
 * Seat model that turns a seat label and numeric state into display text, drawables and selection
 * and click flags for a seat picker.
 */
package com.example.chooseseatlibrary.models

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes

import com.example.chooseseatlibrary.R

open class SeatBean : BaseSeatBean {
    @DimenRes
    var textSize: Int = 0
    var text: String = ""
    var bootomText: String = ""

    @DrawableRes
    var chosenBackground: Int = R.drawable.icon_occupy
    @DrawableRes
    var background: Int = R.drawable.icon_selected
    @DrawableRes
    var noChosenBackground: Int = R.drawable.icon_nooccupy

    @ColorRes
    var textColor = -1


    constructor() :super()

    /**
     * setData runs before a caller can assign hisSeat, so seats built here always see hisSeat as
     * false.
     */
    constructor(seat: String, state: Int) :super() {
        setData(seat, state)
    }

    /**
     * State 0 clears isSelected. States 1–3 mark the seat selected and not clickable. State 9
     * blanks the text, sets the driver icon and disables clicks. Any other state changes only
     * text.
     */
    fun setData(seat: String, state: Int) {
        text = seat
        when (state) {
            /** 0 为未被占用*/
            0 -> run {
                isSelected = false
            }
            /**已选状态*/
            1, 2, 3 -> run {
                isSelected = true //做判断，置灰      hisSeat
                isClick = false
                // If hisSeat is false, chosenBackground becomes background (icon_selected);
                // otherwise it keeps icon_occupy. Set hisSeat before calling setData for it to
                // count.
                if (!hisSeat) {
                    chosenBackground = background
                }
            }
            /**9 代表司机*/
            9 -> run {
                text = ""
                noChosenBackground = R.drawable.icon_driver //判断司机 不可点击此处设置了司机图标
                isClick = false
            }
        }
    }

}
