/*
 * Applies a stored preset to the current config. init or resetRoot fills the set of mode names
 * that checkEnable tests. apply rebuilds a one-mode ConfigRoot from the preset and hands both
 * roots to ScenePresetApply.
 */
package com.mimerex.index.nanhelper.preset

import com.google.gson.Gson
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.FlmMode

/**
 * 把存储的预设（选中的一级模式 + 亮度）应用到当前配置上。
 */
class PresetApply(private var configRoot: ConfigRoot) {
    private val modeNames = mutableSetOf<String>()

    /**
     * checkEnable returns false for every preset until this has run.
     */
    fun init() {
        modeNames.clear()
        configRoot.flmModeList.forEach { modeNames.add(it.modeName) }
    }

    /** 本灯具有该预设的一级模式 */
    fun checkEnable(preset: DevicePreset): Boolean = preset.flmName in modeNames

    fun resetRoot(c: ConfigRoot) {
        configRoot = c
        init()
    }

    fun apply(preset: DevicePreset) {
        val stored = ConfigRoot().apply {
            // Malformed JSON in preset.config makes Gson throw.
            flmModeList = mutableListOf(Gson().fromJson(preset.config, FlmMode::class.java))
            // childIndex 0 points at the single mode just added.
            childIndex = 0
            dimItem = preset.dimItem
            dimDelay = preset.dimDelay
            luminance = preset.luminance
        }
        ScenePresetApply(configRoot, stored).apply()
    }
}
