package com.mimerex.lightingdiagram.common

import android.content.Context
import androidx.core.content.ContextCompat
import com.mimerex.lightingdiagram.R

/**
 * Colour table of the diagram screens: a key names a role, getColor gives its ARGB value.
 */
object ColorManger {

    private val colors = mapOf(
        104 to R.color.ld_input_border, // border of the text input
        105 to R.color.ld_cancel_text,  // cancel text
        131 to R.color.ld_edit_bg,      // editor background
    )

    fun getColor(context: Context, key: Int): Int =
        ContextCompat.getColor(context, colors.getValue(key))
}
