package com.mimerex.common.util

import android.graphics.Bitmap
import android.graphics.Color

object ColorUtil {
    /**
     * Colour of a CCT (in K, 1800..20000) read from the colour-temperature strip bitmap: x runs
     * from 182 (1800K) down by one per 100K, at y 200 (as CctProcess samples it; 0 is white). gm (-100..100 around 0, or 0..200 around
     * 100 when above 100) tints it toward magenta (+) or green (-) by up to 30%.
     */
    fun getCctColor(cctBitmap: Bitmap, cct: Int, gm: Int): Int {
        if (cct == 0) return Color.WHITE
        val x = 182 - (cct / 100 - 18)
        val base = if (x >= cctBitmap.width) cctBitmap.getPixel(182, 200) else cctBitmap.getPixel(x, 200)
        val g = if (gm > 100) gm - 100 else gm
        if (g == 0) return base
        val tint = if (g > 0) Color.MAGENTA else Color.GREEN
        val f = (Math.abs(g).coerceAtMost(100) / 100f) * 0.3f
        return Color.rgb(
            (Color.red(base) * (1 - f) + Color.red(tint) * f).toInt(),
            (Color.green(base) * (1 - f) + Color.green(tint) * f).toInt(),
            (Color.blue(base) * (1 - f) + Color.blue(tint) * f).toInt()
        )
    }
}
