package com.mimerex.index.repository

import com.mimerex.index.bean.DevicePreset
import org.litepal.LitePal

/** The user's stored fixture presets. */
class DevicePresetRepository {
    fun getAllPreset(): List<DevicePreset> = LitePal.order("id").find(DevicePreset::class.java)

    fun getPresetByName(name: String): List<DevicePreset> =
        LitePal.where("name=?", name).find(DevicePreset::class.java)

    fun getPresetById(id: Int): DevicePreset? = LitePal.find(DevicePreset::class.java, id.toLong())

    /** Inserts a new preset (id 0) or updates it. */
    fun savePreset(preset: DevicePreset) {
        preset.save()
    }

    fun delPreset(preset: DevicePreset) {
        preset.delete()
    }
}
