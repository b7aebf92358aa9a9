package com.mimerex.index.bean

import org.litepal.crud.LitePalSupport

/** The stored control configuration (ConfigRoot JSON) of a device or group row. */
data class DeviceConfig(
    var id: Int = 0,
    var configId: Int = 0,
    var isGroup: Boolean = false,
    var json: String = ""
) : LitePalSupport()
