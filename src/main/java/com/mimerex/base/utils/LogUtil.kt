package com.mimerex.base.utils

import android.util.Log
import java.io.File

/** Leveled logging; messages below the debug level set at start are dropped. */
object LogUtil {
    private const val TAG = "Pad"
    private var debugLevel = Log.VERBOSE

    /** Folder dFile appends to; set by the application at start. */
    var logDir: File? = null

    fun setDebugLevel(level: Int) {
        debugLevel = level
    }

    fun d(msg: String) = d(TAG, msg)

    fun d(tag: String, msg: String) {
        if (debugLevel <= Log.DEBUG) Log.d(tag, msg)
    }

    fun e(msg: String) {
        if (debugLevel <= Log.ERROR) Log.e(TAG, msg)
    }

    /** Logs and also appends the line to log.txt in logDir. */
    fun dFile(msg: String) {
        d(msg)
        logDir?.let { File(it, "log.txt").appendText("${System.currentTimeMillis()} $msg\n") }
    }
}
