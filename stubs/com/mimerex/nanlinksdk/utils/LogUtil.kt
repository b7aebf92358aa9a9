// Stand-in for the mesh link SDK's logger (com.mimerex.nanlinksdk.utils.LogUtil), written from its callers.
package com.mimerex.nanlinksdk.utils

import android.util.Log

object LogUtil {
    private const val TAG = "NanLink"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
