/*
 * Formats epoch milliseconds by pattern, in the default locale and time zone.
 */
package com.mimerex.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    fun getDateFormat(time: Long, pattern: String): String =
        SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}
