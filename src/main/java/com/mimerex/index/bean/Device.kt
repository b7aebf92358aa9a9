/*
 * Device is a LitePal-stored light record that also acts as a list item and an IConsole entry. It
 * holds the light's address, dim level, on/off flags, lens accessories and last command list, and
 * the console methods read and write these fields. sendNormalCommand routes a command through
 * NetrixLightSdk, a direct NanMessage, or the current transmitter, depending on type and
 * deviceType. Fields marked @Column(ignore = true) are not persisted. setConsoleDimL rewrites
 * lastCmdList, which getCurrentMode later splits back into a list.
 */
package com.mimerex.index.bean

import android.text.TextUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getTryToInt
import com.mimerex.common.lensconfig.LensNumberMappingFactory
import com.mimerex.common.nancmd.CmdUtil
import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.index.R
import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.utils.setDimRangeL
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.utils.to2Byte
import kotlin.math.abs
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

/**
 * The sign of lightDim carries on/off state: turnOffLight negates it and turnOnLight takes its
 * absolute value. getDim clamps a negative value to 0, while getConsoleDim returns the raw signed
 * value.
 */
data class Device(
    var id: Int,
    var deviceId: String,
    var channel: String,
    var mac: String,
    var name: String,
    var uuid: String,
    var sceneId: Int,
    var deviceType: String,
    @Column(ignore = true)
    var isSelected: Boolean = false,
    var type: Int = 0,
    @Column(ignore = true)
    var isAddrExist: Boolean = false,
    /*地址重复时保存的新地址*/
    var newAddr: String = "",
    @Column(ignore = true)
    var power: Int = 0,
    @Column(ignore = true)
    var powerType: String = "",
    var fanStatus: String = "",
    @Column(ignore = true)
    var hasNewStatus: String = "",
    @Column(ignore = true)
    var updateStatusTag: String = "0",
    var lensAngle: Int = 0,
    var minAngle: Int = 0,
    var maxAngle: Int = 0,
    var accessoryList: String = "",
    var maxPower: Int = 0,
    var lightDim: Int = 50,
    var lightDimL: String? = null,
    @Column(ignore = true)
    var onlineStatus: Int = 0,//0未知，1在线，2离线
    var supportStatusCmd: Int = SUPPORT_UNKNOW,
    var lastCmdList: String = "",
    var hasGroupMode: Boolean = false,
    var devicegroup_id: Int? = null,
    var isTransmitter: Int = 0,
    var pixelsLengthX: Int = 1,
    var pixelsLengthY: Int = 1,
    var fan: String = "",
    var fanGear: Int = 0,
    var userId: Long = 0,
    var configVersion: Int = 0,
    var isQuitMesh: Int = 0,
    var originalName: String = "",
    var protocolVersion: Int = 0,
    var isPositionSet: Int = 0,
    var lightDimDelay: String? = null,
    var isCheckLeft: Boolean = false,
    var luminance: String = "LT_100",
    var toggleStatus: Int = 1,
    var groupToggleStatus: Int = 1,
    var isYoke: Boolean = false,
) : LitePalSupport(), MultiItemEntity, IConsole {
    companion object {
        /**
         * Values for powerType.
         */
        const val POWER_DC = "00"
        const val POWER_BATTERY = "01"

        /**
         * Values for onlineStatus.
         */
        const val STATUS_UNKNOW = 0;
        const val STATUS_ONLINE = 1;
        const val STATUS_OFFLINE = 2;

        /**
         * Values for supportStatusCmd.
         */
        const val SUPPORT_UNKNOW = 0;
        const val SUPPORT_YES = 1;
        const val SUPPORT_NO = 2;
    }


    /** Position in a serial group's chain (read as index or sort); members without one keep their stored order. */
    var sort: Int = 0
    val index: Int get() = sort

    override fun getLuminanceLevel(): String {
        // Falls back to the LT_100 level when luminance is empty, which keeps the later LT_100
        // checks consistent.
        return if (luminance.isNullOrEmpty()) "LT_100" else luminance
    }

    // Splits the four-character hex string from CmdUtil.getHexStr into a high and a low byte; if
    // that string is "012C", the list is [1, 44]. Exceptions such as a non-numeric channel are
    // swallowed, so the list can come back empty, or with only the high byte.
    fun getAddressList(): MutableList<Int> {
        val list = mutableListOf<Int>()
        try {
            val address = CmdUtil.getHexStr(channel.toInt(), 4)
            var high = address.substring(0, 2).toInt(16)
            list.add(high)
            var low = address.substring(2, 4).toInt(16)
            list.add(low)
        } catch (e: Exception) {
        }
        return list
    }

    // A channel of 0 shows "TBD" unless newAddr holds a replacement. For a nonzero channel flagged
    // as a duplicate, newAddr wins over channel. Output is padded to three digits, so newAddr "7"
    // shows as "007". newAddr.toInt throws if newAddr is not numeric.
    fun getChannelText(): String {
        if (getTryToInt(channel) == 0) {
            var channelText = "TBD"
            if (newAddr != "") {
                channelText =  String.format("%03d", newAddr.toInt())
            }
            return channelText
        } else {
            if (isAddrExist && newAddr != "") {
                return String.format("%03d", newAddr.toInt())
            }
        }
        return String.format("%03d", channel.toInt())
    }

    // Compares as integers through getTryToInt, so "007" matches "7". The check matches either the
    // stored channel or the replacement newAddr.
    fun compareChannel(ch: String): Boolean {
        return if (getTryToInt(channel) == getTryToInt(ch)) {
            true
        } else {
            getTryToInt(newAddr) == getTryToInt(ch)
        }
    }

    fun getTypeStr(): Int {
        // Type 2 is DMX, type 1 is 2.4G, and every other value is treated as Bluetooth.
        return if (type == 2) {
            R.string.DMX
        } else if (type == 1) {
            R.string.type_24g
        } else {
            R.string.bluetooth
        }
    }

    fun getTypeIcon(): Int {
        // Types 2 and 1 share the 2.4G icon.
        return if (type == 2) {
            R.drawable.ic_type_24g
        } else if (type == 1) {
            R.drawable.ic_type_24g
        } else {
            R.drawable.ic_type_bluetooth
        }
    }

    /**
     * feasy 或 netrix 设备是否可以加组播
     */
    fun canJoinGroup(): Boolean {
        // Every other device type returns false, whatever hasGroupMode says.
        if (deviceType == "feasy" || deviceType == "netrix") {
            return hasGroupMode
        } else {
            return false
        }
    }


    /**
     * 比较简化mac 如：494061EE
     */
    fun compareSimpleMac(m: String): Boolean {
        // 去掉分隔符并统一为小写
        var m = m.replace("-", "").replace(":", "").lowercase()
        // Only the first 12 hex characters are compared. A longer input is cut down to that
        // length, and a shorter one matches only a mac that is just as short once its colons are
        // removed.
        if (m.length > 12) {
            m = m.substring(0, 12)
        }
        return m.equals(mac.replace(":", ""), true)
    }

    fun getFanList(): MutableList<String> {
        // fan is non-null, so an empty string splits into one empty element rather than an empty
        // list.
        return fan?.split(",")?.toMutableList() ?: mutableListOf()
    }

    override fun getDim(): Int {
        // An off light, whose lightDim is negative, reports 0.
        return if (lightDim <= 0) 0 else lightDim
    }

    fun turnOnLight() {
        // Keeps the stored level when switching back on. A level of 0 stays 0 either way, so
        // on/off must be read from toggleStatus.
        lightDim = abs(lightDim)
        toggleStatus = 1
        groupToggleStatus = 1
    }

    fun turnOffLight() {
        lightDim = -abs(lightDim)
        toggleStatus = 0
        groupToggleStatus = 0
    }

    fun isLightOnStatus(): Boolean {
        return toggleStatus == 1
    }

    fun isLightOnGroupStatus(): Boolean {
        return groupToggleStatus == 1
    }

    fun hasGroup(): Boolean {
        // Both null and 0 mean the device is not in a group.
        return devicegroup_id != null && devicegroup_id != 0
    }

    override fun getItemType(): Int {
        // Fixed adapter view type for device rows.
        return 20
    }

    override fun isGroup(): Boolean {
        return false
    }

    /**
     * 实现iconsole接口的方法
     */
    override fun getConsoleCh(): String {
        // Uses only channel and ignores newAddr, unlike getChannelText. It throws if channel is
        // not numeric.
        return String.format("%03d", channel.toInt())
    }

    override fun getConsoleName(): String {
        return name
    }

    override fun getConsoleDim(): Int {
        return lightDim
    }

    override fun setConsoleDim(dim: Int) {
        lightDim = dim
    }

    override fun getIdentify(): String {
        // 2.4G devices are identified by their database id, and all others by their mac, both
        // prefixed with "d".
        if (type == 1) {
            return "d$id"
        } else {
            return "d$mac"
        }
    }

    override fun hasFresnelLens(): Boolean {
        // Each comma-separated entry is parsed with toInt, so any non-numeric entry throws. The
        // result is true when at least one accessory number is a Fresnel lens according to
        // LensNumberMappingFactory.
        return if (TextUtils.isEmpty(accessoryList)) {
            false
        } else if (accessoryList.split(",").map { it.toInt() }.isEmpty()) {
            false
        } else {
            accessoryList.split(",").map { it.toInt() }
                .any { LensNumberMappingFactory.isFresnelLensAccessory(it) }
        }
    }

    fun isShowPowerDevice(): Boolean {//是否是需要显示功率的设备
        // Power display is tied to a fixed set of deviceId values.
        return deviceId == "000033" || deviceId == "001001" || deviceId == "001002"
    }

    override fun getCurrentLensAngle(): Int {
        return lensAngle
    }


    override fun getFresnelLensAccessoryNum(): Int {
        return if (TextUtils.isEmpty(accessoryList)) {
            0
        } else {
            // Returns the first Fresnel accessory number in the list, or 0 when there is none.
            accessoryList.split(",").map { it.toInt() }
                .firstOrNull { LensNumberMappingFactory.isFresnelLensAccessory(it) } ?: 0
        }
    }

    override fun getMinLensAngle(): Int {
        return minAngle
    }

    override fun getMaxLensAngle(): Int {
        return maxAngle
    }

    override fun getLensAccessoryList(): String {
        return accessoryList
    }

    override fun isConsoleLightOnStatus(): Boolean {
        return isLightOnStatus()
    }

    override fun setIsCheckLeft(isCheckLeft: Boolean) {
        this.isCheckLeft = isCheckLeft
    }

    fun clearAccessoryList() {
        accessoryList = ""
    }

    fun getSortCode(): Int {
        // Sort key: the current netrix host gives 3, other netrix devices give 2, and everything
        // else gives 1.
        if (deviceType == "netrix") {
            return if (mac == NetrixHostManger.getHostMac()) {
                3
            } else {
                2
            }
        } else {
            return 1
        }
    }

    fun addAccessoryNum(accessoryNum: Int) {
        // Appends with a comma separator: starting from "", adding 5 gives "5", and then adding 7
        // gives "5,7".
        accessoryList = if (TextUtils.isEmpty(accessoryList))
            accessoryNum.toString() else accessoryList + "," + accessoryNum
    }

    override fun getCurrentMode(): List<String> {
        return if (lastCmdList.isNullOrEmpty()) emptyList() else lastCmdList.split(",", ignoreCase = false)
    }

    override fun getConsoleDimL(): Int {
        // lightDimL is stored as a string; null or empty reads as 0.
        return if (lightDimL.isNullOrEmpty()) 0 else getTryToInt(lightDimL!!)
    }

    override fun setConsoleDimL(dim: Int) {
        isCheckLeft = true//强制左腔选中保持一致
        lightDimL = dim.toString()
        // At LT_100 the level goes straight to setDimRangeL. Otherwise it is first converted with
        // toLt1000Dim. The resulting commands are stored comma-joined in lastCmdList, which
        // getCurrentMode splits back out.
        lastCmdList = if (getLuminanceLevel() == "LT_100") {
            setDimRangeL(this, dim).joinToString(",")
        } else {
            var lt1000 = dim.toLt1000Dim()
            var list = setDimRangeL(this, lt1000)
            list.joinToString(",")
        }
    }

    override fun setCmdList(cmdList: List<String>) {
        lastCmdList = cmdList.joinToString(",")
    }

    override fun checkIsLeft(): Boolean {
        return isCheckLeft
    }

    override fun getConsoleDimDelay(): Int {
        return if (lightDimDelay.isNullOrEmpty()) 0 else getTryToInt(lightDimDelay!!)
    }

    override fun setConsoleDimDelay(delay: Int) {
        // Stored as a string and read back through getConsoleDimDelay.
        lightDimDelay = delay.toString()
    }

    override fun setConsoleLightStatus(toggleStatus: Int) {
        this.toggleStatus = toggleStatus
    }

    override fun isUYoke(): Boolean {
        return isYoke
    }

    override fun sendNormalCommand(
        cmd: Int,
        value: List<Byte>,
        hasChannel: Boolean,
        delayTime: Int,
        reSend: Boolean
    ) {
        // Type 0 sends straight to this device. Other types go through
        // TransmitterManger.getCurrent(), using the transmitter's mac and deviceType but this
        // device's channel and type. When no transmitter is current, nothing is sent.
        if (type == 0) {
            if (deviceType == "netrix") {//如果为netrix类型，调用netrix代码
                // A dim command (0x02) to a netrix light is resent as 0x77 with a packed 16-bit
                // value, and the value argument is ignored. Bit 15 flags LT_1000, the dim level
                // sits from bit 5 up, and the delay fills the low bits. Example: dim 50 with delay
                // 3 at LT_100 gives 50 shl 5 = 1600, or 3 = 1603 (0x0643). An off light sends dim
                // 0 because getDim clamps.
                if (cmd == 0x02) {
                    var dim = getDim()
                    var data = 0
                    if (luminance == "LT_1000") {
                        data = (1 shl 15)
                        data = data or (dim.toLt1000Dim() shl 5)
                        data = data or getConsoleDimDelay()
                    } else {
                        data = dim shl 5
                        data = data or getConsoleDimDelay()
                    }
                    NetrixLightSdk.sendLightControl(
                        mac,
                        0x77.toString(16),
                        data.to2Byte(),
                        reSend = reSend
                    )

                } else {
                    // Other netrix commands pass the command as a hex string together with the
                    // caller's bytes and delayTime.
                    NetrixLightSdk.sendLightControl(
                        mac,
                        cmd.toString(16),
                        value as MutableList<Byte>,
                        delayTime,
                        reSend = reSend
                    )
                }
            } else {
                // Non-netrix lights get a NanMessage with cmdType 1, the command as its option,
                // and this device's type and channel.
                val message = NanMessage().mac(mac)
                    .deviceType(deviceType)
                    .cmdType(1)
                    .option(cmd)
                    .lightType(type)
                message.valueArray(value.toMutableList())
                message.channel(channel)
                message.send()
            }
        } else {
            TransmitterManger.getCurrent()?.let {
                val message = NanMessage().mac(it.mac)
                    .deviceType(it.deviceType)
                    .cmdType(1)
                    .option(cmd)
                    .lightType(type)
                message.valueArray(value.toMutableList())
                message.channel(channel)
                message.send()
            }
        }
    }


}
