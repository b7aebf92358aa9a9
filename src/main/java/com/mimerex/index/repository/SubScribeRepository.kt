/*
 * Reads, adds and removes DeviceSubscribe rows through LitePal.
 */
package com.mimerex.index.repository

import com.mimerex.index.bean.DeviceSubscribe
import org.litepal.LitePal

/** Pending "subscribe fixture to a mesh group address" tasks. */
class SubScribeRepository {
    fun getDeviceSubscribe(): List<DeviceSubscribe> = LitePal.findAll(DeviceSubscribe::class.java)

    fun saveSubscribe(subscribe: DeviceSubscribe) {
        subscribe.save()
    }

    /**
     * Removes every row whose device_id and meshAddress both match; when nothing matches, nothing
     * changes.
     */
    fun delSubscribe(deviceId: Int, meshAddress: Int) {
        LitePal.deleteAll(DeviceSubscribe::class.java, "device_id=? and meshAddress=?", deviceId.toString(), meshAddress.toString())
    }
}
