/*
 * init registers one scan listener under TAG. Found devices are ignored, and only a finished scan
 * of type feasy can start another one.
 */
package com.mimerex.index.nanhelper

import com.mimerex.nanbluetooth.config.NanBluetoothDevice

/**
 * 全局连接状态：扫描结束仍没有宿主时（且宿主管理没有暂停）继续扫描，直到连上宿主。
 */
object ConnectStatusHelper {
    private const val TAG = "ConnectStatusHelper"

    fun init() {
        ScannerHelper.addListener(TAG, object : ScannerHelper.IScanListener {
            override fun onDeviceFound(devices: List<NanBluetoothDevice>, b: Boolean) {}

            override fun onScanFinish(type: String) {
                // Restarts while HostManger reports started but not connected. A finish of any
                // other type never restarts.
                if (type == "feasy" && HostManger.isStarted() && !HostManger.checkConnected()) ScannerHelper.startScan()
            }
        })
    }
}
