/*
 * Wraps a one-second CountDownTimer so that its ticks and its finish reach one callback; also runs
 * an optional lambda.
 */
package cn.kt.baselib.dialog.msgAndUpdate

import android.os.CountDownTimer

public fun Any.getDownTimer(minutes: Int, next: (isEnd: Boolean, millisUntilFinished: Long) -> Unit): CountDownTimer {
    // 5 gives 4999 ms, so the first label reads 4999/1000+1 = 5.
    return object : CountDownTimer(minutes * 1000 - 1L, 1000L) {
        override fun onFinish() {
            next.invoke(true, 0)
        }

        override fun onTick(millisUntilFinished: Long) {
            next.invoke(false, millisUntilFinished)
        }

    }
}

fun Any.isNext(next: (() -> Unit)? = null) {
    next?.invoke()
}
