// Stand-in for the mesh link SDK's byte helper (com.mimerex.nanlinksdk.utils.to2Byte), call form `to2Byte(v)`.
// The extension form `v.to2Byte()` is in To2ByteExt.kt (same JVM signature, so another file).
package com.mimerex.nanlinksdk.utils

/** Low 16 bits, big-endian: 0x0643 -> [0x06, 0x43]. */
fun to2Byte(value: Int): MutableList<Byte> = mutableListOf((value shr 8).toByte(), value.toByte())
