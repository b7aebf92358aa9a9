package com.mimerex.lightingdiagram.uitls

import android.graphics.Bitmap
import android.graphics.Matrix

object ZoomImageUtils {
    /**
     * Scales src to width x height px (aspect ratio not kept); src itself is left as it is.
     */
    fun zoomBitmap(src: Bitmap, width: Int, height: Int): Bitmap {
        val matrix = Matrix()
        matrix.postScale(width.toFloat() / src.width, height.toFloat() / src.height)
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
    }
}
