/*
 * Shared seat state flags: unselected, clickable and bottom shown by default.
 */
package com.example.chooseseatlibrary.models

open class BaseSeatBean {
    var isSelected: Boolean = false
    var isClick: Boolean = true
    var isShowBootm = true
    var hisSeat = false
}
