// Stand-in for the maker's mesh link SDK transport plug-in (com.mimerex.nanlinksdk.interfaces.IFoundation),
// written from its one implementation (BluetoothFoundation): NanMessage hands its bytes to this.
package com.mimerex.nanlinksdk.interfaces

interface IFoundation {
    fun sendMessage(mac: String, msg: ByteArray, deviceType: String)
    fun sendGroupMessage(meshAddress: Int, msg: ByteArray, deviceType: String)
}
