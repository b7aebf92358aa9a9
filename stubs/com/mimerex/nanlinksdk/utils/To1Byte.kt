// Stand-in for the mesh link SDK's byte helper (com.mimerex.nanlinksdk.utils.to1Byte), call form `to1Byte(v)`.
// The extension form `v.to1Byte()` is in To1ByteExt.kt (same JVM signature, so another file).
package com.mimerex.nanlinksdk.utils

/** Low 8 bits. */
fun to1Byte(value: Int): Byte = value.toByte()
