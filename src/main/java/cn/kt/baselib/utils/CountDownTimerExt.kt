/*
 * Wraps CountDownTimer so a countdown can pause and resume: each tick saves millisUntilFinished in
 * remainingTime, stop cancels without touching it, and the next start builds a fresh timer from
 * that remainder. Finishing sets remainingTime to 0, so start after a finish ends almost at once
 * unless setRemainingTime comes first. start cancels any running timer, so two never tick
 * together.
 */
package cn.kt.baselib.utils

import android.os.CountDownTimer

/**
 * 可重设剩余时间、可停止后重新开始的倒计时
 * start 从剩余时间开始计时，stop 停止并保留剩余时间，setRemainingTime 修改下一次 start 的时长
 */
abstract class CountDownTimerExt(millisInFuture: Long, private val countDownInterval: Long) {

    private var remainingTime: Long = millisInFuture
    private var timer: CountDownTimer? = null

    abstract fun onTimerTick(millisUntilFinished: Long)

    abstract fun onTimerFinish()

    fun setRemainingTime(millisInFuture: Long) {
        remainingTime = millisInFuture
    }

    fun start() {
        timer?.cancel()
        timer = object : CountDownTimer(remainingTime, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                remainingTime = millisUntilFinished
                onTimerTick(millisUntilFinished)
            }

            override fun onFinish() {
                remainingTime = 0
                timer = null
                onTimerFinish()
            }
        }.start()
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }
}
