package com.mimerex.index.nanhelper

import android.content.ContentValues
import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DeviceRepository

/**
 * Builds a fixture's control configuration from the model table shipped in the assets
 * ([CONFIG_FILE]: "models" maps a model code (Device.deviceId) to a name in "configs", each a
 * ConfigRoot) and stores it for the device row.
 */
class ConfigHelper(private val context: Context, private val device: Device) {
    companion object {
        const val CONFIG_FILE = "fixture_config.json"

        /** The shipped configuration of a fixture model, or null when the model has none. */
        fun loadModelConfig(context: Context, deviceId: String): ConfigRoot? {
            val table = context.assets.open(CONFIG_FILE).bufferedReader().use {
                Gson().fromJson(it, JsonObject::class.java)
            }
            val name = table.getAsJsonObject("models").get(deviceId.uppercase())?.asString ?: return null
            val json = table.getAsJsonObject("configs").get(name) ?: return null
            return Gson().fromJson(json, ConfigRoot::class.java).also { it.deviceId = deviceId }
        }
    }

    /** Stores the model's configuration for the device (starting at the device's dim); false when the model has none. */
    fun initConfig(): Boolean {
        val config = loadModelConfig(context, device.deviceId) ?: return false
        config.dimItem = device.lightDim
        ConfigRepository().updDeviceConfig(device.id, Gson().toJson(config))
        val values = ContentValues()
        values.put("configVersion", config.configVersion)
        values.put("luminance", config.luminanceLevel)
        DeviceRepository().updDeviceByCondition(values, "id=${device.id}")
        device.configVersion = config.configVersion
        device.luminance = config.luminanceLevel
        return true
    }
}
