/*
 * Turns plain text into text with up to two tappable, colored links that report which one was
 * tapped by its index.
 */
package com.mimerex.user.utils

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.mimerex.user.R

object Util {

    /**
     * Shows original in tv with agreementName and privacyName (both inside original) as links:
     * a tap calls onClick(0) for the agreement, onClick(1) for the privacy policy.
     */
    fun setAgreementTextStyle(original: String, agreementName: String, privacyName: String, tv: TextView, onClick: (Int) -> Unit) {
        val span = SpannableStringBuilder(original)
        val linkColor = ContextCompat.getColor(tv.context, R.color.colorBaseBlue)
        listOf(agreementName, privacyName).forEachIndexed { which, name ->
            val start = original.indexOf(name)
            // Only the first occurrence of each name is linked, and a name that indexOf does not
            // find (-1) is skipped; for example, original "Read A and B" with privacyName "C"
            // links only A.
            if (start < 0) return@forEachIndexed
            span.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) = onClick(which)
                // Not calling super leaves out the default underline, so the link is marked only
                // by color.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = linkColor
                }
            }, start, start + name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        tv.text = span
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the links
        // are drawn but do nothing.
        tv.movementMethod = LinkMovementMethod.getInstance()
        tv.highlightColor = Color.TRANSPARENT
    }
}
