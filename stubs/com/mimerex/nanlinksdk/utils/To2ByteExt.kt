// Stand-in for the mesh link SDK's byte helper, extension form `v.to2Byte()` (see To2Byte.kt).
package com.mimerex.nanlinksdk.utils

/** Low 16 bits, big-endian: 0x0643 -> [0x06, 0x43]. */
fun Int.to2Byte(): MutableList<Byte> = to2Byte(this)
