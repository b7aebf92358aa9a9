/*
 * Reads the current display size in pixels from the context's resource metrics.
 */
package com.mimerex.common.util

import android.content.Context

object ScreenUtil {
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels
}
