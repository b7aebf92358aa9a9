/*
 * Shows short toasts through a context stored once by init.
 */
package com.mimerex.base.utils

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Toasts through the application context given at start. */
@SuppressLint("StaticFieldLeak")
object ToastUtil {
    /**
     * Must be set by init before any show, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    fun init(context: Context) {
        // Keeps the application context so that no activity is held by this object.
        this.context = context.applicationContext
    }

    fun show(text: String) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    fun show(@StringRes id: Int) = show(context.getString(id))
}
