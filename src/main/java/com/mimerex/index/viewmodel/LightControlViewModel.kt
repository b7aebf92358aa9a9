/*
 * Holds the state behind a light-control screen for one fixture or a group of fixtures, and turns
 * user actions into device commands and database writes. A caller sets targetDevice and config,
 * and initConfig then builds the PresetApply helper that the preset methods rely on. selectMode
 * and selectSlm load command lists into FullCmdUtil, send them through a sender picked by
 * protocolVersion, and publish control lists, titles and icons through LiveData. Netrix replies
 * arrive through the listener that initMessage registers and update power limit, pan and tilt
 * values. Group work also keeps the link type and per-device position flags in step with the
 * selected mode.
 */
package com.mimerex.index.viewmodel

import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.base.bean.SelectItemBean
import com.mimerex.base.interfaces.ISelectItem
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.tryToInt
import com.mimerex.common.common.DataCenter
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.NetrixCmd
import com.mimerex.common.netrix.KeyLight
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.bean.HsiColorPreset
import com.mimerex.index.bean.LinkStaStatus
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FlmMode
import com.mimerex.index.bean.control.FlmModeUtil
import com.mimerex.index.bean.control.SlmModeUtil
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.DeviceStatusHelper
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.nanhelper.PresetHelper
import com.mimerex.index.nanhelper.command.CommandSenderFactory
import com.mimerex.index.nanhelper.dynamicdim.DynamicDimHelper
import com.mimerex.index.nanhelper.dynamicdim.DynamicDimLt1000Helper
import com.mimerex.index.nanhelper.fan.FanFactory
import com.mimerex.index.nanhelper.preset.PresetApply
import com.mimerex.index.operator.linkcompute.GroupEffectCompute
import com.mimerex.index.operator.linkcompute.PixelCompute
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DevicePresetRepository
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.utils.convertDimRangeL
import com.mimerex.nanlinksdk.utils.to1Byte
import com.obritro.foundation.ProtocolKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * 灯具控制
 */
class LightControlViewModel : BaseViewModel() {
    internal val deviceRepository = DeviceRepository()
    internal val repository = ConfigRepository()
    private val presetRepository = DevicePresetRepository()
    /**
     * Shared Gson used to serialize config and the update-status tag map; applyPreset builds its
     * own instances instead.
     */
    private var gson = Gson()

    /**
     * Must be assigned before nearly every method here runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var targetDevice: TargetDevice
    @JvmField var tabList: MutableList<String> = mutableListOf()
    /**
     * Preset buckets filled by getDevicePreset: allList holds every enabled preset, and the next
     * three hold the ones whose type is 1, 2 or 3. A preset of any other type lands only in
     * allList.
     */
    @JvmField val allList: MutableList<DevicePreset> = mutableListOf()
    @JvmField val cctList: MutableList<DevicePreset> = mutableListOf()
    @JvmField val colorList: MutableList<DevicePreset> = mutableListOf()
    @JvmField val effectList: MutableList<DevicePreset> = mutableListOf()
    /**
     * Built in initConfig from the loaded config; getDevicePreset and enterPreset use it, so
     * initConfig has to run before them.
     */
    private lateinit var presetApply: PresetApply

    @JvmField var presetDataSta = OperateMutableLiveData()

    @JvmField var savePresetSta = OperateMutableLiveData()

    /**
     * Filled from the big-endian KL_POWER_LIMIT reply decoded in initMessage.
     */
    @JvmField var maxPowerLiveData = MutableLiveData<Int>() //变焦

    @JvmField var lensAngleLiveData = MutableLiveData<Int>() //调焦

    @JvmField var isShowLensControlMenuLiveData = MutableLiveData<Boolean>()  //是否显示变焦、调焦菜单


    /**
     * Loaded fixture configuration; most methods dereference it with !! and throw while it is
     * still null, and reset sets it back to null.
     */
    @JvmField var config: ConfigRoot? = null

    @JvmField var configData = MutableLiveData<List<MultiItemEntity>>()

    /**
     * Receives the time estimate returned by the command sender after each mode or effect switch,
     * so the screen can show a loading state for that long.
     */
    @JvmField var showLoading = MutableLiveData<Long>()

    @JvmField var flmData = MutableLiveData<Int>()

    @JvmField var flmIcon = MutableLiveData<Int>()

    @JvmField var slmData = MutableLiveData<Int>()

    @JvmField var slmIcon = MutableLiveData<Int>()

    /**
     * Mode and effect pickers, rebuilt from scratch by selectMode and selectSlm with one
     * SelectItemBean per mode or effect name.
     */
    @JvmField var flmList: MutableList<ISelectItem> = mutableListOf()

    @JvmField var slmList: MutableList<ISelectItem> = mutableListOf()

    @JvmField var groupSta = MutableLiveData<DeviceGroup>()

    @JvmField var fanIconSta = MutableLiveData<Int>()

    @JvmField var fanSta = MutableLiveData<Int>()

    @JvmField var onlineSta = MutableLiveData<Int>()

    @JvmField var linkSta = MutableLiveData<LinkStaStatus>()

    @JvmField var refreshVisibleSta = MutableLiveData<Int>()

    private var statusHelper = DeviceStatusHelper(4)

    /**
     * Last preset passed to applyPreset; enterPreset returns -1 while it is null.
     */
    private var lastApplyPreset: DevicePreset? = null

    @JvmField var loadConfigSta = OperateMutableLiveData()

    @JvmField var deviceList: MutableList<Device> = mutableListOf()

    /**
     * Maps a MAC to its status tag. getUpdateStatusTag reads a missing MAC as "0", and
     * setUpdateStatusTagMap replaces the whole map rather than merging into it.
     */
    var updateStatusTagMap = LinkedHashMap<String, String>()
        private set

    @JvmField var fixtureType: Int = 0

    @JvmField var isYokeUi = MutableLiveData<Boolean>()

    @JvmField var panInitValueMap = MutableLiveData<Map<String,String>>()

    @JvmField var tiltInitValueMap = MutableLiveData<Map<String,String>>()

    @JvmField var panValue = MutableLiveData<Int>()

    @JvmField var tiltValue = MutableLiveData<Int>()

    /**
     * When this equals "1", selectMode and sendSlmCommand also post to modeChangeLiveData.
     */
    @JvmField var from = ""
    @JvmField var modeChangeLiveData = MutableLiveData<Long>()
    fun getTabList(): List<String> {
        return tabList
    }

    fun setTabList(tabList: MutableList<String>) {
        this.tabList = tabList
    }

    fun getAllList(): List<DevicePreset> {
        return allList
    }

    fun getCctList(): List<DevicePreset> {
        return cctList
    }

    fun getColorList(): List<DevicePreset> {
        return colorList
    }

    fun getEffectList(): List<DevicePreset> {
        return effectList
    }

    fun getPresetDataSta(): OperateMutableLiveData {
        return presetDataSta
    }

    fun setPresetDataSta(presetDataSta: OperateMutableLiveData) {
        this.presetDataSta = presetDataSta
    }

    fun getSavePresetSta(): OperateMutableLiveData {
        return savePresetSta
    }

    fun setSavePresetSta(savePresetSta: OperateMutableLiveData) {
        this.savePresetSta = savePresetSta
    }

    fun getMaxPowerLiveData(): MutableLiveData<Int> {
        return maxPowerLiveData
    }

    fun setMaxPowerLiveData(maxPowerLiveData: MutableLiveData<Int>) {
        this.maxPowerLiveData = maxPowerLiveData
    }

    fun getLensAngleLiveData(): MutableLiveData<Int> {
        return lensAngleLiveData
    }

    fun setLensAngleLiveData(lensAngleLiveData: MutableLiveData<Int>) {
        this.lensAngleLiveData = lensAngleLiveData
    }

    fun isShowLensControlMenuLiveData(): MutableLiveData<Boolean> {
        return isShowLensControlMenuLiveData
    }

    fun setShowLensControlMenuLiveData(isShowLensControlMenuLiveData: MutableLiveData<Boolean>) {
        this.isShowLensControlMenuLiveData = isShowLensControlMenuLiveData
    }

    fun getConfig(): ConfigRoot? {
        return config
    }

    fun setConfig(config: ConfigRoot?) {
        this.config = config
    }

    fun getConfigData(): MutableLiveData<List<MultiItemEntity>> {
        return configData
    }

    fun setConfigData(configData: MutableLiveData<List<MultiItemEntity>>) {
        this.configData = configData
    }

    fun getShowLoading(): MutableLiveData<Long> {
        return showLoading
    }

    fun setShowLoading(showLoading: MutableLiveData<Long>) {
        this.showLoading = showLoading
    }

    fun getFlmData(): MutableLiveData<Int> {
        return flmData
    }

    fun setFlmData(flmData: MutableLiveData<Int>) {
        this.flmData = flmData
    }

    fun getFlmIcon(): MutableLiveData<Int> {
        return flmIcon
    }

    fun setFlmIcon(flmIcon: MutableLiveData<Int>) {
        this.flmIcon = flmIcon
    }

    fun getSlmData(): MutableLiveData<Int> {
        return slmData
    }

    fun setSlmData(slmData: MutableLiveData<Int>) {
        this.slmData = slmData
    }

    fun getSlmIcon(): MutableLiveData<Int> {
        return slmIcon
    }

    fun setSlmIcon(slmIcon: MutableLiveData<Int>) {
        this.slmIcon = slmIcon
    }

    fun getFlmList(): MutableList<ISelectItem> {
        return flmList
    }

    fun setFlmList(flmList: MutableList<ISelectItem>) {
        this.flmList = flmList
    }

    fun getSlmList(): MutableList<ISelectItem> {
        return slmList
    }

    fun setSlmList(slmList: MutableList<ISelectItem>) {
        this.slmList = slmList
    }

    fun getGroupSta(): MutableLiveData<DeviceGroup> {
        return groupSta
    }

    fun setGroupSta(groupSta: MutableLiveData<DeviceGroup>) {
        this.groupSta = groupSta
    }

    fun getFanIconSta(): MutableLiveData<Int> {
        return fanIconSta
    }

    fun setFanIconSta(fanIconSta: MutableLiveData<Int>) {
        this.fanIconSta = fanIconSta
    }

    fun getFanSta(): MutableLiveData<Int> {
        return fanSta
    }

    fun setFanSta(fanSta: MutableLiveData<Int>) {
        this.fanSta = fanSta
    }

    fun getOnlineSta(): MutableLiveData<Int> {
        return onlineSta
    }

    fun setOnlineSta(onlineSta: MutableLiveData<Int>) {
        this.onlineSta = onlineSta
    }

    fun getLinkSta(): MutableLiveData<LinkStaStatus> {
        return linkSta
    }

    fun setLinkSta(linkSta: MutableLiveData<LinkStaStatus>) {
        this.linkSta = linkSta
    }

    fun getRefreshVisibleSta(): MutableLiveData<Int> {
        return refreshVisibleSta
    }

    fun setRefreshVisibleSta(refreshVisibleSta: MutableLiveData<Int>) {
        this.refreshVisibleSta = refreshVisibleSta
    }

    fun getLoadConfigSta(): OperateMutableLiveData {
        return loadConfigSta
    }

    fun setLoadConfigSta(loadConfigSta: OperateMutableLiveData) {
        this.loadConfigSta = loadConfigSta
    }

    fun getDeviceList(): List<Device> {
        return deviceList
    }

    fun setDeviceList(deviceList: MutableList<Device>) {
        this.deviceList = deviceList
    }

    fun getFixtureType(): Int {
        return fixtureType
    }

    fun setFixtureType(fixtureType: Int) {
        this.fixtureType = fixtureType
    }


    fun isYokeUi(): MutableLiveData<Boolean> {
        return isYokeUi
    }

    fun setYokeUi(isYokeUi: MutableLiveData<Boolean>) {
        this.isYokeUi = isYokeUi
    }

    fun getPanInitValueMap(): MutableLiveData<Map<String,String>> {
        return panInitValueMap
    }

    fun setPanInitValueMap(panInitValueMap: MutableLiveData<Map<String,String>>) {
        this.panInitValueMap = panInitValueMap
    }

    fun getTiltInitValueMap(): MutableLiveData<Map<String,String>> {
        return tiltInitValueMap
    }

    fun setTiltInitValueMap(tiltInitValueMap: MutableLiveData<Map<String,String>>) {
        this.tiltInitValueMap = tiltInitValueMap
    }

    fun getPanValue(): MutableLiveData<Int> {
        return panValue
    }

    fun setPanValue(panValue: MutableLiveData<Int>) {
        this.panValue = panValue
    }

    fun getTiltValue(): MutableLiveData<Int> {
        return tiltValue
    }

    fun setTiltValue(tiltValue: MutableLiveData<Int>) {
        this.tiltValue = tiltValue
    }

    fun getFrom(): String {
        return from
    }

    fun setFrom(from: String) {
        this.from = from
    }

    fun getModeChangeLiveData(): MutableLiveData<Long> {
        return modeChangeLiveData
    }

    fun setModeChangeLiveData(modeChangeLiveData: MutableLiveData<Long>) {
        this.modeChangeLiveData = modeChangeLiveData
    }


    /**
     * Stamped with the current time whenever a lens-angle command or a status query is sent.
     */
    private var sendMsgTimeStamp = 0L // 发送消息时间戳


    /**---------------预设-----------**/

    /**
     * 获取预设
     */
    fun getDevicePreset() {
        // Reads all presets, then clears the four buckets and refills them, keeping only presets
        // that presetApply.checkEnable accepts; presetDataSta gets 1 once the lists are ready.
        // Because resetPreset runs first, repeated calls do not duplicate entries.
        sqlLaunch({
            val list = presetRepository.getAllPreset()
            // The adapters read the lists on the main thread, so they change and are handed on there.
            withContext(Dispatchers.Main) {
                resetPreset()
                for (preset in list) {
                    if (presetApply.checkEnable(preset)) {
                        allList.add(preset)
                        if (preset.type == 1) {
                            cctList.add(preset)
                        } else if (preset.type == 2) {
                            colorList.add(preset)
                        } else if (preset.type == 3) {
                            effectList.add(preset)
                        }
                    }
                }

                presetDataSta.value = 1
            }
        })
    }


    /**
     * 获取灯具配置
     */
    fun getConfig(id: Int, isGroup: Boolean, context: Context) {
        sqlLaunch({
            //获取配置
            loadConfig(isGroup, id, context)
        }, {
            // The second block given to sqlLaunch posts a fail state on loadConfigSta.
            loadConfigSta.postFail()
        })
    }

    /**
     * 获取分组
     */
    fun getGroup(id: Int) {
        // When no group is found, nothing is posted and deviceList keeps its old content.
        // Otherwise deviceList is replaced by the group's devices, and targetDevice's accessory
        // list is rebuilt by appending each device's accessoryList plus a comma, so devices with
        // "a" and "b" give "a,b,".
        sqlLaunch({
            val group = deviceRepository.getDeviceGroupByGroupId(id)
            if (group != null) {
                groupSta.postValue(group)
                deviceList.clear()
                deviceList.addAll(group.devices)
                lensAngleLiveData.postValue(group.currentLensAngle)
                isShowLensControlMenuLiveData.postValue(group.hasFresnelLens())
                targetDevice.clearAccessoryList()
                for (device in deviceList) {
                    targetDevice.accessoryList+=(device.accessoryList+",")
                }
            }
        })
    }

    /**
     * Posts the YOKE-mode pan and tilt element maps, which needs config loaded. Only a single
     * Netrix light is sent the pan/tilt query; groups and other device types get none.
     */
    internal fun getPanTiltValue(){
        panInitValueMap.postValue(getPanElement())
        tiltInitValueMap.postValue(getTiltElement())
        for (i  in 0 until 3){//主动查询三次水平 垂直角度
            if(!this.targetDevice.isGroup && this.targetDevice.deviceType=="netrix") NetrixLightSdk.sendGetPanTilt(targetDevice.address)
        }

    }


    /**
     * Both setters post rather than set, so the message listener can call them off the main
     * thread.
     */
    fun setPanValue(value:Int){
        panValue.postValue(value)
    }
    fun setTiltValue(value:Int){
        tiltValue.postValue(value)
    }



    /**
     * Shared throttle timestamp for both pan/tilt and lens-angle sends. It starts at construction
     * time, so a pan/tilt send that comes sooner after creation than the gap is dropped unless
     * forced.
     */
    var currentTime=System.currentTimeMillis()
    /**
     * Angles are scaled by 10 and sent as two big-endian 16-bit values, pan first. Pan 45 becomes
     * 450 = 0x01C2, giving bytes 01 C2, and tilt -10 becomes -100 = 0xFF9C, giving FF 9C. Angles
     * must stay within ±3276 so the scaled value fits a Short.
     */
    fun sendPanTilt(pan:Int, tilt:Int, force:Boolean=false){
        LogUtil.e("dbg 发送 pan tilt 的值 sendPanTile:pan=$pan,tilt=$tilt")
        var panShort = (pan * 10).toShort()
        var tiltShort=(tilt*10).toShort()
        val bytes=byteArrayOf(
            ((panShort.toInt() shr 8) and 0xFF).toByte(),
            (panShort.toInt() and 0xFF).toByte(),
            ((tiltShort.toInt() shr 8) and 0xFF).toByte(),
            (tiltShort.toInt() and 0xFF).toByte(),
        )
        // A call is dropped unless more than commandGapTime ms have passed since currentTime, or
        // force is true. The same currentTime gates lens-angle commands at 200 ms, so pan/tilt and
        // lens sends hold each other back.
        if (System.currentTimeMillis() - currentTime > targetDevice.commandGapTime||force) {
            currentTime = System.currentTimeMillis()
            if (!targetDevice.isGroup &&targetDevice.deviceType=="netrix") {
                NetrixLightSdk.sendPanTiltControl(
                    targetDevice.address,
                    bytes.toMutableList()
                )
            }
            // A group sends on its channel only when it holds Netrix lights; with netrixCount 0
            // nothing goes out here.
            if(targetDevice.isGroup&&targetDevice.netrixCount>0) {
                NetrixLightSdk.sendGroupPanTiltControl(targetDevice.ch.toInt(),bytes.toMutableList())
            }
        }



    }

    /**
     * Finds the first mode whose name contains YOKE in any case, then that mode's first control
     * whose name contains PAN, and returns the control's elements. A miss at either step yields an
     * empty map. Throws if config is null.
     */
    fun getPanElement(): Map<String,String>{
        return config!!.flmModeList.firstOrNull { it.modeName.contains("YOKE",true) }?.firstControls?.firstOrNull{it.controlName.contains("PAN",true)}?.elements?: mutableMapOf()
    }
    /**
     * Same lookup as getPanElement, matching TILT instead of PAN.
     */
    fun getTiltElement(): Map<String,String>{
        return config!!.flmModeList.firstOrNull { it.modeName.contains("YOKE",true) }?.firstControls?.firstOrNull{it.controlName.contains("TILT",true)}?.elements?: mutableMapOf()
    }
    /**
     * 获取预设色彩
     */
    internal suspend fun getHsiColorPreset() {
        // When the table is empty, six default colors are seeded: hues 0 to 300 in 60-degree
        // steps, each with 100 in the next field and the current user id. They are then read back,
        // so targetDevice holds the stored rows.
        val presetList = repository.getHsiColorPreset()
        if (presetList.isNotEmpty()) {
            targetDevice.hsiColorPreset = presetList.toMutableList()
        } else {
            listOf(0, 60, 120, 180, 240, 300).forEach { hueAngle ->
                repository.saveHsiColorPreset(HsiColorPreset(0, hueAngle, 100, DataCenter.userId))
            }
            targetDevice.hsiColorPreset = repository.getHsiColorPreset().toMutableList()
        }
    }

    fun saveHsiColorPreset(colorPreset: HsiColorPreset) {
        sqlLaunch({
            repository.saveHsiColorPreset(colorPreset)
        })
    }

    /**
     * Clears config, the device list, the mode picker and the preset buckets; slmList and the
     * LiveData values keep what they hold.
     */
    fun reset() {
        config = null
        deviceList.clear()
        flmList.clear()
        resetPreset()
    }

    private fun resetPreset() {
        allList.clear()
        cctList.clear()
        colorList.clear()
        effectList.clear()
    }

    /**
     * 添加消息监听
     */
    internal fun initMessage() {
        // Registers one Netrix listener under a fixed key. Each message is scanned for a
        // power-limit key and, for one dataField/dataBehavior pair, for a pan/tilt key.
        MessageServer.addNetrixMsgListener("/index/lightcontrol", object : MessageServer.INetrixMessageListener{
            override fun onDataReceive(mac: String, msg: MutableList<ProtocolKey>, dataField: Int, dataBehavior: Int) {
                if (msg.none { it.keyName == KeyLight.KL_POWER_LIMIT.keyName } && msg.any { it.keyName == KeyLight.KL_POWER_LIMIT.keyName }) {
                    targetDevice.isShowPowerDevice = false
                } else {
                    // KL_POWER_LIMIT carries a big-endian unsigned 16-bit value, so bytes 03 E8
                    // give 1000. The value is posted and also written to the device row.
                    msg.firstOrNull { it.keyName == KeyLight.KL_POWER_LIMIT.keyName }?.run {
                        var maxPower=(this.keyContent[0].toInt().and(0xFF).shl(8)) or this.keyContent[1].toInt().and(0xFF)
                        LogUtil.e("dbg 收到 变焦控制 KL_POWER_LIMIT 回复  it.getKeyContent()[0].toInt().toString(16)+it.getKeyContent()[1].toString()).toInt().toString(16)=${maxPower.toShort()}")
                        maxPowerLiveData.postValue(maxPower)
                        updDeviceMaxPower(maxPower)
                    }
                }
                // Only a reply with dataField 1 and dataBehavior 12 is read for pan and tilt.
                if(dataField==1&&dataBehavior==12){
                    LogUtil.e("dbg 收到 U型架控制 DB_GET_IE_RE 回复")
                    msg.firstOrNull { it.keyName == KeyLight.KL_PAN_TILT.keyName }.run{
                        if(this!=null){
                            LogUtil.e("dbg U型架控制 收到了KL_PAN_TILTkey的信息")
                            // Each angle is two big-endian bytes read as a signed Short and
                            // divided by 10, the reverse of sendPanTilt. FF 9C gives -100, then
                            // -10.0, which rounds to -10.
                            var nPan = ((this.keyContent[0].toInt().and(0xFF).shl(8)) or this.keyContent[1].toInt().and(0xFF)).toShort()/10f
                            var nTilt = ((this.keyContent[2].toInt().and(0xFF).shl(8)) or this.keyContent[3].toInt().and(0xFF)).toShort()/10f
                            LogUtil.e("dbg U型架控制 收到了KL_PAN_TILTkey的信息 回复  pan的值是=${nPan.roundToInt()}")
                            LogUtil.e("dbg U型架控制 收到了KL_PAN_TILTkey的信息 回复  tilt的是=${nTilt.roundToInt()}")
                            setPanValue(nPan.roundToInt())
                            setTiltValue(nTilt.roundToInt())
                        }else{
                            LogUtil.e("dbg 收到 U型架控制 收到了回复但是没有收到KL_PAM_TILT这个key")
                        }

                    }

                }
            }

        })

    }

    /*** 保存灯具 */
    fun saveConfig(id: Int) {
        // Does nothing when config is null. Otherwise it stores config as JSON on the group or
        // device row, touches the scene time, and posts the event at the end.
        sqlLaunch({
            config?.let {
                //保存灯具配置
                if (targetDevice.isGroup) {
                    repository.saveToGroupConfig(id, gson.toJson(it))
                } else {
                    repository.updDeviceConfig(id, gson.toJson(it))
                }
                deviceRepository.updSceneLastTime(targetDevice.sceneId)
                // The last command list is stored only when FullCmdUtil holds commands for this
                // device, checked through identifyId, so commands built for another fixture are
                // not saved here. Commands are joined with commas. The last argument is 1 when
                // dimItem is positive, which selectMode arranges when toggleStatus is 1.
                if (FullCmdUtil.cmdList.isNotEmpty() && targetDevice.identifyId == FullCmdUtil.currentDeviceId) {
                    //保存灯具最后下发命令
                    if (targetDevice.isGroup) {
                        deviceRepository.updGroupLastCmdList(
                            id,
                            it.dimItem,
                            targetDevice.lightDimL,
                            targetDevice.linkType,
                            it.dimDelay.toString(),
                            FullCmdUtil.cmdList.joinToString(","),
                            if (it.dimItem > 0) 1 else 0
                        )
                    } else {
                        deviceRepository.updDeviceLastCmdList(
                            id,
                            it.dimItem,
                            targetDevice.lightDimL,
                            it.dimDelay.toString(),
                            FullCmdUtil.cmdList.joinToString(","),
                            if (it.dimItem > 0) 1 else 0
                        )
                    }
                }
                EventBus.getDefault().post(NormalEventBean(512, "1"))
            }
        }, {

        })
    }

    /**
     * 更新配置
     */
    internal fun initConfig() {
        //如果是分组 并且分组消息不为空
        if (targetDevice.isGroup && !config!!.groupModeList.isNullOrEmpty()) {
            //配置中没有分组效果模式
            if (config!!.flmModeList.filter { modeItem -> modeItem.modeName == "FLM_GROUP_EFFECT" }.isNullOrEmpty()) {
                // Group modes are appended only when no FLM_GROUP_EFFECT mode exists yet, so
                // calling initConfig again on the same config does not add them twice.
                config!!.flmModeList.addAll(config!!.groupModeList)
            }
        }

        // Copies brightness and delay from targetDevice into config, then derives fixtureType and
        // builds presetApply; the preset methods need this to have run first.
        config!!.dimItem = targetDevice.lightDim
        if (!targetDevice.lightDimDelay.isNullOrEmpty()) {
            config!!.dimDelay = targetDevice.lightDimDelay!!.tryToInt
        }
        fixtureType = PresetHelper.getFixtureType(config!!)
        presetApply = PresetApply(config!!)
        presetApply.init()
    }

    /** 是否第一次选择mode */
    var isFirstModeChange: Boolean = true

    /**
     * 选择mode
     * @param index Int
     */
    fun selectMode(index: Int, isUndoRedo: Boolean = false) {
        // Order inside matters. childIndex is set before markFlmCode and the CCT check read it.
        // FullCmdUtil gets the mode's command list before the effect commands are added. The
        // loading time is computed from that finished list before anything is sent.
        LogUtil.dFile("seleMode")
        var controlList = mutableListOf<MultiItemEntity>()
        //图形面板数据
        config!!.childIndex = index
        // Effect modes show the second-level controls of the effect chosen in their first
        // first-level control; other modes show their first-level controls.
        if (config!!.selectedFlm.isEffect) { //效果
            val firstControls = config!!.flmModeList[index].firstControls[0] //一级控制
            firstControls?.let {secondControls->
                for (secondControl in firstControls.controls[secondControls.selectIndex].controls){//二级控制
                    controlList.add(secondControl)
                }
            }

        } else {
            for (control in config!!.flmModeList[index].firstControls) { //一级控制
                controlList.add(control)
            }
        }

        //模式标题
        val modeName = FlmModeUtil.getModeSimpleName(config!!.flmModeList[index].modeName)
        flmData.postValue(modeName)

        val flmModeIcon = FlmModeUtil.getModeIcon(config!!.flmModeList[index].modeName)
        flmIcon.postValue(flmModeIcon)

        targetDevice.currentFlmModeName = config!!.flmModeList[index].modeName

        //模式列表
        flmList.clear()
        config!!.flmModeList.forEach { modeItem ->
            flmList.add(SelectItemBean(0, modeItem.modeName))
        }

        //生成命令
        FullCmdUtil.useCmdList(config!!.flmModeList[index].cmdList)
        if (config!!.flmModeList[index].isEffect()) {
            val firstControls = config!!.flmModeList[index].firstControls[0] //一级控制
            if(targetDevice.luminance == "LT_1000"){
                DynamicDimLt1000Helper.setEffectMaxDim(firstControls.controls[firstControls.selectIndex])
            }else{
                DynamicDimHelper.setEffectMaxDim(firstControls.controls[firstControls.selectIndex])
            }
            if (firstControls.controls.isNotEmpty()) {
                // On undo or redo, the selected effect's sendCommand is set to 0 before its
                // commands are added.
                if (isUndoRedo) {
                    firstControls.controls[firstControls.selectIndex].sendCommand=0
                }
                if (firstControls.controls[firstControls.selectIndex].cmdList.isNotEmpty()){
                    FullCmdUtil.useSceondCmd(firstControls.selectIndex, firstControls.controls[firstControls.selectIndex])
                }
            }
            // 1 tells the screen that an effect mode is active, 0 that it is not.
            refreshVisibleSta.postValue(1)
        } else {
            refreshVisibleSta.postValue(0)
        }

        if (from == "1") {
            modeChangeLiveData.postValue(1)
        }

        //发送命令
        val showTime = CommandSenderFactory.create(targetDevice.protocolVersion).getFullCmdConsumeTime(targetDevice, config!!, FullCmdUtil.cmdList)
        showLoading.postValue(showTime)
        // FLM_CCT skips the full command send, though the loading time above is still posted.
        if (config!!.flmModeList[config!!.childIndex].modeName != "FLM_CCT") {
            sendFullCmd(targetDevice)
        }


        configData.postValue(controlList)

        //如果是分组灯
        if (targetDevice.isGroup) {
            // For groups, the first selectMode call sends no link state; every later call does,
            // through sendPosition.
            if (!isFirstModeChange) {
                sendPosition(index)
            }
            isFirstModeChange = false
        }
        // The sign of dimItem records on or off. With dimItem 50, toggleStatus 1 keeps 50 and any
        // other status gives -50.
        if (targetDevice.toggleStatus == 1) {
            config?.dimItem = abs(config!!.dimItem)
        } else {
            config?.dimItem = abs(config!!.dimItem) * -1
        }

        //初始化撤销重做
        targetDevice.redoAndUndoManger?.onSelectModeInit(config!!)
        targetDevice.selectFlm = index
        // A mode with no commands, or FLM_CCT, sets historyLock to 1.
        if(config!!.flmModeList[index].cmdList.isEmpty()||config!!.flmModeList[index].modeName == "FLM_CCT"){
            targetDevice.historyLock=1
        }
        //选择模式的时候标记亮度和色彩模式
        markFlmCode()
    }

    /**
     * 撤销重做刷新数据
     */
    fun undoRedoRefreshData() {
        // Rebuilds the visible control list from selectedFlm the same way selectMode does, but
        // loads and sends no commands.
        var controlList = mutableListOf<MultiItemEntity>()
        if (config!!.selectedFlm.isEffect) { //效果
            val firstControls = config!!.selectedFlm.firstControls[0] //一级控制
            firstControls?.let {secondControls->
                for (secondControl in firstControls.controls[secondControls.selectIndex].controls){//二级控制
                    controlList.add(secondControl)
                }
            }
        } else {
            for (control in config!!.selectedFlm.firstControls) { //一级控制
                controlList.add(control)
            }
        }
        configData.postValue(controlList)
    }

    /**
     * 效果切换（速度）
     * @param index Int
     */
    fun setSlmSelect(index: Int) {
        // Changes the selected effect and republishes its second-level controls without sending a
        // command. Non-effect modes are left untouched.
        val flm = config!!.selectedFlm
        if (flm.isEffect) { //效果
            val firstControls = flm.firstControls[0] //一级控制
            firstControls.selectIndex = index

            var controlList = mutableListOf<MultiItemEntity>()
            firstControls?.let {secondControls->
                for (secondControl in firstControls.controls[secondControls.selectIndex].getControls()){//二级控制
                    controlList.add(secondControl)
                }
            }
            if(targetDevice.luminance == "LT_1000"){
                DynamicDimLt1000Helper.setEffectMaxDim(firstControls.controls[firstControls.selectIndex])
            }else{
                DynamicDimHelper.setEffectMaxDim(firstControls.controls[firstControls.selectIndex])
            }
            configData.postValue(controlList)
        }
    }


    /**
     * 效果切换（效果）
     * @param sendCommand 是否发送命令(默认发送)
     */
    fun selectSlm(sendCommand : Boolean = true) {
        // Rebuilds the effect picker from the first first-level control and sends the selected
        // effect unless sendCommand is false. The icon is posted only when SlmModeUtil returns a
        // non-zero id; non-effect modes post 0 as the title.
        val flm = config!!.selectedFlm
        if (flm.isEffect) { //效果
            val firstControls = flm.firstControls[0] //一级控制
            slmList.clear()
            for (control in firstControls.controls) {
                slmList.add(SelectItemBean(0, control.controlName))
            }
            if (sendCommand){
                sendSlmCommand(firstControls.controls[firstControls.selectIndex], firstControls.selectIndex)
            }

            //效果标题
            val modeName = SlmModeUtil.getModeName(firstControls.controls[firstControls.selectIndex].controlName)
            slmData.postValue(modeName)

            val slmModeIcon = SlmModeUtil.getSlmModeIcon(firstControls.controls[firstControls.selectIndex].controlName)
            if (slmModeIcon!=0){
                slmIcon.postValue(slmModeIcon)
            }
        }else{
            slmData.postValue(0)
        }


    }

    /**
     * Does nothing when the control has no commands. Otherwise it adds the control's commands to
     * FullCmdUtil, switches the effect through the protocol-specific sender, and stores its hex
     * cmd as slmCode.
     */
    private fun sendSlmCommand(controlItem: Control, position: Int) {
        if (!controlItem.cmdList.isNullOrEmpty()) {
            FullCmdUtil.useSceondCmd(position, controlItem)
            if (from == "1") {
                modeChangeLiveData.postValue(1)
            }
            LogUtil.d("sendFullCmd")
            val showTime = CommandSenderFactory.create(targetDevice.protocolVersion).switchSlm(targetDevice, controlItem, position)
            showLoading.postValue(showTime)
            targetDevice.slmCode = controlItem.cmd.toInt(16)
            // Groups restart their effects, Netrix members first through NetrixCmd and then NAN
            // members. When every member is Netrix, the NAN restart is skipped.
            if(targetDevice.isGroup && targetDevice.netrixCount > 0){
                NetrixCmd.reStartEffect()
                if (targetDevice.netrixCount == targetDevice.deviceCount) return
            }
            if(targetDevice.isGroup){
                NanCmd.reStartEffect(targetDevice.sceneAddr, targetDevice.sceneCode)
            }
        }
    }

    /**
     * 标记亮度和色彩模式
     */
    private fun markFlmCode() {
        // flmCode and slmCode are parsed from hex strings, so a cmd of "0a" gives 10; non-effect
        // modes get slmCode 1.
        targetDevice.flmCode = config!!.flmModeList[config!!.childIndex].cmd.toInt(16)
        if (config!!.flmModeList[config!!.childIndex].isEffect) { //效果
            val firstControls = config!!.flmModeList[config!!.childIndex].firstControls[0] //一级控制
            val controlItem = firstControls.controls[firstControls.selectIndex]
            targetDevice.slmCode = controlItem.cmd.toInt(16)
        }else{
            targetDevice.slmCode = 1
        }
    }

    /** 进入预设 */
    fun enterPreset(): Int {
        // Returns -1 before any preset has been applied. Otherwise it re-applies the preset onto
        // config, clears lightDimL, and returns the index of the mode named by the preset. The
        // loop does not stop early, so with duplicate names the last match wins.
        var mode = -1
        val preset = lastApplyPreset ?: return mode
        presetApply.resetRoot(config!!)
        presetApply.apply(preset)
        targetDevice.lightDimL = ""
        for (i in 0 until config!!.flmModeList.size) {
            if (config!!.flmModeList[i].modeName == lastApplyPreset!!.flmName){
                mode = i
            }
        }

        return mode
    }

    /**
     * 发送全命令
     */
    fun sendFullCmd(device: TargetDevice) {
        // Nothing is sent while FullCmdUtil has no commands.
        if (FullCmdUtil.cmdList.isNotEmpty()) {
            CommandSenderFactory.create(targetDevice.protocolVersion).switchFlm(device, config!!)
        }

    }

    /**
     * 更新风扇状态
     */
    fun updFanSta(sta: Int) {
        // The fan model is picked from the number of fan entries in config; when no model matches,
        // nothing is posted.
        val fan = FanFactory.createFan(config!!.fan.size) ?: return
        fanIconSta.postValue(fan.getFanGearIcon(sta))
        fanSta.postValue(sta)
    }

    /**
     * Maps a fan reply string to a gear code, for single lights only; results below 0 are ignored.
     */
    private fun updFanSta(sta: String) {
        if (!targetDevice.isGroup) {
            val fan = FanFactory.createFan(config!!.fan.size)
            if(fan!=null){
                var result= fan.getFanGearCodeCommand(sta)
                if(result>-1){
                    fanIconSta.postValue(fan.getFanGearIcon(result))
                    fanSta.postValue(result)
                }
            }
        }
    }

    /**
     * 发送风扇控制命令
     */
    fun sendFanCmd(cmd: Int) {
        // NAN lights go through NanCmd with their channel; Netrix lights get the KL_FAN_CTRL key
        // holding the command as a single byte.
        if (targetDevice.deviceType != "netrix") {
            NanCmd.fanControl(
                targetDevice.address,
                targetDevice.deviceType,
                targetDevice.lightType,
                cmd,
                targetDevice.ch
            )
        } else {
            NetrixLightSdk.sendLightControl(
                targetDevice.address,
                listOf(KeyLight.KL_FAN_CTRL.apply {
                    this.keyContent = mutableListOf<Byte>().apply {
                        add(cmd.to1Byte())
                    }
                })
            )
        }
    }

    /**
     * 设置菲尼尔透镜角度
     */
    fun sendAdjustLensAngleMsg(lensAngle: Int) {
        // Netrix sends use tenths of a degree, so 35 becomes 350. NAN sends are throttled: a NAN
        // call within 200 ms of currentTime is dropped, while the stored angle still updates.
        sendMsgTimeStamp = System.currentTimeMillis()
        targetDevice.lensAngle = lensAngle
        // Groups write the angle to every member's row and return early, so the single-device
        // update at the end is skipped.
        if (targetDevice.isGroup) {
            //netrix 设置菲涅尔透镜角度
            if (targetDevice.netrixCount > 0)
                NetrixLightSdk.sendGroupFixtureControl(targetDevice.ch.toInt(), lensAngle * 10)
            //nan 分组菲尼尔透镜角度命令
            if(System.currentTimeMillis() - currentTime > 200){
                currentTime =  System.currentTimeMillis()
                NanCmd.lensAngleControlGroup(targetDevice.address, targetDevice.deviceType, targetDevice.lightType, lensAngle, targetDevice.meshAddress, targetDevice.getFresnelLensAccessoryNum())
            }
            //更新组内灯具的菲涅尔角度
            updDeviceLensAngleGroup(targetDevice)
            return
        } else if (targetDevice.deviceType == "netrix") {
            //netrix 设置菲尼尔透镜角度
            NetrixLightSdk.sendFixtureControl(targetDevice.address, lensAngle * 10)
        } else {
            //feasy 设置单灯菲尼尔透镜角度
            if(System.currentTimeMillis() - currentTime > 200){
                currentTime =  System.currentTimeMillis()
                NanCmd.lensAngleControl(targetDevice.address, targetDevice.deviceType, targetDevice.lightType, lensAngle, targetDevice.getFresnelLensAccessoryNum())
            }

        }
        updDeviceLensAngle(targetDevice)

    }

    /**
     * 获取菲涅尔透镜角度
     */
    fun sendGetFresnelLensAngleMsg() {
        sendMsgTimeStamp = System.currentTimeMillis()
        // Sent only when the target has a Fresnel lens; the tag for its MAC falls back to "0".
        if (targetDevice.hasFresnelLens()) {
            NanCmd.sendGetFresnelLensAngle(targetDevice.address, targetDevice.deviceType, targetDevice.lightType, getUpdateStatusTag(targetDevice.address), targetDevice.getFresnelLensAccessoryNum())
        }
    }

    /**
     * 根据传入的UpdateStatusTag向灯发送 主动查询灯状态 的消息
     */
    fun sendGetUpdateStatusMsg() {
        // Sends the status query with the stored tag for this MAC, or "0" when there is none.
        sendMsgTimeStamp = System.currentTimeMillis()
        NanCmd.sendGetUpdateStatusMsg(targetDevice.address, targetDevice.deviceType, targetDevice.lightType, getUpdateStatusTag(targetDevice.address)) {
        }
    }


    /**
     * 更新配件状态
     */
    fun updDeviceAccessory() {
        // Writes accessoryList and, when no Fresnel lens accessory remains, resets lensAngle to 0
        // in the same update.
        sqlLaunch({

            deviceRepository.updSceneLastTime(targetDevice.sceneId)
            val values = ContentValues()
            values.put("accessoryList", targetDevice.accessoryList)
            values.apply {
                if (targetDevice.getFresnelLensAccessoryNum() == 0) {
                    put("lensAngle", 0)
                }
            }
            deviceRepository.updDeviceByCondition(values, "id=${targetDevice.id}")
        })
    }

    /** 更新 maxPower */
    fun updDeviceMaxPower(maxPower: Int) {
        // Stores the power limit decoded in initMessage on the current device row.
        sqlLaunch({
            deviceRepository.updSceneLastTime(targetDevice.sceneId)
            val values = ContentValues()
            values.put("maxPower", maxPower)
            deviceRepository.updDeviceByCondition(values, "id=${targetDevice.id}")
        })
    }

    /**
     * 更新菲尼尔透镜角度
     */
    fun updDeviceLensAngle(targetDevice: TargetDevice) {
        // Writes the angle together with its min and max bounds for the single device identified
        // by targetDevice.id.
        sqlLaunch({
            deviceRepository.updSceneLastTime(targetDevice.sceneId)
            val values = ContentValues()
            values.put("lensAngle", targetDevice.lensAngle)
            values.put("minAngle", targetDevice.minAngle)
            values.put("maxAngle", targetDevice.maxAngle)
            deviceRepository.updDeviceByCondition(values, "id=${targetDevice.id}")
        })
    }

    /**
     * 更新组内的所有灯具的菲涅尔角度
     *
     * @param targetDevice  当前群组
     */
    fun updDeviceLensAngleGroup(targetDevice: TargetDevice) {
        // Reads the group's devices from the database and writes the group's lensAngle to each
        // row.
        sqlLaunch({
            var devices = deviceRepository.getDeviceByGroupId(targetDevice.id)
            devices.forEach { device ->
                deviceRepository.updSceneLastTime(targetDevice.sceneId)
                val values = ContentValues()
                values.put("lensAngle", targetDevice.lensAngle)
                deviceRepository.updDeviceByCondition(values, "id=${device.id}")
            }
        })
    }


    //region PIXEL效果联动相关
    //发送位置控制相关命令
    private fun sendPosition(index: Int) {
        // Maps the chosen mode to a link type and posts it. FLM_GROUP_EFFECT always posts 1.
        // FLM_PIXEL_EFFECT copies linkWay when it is 0 or 1 and ignores other values. Every other
        // mode switches 1 back to 0 and posts only when that change happens.
        when (config!!.flmModeList[index].modeName) {
            "FLM_GROUP_EFFECT" -> {
                //NAN分组
                targetDevice.linkType = 1
                linkSta.postValue(LinkStaStatus(1, "FLM_GROUP_EFFECT"))
            }
            "FLM_PIXEL_EFFECT" -> {
                if (config!!.flmModeList[index].linkWay == 1) {
                    //链接方式联动
                    targetDevice.linkType = 1
                    linkSta.postValue(LinkStaStatus(targetDevice.linkType, "FLM_PIXEL_EFFECT"))
                } else if (config!!.flmModeList[index].linkWay == 0) {
                    //广播控制
                    targetDevice.linkType = 0
                    linkSta.postValue(LinkStaStatus(targetDevice.linkType, "FLM_PIXEL_EFFECT"))
                }
            }
            "FLM_EFFECT" -> {
                if (targetDevice.linkType == 1) {
                    targetDevice.linkType = 0
                    linkSta.postValue(LinkStaStatus(targetDevice.linkType, "FLM_EFFECT"))
                }

            }
            else -> {
                if (targetDevice.linkType == 1) {
                    targetDevice.linkType = 0
                    linkSta.postValue(LinkStaStatus(targetDevice.linkType, config!!.flmModeList[index].modeName))
                }
            }
        }
    }

    //更新联动方式
    fun updLinkWay(sta: Int) {
        // Stores the link way on the currently selected mode; sendPosition reads it for pixel
        // effects.
        config!!.flmModeList[config!!.childIndex].linkWay = sta
    }

    /**
     * 更新场景最后操作时间
     */
    fun updSceneLastTime(id: Int) {
        sqlLaunch({
            deviceRepository.updSceneLastTime(id)
        })
    }

    /**
     * 保存预设
     * @param name String
     */
    fun savePreset(name: String) {
        // Names must be unique: if a preset with this name exists, fail is posted and nothing is
        // written. A new preset records whether it came from a group, the on/off status and
        // isLeftChecked, and then the lists reload through getDevicePreset.
        sqlLaunch({
            val presetList = presetRepository.getPresetByName(name)
            if (presetList.isEmpty()) {
                val preset = PresetHelper.savePreset(name, config!!)
                preset.sourceType = if (targetDevice.isGroup) 1 else 0
                preset.toggleStatus = targetDevice.toggleStatus
                preset.isCheckLeft = targetDevice.isLeftChecked
                presetRepository.savePreset(preset)
                savePresetSta.postSuccess()
                getDevicePreset()
            } else {
                savePresetSta.postFail()
            }
        })
    }

    /**
     * 应用预设
     * @param preset DevicePreset
     */
    fun applyPreset(preset: DevicePreset) {
        lastApplyPreset = preset
        // Works on a copy so the stored preset's command list is not changed. For an LT_100 target
        // and a preset with another luminance, the dim command becomes four hex digits of a tenth
        // of dimItem, so 1000 becomes 100 and is written "0064". convertDimRangeL runs after that.
        val cmdList = preset.cmdList.toMutableList()
        if (preset.luminance != targetDevice.luminance && targetDevice.luminance == "LT_100") {
            cmdList[1] = String.format("%04x", (preset.dimItem / 10f).roundToInt())
            cmdList.convertDimRangeL()
        }
        MessageHelper.sendFullCmd(targetDevice,cmdList)
        // In a group, an effect whose selected control is a pixel or group effect is restarted on
        // the NAN scene after the commands are sent.
        if (preset.isEffect && targetDevice.isGroup) {
            val flm: FlmMode = Gson().fromJson(preset.config, object : TypeToken<FlmMode>() {}.type)
            val firstControls = flm.firstControls[0] //一级控制
            val controlItem = firstControls.controls[firstControls.selectIndex]
            if (controlItem.controlName.contains("SLM_PIXEL") || controlItem.controlName.contains("SLM_GROUP")) {
                NanCmd.reStartEffect(targetDevice.sceneAddr, targetDevice.sceneCode)
            }
        }
        // Finds the same effect in the loaded config, matching first by mode name and then by
        // control name, and sets its sendCommand to 0.
        if (preset.isEffect) {
            val flmModeChange: FlmMode = Gson().fromJson(preset.config, object : TypeToken<FlmMode>() {}.type)
            val firstControls = flmModeChange.getFirstControls()[0] //一级控制
            for (flmMode in config!!.flmModeList) {
                if (flmMode.modeName == flmModeChange.modeName) {
                    val first = flmMode.getFirstControls()[0]
                    for (controls in first.getControls()) {
                        if (controls.getControlName() == firstControls.getControls()[firstControls.selectIndex]
                                .getControlName()
                        ) {
                            controls.sendCommand=0
                            break
                        }
                    }

                }
            }
        }
        // Groups also update link state for the preset's mode. The last matching mode index is
        // used, and nothing happens when none matches.
        if (targetDevice.isGroup) {
            var position = -1
            for (i in 0 until config!!.flmModeList.size) {
                if (config!!.flmModeList[i].modeName == preset.flmName) { //找等效切换所在的
                    position = i
                }
            }
            if (position > -1) {
                sendPosition(position)
            }

        }
    }

    fun getUpdateStatusTag(mac: String):String=updateStatusTagMap[mac] ?: "0"

    fun getUpdateStatusTagMapData():String{
       return gson.toJson(updateStatusTagMap)
    }

    fun setUpdateStatusTagMap(updateStatusTagMapData:String){
       // Null or empty input leaves the map as it is; otherwise the parsed JSON replaces it whole.
       if(!TextUtils.isEmpty(updateStatusTagMapData))  updateStatusTagMap=gson.fromJson(updateStatusTagMapData, object : TypeToken<LinkedHashMap<String, String>>() {}.type)
    }

    //分组中有灯具的position尚未发送时，先进行一次发送
    fun checkAndSendPositionSet() {
        // Sends positions only when at least one member has not yet been marked as set.
        if (targetDevice.group?.devices?.any { it.isPositionSet == 0 } == true) {
            optPositionSet(targetDevice.group!!)
        }
    }

    //联动方式优化
    private fun optPositionSet(group: DeviceGroup) {
        // Stops before sending anything if any selected feasy light has protocolVersion 0.
        val otherDevices = group.devices.filter { it.type == 0 && it.isSelected && it.deviceType == "feasy" }
        for (otherDevice in otherDevices) {
            if (otherDevice.protocolVersion == 0) return
        }
        LogUtil.d("支持新协议,开始发送position")
        val list = ArrayList<Device>()
        list.addAll(group.devices)
        val allLight = GroupEffectCompute()
        val givePositionValue = PixelCompute()
        // Each light's payload is two parts in a row: the GroupEffectCompute position followed by
        // the PixelCompute position for the same index.
        val first = allLight.getAllX(group)
        val lastOne = givePositionValue.getAllX(group)
        val devices = group.devices.filter { it.type == 0 && it.isPositionSet == 0 }
        var index = 0
        for (device in devices) {
            if (device.isQuitMesh==0){
                val deviceList = mutableListOf<Byte>()
                deviceList.addAll(allLight.getPosition(first, index, group))
                deviceList.addAll(givePositionValue.getPosition(lastOne, index, group))
                if(device.deviceType=="netrix"){
                    NetrixCmd.optPositionSet(device.mac, deviceList)
                }else{
                    NanCmd.optPositionSet(
                        device.mac,
                        device.deviceType,
                        device.type,
                        deviceList,
                        device.channel.toInt()
                    ).queueLevel(102).send()
                }
            }

            // index advances for every unset light, including those that left the mesh, so each
            // light keeps the slot matching its place in the filtered list.
            index++
        }
    }

    //更新数据库中position的发送状态
    private fun updIsPositionSet(uuid: String) {
        // Marks the member whose MAC matches uuid, both in memory and in the database; errors are
        // logged and not rethrown.
        targetDevice.group?.devices?.forEach { device ->
            if(device.compareSimpleMac(uuid)){
                try {
                    device.isPositionSet = 1
                    val values = ContentValues()
                    values.put("isPositionSet", 1)
                    sqlLaunch({
                        deviceRepository.updDeviceByCondition(values, "id=${device.id}")
                    })
                }catch (e: Exception){
                    LogUtil.d("updIsPositionSet-ex:$e")
                }
            }
        }
    }

    //清除分组内灯具的position发送状态
    private suspend fun clearPositionSet() {
        // Resets the flag for every device row in the group; a failure is logged and the caller
        // carries on.
        try {
            val values = ContentValues().apply {
                put("isPositionSet", 0)
            }
            deviceRepository.updDeviceByCondition(values, "devicegroup_id=${targetDevice.id}")
        }catch (e: Exception){
            LogUtil.d("clearPositionSet-ex:$e")
        }

    }

    fun checkProtocolOptimize() {
        // Runs in viewModelScope and throws if the group is missing. It stops when any member
        // light has protocolVersion 0. Otherwise it clears all position flags, sorts members by
        // index in place, and sends each feasy light still in the mesh its position, waiting 3
        // seconds between sends.
        viewModelScope.launch {
            val group = deviceRepository.getDeviceGroupByGroupId(targetDevice.id)!!
            val otherDevices = group.devices.filter { it.type == 0 }
            for (otherDevice in otherDevices) {
                if (otherDevice.protocolVersion == 0) return@launch
            }
            clearPositionSet()
            LogUtil.d("支持新协议,开始发送position")
            val allLight = GroupEffectCompute()
            val givePositionValue = PixelCompute()
            val first = allLight.getAllX(group)
            val lastOne = givePositionValue.getAllX(group)
            val list = group.devices
            if (list.size > 1) {
                list.sortBy { it.index }
            }
            var index = 0
            group.devices.forEach { device ->
                if (device.type == 0 && device.isQuitMesh==0&&device.deviceType=="feasy") {
                    val deviceList = mutableListOf<Byte>()
                    deviceList.addAll(allLight.getPosition(first, index, group))
                    deviceList.addAll(givePositionValue.getPosition(lastOne, index, group))
                    //nan命令发送
                    NanCmd.optPositionSet(
                        device.mac,
                        device.deviceType,
                        device.type,
                        deviceList,
                        device.channel.toInt()
                    ).send()
                    //逐个慢速发送
                    delay(3000)
                }
                // index counts every device in sorted order, so skipped devices still use up a
                // slot.
                index++
            }
        }

    }
    //endregion

    fun setStopSendOnlineStatusFlag(stopSendOnlineStatusFlag:Boolean){
        this.isStopSendOnlineStatusFlag=stopSendOnlineStatusFlag
    }

    private var isStopSendOnlineStatusFlag =false


}
