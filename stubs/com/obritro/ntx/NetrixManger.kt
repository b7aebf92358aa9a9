// Stand-in for the Netrix SDK's link to the 2.4G lights (com.obritro.ntx.NetrixManger). There is no radio: it
// keeps every payload sent to a light, group or project (so a run can read the bytes a job produced), reports
// the host a run declares connected, and hands the run's replies to the registered callback (file-transfer
// frames to fileManger).
package com.obritro.ntx

import android.content.Context
import android.util.Log
import ble.BleManager
import ble.DeviceInfo
import ble.Host
import ble.HostInfo
import com.obritro.foundation.ProtocolKey
import com.obritro.ntx.file.FileManger
import com.obritro.ntx.wnlc.IMessageCallback
import java.util.concurrent.CopyOnWriteArrayList

object NetrixManger {

    /** One payload sent. kind: "single" (target = mac), "group" (group code), "project" (lpid), "quit". */
    data class Sent(val kind: String, val target: String, val msg: ByteArray, val retry: Int)

    val sent = CopyOnWriteArrayList<Sent>()
    val bleManager = BleManager()
    val fileManger = FileManger().also { it.init(bleManager) }

    /** Host link events, for whoever tracks the host. */
    var onHostConnected: ((String) -> Unit)? = null
    var onHostDisconnected: ((String) -> Unit)? = null

    var foregroundProject = -1
        private set
    private var callback: IMessageCallback? = null
    private var context: Context? = null
    private var log = false

    /** Keeps a callback set before it. */
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    fun enableLog(enable: Boolean) {
        log = enable
    }

    fun setMessageCallback(callback: IMessageCallback) {
        this.callback = callback
    }

    fun sendMessage(mac: String, msg: ByteArray, callback: ((Boolean) -> Unit)? = null, retry: Int = 0,
                    option1: Boolean = false, option2: Boolean = false) {
        record(Sent("single", mac, msg, retry), callback)
    }

    fun sendMessageToGroup(groupCode: Int, msg: ByteArray, callback: ((Boolean) -> Unit)? = null, retry: Int = 0,
                           option1: Boolean = false, option2: Boolean = false) {
        record(Sent("group", groupCode.toString(), msg, retry), callback)
    }

    fun sendMessageToProject(lpid: Int, msg: ByteArray, callback: ((Boolean) -> Unit)? = null, retry: Int = 0,
                             option1: Boolean = false, option2: Boolean = false) {
        record(Sent("project", lpid.toString(), msg, retry), callback)
    }

    /** Removes light `mac` from the network of scene `sceneCode`. */
    fun quitNet(mac: String, sceneCode: Int) {
        record(Sent("quit", mac, byteArrayOf(sceneCode.toByte()), 0), null)
    }

    fun setProjectForeground(code: Int) {
        foregroundProject = code
    }

    fun disconnect() {
        bleManager.findHost("")?.let { dropHost(it) }
    }

    private fun record(item: Sent, callback: ((Boolean) -> Unit)?) {
        sent.add(item)
        if (log) Log.d("Netrix", "${item.kind} ${item.target} ${item.msg.joinToString("") { "%02x".format(it) }}")
        callback?.invoke(bleManager.findHost("") != null)
    }

    private fun dropHost(host: Host) {
        bleManager.removeHost(host)
        fileManger.onDisconnected(host.hostInfo)
        onHostDisconnected?.invoke(host.hostInfo.mac)
    }

    // ---- what a run declares ----

    /** The Netrix host `mac` (device id `deviceId`, hex) is connected. */
    fun connectHost(mac: String, deviceId: String): Host {
        val host = Host(HostInfo(mac, DeviceInfo(deviceId)))
        host.onAckTimeout = { dropHost(it) }
        bleManager.addHost(host)
        onHostConnected?.invoke(mac)
        return host
    }

    /** A message from light `mac`. */
    fun receive(mac: String, keys: MutableList<ProtocolKey>, dataField: Int, dataBehavior: Int) {
        callback?.onDataReceive(mac, keys, dataField, dataBehavior)
    }

    /** A file-transfer frame from the host. */
    fun receiveFileData(data: ByteArray) {
        bleManager.findHost("")?.received()
        fileManger.onDataReceive(data)
    }

    fun reset() {
        sent.clear()
        bleManager.findHost("")?.let { bleManager.removeHost(it) }
        foregroundProject = -1
    }
}
