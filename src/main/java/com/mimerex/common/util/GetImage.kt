/*
 * Gives a bitmap of a fixed width from a drawable resource: a decodable image is scaled, and
 * anything else is drawn onto a new ARGB_8888 canvas.
 */
package com.mimerex.common.util

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

/**
 * Decodes a drawable (bitmap or XML) scaled to the given width, keeping its aspect ratio.
 */
fun getImage(res: Resources, width: Int, @DrawableRes id: Int): Bitmap {
    val w = width.coerceAtLeast(1)
    val decoded = BitmapFactory.decodeResource(res, id)
    if (decoded != null) {
        // The height keeps the ratio and goes through Long so the product cannot overflow: a
        // 400x300 image at width 200 gives 300*200/400 = 150.
        val h = (decoded.height.toLong() * w / decoded.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
        return Bitmap.createScaledBitmap(decoded, w, h, true)
    }
    val drawable = ResourcesCompat.getDrawable(res, id, null)!!
    val iw = drawable.intrinsicWidth
    val ih = drawable.intrinsicHeight
    // A drawable that reports no intrinsic size is drawn square, w by w.
    val h = if (iw > 0 && ih > 0) (ih.toLong() * w / iw).toInt().coerceAtLeast(1) else w
    val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    drawable.setBounds(0, 0, w, h)
    drawable.draw(Canvas(bitmap))
    return bitmap
}
