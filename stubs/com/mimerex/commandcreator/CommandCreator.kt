// Stand-in for the maker's Netrix payload encoder (com.mimerex.commandcreator.CommandCreator), written from
// its callers. Payload: [dataField, dataBehavior, needReturn] then, in the order added, each key's command
// and content (see com.obritro.foundation.ProtocolKey). The default pair (1, 1) is "light control".
package com.mimerex.commandcreator

import com.obritro.foundation.ProtocolKey

class CommandCreator {
    private var dataField = 1
    private var dataBehavior = 1
    private var needReturn = 0
    private val keys = mutableListOf<ProtocolKey>()

    fun dataField(value: Int): CommandCreator = apply { dataField = value }

    fun dataBehavior(value: Int): CommandCreator = apply { dataBehavior = value }

    fun needReturn(value: Int): CommandCreator = apply { needReturn = value }

    fun addKey(key: ProtocolKey): CommandCreator = apply { keys.add(key) }

    /** Copies each key's command and content as they are now. */
    fun create(): ByteArray {
        val out = mutableListOf(dataField.toByte(), dataBehavior.toByte(), needReturn.toByte())
        keys.forEach {
            out.addAll(it.keyCommand.toList())
            out.addAll(it.keyContent)
        }
        return out.toByteArray()
    }
}
