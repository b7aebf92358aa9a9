package com.mimerex.common.nancmd

/** Hex text <-> values, as the full-command strings carry them (upper-case, zero-padded). */
object CmdUtil {
    /** value as `digits` hex digits: getHexStr(50, 4) = "0032". Higher bits are dropped. */
    fun getHexStr(value: Int, digits: Int): String {
        val masked = if (digits >= 8) value.toLong() and 0xFFFFFFFFL else value.toLong() and ((1L shl (digits * 4)) - 1)
        return String.format("%0${digits}X", masked)
    }

    /** value masked to `byteCount` bytes, two hex digits per byte. */
    fun getCmdHexStr(value: Int, byteCount: Int): String = getHexStr(value, byteCount * 2)

    /** "0032" -> [0x00, 0x32]; an odd digit count is read as if led by 0. */
    fun convertValue(hex: String): List<Byte> {
        val text = if (hex.length % 2 == 0) hex else "0$hex"
        return (text.indices step 2).map { text.substring(it, it + 2).toInt(16).toByte() }
    }

    fun formatHexString(bytes: ByteArray): String = bytes.joinToString("") { String.format("%02X", it.toInt() and 0xFF) }
}
