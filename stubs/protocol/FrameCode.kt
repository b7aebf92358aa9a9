// Stand-in for the Netrix SDK's link-frame control flags (protocol.FrameCode), written from its callers:
// ten small fields (0..3), packed two bits each, first field highest, into 3 bytes.
package protocol

class FrameCode(vararg val fields: Int) {
    fun toBytes(): ByteArray {
        var bits = 0
        for (i in 0 until 12) bits = (bits shl 2) or ((fields.getOrElse(i) { 0 }) and 3)
        return byteArrayOf((bits shr 16).toByte(), (bits shr 8).toByte(), bits.toByte())
    }
}
