// Stand-in for the mesh radio SDK's receive callback (com.mimerex.nanbluetooth.interfaces.IMessageCallback).
// uuid names the sending node, e.g. "AA-BB-CC-DD-EE-FF-01".
package com.mimerex.nanbluetooth.interfaces

interface IMessageCallback {
    fun onDataReceive(uuid: String, msg: ByteArray)
}
