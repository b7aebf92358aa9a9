/*
 * Runs one connect call on the IO dispatcher in GlobalScope and logs the outcome under the
 * caller's tag. It then hands the boolean result to the callback on the main dispatcher.
 */
package com.mimerex.index.nanhelper

import com.mimerex.base.utils.LogUtil
import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 连接单个代理节点（宿主），结果在主线程回调。
 */
class ConnectHelper(private val tag: String) {
    @OptIn(DelicateCoroutinesApi::class)
    fun connectSingle(device: NanBluetoothDevice, block: (Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.IO) {
            val ok = NanBluetoothManger.getInstance().connect(device.address)
            LogUtil.d(tag, "connect ${device.address}: $ok")
            // Launched as a child of the IO coroutine, so block runs only after connect has
            // returned.
            launch(Dispatchers.Main) { block(ok) }
        }
    }
}
