// Stand-in for the Netrix SDK's link-frame builder (builder.createSender / addHeader), written from FileManger.
// Frame: [FrameCode (3 bytes), seq, intent length, intent, data].
package builder

import com.obritro.foundation.utils.HexUtil
import protocol.FrameCode

class Sender(private val hexUtil: HexUtil, val mac: String, intent: ArrayList<Byte>) {
    var header = FrameCode(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
    val shortIntent: MutableList<Byte> = intent.toMutableList()
    val data = mutableListOf<Byte>()

    fun build(seq: Int): ByteArray =
        header.toBytes() + byteArrayOf(seq.toByte(), shortIntent.size.toByte()) + shortIntent.toByteArray() + data.toByteArray()

    override fun toString(): String = "Sender($mac, ${hexUtil.formatHexString(build(0))})"
}

/** A frame builder for the host `mac`, routed by `intent`. */
fun createSender(hexUtil: HexUtil, mac: String, intent: ArrayList<Byte>): Sender = Sender(hexUtil, mac, intent)

/** Appends the application header [dataField, dataBehavior]. */
fun addHeader(dataField: Int, list: MutableList<Byte>, dataBehavior: Int) {
    list.add(dataField.toByte())
    list.add(dataBehavior.toByte())
}
