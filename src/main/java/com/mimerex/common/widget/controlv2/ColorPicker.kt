package com.mimerex.common.widget.controlv2

import android.content.Context
import android.util.AttributeSet

/** The hue/saturation wheel under the name the v2 layouts use (the one control.ColorPicker). */
class ColorPicker(context: Context?, attrs: AttributeSet?) : com.mimerex.common.widget.control.ColorPicker(context, attrs)
