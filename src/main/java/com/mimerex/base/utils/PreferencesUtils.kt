package com.mimerex.base.utils

import android.content.Context

/** Values kept in the app's default SharedPreferences by earlier versions. */
object PreferencesUtils {
    fun getString(context: Context, key: String, defaultValue: String): String? =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .getString(key, defaultValue)
}
