/*
 * Relays incoming device messages to listeners registered under string keys. init points
 * NanMessage at a BluetoothFoundation, then installs one callback on the Bluetooth manager and one
 * on the netrix manager, and each callback passes every message to all listeners in its own map.
 * Nothing is relayed until init has run. Because the maps are concurrent, a listener can be added
 * or removed while a message is being relayed without the iteration throwing.
 */
package com.mimerex.common.nancmd

import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.nanbluetooth.interfaces.IMessageCallback
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.msg.NanMessage
import com.obritro.foundation.ProtocolKey
import java.util.concurrent.ConcurrentHashMap

object MessageServer {
    private val listenerMap = ConcurrentHashMap<String, IMessageListener>()
    private val listenerNetrixMap = ConcurrentHashMap<String, INetrixMessageListener>()

    /**
     * The first registration wins: adding again under an existing key is ignored, so to replace a
     * listener, remove its key first.
     */
    fun addMsgListener(key: String, listener: IMessageListener) {
        if (!listenerMap.containsKey(key)) {
            listenerMap[key] = listener
        }
    }

    fun addNetrixMsgListener(key: String, listener: INetrixMessageListener) {
        if (!listenerNetrixMap.containsKey(key)) {
            listenerNetrixMap[key] = listener
        }
    }

    fun removeNetrixListener(key: String) {
        if (listenerNetrixMap.containsKey(key)) {
            listenerNetrixMap.remove(key)
        }
    }

    /**
     * Removing a key that is absent does nothing.
     */
    fun removeListener(key: String) {
        if (listenerMap.containsKey(key)) {
            listenerMap.remove(key)
        }
    }

    fun init() {
        // NanMessage sends go out through the mesh radio.
        NanMessage.foundation = BluetoothFoundation()
        // Forward bluetooth messages to every registered listener
        NanBluetoothManger.getInstance().setMessageCallback(object : IMessageCallback {
            override fun onDataReceive(uuid: String, msg: ByteArray) {
                // Listeners run on the thread that delivers the callback, in map order, which need
                // not match the order they were added.
                listenerMap.values.forEach { it.onDataReceive(uuid, msg) }
            }
        })

        // Forward netrix messages to every registered netrix listener
        NetrixLightSdk.netrixManger.setMessageCallback(object : com.obritro.ntx.wnlc.IMessageCallback {
            override fun onDataReceive(mac: String, msg: MutableList<ProtocolKey>, dataField: Int, dataBehavior: Int) {
                listenerNetrixMap.values.forEach { it.onDataReceive(mac, msg, dataField, dataBehavior) }
            }
        })
    }

    interface IMessageListener {
        fun onDataReceive(uuid: String, msg: ByteArray)
    }

    /**
     * Netrix data arrives already parsed into a ProtocolKey list, together with two Int codes.
     */
    interface INetrixMessageListener {
        fun onDataReceive(mac: String, msg: MutableList<ProtocolKey>, dataField: Int, dataBehavior: Int)
    }
}
