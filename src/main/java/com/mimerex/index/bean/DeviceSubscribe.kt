package com.mimerex.index.bean

import org.litepal.crud.LitePalSupport

/** A pending task: subscribe the device (row id) to a mesh group address once it is reachable. */
data class DeviceSubscribe(
    var id: Int = 0,
    var device_id: Int = 0,
    var meshAddress: Int = 0
) : LitePalSupport()
