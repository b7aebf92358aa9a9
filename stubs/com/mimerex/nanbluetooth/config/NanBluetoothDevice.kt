// Stand-in for the mesh radio SDK's scan result (com.mimerex.nanbluetooth.config.NanBluetoothDevice), written
// from its callers. Two results are the same device when their addresses match.
package com.mimerex.nanbluetooth.config

class NanBluetoothDevice(
    val name: String,
    val address: String,
    val deviceType: String,
    val uuid: String,
    val updTime: Long,
    val isProxy: Boolean
) {
    override fun equals(other: Any?): Boolean = other is NanBluetoothDevice && other.address == address

    override fun hashCode(): Int = address.hashCode()

    override fun toString(): String = "NanBluetoothDevice($name, $address, $deviceType, proxy=$isProxy)"
}
