/*
 * Holds the shared transmitter state: the list loaded from local storage, the transmitter in use,
 * and a flag for commands sent to transmitter lights. The JvmName annotations rename the generated
 * accessors so they don't clash with the explicit getCurrent and setCommandSent methods.
 */
package com.mimerex.index.nanhelper

import com.mimerex.index.bean.Device

/**
 * 2.4G 发射器（控制盒，isTransmitter = 1）列表与当前使用的发射器（type 1 的灯经它转发）。
 */
object TransmitterManger {
    @get:JvmName("currentValue")
    @set:JvmName("currentValue")
    var current: Device? = null

    // 已向 type 1 的灯发送过命令
    @set:JvmName("commandSentValue")
    var commandSent = false

    var transmitterList: List<Device> = emptyList()
        private set

    fun getCurrent() = current

    fun setCommandSent(sent: Boolean) {
        commandSent = sent
    }

    /** 载入本地的控制盒列表；当前发射器若已不在列表中则清除 */
    fun initList(list: List<Device>) {
        transmitterList = list
        // Matching is by id, and an empty list always clears current.
        if (current != null && list.none { it.id == current!!.id }) current = null
    }

    fun reset() {
        current = null
        commandSent = false
        transmitterList = emptyList()
    }
}
