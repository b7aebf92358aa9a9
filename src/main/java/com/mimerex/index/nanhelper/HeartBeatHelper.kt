/*
 * Drives periodic callbacks from a coroutine ticker launched in the given scope. After start, a
 * tick action runs on each event and a power action runs after every powerTime events. The
 * chaining setters store the actions, and the loop reads them on each event. Setting isRunning to
 * false ends the loop at the next event.
 */
package com.mimerex.index.nanhelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

class HeartBeatHelper(private val scope: CoroutineScope) {

    companion object {
        private const val TIME_TICK = 600L
    }

    /**
     * JvmName renames the property getter so it does not clash on the JVM with the isRunning()
     * function below.
     */
    @get:JvmName("isRunningValue")
    var isRunning = false

    fun isRunning() = isRunning

    var powerTime = 3
    var powerConsume = TIME_TICK
    private var actionTick: (() -> Unit)? = null
    private var actionPower: (() -> Unit)? = null
    internal var count = 0
    internal var usrCount = 0

    fun tick(block: () -> Unit): HeartBeatHelper {
        this.actionTick = block
        return this
    }

    fun power(block: () -> Unit): HeartBeatHelper {
        this.actionPower = block
        return this
    }

    /**
     * Values under 15 are raised to 15, so powerTime(5) stores 15. The default of 3 only applies
     * if this setter is never called.
     */
    fun powerTime(size:Int):HeartBeatHelper{
        this.powerTime = size
        if (size<15){
            powerTime = 15
        }
        return this
    }

    fun start() {
        isRunning = true
        // The first event arrives after 1000 ms and then every 600 ms. With powerTime 15, the
        // power action first runs at 1000 + 14*600 = 9400 ms.
        val channel = ticker(delayMillis= TIME_TICK, initialDelayMillis = 1000)
        scope.launch {
            try {
                // Runs the tick action on every ticker event and the power action every powerTime ticks
                for (event in channel) {
                    // Stopping is cooperative: a false isRunning is only seen when the next event
                    // arrives.
                    if (!isRunning) {
                        channel.cancel()
                        break
                    }
                    count++
                    actionTick?.invoke()
                    if (count >= powerTime) {
                        count = 0
                        actionPower?.invoke()
                    }
                }
            } finally {
                // Cancelling here also releases the ticker when the coroutine is cancelled or an
                // action throws.
                channel.cancel()
            }
        }
    }
}
