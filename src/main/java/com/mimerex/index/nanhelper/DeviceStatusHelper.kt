/*
 * Each request increments a per-mac counter in its own map, and each response removes that mac's
 * entry. When a counter goes past maxMiss, both maps are cleared for the mac and the offline
 * callback is called.
 */
package com.mimerex.index.nanhelper

/**
 * 统计每个设备（mac）未应答的心跳（dim）与在线状态（os）请求；连续未应答超过 maxMiss 次即回调离线。
 */
class DeviceStatusHelper(private val maxMiss: Int = 3) {
    private val dimMiss = mutableMapOf<String, Int>()
    private val osMiss = mutableMapOf<String, Int>()
    private var offlineCallback: ((String) -> Unit)? = null

    fun setOfflineCallback(block: (String) -> Unit) {
        offlineCallback = block
    }

    fun reset(mac: String) = synchronized(this) {
        dimMiss.remove(mac)
        osMiss.remove(mac)
    }

    fun onDimReq(mac: String) = request(dimMiss, mac)

    fun onDimRes(mac: String) = synchronized(this) { dimMiss.remove(mac); Unit }

    fun onOsReq(mac: String) = request(osMiss, mac)

    fun onOsRes(mac: String) = synchronized(this) { osMiss.remove(mac); Unit }

    private fun request(map: MutableMap<String, Int>, mac: String) {
        // With the default maxMiss of 3, the fourth unanswered request in a row gives 4 > 3 and
        // reports the mac offline.
        val miss = synchronized(this) { ((map[mac] ?: 0) + 1).also { map[mac] = it } }
        if (miss > maxMiss) {
            reset(mac)
            // Invoked outside the lock, on the thread that made the request.
            offlineCallback?.invoke(mac)
        }
    }
}
