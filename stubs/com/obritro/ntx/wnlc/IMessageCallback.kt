// Stand-in for the Netrix SDK's receive callback (com.obritro.ntx.wnlc.IMessageCallback): the keys of one
// message from light `mac`, with the message's data field and behaviour.
package com.obritro.ntx.wnlc

import com.obritro.foundation.ProtocolKey

interface IMessageCallback {
    fun onDataReceive(mac: String, msg: MutableList<ProtocolKey>, dataField: Int, dataBehavior: Int)
}
