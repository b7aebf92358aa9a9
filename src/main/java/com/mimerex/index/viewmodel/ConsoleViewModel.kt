/*
 * Holds the console screen's mixed list of device groups and standalone devices. It sends dim and
 * status commands over the Nan BLE messaging and the Netrix SDK, and persists changes through
 * DeviceRepository with single-column ContentValues updates. getDevice loads the list, the
 * transmitters and the pending subscribe tasks; initBluetooth then starts a heartbeat that polls
 * online status and registers a reply listener. That listener finds devices by MAC, mutates them
 * in place and posts them to LiveData. list is shared by the UI, the polling loop and the reply
 * handler, and the same Device objects shown by the adapter are the ones updated here.
 */
package com.mimerex.index.viewmodel

import android.content.ContentValues
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.msgprocess.CmdProcessFactory
import com.mimerex.common.nancmd.msgprocess.ICmdProcess
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.DeviceSubscribe
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.nanhelper.DeviceStatusHelper
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.HeartBeatHelper
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.repository.SubScribeRepository
import com.mimerex.index.utils.checkIsInDimRangeEffect
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.index.utils.updateDimRangeCmdList
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.utils.to2Byte
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConsoleViewModel : BaseViewModel() {
    @JvmField
    val repository = DeviceRepository()
    private val configRepository = ConfigRepository()
    /**
     * Groups come first, then standalone devices. Indexes into this list are what saveChange and
     * updateConsoleItemConfig receive, and getOnlineStatusUsr walks it by position.
     */
    var list = mutableListOf<IConsole>()
    /**
     * Set to the same list instance each time, so observers see later in-place changes to list
     * without a new post.
     */
    var deviceData = MutableLiveData<MutableList<IConsole>>()
    private val heartBeatHelper = HeartBeatHelper(viewModelScope)
    /**
     * When false, tick and power callbacks skip polling, and update-status and Fresnel-angle
     * queries are not sent. It is set from outside this class.
     */
    var isActivity = true
    private var statusHelper = DeviceStatusHelper()
    /**
     * Last update-status tag reported per device MAC by the modifier and max-power replies. It is
     * sent back with the next online-status and update-status requests.
     */
    private var updateStatusTagMap = mutableMapOf<String, String>()
    /**
     * Receives postSuccess after the channel, lens angle, accessory and max-power database writes.
     */
    var sta = OperateMutableLiveData()
    /**
     * Only ever posted with 1, as a refresh signal, by the tick and by the offline callback.
     */
    var statusData = MutableLiveData<Int>()
    /**
     * When set, the next active tick also runs a full Feasy poll and then clears the flag.
     */
    var prepareSetCh = false
    /**
     * Latches true once the device tracked by DimSyncManger is operated. Nothing in this class
     * resets it.
     */
    private var isDeviceCurrentValueChange = false
    /**
     * Transmitters are kept apart from list, so findDevice checks them separately to match replies
     * from them.
     */
    private var listTransmitter = mutableListOf<Device>()
    /**
     * Pending subscriptions from SubScribeRepository. Each is run once, when its device first
     * replies to a status or heartbeat request, and is then deleted.
     */
    private var listSubscribeTask = mutableListOf<DeviceSubscribe>()
    private val subScribeRepository = SubScribeRepository()
    /**
     * Posted when an ONLINE_STATUS reply comes from a device with isTransmitter set to 1.
     */
    var transmitterData = MutableLiveData<Device?>()
    private var gson = Gson()

    /**
     * Groups are kept only if they have devices and are not U-yoke. Standalone U-yoke devices are
     * dropped as well.
     */
    fun getDevice(id: Int, block: (() -> Unit)? = {}) {
        sqlLaunch {
            val data = repository.getDevice(id)
            val groupList = repository.getDeviceGroup(id)
            val items = mutableListOf<IConsole>()
            groupList.forEach {
                if (it.devices.isNotEmpty() && !it.isUYoke) {
                    items.add(it)
                }
            }
            //独立设备
            items.addAll(data.filter { !it.isUYoke })
            //发射器
            val transmitterList = repository.getTransmitter()
            // listTransmitter and TransmitterManger get the same fresh list, so findDevice and
            // getCurrent agree on the transmitter set.
            listTransmitter.clear()
            listTransmitter.addAll(transmitterList)
            TransmitterManger.initList(transmitterList)
            // This launches its own job, so listSubscribeTask may still be empty when list is
            // published or block runs.
            getDeviceSubscribe()
            // The adapter reads list on the main thread, so it changes and is handed on there.
            withContext(Dispatchers.Main) {
                list.clear()
                list.addAll(items)
                deviceData.value = list
            }
            // Runs after the Main section has finished, back in the sqlLaunch coroutine.
            block?.invoke()
        }
    }

    /**
     * pos must be a valid index into list. Items in dim-range mode get a fresh command string from
     * updateDimRangeCmdList; an empty result keeps the previous lastCmdList.
     */
    fun saveChange(pos: Int) {
        val item = list[pos]
        var cmdList = ""
        if (checkIsInDimRangeEffect(item)) {
            cmdList = updateDimRangeCmdList(item)
        }
        if (item is Device) {
            if (cmdList != "") {
                item.lastCmdList = cmdList
            }
            saveDevice(item)
        } else if (item is DeviceGroup) {
            if (cmdList != "") {
                item.lastCmdList = cmdList
            }
            saveGroup(item)
        }
        // Recorded after the save is launched, so checkIsCurrentValueChange turns true even before
        // the database write completes.
        onDeviceOperation(item)
    }

    fun saveDevice(item: Device) {
        sqlLaunch {
            repository.updDevice(item)
        }
    }

    fun saveGroup(item: DeviceGroup) {
        sqlLaunch { saveGroupTask(item) }
    }

    // 保存组，组内设备同步组的开关状态
    private suspend fun saveGroupTask(item: DeviceGroup) {
        // Every member copies the group's toggle state into groupToggleStatus. These member saves
        // launch as separate jobs, so they are not ordered against updGroup below.
        item.devices.forEach {
            it.groupToggleStatus = item.toggleStatus
            saveDeviceGroupToggleStatus(it)
        }
        repository.updGroup(item)
    }

    /**
     * Touches the scene's last-modified time, then writes only groupToggleStatus for this device
     * id. All other columns keep their stored values.
     */
    fun saveDeviceGroupToggleStatus(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("groupToggleStatus", device.groupToggleStatus)
            repository.updDeviceByCondition(values, "id=${device.id}")
        }
    }

    fun onDeviceOperation(device: IConsole) {
        // The match is on identify against DimSyncManger.deviceIden. Non-matching items leave the
        // flag as it is.
        if (device.identify == DimSyncManger.deviceIden) {
            isDeviceCurrentValueChange = true
        }
    }

    fun checkIsCurrentValueChange(): Boolean {
        return isDeviceCurrentValueChange
    }

    fun setDeviceDim(item: Device, save: Boolean = true) {
        // The option is "1" when saving or for protocol version 0, otherwise "78". LT_1000 devices
        // carry the 0x8000 flag, so dim 500 is sent as 0x81F4.
        val option: String =
            if (save || item.protocolVersion == 0) 1.toString(16) else "78"
        val dim = if (item.luminance == "LT_1000") toLt1000Dim(item.getDim()) else item.getDim()
        // Type 0 devices are addressed directly with their own MAC.
        if (item.type == 0) {
            MessageHelper.sendNormalCmd(
                TargetDevice(
                    item.mac,
                    item.deviceType,
                    item.channel
                ), option, dim
            )
        } else {
            // Other types go through the current transmitter's MAC and type, keeping the device's
            // own channel with lightType 1. Nothing is sent when no transmitter is current.
            val current = TransmitterManger.getCurrent()
            current?.let {
                MessageHelper.sendNormalCmd(
                    TargetDevice(
                        it.mac,
                        it.deviceType,
                        item.channel,
                        lightType = 1
                    ), option, dim
                )
            }
        }
        // The command has already gone out. With save false the new dim stays in memory only.
        if (save) {
            saveDeviceDimDB(item)
        }
    }

    fun setDeviceDimDelay(item: Device, save: Boolean = true) {
        val option: String =
            if (save || item.protocolVersion == 0) 2.toString(16) else "78"
        val dim = if (item.luminance == "LT_1000") toLt1000Dim(item.getDim()) else item.getDim()
        // Netrix packs dim and delay into one value: dim shifted left 5 bits with the delay ORed
        // into the low bits. For example, dim 100 and delay 3 give 3200 or 3 = 3203. The delay
        // only stays out of the dim bits while it is below 32.
        if (item.deviceType == "netrix") {
            // For LT_1000, shl 5 moves the 0x8000 flag already in dim up to bit 20, so 0x8000 is
            // ORed in again on the packed value.
            val value = if (item.luminance == "LT_1000") {
                0x8000 or (dim shl 5) or FullCmdUtil.getDimDelay()
            } else {
                (dim shl 5) or FullCmdUtil.getDimDelay()
            }
            NetrixLightSdk.sendLightControl(
                item.mac, 119.toString(16), to2Byte(value)
            )
        } else if (item.type == 0) {
            val list = arrayListOf<Byte>()
            list.addAll(to2Byte(dim))
            list.addAll(to2Byte(item.consoleDimDelay))
            NanMessage()
                .mac(item.mac)
                .deviceType(item.deviceType)
                .option(option).lightType(item.type)
                .valueArray(list)
                .channel(item.channel)
                .send()
        } else {
            // The transmitter path sets cmdType 1 and uses the transmitter's MAC and type. It
            // keeps the device's channel and lightType, and sends nothing when no transmitter is
            // current.
            val current = TransmitterManger.getCurrent()
            current?.let {
                val list = arrayListOf<Byte>()
                list.addAll(to2Byte(dim))
                list.addAll(to2Byte(item.consoleDimDelay))
                NanMessage()
                    .mac(it.mac)
                    .deviceType(it.deviceType)
                    .cmdType(1)
                    .option(option).lightType(item.type)
                    .valueArray(list)
                    .channel(item.channel)
                    .send()
            }
        }
        if (save) {
            saveDeviceDimDB(item)
        }
    }

    /**
     * Touches the scene time, then writes lightDim and toggleStatus for this id only.
     */
    fun saveDeviceDimDB(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("lightDim", device.lightDim)
            values.put("toggleStatus", device.toggleStatus)
            repository.updDeviceByCondition(values, "id=${device.id}")
        }
    }

    /**
     * Group counterpart of saveDeviceDimDB, written to the group table by group id.
     */
    fun saveDeviceGroupDimDB(deviceGroup: DeviceGroup) {
        sqlLaunch {
            repository.updSceneLastTime(deviceGroup.sceneId)
            val values = ContentValues()
            values.put("lightDim", deviceGroup.lightDim)
            values.put("toggleStatus", deviceGroup.toggleStatus)
            repository.updGroupByCondition(values, "id=${deviceGroup.id}")
        }
    }

    /**
     * Like saveDeviceDimDB but limited to toggleStatus, so the stored dim is left untouched.
     */
    fun saveDeviceToggleStatus(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("toggleStatus", device.toggleStatus)
            repository.updDeviceByCondition(values, "id=${device.id}")
        }
    }

    /**
     * This overload takes a DeviceGroup and writes the group's own toggleStatus to the group
     * table. The Device overload writes groupToggleStatus to the device table instead.
     */
    fun saveDeviceGroupToggleStatus(deviceGroup: DeviceGroup) {
        sqlLaunch {
            repository.updSceneLastTime(deviceGroup.sceneId)
            val values = ContentValues()
            values.put("toggleStatus", deviceGroup.toggleStatus)
            repository.updGroupByCondition(values, "id=${deviceGroup.id}")
        }
    }

    /**
     * Writes only isCheckLeft, after touching the scene time.
     */
    fun saveDeviceIsCheckLeft(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("isCheckLeft", device.isCheckLeft)
            repository.updDeviceByCondition(values, "id=${device.id}")
        }
    }

    fun saveDeviceGroupIsCheckLeft(deviceGroup: DeviceGroup) {
        sqlLaunch {
            repository.updSceneLastTime(deviceGroup.sceneId)
            val values = ContentValues()
            values.put("isCheckLeft", deviceGroup.isCheckLeft)
            repository.updGroupByCondition(values, "id=${deviceGroup.id}")
        }
    }

    /**
     * Persists lastCmdList alone. saveConsoleListConfig writes it together with the dim fields.
     */
    fun saveDeviceLastCmdList(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("lastCmdList", device.lastCmdList)
            repository.updDeviceByCondition(values, "id=${device.id}")
        }
    }

    fun saveDeviceGroupLastCmdList(deviceGroup: DeviceGroup) {
        sqlLaunch {
            repository.updSceneLastTime(deviceGroup.sceneId)
            val values = ContentValues()
            values.put("lastCmdList", deviceGroup.lastCmdList)
            repository.updGroupByCondition(values, "id=${deviceGroup.id}")
        }
    }

    fun setGroupDim(item: DeviceGroup) {
        // LT_1000 groups get the 0x8000 flag on the target dim, as single devices do.
        val targetDim = if (item.luminance == "LT_1000") toLt1000Dim(item.getDim()) else item.getDim()
        val list = arrayListOf<Byte>()
        list.addAll(to2Byte(targetDim))
        list.addAll(to2Byte(item.consoleDimDelay))
        // The group broadcast uses the group id as MAC and groupAddr as the destination. The
        // channel is 0x8000 OR groupCode, so groupCode 5 becomes 0x8005.
        NanMessage()
            .mac("${item.id}")
            .deviceType("feasy")
            .option(2.toString(16))
            .lightType(0)
            .valueArray(list)
            .channel(0x8000 or item.groupCode)
            .sendGroup(item.groupAddr)

        // If any member is type 1, the same dim is also sent once through the current transmitter.
        // That send uses FullCmdUtil's delay rather than the group's consoleDimDelay.
        if (item.devices.any { it.type == 1 }) {
            val current = TransmitterManger.getCurrent()
            current?.let {
                val list = arrayListOf<Byte>()
                list.addAll(to2Byte(targetDim))
                list.addAll(to2Byte(FullCmdUtil.getDimDelay()))
                NanMessage()
                    .mac(it.mac)
                    .deviceType("feasy")
                    .cmdType(1)
                    .option(2.toString(16)).lightType(1)
                    .valueArray(list)
                    .channel(0x8000 or item.groupCode)
                    .send()
            }
        }

        // Netrix members get a separate SDK command keyed by groupCode, with resend and one extra
        // resend.
        if (item.devices.any { it.deviceType == "netrix" }) {
            NetrixLightSdk.sendLightControl(
                item.groupCode,
                Integer.toHexString(1),
                targetDim,
                reSend = true,
                extraResend = 1
            )
        }
        // Always persisted, unlike setDeviceDim, which has a save flag.
        saveGroupDim(item)
    }


    fun saveGroupDim(deviceGroup: DeviceGroup) {
        sqlLaunch { saveGroupDimTask(deviceGroup) }
    }

    /**
     * Repeats the member groupToggleStatus sync from saveGroupTask. It then writes only lightDim
     * and toggleStatus for the group, not the full row.
     */
    private suspend fun saveGroupDimTask(deviceGroup: DeviceGroup) {
        deviceGroup.devices.forEach {
            it.groupToggleStatus = deviceGroup.toggleStatus
            saveDeviceGroupToggleStatus(it)
        }
        repository.updSceneLastTime(deviceGroup.sceneId)
        val values = ContentValues()
        values.put("lightDim", deviceGroup.lightDim)
        values.put("toggleStatus", deviceGroup.toggleStatus)
        repository.updGroupByCondition(values, "id=${deviceGroup.id}")
    }

    /**
     * Covers only items in dim-range mode. For each, the OPT_DIM_RANGE control of the selected
     * option gets lightDim as maxItem and lightDimL as minItem; the config JSON is saved, then the
     * dim fields and lastCmdList.
     */
    fun saveConsoleListConfig() {
        sqlLaunch {
            list.forEach {
                if (!checkIsInDimRangeEffect(it)) return@forEach
                if (it is DeviceGroup) {
                    val deviceConfig = configRepository.getGroupConfig(it.id)
                    // Only the control at each firstControl's selectIndex is edited, so
                    // selectIndex must be valid for that controls list.
                    deviceConfig?.selectedFlm?.firstControls?.forEach { firstControl ->
                        firstControl.controls[firstControl.selectIndex].controls.forEach { controls ->
                            if (controls.controlName == "OPT_DIM_RANGE") {
                                controls.elements["maxItem"] = "${it.lightDim}"
                                controls.elements["minItem"] = "${it.lightDimL}"
                            }
                        }
                    }
                    configRepository.updDeviceConfig(it.id, gson.toJson(deviceConfig))
                    // The group variant also stores linkType, which the device variant below does
                    // not take.
                    repository.updGroupLastCmdList(
                        it.id,
                        it.lightDim,
                        it.lightDimL,
                        it.linkType,
                        it.lightDimDelay,
                        it.lastCmdList
                    )
                } else if (it is Device) {
                    val deviceConfig = configRepository.getDeviceConfig(it.id)
                    deviceConfig?.selectedFlm?.firstControls?.forEach { firstControl ->
                        firstControl.controls[firstControl.selectIndex].controls.forEach { controls ->
                            if (controls.controlName == "OPT_DIM_RANGE") {
                                controls.elements["maxItem"] = "${it.lightDim}"
                                controls.elements["minItem"] = "${it.lightDimL}"
                            }
                        }
                    }
                    configRepository.updDeviceConfig(it.id, gson.toJson(deviceConfig))
                    repository.updDeviceLastCmdList(
                        it.id,
                        it.lightDim,
                        it.lightDimL,
                        it.lightDimDelay,
                        it.lastCmdList
                    )
                }
            }
        }
    }

    /**
     * Posted by the 15_46 lens, max-power and accessory-list replies. The 15_50 and 16_50 lens
     * replies do not post here.
     */
    var deviceItemData = MutableLiveData<Device>()
    /**
     * Posted only by ONLINE_STATUS replies.
     */
    var deviceItemFanData = MutableLiveData<Device>()

    private fun startTimeTick() {
        // On later calls only powerTime is refreshed with the current Feasy count, so the
        // callbacks are wired and started once.
        if (heartBeatHelper.isRunning()) {
            heartBeatHelper.powerTime(getAllDeviceCount())
        } else {
            // Each active tick sends at most one usr request and posts a refresh. The power
            // callback runs a full Feasy poll, and one Feasy poll also runs right after start.
            heartBeatHelper
                .powerTime(getAllDeviceCount())
                .tick {
                    if (isActivity) {
                        getOnlineStatusUsr()
                        if (prepareSetCh) {
                            prepareSetCh = false
                            getOnlineStatusFeasy()
                        }
                        statusData.postValue(1)
                    }
                }
                .power {
                    if (isActivity) {
                        getOnlineStatusFeasy()
                    }
                }.start()
            getOnlineStatusFeasy()
        }

    }

    /**
     * Counts direct Feasy devices (type 0), standalone and inside groups, for powerTime.
     * isQuitMesh is not checked here, although the Feasy poll skips those devices.
     */
    private fun getAllDeviceCount(): Int {
        var count = 0
        list.forEach {
            if (it is Device) {
                if (it.deviceType == "feasy" && it.type == 0) {
                    count++
                }
            } else if (it is DeviceGroup) {
                count += it.devices.filter { item -> item.deviceType == "feasy" && item.type == 0 }.size
            }
        }
        return count
    }

    /**
     * Round-robin cursor. Say usr devices sit at positions 1 and 4 in a list of 5: the first call
     * sends to 1, the second to 4, and the third finds 5 > 4, resets to 0 and sends nothing.
     */
    private var usrIndex = 0
    private fun getOnlineStatusUsr() {
        if (usrIndex > list.size - 1) {
            usrIndex = 0
            return
        }
        for (i in usrIndex until list.size) {
            val item = list[i]
            // The cursor moves past every visited entry, usr or not, so a call with no usr device
            // left leaves it at list.size for the next reset.
            usrIndex = i + 1
            if (item !is Device) continue
            if (item.deviceType != "usr") continue
            // For supportStatusCmd 0, a dim request is also recorded with statusHelper before the
            // online-status request.
            if (item.supportStatusCmd == 0) {
                statusHelper.onDimReq(item.mac)
            }
            sendOnlineStatus(item)
            break
        }
    }

    /**
     * Single in-flight gate for online-status requests. It is cleared only by the first callback
     * passed to NanCmd.sendOnlineStatus or through setHasSendOnlineStatus.
     */
    private var hasSendOnlineStatus = false
    fun getHasSendOnlineStatus(): Boolean = hasSendOnlineStatus
    fun setHasSendOnlineStatus(status: Boolean) {
        hasSendOnlineStatus = status
    }

    private fun sendOnlineStatus(item: Device) {
        // Netrix devices outside a group are never asked for online status.
        if (!item.hasGroup() && item.deviceType == "netrix") {
            return
        }
        val tag = getUpdateStatusTag(item.mac)
        // A request dropped here is not queued. It goes out only when a later poll finds the gate
        // clear.
        if (hasSendOnlineStatus) return
        hasSendOnlineStatus = true
        // The tag is stored as a string and must parse as an int. The trailing lambda records the
        // request with statusHelper.
        NanCmd.sendOnlineStatus(item.mac, item.deviceType, item.type, tag.toInt(), {
            hasSendOnlineStatus = false
        }) {
            statusHelper.onOsReq(item.mac)
        }
        sendMsgTimeStamp = System.currentTimeMillis()
    }

    private var sendMsgTimeStamp = 0L
    /**
     * Polls each direct Feasy device not marked isQuitMesh, in list and in groups.
     * supportStatusCmd 0 gets both a heartbeat and online status, 2 only the heartbeat, and 1 only
     * online status.
     */
    private fun getOnlineStatusFeasy() {
        list.forEach {
            if (it is Device) {
                if (it.deviceType == "feasy" && it.type == 0 && it.isQuitMesh == 0) {
                    if (it.supportStatusCmd == 0 || it.supportStatusCmd == 2) {
                        sendGetTime(it)
                    }
                    if (it.supportStatusCmd == 0 || it.supportStatusCmd == 1) {
                        // Because of the hasSendOnlineStatus gate, only the first online-status
                        // request in a pass goes out, unless the callback clears the gate in
                        // between.
                        sendOnlineStatus(it)
                    }
                }
            } else if (it is DeviceGroup) {
                it.devices.forEach { device ->
                    if (device.deviceType == "feasy" && device.type == 0 && device.isQuitMesh == 0) {
                        if (device.supportStatusCmd == 0 || device.supportStatusCmd == 2) {
                            sendGetTime(device)
                        }
                        if (device.supportStatusCmd == 0 || device.supportStatusCmd == 1) {
                            sendOnlineStatus(device)
                        }
                    }
                }
            }
        }
        // The current transmitter is polled with the same supportStatusCmd rule, but without the
        // Feasy, type or isQuitMesh checks.
        val current = TransmitterManger.getCurrent()
        current?.let {
            if (it.supportStatusCmd == 0 || it.supportStatusCmd == 2) {
                sendGetTime(current)
            }
            if (it.supportStatusCmd == 0 || it.supportStatusCmd == 1) {
                sendOnlineStatus(current)
            }
        }
    }

    fun getUpdateStatusTag(mac: String): String {
        // MACs that have never reported a tag get "0".
        return updateStatusTagMap[mac] ?: "0"
    }

    private fun sendGetTime(item: Device) {
        MessageHelper.sendHeartBeat(item.mac, item.deviceType) {
            statusHelper.onDimReq(item.mac)
        }
    }

    fun initBluetooth() {
        // Polling starts before the listener is registered under "/index/console". Each reply is
        // dispatched on lst[0], with positional fields after it.
        startTimeTick()
        MessageServer.addMsgListener(
            "/index/console",
            object : MessageServer.IMessageListener {
                override fun onDataReceive(uuid: String, msg: ByteArray) {
                    // Messages the factory cannot parse come back null and are ignored.
                    val msgReceive: ICmdProcess? = CmdProcessFactory.create(msg)
                    if (msgReceive != null) {
                        msgReceive.getValue { lst ->
                            when (lst[0]) {
                                "ONLINE_STATUS" -> {
                                    // For ONLINE_STATUS, lst[1] is power, lst[2] fan status,
                                    // lst[3] power type and lst[4] the new-status flag. A flag of
                                    // "1" triggers an update-status query for the details.
                                    statusHelper.onOsRes(uuid)
                                    findDevice(uuid) {
                                        it.onlineStatus = 1
                                        it.supportStatusCmd = 1
                                        it.power = lst[1].toInt()
                                        it.fanStatus = lst[2]
                                        it.powerType = lst[3]
                                        it.hasNewStatus = lst[4]
                                        if (it.hasNewStatus == "1") {
                                            sendGetUpdateStatusMsg(it)
                                        }
                                        OnlineStatusManger.setOnlineStatus(it)
                                        if (it.isTransmitter == 1) {
                                            transmitterData.postValue(it)
                                        }
                                        exeuteSubscribe(it)
                                        deviceItemFanData.postValue(it)
                                    }
                                    // reset runs after findDevice whether or not any device
                                    // matched.
                                    statusHelper.reset(uuid)
                                }
                                "STATUS_TIME" -> {
                                    // The heartbeat reply marks the device online, applies any
                                    // pending channel change, and runs its pending subscribe task.
                                    statusHelper.onDimRes(uuid)
                                    findDevice(uuid) {
                                        it.onlineStatus = 1
                                        OnlineStatusManger.setOnlineStatus(it)
                                        enqueueSetCh(it)
                                        exeuteSubscribe(it)
                                    }
                                    statusHelper.reset(uuid)
                                }
                                "OPT_POSITION_SET" -> {
                                    // Only the position flag is stored. The reply fields are
                                    // logged, not applied.
                                    LogUtil.d("positionSet:$lst")
                                    updIsPositionSet(uuid)
                                }
                                "MODIFIER_LENTICULAR_15_46" -> {
                                    // Lens replies carry the angle, the new-status flag and the
                                    // tag. The tag goes both on the device and into
                                    // updateStatusTagMap for the next request.
                                    statusHelper.onOsRes(uuid)
                                    findDevice(uuid) {
                                        it.onlineStatus = 1
                                        it.supportStatusCmd = 1
                                        it.lensAngle = lst[1].toInt()
                                        it.hasNewStatus = lst[2]
                                        it.updateStatusTag = lst[3]
                                        updateStatusTagMap[it.mac] = lst[3]
                                        updDeviceLensAngle(it)
                                        if (it.hasNewStatus == "1") {
                                            sendGetUpdateStatusMsg(it)
                                        }
                                        deviceItemData.postValue(it)
                                    }
                                    statusHelper.reset(uuid)
                                }
                                "MODIFIER_LENTICULAR_15_50" -> {
                                    statusHelper.onOsRes(uuid)
                                    findDevice(uuid) {
                                        it.onlineStatus = 1
                                        it.supportStatusCmd = 1
                                        it.lensAngle = lst[1].toInt()
                                        // The 15_50 and 16_50 variants also fix the angle range,
                                        // but they post nothing to deviceItemData.
                                        it.minAngle = 15
                                        it.maxAngle = 50
                                        it.hasNewStatus = lst[2]
                                        it.updateStatusTag = lst[3]
                                        updateStatusTagMap[it.mac] = lst[3]
                                        updDeviceLensAngle(it)
                                        if (it.hasNewStatus == "1") {
                                            sendGetUpdateStatusMsg(it)
                                        }
                                    }
                                    statusHelper.reset(uuid)
                                }
                                "MODIFIER_LENTICULAR_16_50" -> {
                                    statusHelper.onOsRes(uuid)
                                    findDevice(uuid) {
                                        it.onlineStatus = 1
                                        it.supportStatusCmd = 1
                                        it.lensAngle = lst[1].toInt()
                                        it.minAngle = 16
                                        it.maxAngle = 50
                                        it.hasNewStatus = lst[2]
                                        it.updateStatusTag = lst[3]
                                        updateStatusTagMap[it.mac] = lst[3]
                                        updDeviceLensAngle(it)
                                        if (it.hasNewStatus == "1") {
                                            sendGetUpdateStatusMsg(it)
                                        }
                                    }
                                    statusHelper.reset(uuid)
                                }
                                "UPDATE_STATUS_MAX_POWER" -> {
                                    statusHelper.onOsRes(uuid)
                                    findDevice(uuid) {
                                        it.onlineStatus = 1
                                        it.supportStatusCmd = 1
                                        // Max power is saved on its own, and the same tag and
                                        // new-status handling applies.
                                        it.maxPower = lst[1].toInt()
                                        it.hasNewStatus = lst[2]
                                        it.updateStatusTag = lst[3]
                                        updateStatusTagMap[it.mac] = lst[3]
                                        updDeviceMaxPower(it)
                                        if (it.hasNewStatus == "1") {
                                            sendGetUpdateStatusMsg(it)
                                        }
                                        deviceItemData.postValue(it)
                                    }
                                    statusHelper.reset(uuid)
                                }
                                "MODIFIER_LIST_0" -> {
                                    statusHelper.onOsRes(uuid)
                                    findDevice(uuid) {
                                        it.onlineStatus = 1
                                        it.supportStatusCmd = 1
                                        // The accessory list is rebuilt from the three numbers in
                                        // lst[1..3]. lst[4] is the new-status flag and lst[5] the
                                        // tag.
                                        it.clearAccessoryList()
                                        it.addAccessoryNum(lst[1].toInt())
                                        it.addAccessoryNum(lst[2].toInt())
                                        it.addAccessoryNum(lst[3].toInt())
                                        it.hasNewStatus = lst[4]
                                        it.updateStatusTag = lst[5]
                                        updateStatusTagMap[it.mac] = lst[5]
                                        updDeviceAccessory(it)
                                        // A pending new status wins over the Fresnel angle query.
                                        // The angle is asked for only when no further status is
                                        // pending.
                                        if (it.hasNewStatus == "1") {
                                            sendGetUpdateStatusMsg(it)
                                        } else if (it.hasFresnelLens()) {
                                            sendGetFresnelLensAngleMsg(it)
                                        }
                                        // Without a Fresnel lens the angle is forced to 0 and
                                        // saved, so a stale angle does not survive removal of the
                                        // lens.
                                        if (!it.hasFresnelLens()) {
                                            it.lensAngle = 0
                                            updDeviceLensAngle(it)
                                        }
                                        deviceItemData.postValue(it)
                                    }
                                    statusHelper.reset(uuid)
                                }
                                "MODIFIER_LIST_1" -> {
                                    // MODIFIER_LIST_1 is handled the same way as MODIFIER_LIST_0.
                                    statusHelper.onOsRes(uuid)
                                    findDevice(uuid) {
                                        it.onlineStatus = 1
                                        it.supportStatusCmd = 1
                                        it.clearAccessoryList()
                                        it.addAccessoryNum(lst[1].toInt())
                                        it.addAccessoryNum(lst[2].toInt())
                                        it.addAccessoryNum(lst[3].toInt())
                                        it.hasNewStatus = lst[4]
                                        it.updateStatusTag = lst[5]
                                        updateStatusTagMap[it.mac] = lst[5]
                                        updDeviceAccessory(it)
                                        if (it.hasNewStatus == "1") {
                                            sendGetUpdateStatusMsg(it)
                                        } else if (it.hasFresnelLens()) {
                                            sendGetFresnelLensAngleMsg(it)
                                        }
                                        if (!it.hasFresnelLens()) {
                                            it.lensAngle = 0
                                            updDeviceLensAngle(it)
                                        }
                                        deviceItemData.postValue(it)
                                    }
                                    statusHelper.reset(uuid)
                                }
                            }
                        }
                    }
                }
            })
        statusHelper.setOfflineCallback {
            // statusHelper reports a MAC it considers offline; onlineStatus 2 marks the device
            // offline. statusData is posted even if no device matched.
            findDevice(it) {
                it.onlineStatus = 2
                OnlineStatusManger.setOnlineStatus(it)
                deviceOnlineSta.postValue(it)
            }
            statusData.postValue(1)
        }

    }

    /**
     * Matching uses compareSimpleMac and skips devices with isQuitMesh set. block can run several
     * times if the MAC appears in more than one group, or in both list and listTransmitter.
     */
    private fun findDevice(mac: String, block: (Device) -> Unit) {
        list.forEach {
            if (it is Device) {
                if (it.compareSimpleMac(mac) && it.isQuitMesh == 0) {
                    block(it)
                }
            } else if (it is DeviceGroup) {
                it.devices.forEach { device ->
                    if (device.compareSimpleMac(mac) && device.isQuitMesh == 0) {
                        block(device)
                    }
                }
            }
        }
        listTransmitter.forEach {
            if (it.compareSimpleMac(mac) && it.isQuitMesh == 0) {
                block(it)
            }
        }
    }

    /**
     * Clears newAddr in the database once the channel has taken its value, then posts success to
     * sta.
     */
    fun updDeviceChannel(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("channel", device.channel)
            values.put("newAddr", "")
            repository.updDeviceByCondition(values, "id=${device.id}")
            sta.postSuccess()
        }
    }

    fun updDeviceLensAngle(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("lensAngle", device.lensAngle)
            repository.updDeviceByCondition(values, "id=${device.id}")
            sta.postSuccess()
        }
    }

    /**
     * A Fresnel accessory count of 0 also zeroes lensAngle in the same update.
     */
    fun updDeviceAccessory(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("accessoryList", device.accessoryList)
            if (device.fresnelLensAccessoryNum == 0) {
                values.put("lensAngle", 0)
            }
            repository.updDeviceByCondition(values, "id=${device.id}")
            sta.postSuccess()
        }
    }

    fun updDeviceMaxPower(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("maxPower", device.maxPower)
            repository.updDeviceByCondition(values, "id=${device.id}")
            sta.postSuccess()
        }
    }

    /**
     * Same writes as updDeviceChannel, but runs in the caller's coroutine instead of launching its
     * own.
     */
    suspend fun updDeviceChannelSync(device: Device) {
        repository.updSceneLastTime(device.sceneId)
        val values = ContentValues()
        values.put("channel", device.channel)
        values.put("newAddr", "")
        repository.updDeviceByCondition(values, "id=${device.id}")
        sta.postSuccess()
    }

    private fun sendGetUpdateStatusMsg(item: Device) {
        // Sent only while isActivity is true. The trailing lambda records the request with
        // statusHelper so a missing reply can count against the device.
        if (isActivity) {
            sendMsgTimeStamp = System.currentTimeMillis()
            NanCmd.sendGetUpdateStatusMsg(
                item.mac,
                item.deviceType,
                item.type,
                getUpdateStatusTag(item.mac)
            ) {
                statusHelper.onOsReq(item.mac)
            }
        }
    }

    fun sendGetFresnelLensAngleMsg(item: Device) {
        // Needs both a Fresnel lens and isActivity. No statusHelper request is recorded, so a
        // missing reply does not affect online status.
        if (item.hasFresnelLens() && isActivity) {
            sendMsgTimeStamp = System.currentTimeMillis()
            NanCmd.sendGetFresnelLensAngle(
                item.mac,
                item.deviceType,
                item.type,
                getUpdateStatusTag(item.mac),
                item.fresnelLensAccessoryNum
            )
        }
    }

    private fun enqueueSetCh(it: Device) {
        // An empty newAddr means no channel change is pending.
        if (it.newAddr == "") return
        LogUtil.d("enqueueSetCh:$it")
        // The channel takes newAddr before the database write and the setCh command, so both send
        // the new value. The channel string must parse as an int; newAddr is cleared in memory
        // last.
        it.channel = it.newAddr
        updDeviceChannel(it)
        NanCmd.setCh(it.mac, it.deviceType, it.type, it.newAddr, it.channel.toInt())
        it.newAddr = ""
    }

    private fun exeuteSubscribe(item: Device) {
        // Only the first pending task for this device id runs per reply. It is removed from memory
        // and from the database, so it is not repeated.
        val subscribe = listSubscribeTask.firstOrNull { it.device_id == item.id }
        subscribe?.let {
            NanBluetoothManger.getInstance().subscribe(item.mac, subscribe.meshAddress)
            listSubscribeTask.remove(subscribe)
            delSubscribeTask(subscribe.device_id,subscribe.meshAddress)
        }
    }

    private fun getDeviceSubscribe() {
        sqlLaunch {
            // Replaces the in-memory task list in its own coroutine, so replies arriving before it
            // finishes find no tasks.
            val list = subScribeRepository.getDeviceSubscribe()
            listSubscribeTask.clear()
            listSubscribeTask.addAll(list)
        }
    }

    /**
     *  positionSet
     */
    private fun updIsPositionSet(uuid: String) {
        // Sets isPositionSet in memory and launches one database write per matching device. The
        // try covers only setting up and launching, not the write itself.
        findDevice(uuid) {
            try {
                it.isPositionSet = 1
                val values = ContentValues()
                values.put("isPositionSet", 1)
                sqlLaunch {
                    updIsPositionSet(values, it)
                }
            } catch (ex: Exception) {
                LogUtil.d("updIsPositionSet-ex:$ex")
            }
        }
    }

    /*
       通用保存一个设备的值
    */
    private suspend fun updIsPositionSet(values: ContentValues, bean: Device) {
        repository.updDeviceByCondition(values, "id=${bean.id}")
    }

    private fun delSubscribeTask(id:Int,meshaddr:Int) {
        sqlLaunch {
            // Deletes by both device id and mesh address, so other subscriptions of the same
            // device stay pending.
            subScribeRepository.delSubscribe(id, meshaddr)
        }
    }

    /**
     * Posted by the offline callback with each device it just marked offline.
     */
    var deviceOnlineSta = MutableLiveData<Device>()
    fun getUpdateStatusTagMapData(): String {
        // Serialises the MAC-to-tag map as JSON.
        return gson.toJson(updateStatusTagMap)
    }

    fun updateConsoleItemConfig(index: Int, lightDimL: String) {
        // An out-of-range index is ignored. Only the in-memory lightDimL changes here;
        // saveConsoleListConfig persists it later.
        if (list.size > index) {
            val item = list[index]
            if (item is DeviceGroup) {
                item.lightDimL = lightDimL
            } else if (item is Device) {
                item.lightDimL = lightDimL
            }
        }
    }
}
