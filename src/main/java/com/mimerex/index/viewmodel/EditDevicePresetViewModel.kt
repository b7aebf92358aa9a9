/*
 * Edits one stored preset. Loading parses the preset's single FLM mode and wraps it in a one-mode
 * ConfigRoot. It then mounts that root in the shared FullCmdUtil so the control panel edits it
 * like a live fixture. Saving serialises that same mode and FullCmdUtil's current command list
 * back into the preset. updatePresetConfig therefore depends on getPreset having run first, and it
 * does nothing while preset or configRoot is still null.
 */
package com.mimerex.index.viewmodel

import com.google.gson.Gson
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.bean.HsiColorPreset
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.FlmMode
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DevicePresetRepository

/**
 * 编辑灯具预设：预设只存一个FLM模式（JSON），编辑时把它装进只含该模式的配置里，保存时写回模式、全命令和亮度
 */
class EditDevicePresetViewModel : BaseViewModel() {
    private val presetRepository = DevicePresetRepository()
    private val configRepository = ConfigRepository()
    private val gson = Gson()

    val dataSta = OperateMutableLiveData()
    val updSta = OperateMutableLiveData()

    var preset: DevicePreset? = null
    var configRoot: ConfigRoot? = null
    var targetDevice: TargetDevice? = null

    fun getPreset(id: Int) {
        sqlLaunch({
            // An unknown id returns quietly, so dataSta never posts and the fields keep their old
            // values.
            val item = presetRepository.getPresetById(id) ?: return@sqlLaunch
            val flm = gson.fromJson(item.config, FlmMode::class.java)
            val root = ConfigRoot()
            root.flmModeList = mutableListOf(flm)
            // Index 0 is the only mode in flmModeList.
            root.childIndex = 0
            root.dimItem = item.dimItem
            root.dimDelay = item.dimDelay
            root.luminance = item.luminance
            // The preset's commands are edited in FullCmdUtil as the panel's are: the mode's list,
            // and for an effect the selected effect's own list.
            FullCmdUtil.mount(root)
            FullCmdUtil.useCmdList(flm.cmdList)
            if (flm.isEffect && flm.firstControls.isNotEmpty()) {
                val first = flm.firstControls[0]
                // Only a selected effect control that has its own commands is loaded as the second
                // command list.
                if (first.controls.isNotEmpty() && first.controls[first.selectIndex].cmdList.isNotEmpty()) {
                    FullCmdUtil.useSceondCmd(first.selectIndex, first.controls[first.selectIndex])
                }
            }
            preset = item
            configRoot = root
            // The target is a single placeholder device that only carries the preset's luminance.
            targetDevice = TargetDevice("", "", "", deviceCount = 1, luminance = item.luminance)
            dataSta.postSuccess()
        })
    }

    fun saveHsiColorPreset(colorPreset: HsiColorPreset) {
        sqlLaunch({
            configRepository.saveHsiColorPreset(colorPreset)
        })
    }

    fun updatePresetConfig() {
        sqlLaunch({
            val item = preset ?: return@sqlLaunch
            val root = configRoot ?: return@sqlLaunch
            // Only the first mode is written back, matching the one-mode root built in getPreset.
            item.config = gson.toJson(root.flmModeList[0])
            // The full command is FullCmdUtil's list at save time, joined with commas, so it
            // includes every edit made in the panel since mounting.
            item.fullCMd = FullCmdUtil.getCmdList().joinToString(",")
            item.dimItem = root.dimItem
            item.dimDelay = root.dimDelay
            presetRepository.savePreset(item)
            updSta.postSuccess()
        }, {
            updSta.postFail()
        })
    }
}
