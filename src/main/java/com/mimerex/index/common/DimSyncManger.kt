/*
 * Routes dim-change events for one device to listeners: a top-level console or device listener,
 * plus sub-listeners stored under keys of the form source-uuid. callMain picks the top-level
 * listener. callSub first checks the event's identifier against consoleIden or deviceIden, then
 * notifies that source's sub-listeners. The source used when adding, removing or top-clearing
 * sub-listeners depends on whether consoleListener is currently set, so it must be assigned before
 * sub-listeners register.
 */
package com.mimerex.index.common

import com.mimerex.base.utils.LogUtil

/**
 * 单台设备多个 顶层+子页面监听全管理
 */
object DimSyncManger {

    const val SOURCE_CONSOLE = "console"
    const val SOURCE_DEVICE = "device"

    @set:JvmName("assignDeviceListener")
    var deviceListener: IDimSyncListener? = null
    fun setDeviceListener(l: IDimSyncListener?) { deviceListener = l }

    @set:JvmName("assignConsoleListener")
    var consoleListener: IDimSyncListener? = null
    fun setConsoleListener(l: IDimSyncListener?) { consoleListener = l }

    @set:JvmName("assignDeviceIden")
    var deviceIden = ""
    fun setDeviceIden(s: String) { deviceIden = s }

    @get:JvmName("consoleIdenValue") @set:JvmName("assignConsoleIden")
    var consoleIden = ""
    fun setConsoleIden(s: String) { consoleIden = s }
    fun getConsoleIden() = consoleIden

    private var subListenerMap = mutableMapOf<String, IDimSyncListener?>()

    /**
     * The console listener wins whenever it is set, so the device listener gets nothing then; with
     * neither set, the event is dropped.
     */
    fun callMain(type: Int, data: Any) {
        if (consoleListener != null) {
            LogUtil.d("type=$type,")
            consoleListener?.onDimChange(type, data)
        } else {
            deviceListener?.onDimChange(type, data)
        }
    }

    /**
     * Sub-listeners are called in map insertion order, except that a key containing LightControl
     * is held back and called after the others; if several such keys match, only the last one seen
     * is called.
     */
    fun callSub(iden: String, source: String, type: Int, data: Any) {
        //匹配iden和source匹配
        val match = isMatch(iden, source)
        if (match) {
            var li: IDimSyncListener? = null
            val iterator = subListenerMap.entries.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                if (next.key.contains(source + "-")) {
                    if (next.key.contains("LightControl")) {
                        li = subListenerMap[next.key]
                    } else {
                        subListenerMap[next.key]?.onDimChange(type, data)
                    }

                }
            }
            li?.onDimChange(type, data)
        }
    }

    /**
     * Values are set to null rather than removed, so the keys stay and the null-safe calls in
     * callSub skip them.
     */
    fun clearSubListener(source: String) {
        val iterator = subListenerMap.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.key.contains(source + "-")) {
                subListenerMap[next.key] = null
            }
        }
    }

    fun clearTopSubListener() {
        val source = if (consoleListener != null) SOURCE_CONSOLE else SOURCE_DEVICE
        val iterator = subListenerMap.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.key.contains(source + "-")) {
                if (!next.key.contains("LightControl")) {
                    subListenerMap[next.key] = null
                }
            }
        }
    }

    /**
     * An empty iden never matches, so while consoleIden and deviceIden keep their empty default,
     * no sub-listener is reached. For example, with deviceIden "A1", iden "A1" with source
     * "device" matches, but the same iden with source "console" does not.
     */
    private fun isMatch(iden: String, source: String): Boolean {
        if (iden == "") {
            return false
        }

        if (source == SOURCE_CONSOLE) {
            if (iden == consoleIden) {
                return true
            }
        }

        if (source == SOURCE_DEVICE) {
            if (iden == deviceIden) {
                return true
            }
        }
        return false
    }


    fun addSubListener(uuid: String, l: IDimSyncListener) {
        val source = if (consoleListener != null) SOURCE_CONSOLE else SOURCE_DEVICE
        subListenerMap[source + "-" + uuid] = l
    }

    fun removeSubListener(uuid: String) {
        val source = if (consoleListener != null) SOURCE_CONSOLE else SOURCE_DEVICE
        if (subListenerMap.containsKey(source + "-" + uuid)) {
            subListenerMap.remove(source + "-" + uuid)
        }
    }

    /**
     * 订阅设备回调
     */
    interface IDimSyncListener {
        fun onDimChange(eventType: Int, data: Any)
    }
}
