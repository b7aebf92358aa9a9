package com.mimerex.index.common

import com.mimerex.index.bean.Device

/**
 * Keeps each fixture's last known online status (Device.onlineStatus is not stored) by identify,
 * so a reloaded list shows it again.
 */
object OnlineStatusManger {
    private val statusMap = mutableMapOf<String, Int>()

    fun setOnlineStatus(device: Device) {
        statusMap[device.identify] = device.onlineStatus
    }

    fun refreshOnlineStatus(device: Device) {
        statusMap[device.identify]?.let { device.onlineStatus = it }
    }

    fun removeDevice(device: Device) {
        statusMap.remove(device.identify)
    }
}
