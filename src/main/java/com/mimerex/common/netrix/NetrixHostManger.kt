package com.mimerex.common.netrix

import com.obritro.ntx.NetrixManger

/**
 * Tracks the Netrix light that is the BLE host (it relays to the other lights over 2.4G).
 * onConnectSuccess runs each time the host link comes up.
 */
object NetrixHostManger {
    @get:JvmName("hostMacValue")
    var hostMac: String = ""
        private set

    private var connected = false

    @set:JvmName("onConnectSuccessValue")
    var onConnectSuccess: (() -> Unit)? = null

    fun init() {
        NetrixManger.onHostConnected = { mac ->
            hostMac = mac
            connected = true
            onConnectSuccess?.invoke()
        }
        NetrixManger.onHostDisconnected = {
            connected = false
        }
    }

    fun getHostMac(): String = hostMac

    fun isHostConnected(): Boolean = connected

    fun setOnConnectSuccess(block: () -> Unit) {
        onConnectSuccess = block
    }
}
