package com.mimerex.index.adapter.process

import android.graphics.Bitmap
import android.graphics.Color

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Reads the center pixel of the frame and shows its color, hue and saturation
internal suspend fun HsiProcess.sampleCenterColor(bitmap: Bitmap) {
    // The center is width/2, height/2 with integer division, so a 640x480 frame samples pixel
    // (320, 240).
    val pixel = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    val hsv = floatArrayOf(1f, 1f, 1f)
    Color.colorToHSV(pixel, hsv)
    // View updates must run on the main thread.
    withContext(Dispatchers.Main) {
        updateGradientDrawable(pixel)
        vColorP.setBackgroundDrawable(gradientDrawable)
        tvHueP.text = "H:" + hsv[0].toInt()
        // Saturation comes back as 0..1 and toInt truncates, so 0.456 shows as "S:45%".
        tvSatP.text = "S:" + (hsv[1] * 100).toInt() + "%"
    }
}
