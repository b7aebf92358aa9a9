// Stand-in for the Netrix SDK's byte helpers (com.obritro.foundation.utils), written from their callers.
// All multi-byte values are big-endian.
package com.obritro.foundation.utils

/** Low 16 bits as 2 bytes: 0x0643 -> [0x06, 0x43]. */
fun Int.to2Byte(): MutableList<Byte> = mutableListOf((this shr 8).toByte(), this.toByte())

/** 32 bits as 4 bytes. */
fun Int.to4Byte(): MutableList<Byte> =
    mutableListOf((this shr 24).toByte(), (this shr 16).toByte(), (this shr 8).toByte(), this.toByte())

/** 1 to 4 bytes read as an unsigned big-endian number: [0x01, 0x02] -> 258. */
fun ByteArray.byteArrayToInt(): Int = fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) }
