package com.mimerex.common.bean

import org.litepal.crud.LitePalSupport

/**
 * 设备信息 Table
 */
data class DeviceInfoBean (
    var deviceId: String,
    var deviceName: String,
    var deviceType: String,
    var infoId: Int
) : LitePalSupport()
