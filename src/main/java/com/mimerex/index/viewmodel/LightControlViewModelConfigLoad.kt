/*
 * Picks a device or group config and regenerates an empty single-device config through
 * ConfigHelper before reading it again. With no config it posts failure and stops. A yoke config
 * switches the UI to pan/tilt and stops there. Other configs post success or failure from their
 * mode list, then are mounted in FullCmdUtil along with presets, mode and messages.
 */
package com.mimerex.index.viewmodel

import android.content.Context
import com.mimerex.index.nanhelper.ConfigHelper
import com.mimerex.index.nanhelper.FullCmdUtil
import kotlinx.coroutines.delay

/**
 * Loads the config of one light or group, mounts it in [FullCmdUtil] and initialises the control UI.
 */
internal suspend fun LightControlViewModel.loadConfig(isGroup: Boolean = false, id: Int, context: Context) {
    var configBean = if (!isGroup) {
        repository.getDeviceConfig(id)
    } else {
        repository.getGroupConfig(id)
    }
    // Only single devices are regenerated, and only when the config is null or its flmModeList is
    // null or empty. Group configs are never regenerated.
    if (configBean?.let { it.flmModeList?.isNotEmpty() } != true && !isGroup) {
        // If no device matches the id, configBean keeps the value read above.
        deviceRepository.getDeviceByDeviceId(id)?.let { device ->
            ConfigHelper(context, device).initConfig()
            delay(200)
            configBean = repository.getDeviceConfig(id)
        }
    }
    if (configBean == null) {
        loadConfigSta.postFail()
        return
    }

    config = configBean

    initConfig()
    if (config?.control?.contains("CTRL_YOKE") == true) {
        isYokeUi().postValue(true)
        getPanTiltValue()
        // Yoke configs leave here, so on this path FullCmdUtil is not mounted and no presets or
        // mode are loaded.
        return
    } else {
        isYokeUi().postValue(false)
        config?.let {
            if (it.flmModeList.isNotEmpty()) {
                loadConfigSta.postSuccess()
            } else {
                // A failure posted for an empty mode list does not return, so the config is still
                // mounted below.
                loadConfigSta.postFail()
            }
        }
    }
    FullCmdUtil.mount(configBean!!)
    FullCmdUtil.setCurrentDeviceId(targetDevice.identifyId)
    getHsiColorPreset()
    selectMode(configBean!!.childIndex)
    selectSlm(false)
    getDevicePreset()
    initMessage()
}
