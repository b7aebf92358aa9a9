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
 */
@OptIn(DelicateCoroutinesApi::class)
object ScannerHelper {
    const val SCAN_TIME = 20000L
    private const val SCAN_INTERVAL = 2000L

    var startTime = 0L
        private set
    private val listeners = LinkedHashMap<String, IScanListener>()
    private var job: Job? = null

    fun init() {
        NanBluetoothManger.getInstance()
    }

    fun addListener(tag: String, listener: IScanListener) = synchronized(listeners) { listeners[tag] = listener }

    fun removeListener(tag: String) = synchronized(listeners) { listeners.remove(tag); Unit }

    private fun each(block: (IScanListener) -> Unit) = synchronized(listeners) { listeners.values.toList() }.forEach(block)

    /** 正在扫描时不重新开始 */
    fun startScan() {
        if (job?.isActive == true) return
        startTime = System.currentTimeMillis()
        job = GlobalScope.launch(Dispatchers.Main) {
            val seen = mutableSetOf<NanBluetoothDevice>()
            while (System.currentTimeMillis() - startTime < SCAN_TIME) {
                val found = NanBluetoothManger.getInstance().scan().filter { seen.add(it) }
                if (found.isNotEmpty()) each { it.onDeviceFound(found, false) }
                delay(SCAN_INTERVAL)
            }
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
