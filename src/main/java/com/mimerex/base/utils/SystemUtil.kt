/*
 * Hides the soft keyboard shown for an activity.
 */
package com.mimerex.base.utils

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object SystemUtil {
    fun hideSoftInputFromWindow(activity: Activity) {
        // With nothing focused, the decor view's window token still names the activity's window.
        val view = activity.currentFocus ?: activity.window.decorView
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
