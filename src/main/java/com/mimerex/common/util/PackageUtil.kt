package com.mimerex.common.util

import android.content.Context

object PackageUtil {
    /** The app's versionName from the package manager ("" if it cannot be read). */
    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
