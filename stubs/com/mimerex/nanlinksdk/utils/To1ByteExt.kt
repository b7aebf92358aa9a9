// Stand-in for the mesh link SDK's byte helper, extension form `v.to1Byte()` (see To1Byte.kt).
package com.mimerex.nanlinksdk.utils

/** Low 8 bits. */
fun Int.to1Byte(): Byte = toByte()
