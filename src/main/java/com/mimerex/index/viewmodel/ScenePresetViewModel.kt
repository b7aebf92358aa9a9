/*
 * Keeps named snapshots of a scene's configuration. Saving serialises the stored config of every
 * fixture and group in the scene into one JSON list. Applying reads that list back and merges each
 * item into the current config through ScenePresetApply. It then reads the resulting command from
 * FullCmdUtil and stores the config and command as that fixture's or group's last state. Finally
 * it posts the scene's groups and fixtures for sending. Every database step runs inside sqlLaunch.
 */
package com.mimerex.index.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.index.bean.ScenePreset
import com.mimerex.index.bean.ScenePresetItem
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.preset.ScenePresetApply
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.repository.ScenePresetRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 场景预设：保存场景内每个灯具和分组的配置，调用时套用到当前配置并生成全命令
 */
class ScenePresetViewModel : BaseViewModel() {
    private val presetRepository = ScenePresetRepository()
    private val configRepository = ConfigRepository()
    private val deviceRepository = DeviceRepository()
    private val gson = Gson()

    val list: MutableList<ScenePreset> = mutableListOf()
    val listData = MutableLiveData<Int>()

    /** 1 saved, 0 the name is taken */
    val saveSta = OperateMutableLiveData()

    /** the scene's fixtures and groups, their configs and last commands rewritten, to send */
    val applyData = MutableLiveData<List<MultiItemEntity>>()

    fun getPresets(sceneId: Int) {
        sqlLaunch({
            val presets = presetRepository.getPresetByScene(sceneId)
            withContext(Dispatchers.Main) {
                list.clear()
                list.addAll(presets)
                listData.value = list.size
            }
        })
    }

    fun savePreset(sceneId: Int, name: String) {
        sqlLaunch({
            // Names are unique per scene: a taken name posts fail (0) and nothing is written.
            if (presetRepository.getPresetByName(sceneId, name).isNotEmpty()) {
                saveSta.postFail()
                return@sqlLaunch
            }
            val items = mutableListOf<ScenePresetItem>()
            // A fixture or group without a stored config is left out of the snapshot.
            deviceRepository.getDevice(sceneId).forEach { device ->
                configRepository.getDeviceConfig(device.id)?.let { items.add(ScenePresetItem(false, device.id, gson.toJson(it))) }
            }
            deviceRepository.getDeviceGroup(sceneId).forEach { group ->
                configRepository.getGroupConfig(group.id)?.let { items.add(ScenePresetItem(true, group.id, gson.toJson(it))) }
            }
            // Id 0 leaves the id to the repository. The time is the save moment in milliseconds.
            presetRepository.savePreset(ScenePreset(0, name, sceneId, gson.toJson(items), System.currentTimeMillis()))
            saveSta.postSuccess()
            // This starts its own job to reload the list, which then refreshes listData on the
            // main thread.
            getPresets(sceneId)
        })
    }

    fun applyPreset(sceneId: Int, preset: ScenePreset) {
        sqlLaunch({
            // The TypeToken keeps the element type, so Gson builds ScenePresetItem objects rather
            // than maps.
            val items: List<ScenePresetItem> = gson.fromJson(preset.content, object : TypeToken<List<ScenePresetItem>>() {}.type)
            val devices = deviceRepository.getDevice(sceneId)
            val groups = deviceRepository.getDeviceGroup(sceneId)
            for (item in items) {
                // An item whose fixture or group no longer has a config is skipped.
                val current = (if (item.isGroup) configRepository.getGroupConfig(item.id) else configRepository.getDeviceConfig(item.id)) ?: continue
                ScenePresetApply(current, gson.fromJson(item.config, ConfigRoot::class.java)).apply()
                // The command is read straight after this item's apply step, before the next item
                // is handled.
                val cmd = FullCmdUtil.getCmdList().joinToString(",")
                // Example: a dimItem of 0 gives toggle 0, and any positive dimItem gives 1.
                val toggle = if (current.dimItem > 0) 1 else 0
                if (item.isGroup) {
                    // The config is written only when the group is still in the scene; the same
                    // check applies to fixtures below.
                    val group = groups.firstOrNull { it.id == item.id } ?: continue
                    configRepository.saveToGroupConfig(item.id, gson.toJson(current))
                    deviceRepository.updGroupLastCmdList(item.id, current.dimItem, group.lightDimL, group.linkType, current.dimDelay.toString(), cmd, toggle)
                } else {
                    val device = devices.firstOrNull { it.id == item.id } ?: continue
                    configRepository.updDeviceConfig(item.id, gson.toJson(current))
                    deviceRepository.updDeviceLastCmdList(item.id, current.dimItem, device.lightDimL, current.dimDelay.toString(), cmd, toggle)
                }
            }
            // The panel's own record of what it last built no longer holds.
            FullCmdUtil.setCurrentDeviceId("")
            deviceRepository.updSceneLastTime(sceneId)
            // Groups come first, then fixtures. postValue is used because this runs off the main
            // thread.
            val result = mutableListOf<MultiItemEntity>()
            result.addAll(deviceRepository.getDeviceGroup(sceneId))
            result.addAll(deviceRepository.getDevice(sceneId))
            applyData.postValue(result)
        })
    }
}
