package com.mimerex.index.viewmodel

import android.content.ContentValues
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup

class ConsoleViewModel {

    // 保存组，组内设备同步组的开关状态
    suspend fun saveGroup(item: DeviceGroup) {
        // Devices are updated before the group, so each stored groupToggleStatus matches the
        // group's toggleStatus.
        item.devices.forEach {
            it.groupToggleStatus = item.toggleStatus
            saveDeviceGroupToggleStatus(it)
        }
        repository.updGroup(item)
    }

    suspend fun saveGroupDim(deviceGroup: DeviceGroup) {
        deviceGroup.devices.forEach {
            it.groupToggleStatus = deviceGroup.toggleStatus
            saveDeviceGroupToggleStatus(it)
        }
        repository.updGroup(deviceGroup)
    }

    /*
       通用保存一个设备的值
    */
    suspend fun updIsPositionSet(values: ContentValues, bean: Device) {
        // Updates only the row whose id equals bean.id, with whatever columns values holds.
        repository.updDeviceByCondition(values, "id=${bean.id}")
    }
}
