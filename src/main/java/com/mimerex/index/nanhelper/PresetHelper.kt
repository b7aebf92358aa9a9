/*
 * Builds presets from the current configuration. The fixture type comes from the first-level mode
 * names, and savePreset stores the selected mode as JSON together with the current full data as
 * comma-joined text.
 */
package com.mimerex.index.nanhelper

import com.google.gson.Gson
import com.mimerex.common.common.DataCenter
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.bean.control.ConfigRoot

/**
 * 预设：灯具类型（3 = 有彩色模式，1 = 只有色温/效果）与由当前配置生成的预设。
 */
object PresetHelper {
    private val CCT_OR_EFFECT = setOf("FLM_CCT", "FLM_EFFECT", "FLM_PIXEL_EFFECT", "FLM_GROUP_EFFECT", "FLM_PRESET")

    /**
     * Any mode outside the set gives 3: [FLM_CCT, FLM_HSI] gives 3, while [FLM_CCT, FLM_EFFECT]
     * and an empty list give 1.
     */
    fun getFixtureType(c: ConfigRoot): Int = if (c.flmModeList.any { it.modeName !in CCT_OR_EFFECT }) 3 else 1

    /** 预设类型：1 色温，2 彩色，3 效果；配置只存选中的一级模式，全数据取自 FullCmdUtil */
    fun savePreset(name: String, c: ConfigRoot): DevicePreset {
        val flm = c.selectedFlm
        // isEffect is checked before the name, so an effect mode is type 3 whatever its name.
        val type = if (flm.isEffect) 3 else if (flm.modeName == "FLM_CCT") 1 else 2
        return DevicePreset(
            0, name, "", type, getFixtureType(c), flm.modeName, c.dimItem, c.dimDelay, Gson().toJson(flm),
            FullCmdUtil.getCmdList().joinToString(","), userId = DataCenter.getUserId().toInt(), luminance = c.luminanceLevel
        )
    }
}
