/*
 * Click callback passing a possibly null item of type T plus an Int position.
 */
package cn.kt.baselib.models

interface ClickListener<T> {
    fun onClick(data: T?, position: Int)
}
