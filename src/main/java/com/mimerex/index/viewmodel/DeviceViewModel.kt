/*
 * Backs a scene's device list screen. It loads standalone devices, device groups and transmitters
 * from repositories, sorts them into one flat list of group, device and divider entries, and
 * publishes that list through LiveData. After initBluetooth, a heartbeat timer polls devices for
 * time and online status. Two MessageServer listeners parse the replies and apply them to the
 * matching Device objects found by findDevice, saving changed columns and posting the device to
 * observers. The in-memory list is shared by polling, reply handling, counting and dimming, so
 * getDevice must fill it before those loops find anything.
 */
package com.mimerex.index.viewmodel

import android.content.ContentValues
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.base.utils.CountDownTimer
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.tryToInt
import com.mimerex.common.R
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.NetrixCmd
import com.mimerex.common.nancmd.msgprocess.CmdProcessFactory
import com.mimerex.common.netrix.KeyLight
import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.common.repository.LocalConfigRepository
import com.mimerex.common.util.MenuSortHelper
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.DeviceSubscribe
import com.mimerex.index.bean.Scene
import com.mimerex.index.bean.SceneDividerBean
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.MenuListDb
import com.mimerex.index.common.OnlineStatusDb
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.nanhelper.DeviceStatusHelper
import com.mimerex.index.nanhelper.HeartBeatHelper
import com.mimerex.index.nanhelper.HostDeleter
import com.mimerex.index.nanhelper.HostManger
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.nanhelper.NetrixHostDeleter
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.operator.linkcompute.GroupEffectCompute
import com.mimerex.index.operator.linkcompute.PixelCompute
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.repository.SceneRepository
import com.mimerex.index.repository.SubScribeRepository
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.utils.to2Byte
import com.obritro.foundation.ProtocolKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * LiveData fields here are mostly updated with postValue, which can be called from the coroutines
 * that sqlLaunch blocks run in as well as from the main thread.
 */
class DeviceViewModel : BaseViewModel() {
    companion object {
        // Actions of the sort entries in MenuListDb.deviceSortList.
        const val SORT_NAME_UP = 26
        /**
         * Values 26 to 29 are the actions sortList switches on; any other stored action leaves
         * both lists in the order the repository returned them.
         */
        const val SORT_NAME_DOWN = 27
        const val SORT_CHANNEL_UP = 28
        const val SORT_CHANNEL_DOWN = 29
    }

    /**
     * Set true by sortList when some group holds a device or any standalone device exists; no
     * method in this class sets it back to false.
     */
    var hasDevice = false

    /**
     * One-shot request: the next heartbeat tick clears it and runs an extra feasy poll alongside
     * the usr poll.
     */
    var prepareSetCh = false

    /**
     * Gates heartbeat work, the plugin timer and the update-status and Fresnel requests; while
     * false, the timers still fire but send nothing.
     */
    var isActivity = true

    /**
     * Started once by startTimeTick; later calls only update the device count it is given.
     */
    private val heartBeatHelper = HeartBeatHelper(viewModelScope)

    /**
     * Set to the current time whenever an online-status, update-status or Fresnel-angle request is
     * sent.
     */
    private var sendMsgTimeStamp = 0L

    private val sceneRepository = SceneRepository()

    /**
     * Cursor into list used by getOnlineStatusUsr, which polls at most one usr device per
     * heartbeat tick.
     */
    private var usrIndex = 0

    private val repository = DeviceRepository()

    private val deviceConfigRepository = ConfigRepository()

    private val configRepository = LocalConfigRepository()

    private val subScribeRepository = SubScribeRepository()

    /**
     * Tracks which entry of MenuListDb.deviceSortList is checked and hands the chosen action to
     * the callbacks given to it.
     */
    private val sortHelper = MenuSortHelper(MenuListDb.deviceSortList)

    private var gson: Gson = Gson()

    /**
     * Receives onOsReq and onDimReq when requests go out, and onOsRes, onDimRes and reset when
     * replies arrive; its offline callback is set in initBluetooth.
     */
    private var statusHelper = DeviceStatusHelper()

    var sceneSta = MutableLiveData<Scene>()

    /**
     * Last scene loaded by getScene, kept so callers can read it without observing sceneSta.
     */
    var scene: Scene? = null

    /**
     * Receives postSuccess after each updDevice*, updGroup and delDevice completes, but not after
     * the save* writes.
     */
    var sta = OperateMutableLiveData()

    var groupSta = MutableLiveData<DeviceGroup?>()

    /**
     * Action for standalone devices; setOrderStr always sets it together with groupOrderAction, so
     * the two differ only if one is assigned directly.
     */
    var orderAction = SORT_NAME_UP

    var groupOrderAction = SORT_NAME_UP

    /**
     * Standalone devices and groups from the last getDevice; each load replaces them rather than
     * merging, and delDevice checks them to decide whether other devices remain.
     */
    private var lstDevice = mutableListOf<Device>()

    private var lstGroup = mutableListOf<DeviceGroup>()

    /**
     * Flat adapter list rebuilt by sortList: optional group divider, groups, optional device
     * divider, devices, then a closing divider. Polling, findDevice and the counters walk this
     * list, not lstDevice or lstGroup.
     */
    var list = mutableListOf<MultiItemEntity>()

    /**
     * Receives the same list instance on every load, so observers also see later in-place changes
     * that come without a new post.
     */
    var deviceData = MutableLiveData<List<MultiItemEntity>>()

    var waitToReload = false

    /**
     * Posted 1 after each active heartbeat tick and whenever a device goes offline, as a signal to
     * observers.
     */
    var statusData = MutableLiveData<Int>()

    /**
     * Carries single devices whose accessory, angle or power data a reply has just changed.
     */
    var deviceItemData = MutableLiveData<Device>()

    /**
     * Carries a device after an ONLINE_STATUS reply has updated its power and fan fields.
     */
    var deviceItemFanData = MutableLiveData<Device>()

    /**
     * Posted only for devices with isTransmitter == 1 when an ONLINE_STATUS reply arrives.
     */
    var transmitterData = MutableLiveData<Device>()

    /**
     * Transmitters from the last getDevice; findDevice searches this after list, so replies from a
     * transmitter update it too.
     */
    private var listTransmitter = mutableListOf<Device>()

    /**
     * Pending subscriptions from SubScribeRepository; exeuteSubscribe consumes one entry per reply
     * from the matching device.
     */
    private var listSubscribeTask = mutableListOf<DeviceSubscribe>()

    // device.mac,updateStatusTag
    private var updateStatusTagMap = LinkedHashMap<String, String>()

    /**
     * Posted by the offline callback after onlineStatus has been set to 2.
     */
    var deviceOnlineSta = MutableLiveData<Device>()

    /**
     * Drives the periodic netrix plugin query set up in initBluetooth.
     */
    private var fresnelCountDownTimer = CountDownTimer(viewModelScope)

    /**
     *更新场景使用时间
     */
    fun updSceneLastTime(id: Int) {
        // Only the scene's last-used time changes; the device update methods below make the same
        // repository call before their own writes.
        sqlLaunch {
            repository.updSceneLastTime(id)
        }
    }

    /**
     * The callback receives the chosen action, changes both in-memory order fields and persists
     * the action, but list is not re-sorted until sortList runs again.
     */
    fun setSortCheck(pos: Int) {
        sortHelper.setSortCheck(pos) {
            setOrderStr(it)
            saveOrderToConfig(it)
        }
    }

    fun setUpDateStatusTag(mac: String, value : String) {
        // Keyed by device mac; a later reply overwrites the earlier tag.
        updateStatusTagMap[mac] = value
    }

    /**
     * Devices with no tag get "0", which sendOnlineStatus parses as an int; a stored tag that is
     * not numeric makes that toInt throw.
     */
    fun getUpdateStatusTag(mac: String) = updateStatusTagMap.getOrElse(mac) {"0"}

    fun getUpdateStatusTagMap(): LinkedHashMap<String, String> = updateStatusTagMap

    /**
     * Serialises the map to JSON; setUpdateStatusTagMap reads the same form back, so the pair
     * round-trips the tags as one string.
     */
    fun getUpdateStatusTagMapData(): String = gson.toJson(updateStatusTagMap)

    fun setUpdateStatusTagMap(updateStatusTagMapData: String?) {
        // Null or empty input keeps the current map; otherwise the parsed map replaces it whole,
        // dropping any tag absent from the JSON.
        if (!TextUtils.isEmpty(updateStatusTagMapData))
            updateStatusTagMap = gson.fromJson(
                updateStatusTagMapData,
                object : TypeToken<LinkedHashMap<String, String>>() {}.type
            )
    }

    private fun setOrderStr(it: Int) {
        // Device and group order always move together here.
        orderAction = it
        groupOrderAction = it
    }

    private suspend fun getOrderConfig() {
        // With no order config the actions keep their current values; deviceOrderStr is parsed
        // with tryToInt before the helper picks the checked entry.
        configRepository.getOrder()?.let {
            sortHelper.loadOrderConfig(it.deviceOrderStr.tryToInt) {
                setOrderStr(it)
            }
        }
    }

    fun getScene(id: Int) {
        sqlLaunch {
            scene = sceneRepository.getSceneById(id)
            sceneSta.postValue(scene)
        }
    }

    private fun saveOrderToConfig(action: Int) {
        sqlLaunch {
            // The read-modify-write runs in a viewModelScope coroutine started from the sqlLaunch
            // block; when no order config exists, nothing is written.
            viewModelScope.launch {
                configRepository.getOrder()?.let {
                    it.deviceOrderStr = action.toString()
                    configRepository.addConfig(it)
                }
            }
        }
    }

    fun sortList() {
        // Rebuilds list in place from lstGroup and lstDevice, keeping the same list object that
        // deviceData already holds.
        list.clear()
        if (lstGroup.isNotEmpty()) {
            list.add(
                SceneDividerBean(title = R.string.device_group)
            )
            // 如果 devicegroup 表中有数据， 则判断 devicegroup 中是否有设备数据
            if (lstGroup.any {
                    it.devices.isNotEmpty()
                }) {
                hasDevice = true
            }
        }

        // Each group's own member list is sorted; the groups themselves stay in repository order.
        // Channels are compared as ints via tryToInt, so "10" sorts after "9" instead of between
        // "1" and "2".
        lstGroup.forEach {
            when (groupOrderAction) {
                SORT_NAME_UP -> {
                    it.devices.sortBy { device -> device.name }
                }

                SORT_NAME_DOWN -> {
                    it.devices.sortByDescending { device -> device.name }
                }

                SORT_CHANNEL_UP -> {
                    it.devices.sortBy { device -> device.channel.tryToInt }
                }

                SORT_CHANNEL_DOWN -> {
                    it.devices.sortByDescending { device -> device.channel.tryToInt }
                }
            }
        }
        // Groups go in as single entries; their member devices are not added to list separately.
        list.addAll(lstGroup)

        if (lstDevice.isNotEmpty()) {
            list.add(
                SceneDividerBean(title = R.string.device)
            )
            hasDevice = true
        }

        // Standalone devices use orderAction, not groupOrderAction. Names compare as plain
        // strings, so with SORT_NAME_UP "Zeta" comes before "alpha", and names B, A, C under
        // SORT_NAME_DOWN become C, B, A.
        when (orderAction) {
            SORT_NAME_UP -> lstDevice.sortBy { it.name }
            SORT_NAME_DOWN -> lstDevice.sortByDescending { it.name }
            SORT_CHANNEL_UP -> lstDevice.sortBy { it.channel.tryToInt }
            SORT_CHANNEL_DOWN -> lstDevice.sortByDescending { it.channel.tryToInt }
        }
        list.addAll(lstDevice)
        // The closing divider is added whenever list has any entry, so a list holding only groups
        // still ends with one.
        if (list.size > 0) {
            list.add(
                SceneDividerBean()
            )
        }
    }

    /**
     * Loads the order config first so sortList uses the saved action, then replaces lstDevice and
     * lstGroup for the given id. block runs right after that load, before the dim sign adjustment
     * and before list is rebuilt.
     */
    fun getDevice(id: Int, block: (() -> Unit)? = {}) {
        sqlLaunch {
            getOrderConfig()
            lstDevice = repository.getDevice(id)
            lstGroup = repository.getDeviceGroup(id)
            block?.invoke()

            // Each member's lightDim takes the sign of its group's lightDim and keeps its size:
            // group 40 with member -25 gives 25, while a group at 0 or below turns member 25 into
            // -25.
            lstGroup.forEach { groups ->
                groups.devices.forEach { developers ->
                    if (groups.lightDim > 0) {
                        developers.lightDim = abs(developers.lightDim)
                    } else {
                        developers.lightDim = -abs(developers.lightDim)
                    }
                }
            }
            // TransmitterManger is initialised with the same transmitters; its current entry is
            // what setDeviceDim, setGroupDim and getOnlineStatusFeasy route through.
            val transmitters = repository.getTransmitter()
            listTransmitter.clear()
            listTransmitter.addAll(transmitters)
            TransmitterManger.initList(transmitters)
            getDeviceSubscribe()
            // The adapter reads list on the main thread, so it is rebuilt and handed on there.
            withContext(Dispatchers.Main) {
                sortList()
                // The value is set on the main thread, so active observers are notified before
                // startOptPositionSet runs.
                deviceData.value = list
            }
            // Position commands go out only after the list is published; optPositionSet decides
            // group by group whether anything is sent.
            startOptPositionSet()
        }
    }

    /**
     * Replaces the pending subscription tasks wholesale with the repository's rows.
     */
    private fun getDeviceSubscribe() {
        sqlLaunch {
            val tasks = subScribeRepository.getDeviceSubscribe()
            listSubscribeTask.clear()
            listSubscribeTask.addAll(tasks)
        }
    }

    fun startOptPositionSet() {
        // Calls optPositionSet for every loaded group; a group with a selected old-protocol device
        // returns inside it without sending.
        lstGroup.forEach {
            optPositionSet(it)
        }
    }

    /**
     * Writes only the name column of the row with this id, after bumping the device's scene
     * last-used time; the callback then receives 0.
     */
    fun updDeviceName(device: Device, callback: ((Int) -> Unit)? = null) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("name", device.name)
            repository.updDeviceByCondition(values, "id=" + device.id)
            sta.postSuccess()
            callback?.invoke(0)
        }
    }

    /**
     * Saves the channel and blanks newAddr in the same update, so no pending channel change stays
     * in the row once the channel is stored.
     */
    fun updDeviceChannel(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("channel", device.channel)
            values.put("newAddr", "")
            repository.updDeviceByCondition(values, "id=" + device.id)
            sta.postSuccess()
        }
    }

    /**
     * Stores lensAngle together with its min and max bounds, so the three columns are written by
     * one update.
     */
    fun updDeviceLensAngle(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("lensAngle", device.lensAngle)
            values.put("minAngle", device.minAngle)
            values.put("maxAngle", device.maxAngle)
            repository.updDeviceByCondition(values, "id=" + device.id)
            sta.postSuccess()
        }
    }

    /**
     * When the device lists no Fresnel accessory, lensAngle is zeroed in the row as well; the
     * in-memory lensAngle is left unchanged.
     */
    fun updDeviceAccessory(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("accessoryList", device.accessoryList)
            if (device.getFresnelLensAccessoryNum() == 0) {
                // 去掉菲涅尔镜对应的角度
                values.put("lensAngle", 0)
            }
            repository.updDeviceByCondition(values, "id=" + device.id)
            sta.postSuccess()
        }
    }

    /**
     * Writes only fanStatus, after the scene last-used time, and then posts success.
     */
    fun updDeviceFanStatus(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("fanStatus", device.fanStatus)
            repository.updDeviceByCondition(values, "id=" + device.id)
            sta.postSuccess()
        }
    }

    /**
     * Writes only maxPower, after the scene last-used time, and then posts success.
     */
    fun updDeviceMaxPower(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("maxPower", device.maxPower)
            repository.updDeviceByCondition(values, "id=" + device.id)
            sta.postSuccess()
        }
    }

    /**
     * Suspend form of updDeviceChannel for callers already in a coroutine: the same two columns
     * are written and success is posted before it returns.
     */
    suspend fun updDeviceChannelSync(device: Device) {
        repository.updSceneLastTime(device.sceneId)
        val values = ContentValues()
        values.put("channel", device.channel)
        values.put("newAddr", "")
        repository.updDeviceByCondition(values, "id=" + device.id)
        sta.postSuccess()
    }

    /**
     * Writes lightDim and toggleStatus without posting success; setDeviceDim calls it when save is
     * true.
     */
    fun saveDeviceDim(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("lightDim", device.lightDim)
            values.put("toggleStatus", device.toggleStatus)
            repository.updDeviceByCondition(values, "id=" + device.id)
        }
    }

    /**
     * Like saveDeviceDim but stores lightDimL with toggleStatus.
     */
    fun saveDeviceDimL(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("lightDimL", device.lightDimL)
            values.put("toggleStatus", device.toggleStatus)
            repository.updDeviceByCondition(values, "id=" + device.id)
        }
    }

    /**
     * Stores groupToggleStatus on the device row; the DeviceGroup overload below writes
     * toggleStatus on the group row instead.
     */
    fun saveDeviceGroupToggleStatus(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("groupToggleStatus", device.groupToggleStatus)
            repository.updDeviceByCondition(values, "id=" + device.id)
        }
    }

    fun saveDeviceToggleStatus(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("toggleStatus", device.toggleStatus)
            repository.updDeviceByCondition(values, "id=" + device.id)
        }
    }

    /**
     * Persists the device's lastCmdList column only, without posting success.
     */
    fun saveDeviceLastCmdList(device: Device) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            val values = ContentValues()
            values.put("lastCmdList", device.lastCmdList)
            repository.updDeviceByCondition(values, "id=" + device.id)
        }
    }

    /**
     * Same as the device version but writes to the group table through updGroupByCondition.
     */
    fun saveDeviceGroupLastCmdList(deviceGroup: DeviceGroup) {
        sqlLaunch {
            repository.updSceneLastTime(deviceGroup.sceneId)
            val values = ContentValues()
            values.put("lastCmdList", deviceGroup.lastCmdList)
            repository.updGroupByCondition(values, "id=" + deviceGroup.id)
        }
    }

    fun saveDeviceGroupToggleStatus(deviceGroup: DeviceGroup) {
        sqlLaunch {
            repository.updSceneLastTime(deviceGroup.sceneId)
            val values = ContentValues()
            values.put("toggleStatus", deviceGroup.toggleStatus)
            repository.updGroupByCondition(values, "id=" + deviceGroup.id)
        }
    }

    /**
     * Saves the whole group object and, unlike the other group writes, leaves the scene last-used
     * time untouched.
     */
    fun saveGroupDim(deviceGroup: DeviceGroup) {
        sqlLaunch {
            repository.updGroup(deviceGroup)
        }
    }

    /**
     * Removes a device from the mesh or network it is in, clears its status tracking and deletes
     * its row, with one branch per deviceType; code is passed only to the netrix quit call. The
     * device config is deleted after whichever branch runs.
     */
    fun delDevice(device: Device, code: Int) {
        sqlLaunch {
            repository.updSceneLastTime(device.sceneId)
            if (device.deviceType == "feasy") {
                // Host status is read before any quit or delete step in the feasy branch.
                val isHostMac = HostManger.isHost(device.mac)
                // Only a type 0 device still in the mesh is told to quit; the 5000 ms wait comes
                // before its status is reset and it is removed from the online manager.
                if (device.isQuitMesh == 0 && device.type == 0) {
                    NanBluetoothManger.getInstance().quitMesh(device.mac)
                    delay(5000)
                    statusHelper.reset(device.mac)
                    OnlineStatusManger.removeDevice(device)
                }

                repository.delDevice(device)

                // When the host is removed while another device remains in lstDevice or any group,
                // and the device was still in the mesh, success is posted only after HostDeleter
                // completes. Example: host in a group with one other device gives flagGp true, so
                // the call waits.
                if (isHostMac) {
                    //判断此次删除后，是否还有剩余设备
                    val flagDev = lstDevice.any {
                        it.mac != device.mac
                    }
                    val flagGp = lstGroup.any { gp ->
                        gp.devices.any { dev ->
                            dev.mac != device.mac
                        }
                    }

                    if ((flagDev || flagGp) &&
                        device.isQuitMesh == 0
                    ) {
                        HostDeleter(viewModelScope).complete {
                            sta.postSuccess()
                        }.waitReConnect()
                    } else {
                        sta.postSuccess()
                    }
                } else {
                    sta.postSuccess()
                }

            }
            else if (device.deviceType == "netrix") {
                LogUtil.d("准备退网：${device.mac}")
                // The netrix host is matched by NetrixHostManger.hostMac; quitNet is sent only
                // while the device is still on the network, then after 500 ms its status, online
                // entry and row are removed.
                val isHostMac = NetrixHostManger.hostMac == device.mac
                //先退网 再 delete
                if (device.isQuitMesh == 0) {
                    NetrixLightSdk.netrixManger.quitNet(device.mac, code)
                }

                delay(500)
                statusHelper.reset(device.mac)

                OnlineStatusManger.removeDevice(device)
                repository.delDevice(device)
                if (isHostMac) {
                    //判断此次删除后，是否还有剩余设备
                    val flagDev = lstDevice.any {
                        it.mac != device.mac
                    }
                    // In this branch a group counts only if it contains this device and has more
                    // than one member. Example: a host alone in its group with no standalone
                    // devices leaves both flags false, so success posts at once.
                    val flagGp = lstGroup.any { gp ->
                        gp.devices.any { dev ->
                            dev.mac == device.mac
                        } && gp.devices.size > 1
                    }
                    if ((flagDev || flagGp)) {
                        LogUtil.d("dbg 删除NTX主连 开始等待")
                        NetrixHostDeleter(viewModelScope).complete {
                            sta.postSuccess()
                        }.waitReConnect()
                    } else {
                        sta.postSuccess()
                    }
                } else {
                    sta.postSuccess()
                }
            } else {
                // Every other deviceType gets usrQuitApp and a 3000 ms wait, then is removed and
                // success posted with no host handling.
                NanCmd.usrQuitApp(device.mac, device.deviceType, device.type)
                delay(3000)
                statusHelper.reset(device.mac)
                OnlineStatusManger.removeDevice(device)
                repository.delDevice(device)
                sta.postSuccess()
            }
            // Runs after every branch, so the device's config row is deleted for every deviceType.
            deviceConfigRepository.deleteDeviceConfig(device.id)
        }
    }

    /**
     * Posts the new group on groupSta, or null when the group code is 0 or below or the Bluetooth
     * manager returns no group; the second block handed to sqlLaunch also posts null. The group is
     * built from 0, the name, the returned address, the code and id, in that order.
     */
    fun createGroup(id: Int, name: String) {
        sqlLaunch({
            repository.updSceneLastTime(id)
            val code = repository.getGroupCode()
            if (code <= 0) {
                groupSta.postValue(null)
            } else {
                val group = NanBluetoothManger.getInstance().createGroup(name)
                if (group == null) {
                    groupSta.postValue(null)
                } else {
                    val bean = DeviceGroup(0, name, group.address, code, id)
                    repository.createGroup(bean)
                    groupSta.postValue(bean)
                }
            }
        }, {
            groupSta.postValue(null)
        })
    }

    fun updGroup(group: DeviceGroup) {
        sqlLaunch {
            repository.updSceneLastTime(group.sceneId)
            repository.updGroup(group)
            sta.postSuccess()
        }
    }

    /**
     * Starts polling and registers the listeners. list must already be filled by getDevice,
     * because the device count and every reply lookup come from it. A second call refreshes the
     * heartbeat device count instead of starting another heartbeat.
     */
    fun initBluetooth() {
        startTimeTick()

        // On each callback of this timer built with 10000L, while isActivity holds, plugin queries
        // go out: one per standalone netrix device of type 0 by mac, and one per group containing
        // any netrix device, by group code.
        fresnelCountDownTimer.tick(10000L).observer {
            if (isActivity) {
                list.forEach { entity ->
                    if (entity is Device) {
                        if (entity.deviceType == "netrix" && entity.type == 0) {
                            //单个设备
                            NetrixLightSdk.sendGetFixturePluginMsg(
                                entity.mac,
                                1
                            )
                        }
                    } else if (entity is DeviceGroup && entity.devices.isNotEmpty()) {
                        entity.devices.find { device ->
                            device.deviceType == "netrix"
                        }?.let {
                            NetrixLightSdk.sendGetFixturePluginGroupMsg(
                                entity.groupCode,
                                1
                            )
                        }
                    }
                }
            }
        }.startCountDown()

        // Netrix replies arrive here by mac; the key list is checked twice, once for a
        // position-save acknowledgement and once for the accessory reply.
        MessageServer.addNetrixMsgListener(
            "/index/device",
            object : MessageServer.INetrixMessageListener {
                override fun onDataReceive(
                    mac: String,
                    msg: MutableList<ProtocolKey>,
                    dataField: Int,
                    dataBehavior: Int
                ) {
//                查看位置保存回调
                    if (msg.isNotEmpty() && msg[0].keyName == KeyLight.KL_REPLY.keyName && msg[0].keyContent[0]
                            .toByte() == KeyLight.KL_POSITION_SAVE.keyName
                    ) {
                        // A reply whose first key is KL_REPLY with KL_POSITION_SAVE in its first
                        // content byte marks the device's position as stored, in memory and in the
                        // database.
                        updIsPositionSet(mac)
                    }

                    // Only replies with dataField 1 and dataBehavior 4 carry accessory, zoom and
                    // power data; other replies end after the position check.
                    if (dataField == 1 && dataBehavior == 4) {
                        LogUtil.e("dbg 收到 DB_GET_SE_RE 回复")
                        //有内容且不是 KL_REPLY(RE_NO_ACCESSORY) 回复，并且带有配件配置
                        if (!msg.isEmpty() && (msg[0] != KeyLight.KL_REPLY || msg[0].keyContent[0].toByte() != 12.toByte())
                            && msg.any { it.keyName == KeyLight.KL_ZOOM_CONF.keyName }
                        ) {
                            // Zoom config holds three big-endian signed 16-bit values, each
                            // divided by 10 and rounded: bytes 0-1 min, 2-3 max, 4-5 lens.
                            // Example: 0x01 0xF4 is 500 and gives 50; 0xFF 0x6A is -150 as a short
                            // and gives -15.
                            LogUtil.e("dbg 设备列表中有配件")
//                                    找到配件的配置信息，根据数据更新范围信息
                            msg.firstOrNull {
                                it.keyName == KeyLight.KL_ZOOM_CONF.keyName
                            }?.let { key ->
                                findDevice(mac) {
                                    it.minAngle =
                                        ((((key.keyContent[0].toByte()
                                            .toInt() and 0xff) shl 8) or
                                                (key.keyContent[1].toByte()
                                                    .toInt() and 0xff)).toShort() / 10f).roundToInt()
                                    it.maxAngle =
                                        ((((key.keyContent[2].toByte()
                                            .toInt() and 0xff) shl 8) or
                                                (key.keyContent[3].toByte()
                                                    .toInt() and 0xff)).toShort() / 10f).roundToInt()
                                    it.lensAngle =
                                        ((((key.keyContent[4].toByte()
                                            .toInt() and 0xff) shl 8) or
                                                (key
                                                    .keyContent[5].toByte()
                                                    .toInt() and 0xff)).toShort() / 10f).roundToInt()

                                    //更新配件信息
                                    it.clearAccessoryList()
                                    // The accessory number is the first three content bytes of
                                    // msg[0] read big-endian, so 0x01 0x02 0x03 gives 66051;
                                    // clearing first makes this reply replace any earlier
                                    // accessories.
                                    it.addAccessoryNum(
                                        (((msg[0].keyContent[0].toByte()
                                            .toInt() and 0xff) shl 16)
                                                or (((msg[0].keyContent[1].toByte()
                                            .toInt() and
                                                0xff) shl 8)) or (msg[0].keyContent[2].toByte()
                                            .toInt() and 0xff)
                                    ))

                                    // Angles and the accessory list are saved separately, each
                                    // also bumping the scene last-used time, before the device is
                                    // posted.
                                    updDeviceLensAngle(it)
                                    //更新配件信息
                                    updDeviceAccessory(it)

                                    deviceItemData.postValue(it)
                                }
                            }
                        } else {
                            // 设备列表中没有配件时则不附带任何内容内容，或使用 KL_REPLY(RE_NO_ACCESSORY) 或者是只有功率线
                            LogUtil.e("dbg 设备列表中没有配件时则不附带任何内容内容，或使用 KL_REPLY(RE_NO_ACCESSORY) 或者是只有功率线 msg.isEmpty()=${msg.isEmpty()}")
                            // Without a zoom config, the accessory list is emptied in memory and
                            // saved, and the device is still posted.
                            findDevice(mac) {
                                it.clearAccessoryList()
                                //更新配件信息
                                updDeviceAccessory(it)

                                deviceItemData.postValue(it)
                            }
                        }

                        //                        设备最大允许功率值
                        msg.firstOrNull {
                            it.keyName == KeyLight.KL_POWER_LIMIT.keyName
                        }?.let { key ->
                            findDevice(mac) {
                                // The power limit is two big-endian bytes, so 0x03 0xE8 gives
                                // 1000; it is checked on every such reply, with or without
                                // accessories.
                                val maxPower =
                                    ((key.keyContent[0].toByte().toInt() and 0xff) shl 8 or
                                            (key.keyContent[1].toByte().toInt() and 0xff))
                                it.maxPower = maxPower
                                updDeviceMaxPower(it)
                                deviceItemData.postValue(it)
                            }
                        }
                    }

                    return
                }
            })

        // Other transports deliver raw bytes. CmdProcessFactory picks a handler or the message is
        // dropped; the handler yields string fields, with it[0] naming the reply kind, and later
        // fields parsed with toInt, which throws on non-numeric text.
        MessageServer.addMsgListener("/index/device", object : MessageServer.IMessageListener {
            override fun onDataReceive(uuid: String, msg: ByteArray) {
                val handler = CmdProcessFactory.create(msg) ?: return
                handler.getValue {
                    when (it[0]) {
                        "MODIFIER_LENTICULAR_15_46" -> {
                            // In each status branch, onOsRes is recorded before the lookup and
                            // reset after it, whether or not findDevice matched a device.
                            statusHelper.onOsRes(uuid)
                            // it[1] is the lens angle, with a fixed 15..46 range; it[2] is
                            // hasNewStatus; and it[3] is the update tag, also stored in
                            // updateStatusTagMap for the next status request.
                            findDevice(uuid) { device ->
                                device.onlineStatus = 1
                                device.supportStatusCmd = 1
                                device.lensAngle = it[1].toInt()
                                device.minAngle = 15
                                device.maxAngle = 46
                                device.hasNewStatus = it[2]
                                device.updateStatusTag = it[3]
                                setUpDateStatusTag(device.mac, it[3])
                                updDeviceLensAngle(device)
                                // A "1" flag triggers a follow-up update-status request that
                                // carries the tag just stored.
                                if (device.hasNewStatus == "1")
                                    sendGetUpdateStatusMsg(device)
                                deviceItemData.postValue(device)
                            }
                            statusHelper.reset(uuid)
                        }

                        "UPDATE_STATUS_MAX_POWER" -> {
                            statusHelper.onOsRes(uuid)
                            findDevice(uuid) { device ->
                                device.onlineStatus = 1
                                device.supportStatusCmd = 1
                                // Same field layout as the lens reply, except that it[1] is the
                                // power limit.
                                device.maxPower = it[1].toInt()
                                device.hasNewStatus = it[2]
                                device.updateStatusTag = it[3]
                                setUpDateStatusTag(device.mac, it[3])
                                updDeviceMaxPower(device)
                                if (device.hasNewStatus == "1")
                                    sendGetUpdateStatusMsg(device)
                                deviceItemData.postValue(device)
                            }
                            statusHelper.reset(uuid)
                        }

                        "OPT_POSITION_SET" -> {
                            LogUtil.d("positionSet:$it")
                            // Marks the position as stored, so optPositionSet skips this device
                            // until checkProtocolOptimize clears the flag.
                            updIsPositionSet(uuid)
                        }

                        "MODIFIER_LENTICULAR_15_50" -> {
                            statusHelper.onOsRes(uuid)
                            // Same layout as the 15..46 lens reply, with a 15..50 range.
                            findDevice(uuid) { device ->
                                device.onlineStatus = 1
                                device.supportStatusCmd = 1
                                device.lensAngle = it[1].toInt()
                                device.minAngle = 15
                                device.maxAngle = 50
                                device.hasNewStatus = it[2]
                                device.updateStatusTag = it[3]
                                setUpDateStatusTag(device.mac, it[3])
                                updDeviceLensAngle(device)
                                if (device.hasNewStatus == "1")
                                    sendGetUpdateStatusMsg(device)
                            }
                            statusHelper.reset(uuid)
                        }

                        "MODIFIER_LENTICULAR_16_50" -> {
                            statusHelper.onOsRes(uuid)
                            // Same layout as the 15..46 lens reply, with a 16..50 range.
                            findDevice(uuid) { device ->
                                device.onlineStatus = 1
                                device.supportStatusCmd = 1
                                device.lensAngle = it[1].toInt()
                                device.minAngle = 16
                                device.maxAngle = 50
                                device.hasNewStatus = it[2]
                                device.updateStatusTag = it[3]
                                setUpDateStatusTag(device.mac, it[3])
                                updDeviceLensAngle(device)
                                if (device.hasNewStatus == "1")
                                    sendGetUpdateStatusMsg(device)
                            }
                            statusHelper.reset(uuid)
                        }

                        "MODIFIER_LIST_0" -> {
                            statusHelper.onOsRes(uuid)
                            // it[1..3] are three accessory numbers added in order after clearing,
                            // and the first sets the angle range: 1 gives 15..46, 2 gives 16..50,
                            // and any other value keeps the previous range. it[4] is hasNewStatus
                            // and it[5] the tag.
                            findDevice(uuid) { device ->
                                device.onlineStatus = 1
                                device.supportStatusCmd = 1
                                device.clearAccessoryList()
                                device.addAccessoryNum(it[1].toInt())
                                device.addAccessoryNum(it[2].toInt())
                                device.addAccessoryNum(it[3].toInt())

                                if (it[1].toInt() == 1) {
                                    device.minAngle = 15
                                    device.maxAngle = 46
                                }
                                if (it[1].toInt() == 2) {
                                    device.minAngle = 16
                                    device.maxAngle = 50
                                }

                                device.hasNewStatus = it[4]
                                device.updateStatusTag = it[5]
                                setUpDateStatusTag(device.mac, it[5])

                                //更新配件信息
                                updDeviceAccessory(device)

                                // An update-status request takes precedence, and a Fresnel angle
                                // request goes out only when no new status is pending. Without a
                                // Fresnel lens, the angle is then zeroed and saved.
                                if (device.hasNewStatus == "1") {
                                    sendGetUpdateStatusMsg(device)
                                } else if (device.hasFresnelLens()) {
                                    sendGetFresnelLensAngleMsg(device)
                                }
                                if (!device.hasFresnelLens()) {
                                    // 不存在电动镜头则清空角度信息
                                    device.lensAngle = 0
                                    updDeviceLensAngle(device)
                                }
                                deviceItemData.postValue(device)
                            }
                            statusHelper.reset(uuid)
                        }

                        "MODIFIER_LIST_1" -> {
                            statusHelper.onOsRes(uuid)
                            // Handled exactly like MODIFIER_LIST_0, field for field.
                            findDevice(uuid) { device ->
                                device.onlineStatus = 1
                                device.supportStatusCmd = 1
                                device.clearAccessoryList()
                                device.addAccessoryNum(it[1].toInt())
                                device.addAccessoryNum(it[2].toInt())
                                device.addAccessoryNum(it[3].toInt())

                                if (it[1].toInt() == 1) {
                                    device.minAngle = 15
                                    device.maxAngle = 46
                                }
                                if (it[1].toInt() == 2) {
                                    device.minAngle = 16
                                    device.maxAngle = 50
                                }

                                device.hasNewStatus = it[4]
                                device.updateStatusTag = it[5]
                                setUpDateStatusTag(device.mac, it[5])

                                //更新配件信息
                                updDeviceAccessory(device)

                                if (device.hasNewStatus == "1") {
                                    sendGetUpdateStatusMsg(device)
                                } else if (device.hasFresnelLens()) {
                                    sendGetFresnelLensAngleMsg(device)
                                }
                                if (!device.hasFresnelLens()) {
                                    // 不存在电动镜头则清空角度信息
                                    device.lensAngle = 0
                                    updDeviceLensAngle(device)
                                }

                                deviceItemData.postValue(device)
                            }
                            statusHelper.reset(uuid)
                        }

                        "ONLINE_STATUS" -> {
                            statusHelper.onOsRes(uuid)
                            // it[1] is power, it[2] fanStatus, it[3] powerType and it[4]
                            // hasNewStatus; only fanStatus is written to the database. This reply
                            // also runs one pending subscription for the device.
                            findDevice(uuid) { device ->
                                device.onlineStatus = 1
                                device.supportStatusCmd = 1
                                device.power = it[1].toInt()
                                device.fanStatus = it[2]
                                device.powerType = it[3]

                                device.hasNewStatus = it[4]
                                updDeviceFanStatus(device)

                                if (device.hasNewStatus == "1")
                                    sendGetUpdateStatusMsg(device)

                                OnlineStatusManger.setOnlineStatus(device)
                                if (device.isTransmitter == 1) {
                                    transmitterData.postValue(device)
                                }
                                exeuteSubscribe(device)
                                deviceItemFanData.postValue(device)
                            }
                            statusHelper.reset(uuid)
                        }

                        "STATUS_TIME" -> {
                            // The time reply records a dim response, and it is where a pending
                            // channel change in newAddr is sent and saved.
                            statusHelper.onDimRes(uuid)
                            findDevice(uuid) { device ->
                                device.onlineStatus = 1
                                OnlineStatusManger.setOnlineStatus(device)
                                enqueueSetCh(device)
                                exeuteSubscribe(device)
                            }
                            statusHelper.reset(uuid)
                        }
                    }
                }
            }
        })

        // statusHelper passes the mac that stopped answering; matching devices are marked 2 and
        // posted, and statusData is signalled even when no device matched.
        statusHelper.setOfflineCallback {
            findDevice(it) { device ->
                device.onlineStatus = 2
                OnlineStatusManger.setOnlineStatus(device)
                deviceOnlineSta.postValue(device)
            }
            statusData.postValue(1)
        }
    }

    /**
     * Counts feasy devices of type 0, standalone and inside groups, for the heartbeat's power
     * timing. Example: one such standalone device plus a group holding two gives 3.
     */
    private fun getAllDeviceCount(): Int {
        var count = 0
        list.forEach { entity ->
            if (entity is Device) {
                if (entity.deviceType == "feasy" && entity.type == 0) {
                    count++
                }
            } else if (entity is DeviceGroup) {
                val list = entity.devices.filter {
                    it.deviceType == "feasy" && it.type == 0
                }
                count += list.size
            }
        }
        return count
    }

    /**
     * A running heartbeat only gets its device count refreshed. Otherwise the tick and power
     * callbacks are set, the helper is started, and feasy devices are polled once straight away.
     */
    private fun startTimeTick() {
        if (heartBeatHelper.isRunning()) {
            heartBeatHelper.powerTime(getAllDeviceCount())
        } else {
            // Each active tick polls the next usr device, runs a one-off feasy poll when
            // prepareSetCh was set, and signals statusData.
            heartBeatHelper.powerTime(getAllDeviceCount()).tick {
                if (isActivity) {
                    getOnlineStatusUsr()
                    if (prepareSetCh) {
                        prepareSetCh = false
                        getOnlineStatusFeasy()
                    }
                    statusData.postValue(1)
                }
            }.power {
                if (isActivity) {
                    getOnlineStatusFeasy()
                }
            }.start()

            getOnlineStatusFeasy()
        }
    }

    /**
     * Polls feasy devices of type 0 still in the mesh, alone or in groups, plus the current
     * transmitter, by supportStatusCmd: 0 sends both a heartbeat and a status request, 2 only the
     * heartbeat, 1 only the status request, and any other value nothing.
     */
    private fun getOnlineStatusFeasy() {
        list.forEach { entity ->
            when (entity) {
                is Device -> {
                    if (entity.deviceType == "feasy" &&
                        entity.type == 0 &&
                        entity.isQuitMesh == 0
                    ) {
                        if (entity.supportStatusCmd == 0 || entity.supportStatusCmd == 2)
                            sendGetTime(entity)
                        if (entity.supportStatusCmd == 0 || entity.supportStatusCmd == 1)
                            sendOnlineStatus(entity)
                    }

                }

                is DeviceGroup -> {
                    entity.devices.forEach { device ->
                        if (device.deviceType == "feasy" &&
                            device.type == 0 &&
                            device.isQuitMesh == 0
                        ) {
                            if (device.supportStatusCmd == 0 || device.supportStatusCmd == 2)
                                sendGetTime(device)
                            if (device.supportStatusCmd == 0 || device.supportStatusCmd == 1)
                                sendOnlineStatus(device)
                        }
                    }
                }
            }
        }
        TransmitterManger.current?.let {
            if (it.supportStatusCmd == 0 || it.supportStatusCmd == 2)
                sendGetTime(it)
            if (it.supportStatusCmd == 0 || it.supportStatusCmd == 1)
                sendOnlineStatus(it)
        }
    }

    /**
     * Polls at most one usr device per call, resuming after the last index visited. Example: list
     * of 5 with usr devices at 1 and 3 polls 1 (usrIndex 2), then 3 (usrIndex 4), then finds none
     * (usrIndex 5), then resets to 0 without polling.
     */
    private fun getOnlineStatusUsr() {
        if (usrIndex > list.size - 1) {
            usrIndex = 0
            return
        }
        for (index in usrIndex until list.size) {
            val entity = list[index]
            usrIndex = index + 1
            if (entity !is Device || entity.deviceType != "usr") {
                continue
            }
            // A device with supportStatusCmd 0 also registers a dim request with statusHelper
            // before its status request goes out.
            if (entity.supportStatusCmd == 0)
                statusHelper.onDimReq(entity.mac)
            sendOnlineStatus(entity)
            break
        }
    }

    /**
     * The request is registered with statusHelper inside MessageHelper's callback.
     */
    private fun sendGetTime(item: Device) {
        MessageHelper.sendHeartBeat(item.mac, item.deviceType) {
            statusHelper.onDimReq(item.mac)
        }
    }

    private fun sendOnlineStatus(item: Device) {
        // Netrix devices get status requests only when hasGroup() is true; all other device types
        // always get them.
        if (!item.hasGroup() && item.deviceType == "netrix")
            return

        // The tag is sent as an int, so a device with no stored tag sends 0.
        NanCmd.sendOnlineStatus(
            item.mac, item.deviceType, item.type, getUpdateStatusTag(item.mac).toInt()
        ) { statusHelper.onOsReq(item.mac) }
        sendMsgTimeStamp = System.currentTimeMillis()
    }

    /**
     * Unlike sendOnlineStatus, this passes the tag as a string and sends nothing while isActivity
     * is false.
     */
    private fun sendGetUpdateStatusMsg(item: Device) {
        if (isActivity) {
            sendMsgTimeStamp = System.currentTimeMillis()
            NanCmd.sendGetUpdateStatusMsg(
                item.mac, item.deviceType, item.type, getUpdateStatusTag(item.mac)
            ) { statusHelper.onOsReq(item.mac) }
        }
    }

    /**
     * Sends only when the device has a Fresnel lens and isActivity is true; the request carries
     * the Fresnel accessory number and is not registered with statusHelper.
     */
    fun sendGetFresnelLensAngleMsg(item: Device) {
        if (item.hasFresnelLens()) {
            if (isActivity) {
                sendMsgTimeStamp = System.currentTimeMillis()
                NanCmd.sendGetFresnelLensAngle(
                    item.mac, item.deviceType, item.type,
                    getUpdateStatusTag(item.mac), item.getFresnelLensAccessoryNum()
                )
            }
        }
    }

    /**
     * The command code is "78" (hex, 120, the same value setDeviceTempDim uses) when save is false
     * and protocolVersion is not 0, otherwise "1"; LT_1000 devices have their dim mapped by
     * toLt1000Dim first.
     */
    fun setDeviceDim(item: Device, save: Boolean = true) {
        val dim = item.getDim()

        val send = if (!save && item.protocolVersion != 0) {
            "78"
        } else {
            1.toString(16)
        }

        val newDim = if (item.luminance == "LT_1000") toLt1000Dim(dim) else dim
        if (item.deviceType == "netrix") {
            // The code is parsed from hex and formatted back, so netrix receives the same "78" or
            // "1".
            NetrixLightSdk.sendLightControl(item.mac, send.toInt(16).toString(16), newDim)
        } else {
            // Type 0 devices are addressed by their own mac and channel. Others go through the
            // current transmitter with the device's channel and protocolVersion 1; with no current
            // transmitter nothing is sent, though save still stores the dim.
            if (item.type == 0) {
                /** 根据协议版本判断NAN支持码率 */
                MessageHelper.sendNormalCmd(
                    TargetDevice(
                        item.mac,
                        item.deviceType,
                        item.channel
                    ), send, newDim
                )
            } else {
                /** 根据协议版本判断NAN支持码率 */
                val trans = TransmitterManger.current
                if (trans != null) {
                    MessageHelper.sendNormalCmd(
                        TargetDevice(
                            trans.mac,
                            trans.deviceType,
                            item.channel,
                            protocolVersion = 1
                        ), send, newDim
                    )
                }
            }
        }
        if (save) {
            saveDeviceDim(item)
        }
    }

    /**
     * Sends a dim value without saving: code 120 when protocolVersion is not 0 and
     * isOldProtocolVersionGroup is false, else 1. Netrix gets the code as a hex string; others use
     * sendNormalCommand with the value as two bytes.
     */
    fun setDeviceTempDim(
        item: Device,
        value: Int,
        isOldProtocolVersionGroup: Boolean = false
    ) {
        val send = if (item.protocolVersion != 0 && !isOldProtocolVersionGroup) {
            120
        } else {
            1
        }

        val newValue = if (item.luminance == "LT_1000") toLt1000Dim(value) else value
        if (item.deviceType == "netrix") {
            NetrixLightSdk.sendLightControl(item.mac, Integer.toHexString(send), newValue)
        } else {
            item.sendNormalCommand(send, newValue.to2Byte(), true, 0, false)
        }
    }

    /**
     * Sends the group dim as a feasy group command, again through the current transmitter if any
     * member has type 1, and once more to netrix if any member is netrix, then saves the whole
     * group.
     */
    fun setGroupDim(item: DeviceGroup) {
        val dim = item.getDim()

        val newDim = if (item.luminance == "LT_1000") toLt1000Dim(dim) else dim
        MessageHelper.sendNormalCmd(
            TargetDevice(
                item.id.toString(),
                "feasy",
                item.groupCode.toString(),
                item.groupAddr,
                isGroup = true
            ), 1.toString(16), newDim
        )

        if (item.devices.any {
                it.type == 1
            }) {
            // The transmitter copy addresses the group code with bit 15 set: code 5 becomes 0x8005
            // and is sent as "32773".
            val trans = TransmitterManger.current
            if (trans != null) {
                MessageHelper.sendNormalCmd(
                    TargetDevice(
                        trans.mac,
                        "feasy",
                        (item.groupCode or 0x8000).toString(),
                        protocolVersion = 1
                    ), 1.toString(16), newDim
                )
            }
        }

        if (item.devices.any {
                it.deviceType == "netrix"
            }) {
            NetrixLightSdk.sendLightControl(
                item.groupCode,
                Integer.toHexString(1), newDim, 0, 0, 0, true, 1
            )
        }
        saveGroupDim(item)
    }

    /**
     * Calls block for every match, not just the first: a mac found in list and listTransmitter, or
     * in several groups, is handled once per copy. Devices that have quit the mesh are never
     * passed.
     */
    private fun findDevice(mac: String, block: (Device) -> Unit) {
        for (value in list) {
            if (value is Device) {
                if (value.compareSimpleMac(mac) && value.isQuitMesh == 0) {
                    block(value)
                }
            } else if (value is DeviceGroup) {
                value.devices.forEach { dim ->
                    if (dim.compareSimpleMac(mac) && dim.isQuitMesh == 0) {
                        block(dim)
                    }
                }
            }
        }
        for (item in listTransmitter) {
            if (item.compareSimpleMac(mac) && item.isQuitMesh == 0) {
                block(item)
            }
        }
    }

    /**
     * Collects ids of devices in list that are online or have type 1, which count whatever their
     * status; transmitters that appear only in listTransmitter are not included.
     */
    fun updOnlineList() {
        val list = mutableListOf<Int>()
        for (value in this.list) {
            if (value is Device) {
                if (value.onlineStatus == 1 || value.type == 1) {
                    list.add(value.id)
                }
            } else if (value is DeviceGroup) {
                value.devices.forEach { dim ->
                    if (dim.onlineStatus == 1 || dim.type == 1) {
                        list.add(dim.id)
                    }
                }
            }
        }
        OnlineStatusDb.setOnlineList(list)
    }

    /**
     * A non-empty newAddr is a pending channel: it becomes channel, is saved (which blanks newAddr
     * in the row), is sent, and is cleared in memory. channel is assigned before NanCmd.setCh, so
     * the last argument is the new channel, and non-numeric text makes toInt throw.
     */
    private fun enqueueSetCh(device: Device) {
        if (device.newAddr != "") {
            LogUtil.d("enqueueSetCh:$device")
            device.channel = device.newAddr
            updDeviceChannel(device)
            if (device.deviceType == "netrix") {
                NetrixCmd.setCh(device.mac, device.newAddr)
            } else
                NanCmd.setCh(
                    device.mac, device.deviceType,
                    device.type, device.newAddr,
                    device.channel.toInt()
                )
            device.newAddr = ""
        }
    }

    /**
     * Runs at most one pending subscription per call: the first task for this device id is removed
     * from memory, subscribed and deleted from the repository.
     */
    private fun exeuteSubscribe(item: Device) {
        listSubscribeTask.find {
            it.device_id == item.id
        }?.let {
            listSubscribeTask.remove(it)
            NanBluetoothManger.getInstance().subscribe(item.mac, it.meshAddress)
            delSubscribeTask(it.device_id, it.meshAddress)
        }
    }

    private fun delSubscribeTask(deviceId: Int, meshAddress: Int) {
        sqlLaunch {
            subScribeRepository.delSubscribe(deviceId, meshAddress)
        }
    }

    //圈选设置位置信息
    fun optPositionSet(group: DeviceGroup) {
        group.devices.filter { it.type == 0 && it.isSelected }
            .any { it.protocolVersion == 0 }.let {
            if (it) return
        }
        LogUtil.d("支持新协议,开始发送position")
        val list = mutableListOf<Device>()
        list.addAll(group.devices)
        val computeGroup =
            GroupEffectCompute()
        val computePixel = PixelCompute()
        val all = computeGroup.getAllX(group)
        val allPixel = computePixel.getAllX(group)
        // The index counts filtered members that have quit the mesh too, so their positions are
        // computed but not sent. Netrix devices are marked set right after sending; others wait
        // for the OPT_POSITION_SET reply.
        group.devices.filter { dev -> dev.type == 0 && dev.isPositionSet == 0 }
            .forEachIndexed { index, device ->
                if (device.isQuitMesh == 0) {
                    val positionByte = mutableListOf<Byte>()
                    positionByte.addAll(computeGroup.getPosition(all, index, group))
                    positionByte.addAll(computePixel.getPosition(allPixel, index, group))

                    if (device.deviceType == "netrix") {
                        NetrixCmd.optPositionSet(device.mac, positionByte)
                        updIsPositionSet(device.mac)
                    } else {
                        NanCmd.optPositionSet(
                            device.mac, device.deviceType, device.type, positionByte,
                            device.channel.toInt()
                        ).send()
                    }
                }
            }
    }

    /**
     * Sets the flag on each matching device and writes it to that device's row; exceptions while
     * preparing the write are logged.
     */
    private fun updIsPositionSet(uuid: String) {
        findDevice(uuid) {
            try {
                it.isPositionSet = 1
                val values = ContentValues()
                values.put("isPositionSet", 1)
                sqlLaunch {
                    repository.updDeviceByCondition(values, "id=${it.id}")
                }
            } catch (ex: Exception) {
                LogUtil.d("updIsPositionSet-ex:$ex")
            }
        }
    }

    /**
     * Resets isPositionSet for every row of the group at once by devicegroup_id; errors are logged
     * and not rethrown, so checkProtocolOptimize carries on.
     */
    private suspend fun clearPositionSet(id: Int) {
        try {
            val values = ContentValues()
            values.put("isPositionSet", 0)
            repository.updDeviceByCondition(values, "devicegroup_id=${id}")
        } catch (ex: Exception) {
            LogUtil.d("clearPositionSet-ex:$ex")
        }

    }

    /**
     * The database and in-memory flags are cleared first because optPositionSet only sends to
     * members whose isPositionSet is 0.
     */
    fun checkProtocolOptimize(group: DeviceGroup) {
        viewModelScope.launch {
            // 清除组内位置信息后重新下发
            clearPositionSet(group.id)
            group.devices.forEach {
                it.isPositionSet = 0
            }
            optPositionSet(group)
        }
    }

}
