/*
 * Generic one-method callback delivering an optional, possibly null, value of type T.
 */
package cn.kt.baselib.models

interface CallbackListener<T> {
    fun onListener(data: T?)
}
