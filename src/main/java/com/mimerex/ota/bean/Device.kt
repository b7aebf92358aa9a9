/*
 * Holds one device's OTA upgrade state as a list item of view type 1. It matches MAC strings
 * loosely and builds a numeric sort key from four parts: whether an upgrade is needed, whether
 * this is the host device, the update remark and the channel.
 */
package com.mimerex.ota.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.ota.R

data class Device(
        var id: Int,
        var deviceId: String,
        var channel: String,
        var mac: String,
        var name: String,
        var uuid: String,
        var sceneId: Int,
        var deviceType: String,
        var isSelected: Boolean = false,
        var type: Int = 0,
        var newAddr: String = "",
        var configVersion: Int = 0, //配置表版本号
        var isTransmitter: Int = 0,
        var protocolVersion: Int = 0,//协议版本
        var needUpdate: Int = 0,// 是否需要升级
        var updateRemark: Int = 0,//升级备注
        var otaList: List<OtaBean> = mutableListOf(),//ota信息
        var queryTime: Long = 0L,//查询时间
        var moduleBmid: String = "003001",// 模组的bmid
        var moduleHver: Int = 1,// 模组的H版本
        var isQuitMesh: Int = 0, //模组是否已退出mesh网络
        var isNeedModuleUpdate: Int = 0,//是否需要模组升级
        var isYoke: Boolean = false,//true 是轭铁设备
) : MultiItemEntity {

    /**
     * 比较mac的前12个字符
     */
    fun compareSimpleMac(m: String): Boolean {
        // Dashes and colons are stripped and the text lowercased, so "AA-BB-CC-DD-EE-FF-01"
        // becomes "aabbccddeeff01" and is then cut to "aabbccddeeff".
        var mac = m.replace("-", "").replace(":", "").lowercase()
        if (mac.length > 12) {
            mac = mac.substring(0, 12)
        }

        // The stored mac only loses its colons and is not cut, so it matches only if it is exactly
        // those 12 characters, ignoring case.
        if (mac.equals(this.mac.replace(":", ""), ignoreCase = true)) {
            return true
        }
        return false
    }


    override fun getItemType(): Int {
        return 1
    }

    /**
     * 状态排序码
     * 可升级：主机设备 20000 起，其他设备 10000 起
     * 不可升级：40000 起
     * 再加上状态码和通道号
     */
    fun getSortCode(): Int {
        // An upgradable non-host device with remark firmware_latest on channel "3" gives 1000 +
        // 10000 + 3 = 11003; a non-numeric channel throws NumberFormatException.
        return if (needUpdate == 1) {//可升级
            if (this.mac == NetrixHostManger.getHostMac()) {
                getStatusCode() + 20000 + this.channel.toInt()
            } else {
                getStatusCode() + 10000 + this.channel.toInt()
            }
        } else {
            getStatusCode() + 40000 + this.channel.toInt()
        }
    }

    /**
     * 获取状态码
     */
    private fun getStatusCode(): Int {
        // Any other remark, including 0, maps to 9000.
        return when (updateRemark) {
            R.string.firmware_latest ->  {
                1000 //最新版本
            }
            R.string.firmware_unsupport -> {
                2000
            }
            R.string.firmware_current_unsupport -> {
                3000
            }
            R.string.firmware_disconnect -> {
                4000
            }
            else -> {
                9000
            }
        }
    }

}
