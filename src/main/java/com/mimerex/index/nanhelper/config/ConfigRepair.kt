/*
 * Repairs stored fixture configs. repair moves the work to the IO dispatcher, while repairNow does
 * it on the calling thread and blocks until every fixture has been checked.
 */
package com.mimerex.index.nanhelper.config

import android.app.Activity
import com.mimerex.index.nanhelper.ConfigHelper
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DeviceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Rebuilds the stored configuration of every fixture that has none, or one older than its model's
 * shipped configuration (Device.configVersion).
 */
class ConfigRepair(private val activity: Activity, private val scope: CoroutineScope) {
    fun repair() {
        scope.launch(Dispatchers.IO) { repairNow() }
    }

    internal fun repairNow() {
        val configs = ConfigRepository()
        // Transmitters are left out by the isTransmitter=0 filter.
        DeviceRepository().getDeviceList(arrayOf("isTransmitter=0"), "id").forEach { device ->
            val model = ConfigHelper.loadModelConfig(activity, device.deviceId) ?: return@forEach
            // A stored configVersion of 2 against a model's 3 triggers a rebuild; equal versions
            // with a stored config do not.
            if (configs.getDeviceConfig(device.id) == null || device.configVersion < model.configVersion) {
                ConfigHelper(activity, device).initConfig()
            }
        }
    }
}
