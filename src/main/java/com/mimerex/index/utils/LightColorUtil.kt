/*
 * Turns a fixture's last full command, a list of hex strings, into the colour of its list swatch,
 * or null for the effect modes.
 */
package com.mimerex.index.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.mimerex.common.util.ColorUtil

/**
 * 列表里灯的颜色块：由最后一次的全数据（[0] 个数, [1] 亮度, [2] 模式码, [3].. 模式的值）得出颜色。
 * 效果模式返回 null（显示效果图标）。
 */
object LightColorUtil {
    private val EFFECTS = setOf(0x03, 0x09, 0x0a)

    fun getLightColor(cctBmp: Bitmap, xyBmp: Bitmap, cmdList: List<String>): Int? {
        // A missing or non-hex mode field gives white. The values default to 0, so "1E" gives 30
        // but an absent field gives 0.
        val mode = cmdList.getOrNull(2)?.toIntOrNull(16) ?: return Color.WHITE
        if (mode in EFFECTS) return null
        val v1 = cmdList.getOrNull(3)?.toIntOrNull(16) ?: 0
        val v2 = cmdList.getOrNull(4)?.toIntOrNull(16) ?: 0
        return when (mode) {
            // 色温（K）与 GM（有符号字节）
            0x01 -> ColorUtil.getCctColor(cctBmp, v1, v2.toByte().toInt())
            // 色相（0..360）与饱和度（0..100）
            0x02 -> Color.HSVToColor(floatArrayOf(v1.toFloat(), v2.coerceIn(0, 100) / 100f, 1f))
            else -> Color.WHITE
        }
    }
}
