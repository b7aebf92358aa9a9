// Stand-in for a Netrix SDK BLE host link (the type ble.BleManager.findHost returns). There is no radio: it
// keeps every frame written (so a run can read them). A frame written with needAck arms a timer; data
// arriving from the host (received()) disarms it, and when it runs out the link counts as lost (onAckTimeout).
package ble

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.schedule

class Host(val hostInfo: HostInfo) {
    val sent = CopyOnWriteArrayList<ByteArray>()

    /** Called with each frame written, after it is kept. */
    var onSend: ((ByteArray) -> Unit)? = null
    var onAckTimeout: ((Host) -> Unit)? = null
    var ackTimeoutMs = 5000L

    private val timer = Timer(true)
    private var pending: TimerTask? = null

    fun send(bytes: ByteArray, needAck: Boolean) {
        sent.add(bytes)
        if (needAck) {
            synchronized(this) {
                pending?.cancel()
                pending = timer.schedule(ackTimeoutMs) { onAckTimeout?.invoke(this@Host) }
            }
        }
        onSend?.invoke(bytes)
    }

    fun received() {
        synchronized(this) {
            pending?.cancel()
            pending = null
        }
    }

    fun close() {
        received()
        timer.cancel()
    }
}
