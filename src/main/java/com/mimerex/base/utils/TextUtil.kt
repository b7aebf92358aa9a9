/*
 * Marks every keyword match in a text with a color span.
 */
package com.mimerex.base.utils

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object TextUtil {
    /** text with every occurrence of key (ignoring case) drawn in color. */
    fun changeColorByKeyWord(text: String, key: String, color: Int): CharSequence {
        val span = SpannableString(text)
        // An empty key would match at the same index forever, so the uncolored text is returned.
        if (key.isEmpty()) return span
        var start = text.indexOf(key, ignoreCase = true)
        while (start >= 0) {
            span.setSpan(ForegroundColorSpan(color), start, start + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes at the match's end, so matches never overlap: key "aa" in "aaaa"
            // colors 0-2 and 2-4.
            start = text.indexOf(key, start + key.length, ignoreCase = true)
        }
        return span
    }
}
