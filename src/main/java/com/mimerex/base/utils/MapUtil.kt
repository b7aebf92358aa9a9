package com.mimerex.base.utils

/**
 * Reads a typed value from a control's element map: the stored text parsed to the default's type,
 * or the default when the key is missing or the text doesn't parse.
 */
@Suppress("UNCHECKED_CAST")
fun <T> getItem(map: Map<String, String?>, key: String, default: T): T {
    val text = map[key] ?: return default
    return when (default) {
        is Int -> text.trim().toIntOrNull() ?: text.trim().toDoubleOrNull()?.toInt() ?: default
        is Long -> text.trim().toLongOrNull() ?: default
        is Float -> text.trim().toFloatOrNull() ?: default
        is Double -> text.trim().toDoubleOrNull() ?: default
        is Boolean -> text.trim().toBooleanStrictOrNull() ?: default
        else -> text
    } as T
}

@JvmName("getItemOf")
fun <T> Map<String, String?>.getItem(key: String, default: T): T = getItem(this, key, default)

/** A dim element as an Int, 0 when absent. */
fun getDimValue(map: Map<String, String?>, key: String): Int = getItem(map, key, 0)

@JvmName("getDimValueOf")
fun Map<String, String?>.getDimValue(key: String): Int = getDimValue(this, key)

/** The text as an Int, 0 when it doesn't parse. */
fun getTryToInt(s: String?): Int = s?.trim()?.toIntOrNull() ?: 0

@JvmName("getTryToIntOf")
fun String?.getTryToInt(): Int = getTryToInt(this)

val String?.tryToInt: Int @JvmName("tryToIntOf") get() = getTryToInt(this)
