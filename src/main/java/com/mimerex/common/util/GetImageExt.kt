package com.mimerex.common.util

import android.content.res.Resources
import android.graphics.Bitmap
import androidx.annotation.DrawableRes

/** Extension form of [getImage]. */
fun Resources.getImage(width: Int, @DrawableRes id: Int): Bitmap = getImage(this, width, id)
