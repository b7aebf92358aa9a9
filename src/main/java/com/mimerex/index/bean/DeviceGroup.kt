/*
 * Represents a group of lights that is saved through LitePal, shown as list item type 21, and
 * driven as a single IConsole target. It holds group-wide dim, on/off, gradient-delay and mode
 * state, and copies on/off into its member Device objects. Channel labels and lens and accessory
 * values are derived from those members. sendNormalCommand sends one group message to groupAddr,
 * then a Netrix control if any member is "netrix", then at most one transmitter message. The dim
 * setters rewrite lastCmdList, which getCurrentMode splits back into a list.
 */
package com.mimerex.index.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getTryToInt
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.utils.setDimRangeL
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.utils.to2Byte
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport
import kotlin.math.abs

/**
 * The sign of lightDim encodes the on/off state: turnOffLight stores it negated, so its magnitude
 * survives being switched off. tempLightDim is marked so that LitePal does not store it as a
 * column.
 */
data class DeviceGroup(
    var id: Int,
    var name: String,
    var groupAddr: Int,
    var groupCode: Int,
    var sceneId: Int,
    var devices: ArrayList<Device> = arrayListOf(),
    var isExpand: Boolean = false,
    var delSta: Int = 0,
    var lastCmdList: String = "",
    var lightDim: Int = 50,
    var lightDimL: String? = null,
    var linkType: Int = 0,
    var lightDimDelay: String? = null, //灯光渐变时间
    var isCheckLeft: Boolean = false,
    var luminance: String = "LT_100",
    var toggleStatus: Int = 1,
    @Column(ignore = true)
    var tempLightDim: Int? = null,
    var accessoryList: String = "",
    var isYoke: Boolean = false // 是否是U轭控食灯
) : LitePalSupport(), MultiItemEntity, IConsole {
    override fun getItemType(): Int = 21
    override fun getLuminanceLevel(): String {
        return if (luminance.isNotEmpty()) luminance else "LT_100"
    }

    override fun getConsoleCh(): String {
            if (devices.isEmpty()) return ""
            // sortBy reorders the devices list in place, so reading the label also changes member
            // order. A non-numeric channel makes toInt throw.
            devices.sortBy { it.channel.toInt() }
            return if (devices.size > 2) {
                val firstCh = devices.first().channel.toInt()
                val lastCh = devices.last().channel.toInt()
                // With channels 3,4,5 the check is 3+3-1 == 5, so the label is "003-005". With
                // 3,4,7 it falls through to the limited join and shows the first two channels
                // followed by the truncation marker.
                if ((firstCh + devices.size) - 1 == (lastCh)) "%03d".format(firstCh) + "-" + "%03d".format(
                    lastCh
                ) else {
                    devices.joinToString(", ", limit = 2) {
                        "%03d".format(it.channel.toInt())
                    }
                }
            } else devices.joinToString(", ") {
                "%03d".format(it.channel.toInt())
            }
        }

    override fun getDim(): Int {
        // A switched-off group holds a negative lightDim, which is reported here as 0.
        return if (this.lightDim > 0) this.lightDim else 0
    }

    fun turnOnLight() {
        // abs restores the magnitude kept while the group was off. Every member is given the
        // group's dim, replacing its own.
        this.lightDim = abs(this.lightDim)
        this.toggleStatus = 1
        this.devices.forEach {
            it.lightDim = abs(this.lightDim)
            it.toggleStatus = 1
            it.groupToggleStatus = 1
        }
    }

    fun turnOffLight() {
        this.lightDim = -abs(this.lightDim)
        this.toggleStatus = 0
        this.devices.forEach {
            it.lightDim = -abs(this.lightDim)
            it.toggleStatus = 0
            it.groupToggleStatus = 0
        }
    }

    /**
     * 灯是否处于开启状态
     */
    fun isLightOnStatus() = this.toggleStatus == 1

    // region: IConsole interface implementation
    override fun getConsoleName(): String = name

    override fun getConsoleDim(): Int = lightDim
    override fun setConsoleDim(value: Int) {
            // isCheckLeft records which dim setter ran last: this one clears it and setConsoleDimL
            // sets it.
            isCheckLeft = false
            lightDim = value
        }

    override fun getIdentify(): String = "g" + id

    override fun hasFresnelLens(): Boolean = devices.any { it.hasFresnelLens() }

    override fun getCurrentLensAngle(): Int {
            // This picks the lower median of the positive angles. For 10,20,30 the index is 1,
            // giving 20. For 10,20,30,40 the index is 4/2-1 = 1, giving 20. With two devices the
            // smaller one is used.
            val filteredDevices = devices.filter { it.lensAngle > 0 }.sortedBy { it.lensAngle }
            return when (filteredDevices.size) {
                0 -> 0
                1 -> filteredDevices.first().lensAngle // 取第一个
                2 -> filteredDevices.first().lensAngle //取第一个
                else -> {
                    if (filteredDevices.size % 2 == 1) { // 奇数
                        filteredDevices[filteredDevices.size / 2].lensAngle
                    } else { // 偶数
                        filteredDevices[filteredDevices.size / 2 - 1].lensAngle //减一下
                    }
                }
            }
        }

    override fun getFresnelLensAccessoryNum(): Int {
            // Only "feasy" members with a Fresnel lens are counted. Several differing accessory
            // numbers are reported as 3.
            val distinctValues = devices.filter { it.deviceType == "feasy" && it.hasFresnelLens() }.map { it.fresnelLensAccessoryNum }.toSet()
            return when (distinctValues.size) {
                0 -> 0
                1 -> distinctValues.first() // 只有一个不同的值
                else -> 3 // 有两个或更多不同的值
            }
        }
    override fun getCurrentMode(): List<String> {
            return if (lastCmdList.isNotEmpty()) {
                // This is the inverse of the comma join done in setCmdList and setConsoleDimL.
                lastCmdList.split(",")
            } else emptyList()
        }

    override fun checkIsLeft(): Boolean {
        return isCheckLeft
    }

    override fun isGroup(): Boolean {
        return true
    }

    override fun isConsoleLightOnStatus(): Boolean {
        return isLightOnStatus()
    }

    override fun setIsCheckLeft(isCheckLeft: Boolean) {
        this.isCheckLeft = isCheckLeft
    }

    override fun setConsoleLightStatus(toggleStatus: Int) {
        this.toggleStatus = toggleStatus
        this.devices.forEach {
            // Unlike turnOnLight and turnOffLight, this leaves the group's own lightDim sign and
            // each member's groupToggleStatus unchanged.
            it.lightDim = if (toggleStatus == 1) abs(this.lightDim) else -abs(this.lightDim)
            it.toggleStatus = toggleStatus
        }
    }

    override fun sendNormalCommand(
        cmd: Int,
        value: List<Byte>,
        hasChannel: Boolean,
        delayTime: Int,
        reSend: Boolean
    ) {
        // The message uses light type 0 if any member has type 0.
        val lightType = if (devices.any { it.type == 0 }) 0 else 1
        val message = NanMessage()
            .mac(id.toString())
            .deviceType("feasy")
            .cmdType(1)
            .option(cmd)
            .lightType(lightType)
            .valueArray(value.toMutableList())

        if (hasChannel) {
            // Bit 15 is set and combined with groupCode, so groupCode 5 becomes 0x8005.
            message.channel((1 shl 15) or groupCode)
        }
        message.sendGroup(groupAddr)

        if (devices.any { it.deviceType == "netrix" }) {
            if (cmd == 2) {
                // The dim is shifted into bits 5 and up, leaving the low five bits for the delay
                // added on the next line. LT_1000 also sets bit 15. For example, dim 50 at LT_100
                // gives 1600, and adding delay 3 gives 0x0643, which is then packed into two
                // bytes.
                val dim = if (luminance == "LT_1000") (toLt1000Dim(getDim()) shl 5) or 0x8000 else getDim() shl 5
                val gradient = dim or getConsoleDimDelay()
                val command = 0x77.toString(16)
                val bytes = gradient.to2Byte()
                NetrixLightSdk.sendLightControl(groupCode, command, bytes, reSend = reSend)
            } else {
                val command = cmd.toString(16)
                // For every other command the raw value is forwarded, with the command given as a
                // hex string.
                NetrixLightSdk.sendLightControl(groupCode, command, value as MutableList<Byte>, reSend = reSend)
            }
        }
        devices.run {
            // An empty group sends no transmitter message.
            if (isEmpty()) return@run
            run nested@ {
                forEach {
                    if (it.type == 1) {
                        TransmitterManger.current?.let { transmitterBean ->
                            val transmitterMessage = NanMessage()
                                .mac(transmitterBean.mac)
                                .deviceType("feasy")
                                .cmdType(1)
                                .option(cmd)
                                .lightType(1)
                                .valueArray(value.toMutableList())

                            if (hasChannel)
                                transmitterMessage.channel((1 shl 15) or groupCode)
                            transmitterMessage.send()
                        }
                        // return@nested ends the forEach at the first type-1 member, so at most
                        // one transmitter message is sent. If there is no current transmitter,
                        // nothing is sent, but the loop still stops.
                        return@nested
                    }
                }
            }
        }
    }

    override fun getConsoleDimL(): Int {
        // A null or empty stored string yields 0 without being parsed.
        return if (lightDimL.isNullOrEmpty()) {
            0
        } else {
            lightDimL!!.getTryToInt()
        }
    }

    override fun setConsoleDimL(dim: Int) {
        isCheckLeft = true
        lightDimL = dim.toString()
        if (getLuminanceLevel() == "LT_100") {
            // At LT_100 the dim is passed through unchanged; other levels first convert it with
            // toLt1000Dim. The resulting commands become lastCmdList.
            lastCmdList = setDimRangeL(this, dim).joinToString(",")
        } else lastCmdList = setDimRangeL(this, toLt1000Dim(dim)).joinToString(",")
    }

    override fun setCmdList(cmdList: List<String>) {
        this.lastCmdList = cmdList.joinToString(",")
    }

    override fun getConsoleDimDelay(): Int {
        return if (lightDimDelay.isNullOrEmpty()) {
            0
        } else {
            lightDimDelay!!.getTryToInt()
        }
    }

    override fun setConsoleDimDelay(delay: Int) {
        // The delay is stored as text and parsed back by getConsoleDimDelay. It is then used as
        // the low bits of the Netrix gradient value.
        lightDimDelay = delay.toString()
    }

    /**
     * 获取筛选配件后，灯光可以调节的最小角度
     */
    override fun getMinLensAngle(): Int {
            // Only members with a non-empty accessoryList are considered, and the result is raised
            // to at least 15. If no member qualifies, the result is 0.
            return devices.filter { it.accessoryList.length > 0 }.minOfOrNull { it.minAngle }?.coerceAtLeast(15)
                ?: 0
        }

    /**
     * 获取筛选配件后，灯光可以调节的最大角度
     */
    override fun getMaxLensAngle(): Int {
            // Only members with a non-empty accessoryList are considered, and the result is capped
            // at 50. If no member qualifies, the result is 0.
            return devices.filter { it.accessoryList.length > 0 }.maxOfOrNull { it.maxAngle }?.coerceAtMost(50)
                ?: 0
        }

    /**
     * 把每个灯光的配件列表通过逗号拼接到accessoryList后返回
     */
    override fun getLensAccessoryList(): String {
            // Each member's list plus a comma is appended after the group's own list. For example,
            // members "a" and "b" with an empty group list give "a,b,".
            return accessoryList + devices.joinToString("") { it.accessoryList + "," }
        }

    override fun isUYoke(): Boolean {
        // The group counts as U-yoke if its own flag is set or any member's flag is set.
        return if (isYoke) true else devices.any { it.isYoke }
    }
}
