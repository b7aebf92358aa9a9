// Stand-in for the mesh link SDK's send queue (com.mimerex.nanlinksdk.queue.MsgLooper), written from its callers.
// One worker thread (started on first use) runs queued sends one at a time, a short gap apart so the mesh
// is not flooded. Higher levels go first (mid before normal), in arrival order within a level. While
// lock(level) is in force only items of that level run; the rest wait until lock(-1).
package com.mimerex.nanlinksdk.queue

import android.util.Log

object MsgLooper {
    const val LEVEL_NORMAL = 0
    const val LEVEL_MID = 50

    /** Gap after each send, in ms. */
    var interval = 100L

    private class Item(val level: Int, val block: () -> Unit)

    private val lockObj = Object()
    private val items = mutableListOf<Item>()
    private var lockLevel = -1
    private var worker: Thread? = null

    fun enqueue(block: () -> Unit) = enqueue(LEVEL_NORMAL, block)

    fun enqueueMid(block: () -> Unit) = enqueue(LEVEL_MID, block)

    fun enqueue(level: Int, block: () -> Unit) {
        synchronized(lockObj) {
            items.add(Item(level, block))
            start()
            lockObj.notifyAll()
        }
    }

    /** Only items of `level` are sent until lock(-1). */
    fun lock(level: Int) {
        synchronized(lockObj) {
            lockLevel = level
            lockObj.notifyAll()
        }
    }

    private fun start() {
        if (worker?.isAlive == true) return
        worker = Thread({
            while (true) {
                val item = synchronized(lockObj) {
                    var next: Item?
                    while (true) {
                        next = items.filter { lockLevel == -1 || it.level == lockLevel }.maxByOrNull { it.level }
                        if (next != null) break
                        lockObj.wait()
                    }
                    items.remove(next!!)
                    next
                }
                try {
                    item.block()
                } catch (e: Exception) {
                    Log.e("NanLink", "send failed", e)
                }
                Thread.sleep(interval)
            }
        }, "nanlink-looper").apply { isDaemon = true; start() }
    }
}
