/*
 * Counts elapsed seconds upward by running a countdown timer and reporting each one-second tick as
 * a running total.
 */
package com.talvovan.ocr.utils

import android.os.CountDownTimer

/**
 * 计时器，每秒回调一次累计秒数
 */
class CountTimer(val callback: Callback) {
    /**
     * Upper limit of 24 hours, after which ticks stop.
     */
    private val totalTime: Long = 24 * 60 * 60 * 1000L
    private val duration: Long = 1000L
    /**
     * Never reset, so restarting after cancel continues from the previous total.
     */
    private var countTime = 0L
    private val timer = object : CountDownTimer(totalTime, duration) {
        override fun onTick(millisUntilFinished: Long) {
            callback.result(++countTime)
        }

        override fun onFinish() {
        }
    }

    fun start(): CountDownTimer {
        return timer.start()
    }

    fun cancel() {
        timer.cancel()
    }

    interface Callback {
        fun result(second: Long)
    }
}
