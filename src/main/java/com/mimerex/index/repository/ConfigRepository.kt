package com.mimerex.index.repository

import com.google.gson.Gson
import com.mimerex.common.common.DataCenter
import com.mimerex.index.bean.DeviceConfig
import com.mimerex.index.bean.HsiColorPreset
import com.mimerex.index.bean.control.ConfigRoot
import org.litepal.LitePal

/** The stored control configurations (ConfigRoot JSON) of fixtures and groups, and the HSI colour presets. */
class ConfigRepository {
    private val gson = Gson()

    /** A fixture's config (by device row id), or null when none is stored. */
    fun getDeviceConfig(id: Int): ConfigRoot? = read(id, false)

    /** A group's config (by group row id), or null when none is stored. */
    fun getGroupConfig(id: Int): ConfigRoot? = read(id, true)

    fun updDeviceConfig(id: Int, json: String) = write(id, false, json)

    fun saveToGroupConfig(id: Int, json: String) = write(id, true, json)

    fun deleteDeviceConfig(id: Int) {
        LitePal.deleteAll(DeviceConfig::class.java, "configId=? and isGroup=0", id.toString())
    }

    fun deleteGroupConfig(id: Int) {
        LitePal.deleteAll(DeviceConfig::class.java, "configId=? and isGroup=1", id.toString())
    }

    /** The signed-in user's HSI colour presets. */
    fun getHsiColorPreset(): List<HsiColorPreset> =
        LitePal.where("userId=?", DataCenter.userId.toString()).order("id").find(HsiColorPreset::class.java)

    /** Inserts a new preset (id 0) or updates it. */
    fun saveHsiColorPreset(preset: HsiColorPreset) {
        preset.save()
    }

    private fun find(id: Int, isGroup: Boolean): DeviceConfig? =
        LitePal.where("configId=? and isGroup=?", id.toString(), if (isGroup) "1" else "0")
            .findFirst(DeviceConfig::class.java)

    private fun read(id: Int, isGroup: Boolean): ConfigRoot? =
        find(id, isGroup)?.json?.takeIf { it.isNotEmpty() }?.let { gson.fromJson(it, ConfigRoot::class.java) }

    private fun write(id: Int, isGroup: Boolean, json: String) {
        val config = find(id, isGroup) ?: DeviceConfig(0, id, isGroup)
        config.json = json
        config.save()
    }
}
