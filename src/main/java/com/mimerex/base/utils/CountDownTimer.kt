package com.mimerex.base.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Runs count ticks on scope, one every tick ms, reporting each tick's number (0 first, count - 1
 * last), then completes. Without count() it ticks on until stopped (a heartbeat).
 */
class CountDownTimer(private val scope: CoroutineScope) {
    private var tick = 1000L
    private var count = Int.MAX_VALUE
    private var observer: ((Int) -> Unit)? = null
    private var complete: (() -> Unit)? = null
    private var job: Job? = null

    fun tick(ms: Long) = apply { tick = ms }

    fun tick(ms: Int) = tick(ms.toLong())

    fun count(n: Int) = apply { count = n }

    fun observer(block: (Int) -> Unit) = apply { observer = block }

    fun countDownComplete(block: () -> Unit) = apply { complete = block }

    fun startCountDown() {
        job?.cancel()
        job = scope.launch {
            for (i in 0 until count) {
                observer?.invoke(i)
                delay(tick)
            }
            complete?.invoke()
        }
    }

    fun stopCountDown() {
        job?.cancel()
        job = null
    }
}
