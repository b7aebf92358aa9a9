/*
 * Runs timed BLE scans in a global main-thread coroutine and passes the results to tagged
 * listeners. startScan calls scan() every SCAN_INTERVAL until SCAN_TIME after startTime, keeps
 * only devices not yet in seen and delivers them to a snapshot of the listeners. listeners and
 * seen share one lock, so replaying found devices to a new listener and delivering a round never
 * overlap. Calling startScan while a scan is running does nothing.
 */
package com.mimerex.index.nanhelper

import android.bluetooth.BluetoothAdapter
import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 扫描网格节点与宿主：每次扫描持续 SCAN_TIME，期间把找到的节点交给各监听者，结束时回调 onScanFinish("feasy")。
 * 扫描中途加入的监听者先收到本次扫描已找到的节点。
 */
@OptIn(DelicateCoroutinesApi::class)
object ScannerHelper {
    const val SCAN_TIME = 20000L
    private const val SCAN_INTERVAL = 2000L

    /**
     * Start of the current or last scan in epoch milliseconds; it is 0 before any scan.
     */
    var startTime = 0L
        private set
    /**
     * Keyed by tag: adding an existing tag replaces its listener, and insertion order is the
     * delivery order.
     */
    private val listeners = LinkedHashMap<String, IScanListener>()
    private var job: Job? = null
    /** 本次扫描已找到的节点 */
    private val seen = mutableSetOf<NanBluetoothDevice>()

    /**
     * Only touches the singleton so that the Bluetooth manager is created early.
     */
    fun init() {
        NanBluetoothManger.getInstance()
    }

    fun addListener(tag: String, listener: IScanListener) {
        // The replay is called outside the lock and happens only while a scan job is active; a
        // listener added after a scan ends gets nothing.
        val found = synchronized(listeners) { listeners[tag] = listener; if (job?.isActive == true) seen.toList() else emptyList() }
        if (found.isNotEmpty()) listener.onDeviceFound(found, false)
    }

    fun removeListener(tag: String) = synchronized(listeners) { listeners.remove(tag); Unit }

    /**
     * Callbacks run over a copy, so a listener can remove itself while it is being called.
     */
    private fun each(block: (IScanListener) -> Unit) = synchronized(listeners) { listeners.values.toList() }.forEach(block)

    /** 正在扫描时不重新开始 */
    fun startScan() {
        if (job?.isActive == true) return
        startTime = System.currentTimeMillis()
        synchronized(listeners) { seen.clear() }
        job = GlobalScope.launch(Dispatchers.Main) {
            // A 20 s window with 2 s pauses gives about ten rounds, fewer when scan() itself takes
            // time.
            while (System.currentTimeMillis() - startTime < SCAN_TIME) {
                // seen.add returns false for devices already reported, so each device is sent out
                // at most once per scan.
                val scanned = NanBluetoothManger.getInstance().scan()
                // 与监听者列表一起取，中途加入的监听者不会收到两次
                val (found, targets) = synchronized(listeners) { scanned.filter { seen.add(it) } to listeners.values.toList() }
                if (found.isNotEmpty()) targets.forEach { it.onDeviceFound(found, false) }
                delay(SCAN_INTERVAL)
            }
            // Finish is reported once, with type "feasy", after the window closes.
            each { it.onScanFinish("feasy") }
        }
    }

    @Suppress("DEPRECATION")
    fun isBLeEnable(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    interface IScanListener {
        fun onDeviceFound(devices: List<NanBluetoothDevice>, b: Boolean)
        fun onScanFinish(type: String)
    }
}
