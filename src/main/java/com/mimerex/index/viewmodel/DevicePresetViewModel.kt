/*
 * Loads every fixture preset once and keeps the full set in allList. The visible list is refilled
 * from allList on each tab change.
 */
package com.mimerex.index.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mimerex.base.base.BaseViewModel
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.repository.DevicePresetRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 灯具预设列表：全部 / 色温(1) / 彩色(2) / 效果(3)
 */
class DevicePresetViewModel : BaseViewModel() {
    private val presetRepository = DevicePresetRepository()
    private val allList: MutableList<DevicePreset> = mutableListOf()

    /** the rows shown for the selected tab */
    val list: MutableList<DevicePreset> = mutableListOf()
    val listData = MutableLiveData<Int>()

    /** 0 all, 1 CCT, 2 colour, 3 effect */
    var tab = 0

    fun getPresets() {
        sqlLaunch({
            val presets = presetRepository.getAllPreset()
            withContext(Dispatchers.Main) {
                allList.clear()
                allList.addAll(presets)
                showTab(tab)
            }
        })
    }

    fun showTab(index: Int) {
        tab = index
        list.clear()
        // Tab 0 copies everything; any other index keeps the presets whose type equals it.
        // listData only carries the row count, so observers read list itself.
        list.addAll(if (index == 0) allList else allList.filter { it.type == index })
        listData.value = list.size
    }
}
