package com.mimerex.base.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Counts down from count to 0 on scope, one step per tick, reporting each value. Without count()
 * it ticks on until stopped (a heartbeat).
 */
class CountDownTimer(private val scope: CoroutineScope) {
    private var tick = 1000L
    private var count = Int.MAX_VALUE
    private var observer: ((Number) -> Unit)? = null
    private var complete: (() -> Unit)? = null
    private var job: Job? = null

    fun tick(ms: Long) = apply { tick = ms }

    fun tick(ms: Int) = tick(ms.toLong())

    fun count(n: Int) = apply { count = n }

    fun observer(block: (Number) -> Unit) = apply { observer = block }

    fun countDownComplete(block: () -> Unit) = apply { complete = block }

    fun startCountDown() {
        job?.cancel()
        job = scope.launch {
            for (i in count downTo 1) {
                observer?.invoke(i)
                delay(tick)
            }
            observer?.invoke(0)
            complete?.invoke()
        }
    }

    fun stopCountDown() {
        job?.cancel()
        job = null
    }
}
