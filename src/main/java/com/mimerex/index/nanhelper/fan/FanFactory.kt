/*
 * Maps fan gear names, indices and status codes to text and icons, while FanFactory decides how
 * many of the four gears a model has.
 */
package com.mimerex.index.nanhelper.fan

import com.mimerex.index.R

/**
 * 风扇档位：0 全速 FAN_FULL，1 半速 FAN_HALF，2 关闭 FAN_OFF，3 智能 FAN_SMART。
 * 设备上报的风扇状态为档位码（十六进制文本）。
 */
interface IFan {
    val gears: List<String>

    /**
     * Unknown mode names fall back to the smart text.
     */
    fun getFanGearItemText(mode: String): Int = when (mode) {
        "FAN_FULL" -> R.string.fan_full
        "FAN_HALF" -> R.string.fan_half
        "FAN_OFF" -> R.string.fan_off
        else -> R.string.fan_smart
    }

    /**
     * Any gear outside 0..2, including -1, shows the smart icon.
     */
    fun getFanGearIcon(gear: Int): Int = when (gear) {
        0 -> R.drawable.ic_fan_full
        1 -> R.drawable.ic_fan_half
        2 -> R.drawable.ic_fan_off
        else -> R.drawable.ic_fan_smart
    }

    /** 状态码对应的档位，不认识的返回 -1 */
    fun getFanGearCodeCommand(sta: String): Int = sta.trim().toIntOrNull(16)?.takeIf { it in gears.indices } ?: -1
}

object FanFactory {
    private val ALL = listOf("FAN_FULL", "FAN_HALF", "FAN_OFF", "FAN_SMART")

    /** 按风扇模式个数创建：2 个为全速/半速，3 个加关闭，4 个加智能；其它个数没有档位 */
    fun createFan(count: Int): IFan? = if (count in 2..4) object : IFan {
        // Count 3 gives full, half and off, so status "2" maps to gear 2 and "3" maps to -1.
        override val gears = ALL.take(count)
    } else null
}
