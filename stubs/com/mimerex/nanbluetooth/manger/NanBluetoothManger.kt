// Stand-in for the mesh radio (com.mimerex.nanbluetooth.manger.NanBluetoothManger). There is no radio here:
// it keeps every frame sent (so a run can read the bytes a job produced), reports the nodes a run declares
// present, and hands the replies a run passes to receive() to the registered callback.
package com.mimerex.nanbluetooth.manger

import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.interfaces.IMessageCallback
import java.util.concurrent.CopyOnWriteArrayList

class NanBluetoothManger private constructor() {

    /** One frame handed to the radio. kind: "single", "group" or "heartbeat"; target: mac or mesh address. */
    data class Sent(val kind: String, val target: String, val msg: ByteArray, val deviceType: String)

    class NanGroup(val name: String, val address: Int)

    val sent = CopyOnWriteArrayList<Sent>()
    private val nodes = CopyOnWriteArrayList<NanBluetoothDevice>()
    private val subscriptions = mutableMapOf<String, MutableSet<Int>>()
    private var nextGroupAddress = FIRST_GROUP_ADDRESS
    private var callback: IMessageCallback? = null

    fun setMessageCallback(callback: IMessageCallback) {
        this.callback = callback
    }

    fun sendMessage(mac: String, msg: ByteArray, deviceType: String) {
        sent.add(Sent("single", mac, msg, deviceType))
    }

    fun sendGroupMessage(meshAddress: Int, msg: ByteArray, deviceType: String) {
        sent.add(Sent("group", meshAddress.toString(), msg, deviceType))
    }

    /** Asks the node for its time; a live node answers through the message callback. */
    fun sendHeartBeat(address: String, deviceType: String) {
        sent.add(Sent("heartbeat", address, ByteArray(0), deviceType))
    }

    fun quitMesh(mac: String) {
        nodes.removeAll { it.address == mac }
        synchronized(subscriptions) { subscriptions.remove(mac) }
    }

    fun subscribe(mac: String, meshAddress: Int) {
        synchronized(subscriptions) { subscriptions.getOrPut(mac) { mutableSetOf() }.add(meshAddress) }
    }

    fun subscriptionsOf(mac: String): Set<Int> = synchronized(subscriptions) { subscriptions[mac]?.toSet() ?: emptySet() }

    /** A new mesh group address, or null when the group range is used up. */
    @Synchronized
    fun createGroup(name: String): NanGroup? {
        if (nextGroupAddress > LAST_GROUP_ADDRESS) return null
        return NanGroup(name, nextGroupAddress++)
    }

    /** The nodes in range: those the run declared present. */
    fun scan(): List<NanBluetoothDevice> = nodes.toList()

    /** Whether a declared node answers a connect. */
    fun connect(address: String): Boolean = nodes.any { it.address == address }

    // ---- what a run declares ----

    fun declareNode(device: NanBluetoothDevice) {
        nodes.remove(device)
        nodes.add(device)
    }

    /** A frame arriving from node `uuid`. */
    fun receive(uuid: String, msg: ByteArray) {
        callback?.onDataReceive(uuid, msg)
    }

    fun reset() {
        sent.clear()
        nodes.clear()
        synchronized(subscriptions) { subscriptions.clear() }
        nextGroupAddress = FIRST_GROUP_ADDRESS
    }

    companion object {
        private const val FIRST_GROUP_ADDRESS = 0xC000
        private const val LAST_GROUP_ADDRESS = 0xFEFF
        private val instance = NanBluetoothManger()

        @JvmStatic
        fun getInstance(): NanBluetoothManger = instance
    }
}
