package com.mimerex.common.util

import android.os.Handler
import android.os.Looper

/**
 * Counts 0..99 % over the time to consume (ms) on the main thread, reporting each step to
 * progressChange; when the time is used up it calls timeOut. stop() ends it early.
 */
class ProgressCounter {
    private val handler = Handler(Looper.getMainLooper())
    private var total = 0L
    private var elapsed = 0L
    private var onProgress: ((Int) -> Unit)? = null
    private var onTimeOut: (() -> Unit)? = null
    private var running = false
    private val tickMs = 100L

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            elapsed += tickMs
            if (elapsed >= total) {
                running = false
                onProgress?.invoke(99)
                onTimeOut?.invoke()
                return
            }
            onProgress?.invoke((elapsed * 100 / total).toInt().coerceAtMost(99))
            handler.postDelayed(this, tickMs)
        }
    }

    fun consume(time: Long): ProgressCounter {
        total = time.coerceAtLeast(1)
        return this
    }

    fun progressChange(block: (Int) -> Unit): ProgressCounter {
        onProgress = block
        return this
    }

    fun timeOut(block: () -> Unit): ProgressCounter {
        onTimeOut = block
        return this
    }

    fun start() {
        stop()
        elapsed = 0
        running = true
        onProgress?.invoke(0)
        handler.postDelayed(tick, tickMs)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }
}
