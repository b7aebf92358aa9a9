package com.mimerex.common.netrix

import java.util.concurrent.LinkedBlockingQueue

/**
 * Serial queue for Netrix sends. loop() starts the one worker; each item waits its delayTime (ms)
 * before it runs, so sends are spaced.
 */
object MsgLooper {
    private class Item(val delayTime: Int, val block: () -> Unit)

    private val queue = LinkedBlockingQueue<Item>()
    private var worker: Thread? = null

    fun enqueue(delayTime: Int = 0, block: () -> Unit) {
        queue.put(Item(delayTime, block))
    }

    @Synchronized
    fun loop() {
        if (worker?.isAlive == true) return
        worker = Thread({
            while (true) {
                val item = queue.take()
                if (item.delayTime > 0) Thread.sleep(item.delayTime.toLong())
                try {
                    item.block()
                } catch (e: Exception) {
                    android.util.Log.e("MsgLooper", "netrix send failed", e)
                }
            }
        }, "netrix-looper").apply { isDaemon = true; start() }
    }
}
