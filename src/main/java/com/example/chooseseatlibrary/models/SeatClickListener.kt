/*
 * Generic callback reporting a clicked item and its resulting selected state.
 */
package com.example.chooseseatlibrary.models

interface SeatClickListener<T> {
    fun clickListener(isSelect: Boolean, data: T)
}
