// Stand-in for the Netrix SDK's hex helper (com.obritro.foundation.utils.HexUtil), written from its callers:
// plain lowercase hex, no separators.
package com.obritro.foundation.utils

object HexUtil {
    /** "0a1B" -> [0x0a, 0x1b]; null when the text is not an even run of hex digits. */
    fun hexStringToBytes(hex: String): ByteArray? {
        if (hex.length % 2 != 0 || hex.any { Character.digit(it, 16) < 0 }) return null
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    fun formatHexString(data: ByteArray): String = data.joinToString("") { "%02x".format(it.toInt() and 0xFF) }
}
