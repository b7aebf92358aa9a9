/*
 * Shows a console list of a scene's devices and device groups, and opens a light-control fragment
 * for the row the user selects. Devices are loaded by viewModel.getDevice into viewModel.list, and
 * ConsoleAdapter displays that list. A row click runs SingleDeviceSyncConnector or
 * GroupSyncConnector; when it completes, the row is selected, its position becomes DimSyncManger's
 * console identity and the routed fragment is shown. The dim-sync listener and the update* methods
 * find their target through adp.selectIndex or adp.getSelectItem(), where -1 means no selection.
 * Changes are saved through the view model, and onDestroy releases the event bus, the dim-sync
 * listener and the console identity.
 */
package com.mimerex.index.ui

import android.graphics.Typeface
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.common.R
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.common.widget.dialogv2.EsureDialog
import com.mimerex.index.adapter.ConsoleAdapter
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.DimPresetContent
import com.mimerex.index.common.dimsync.DimRangeContent
import com.mimerex.index.common.dimsync.DimRangeDirectionContent
import com.mimerex.index.common.dimsync.ModeChangeContent
import com.mimerex.index.common.dimsync.ToggleContent
import com.mimerex.index.databinding.ActivityConsoleBinding
import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.nanhelper.GroupSyncConnector
import com.mimerex.index.nanhelper.HostManger
import com.mimerex.index.nanhelper.SingleDeviceSyncConnector
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.ui.fragment.EmptyLightControlFragment
import com.mimerex.index.ui.fragment.LightControlFragment
import com.mimerex.index.viewmodel.ConsoleViewModel
import com.mimerex.index.widget.dialog.TransmitterSwitchDialog
import kotlin.math.absoluteValue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ConsoleAty : BaseViewBAty<ActivityConsoleBinding, ConsoleViewModel>() {

    @JvmField
    var id_2: Int = 0

    @JvmField
    var title: String = ""

    /**
     * Forwarded as "code" to each routed fragment and handed to GroupSyncConnector.
     */
    @JvmField
    var code: Int = 0

    /**
     * Forwarded unchanged as "sceneAddr" to both device and group fragments.
     */
    @JvmField
    var sceneAddr = 0

    /**
     * Created in initRecycler; it must exist before initRequest, because the observers and
     * getDevice -> resetFragment call it. selectIndex is -1 when nothing is selected.
     */
    private lateinit var adp: ConsoleAdapter

    override fun initUI() {
        super.initUI()
        // Paired with unregister in onDestroy; onMessageEvent receives NormalEventBean posts from
        // here on.
        EventBus.getDefault().register(this)
        binding.tvNaviTitle.text = title
        binding.navi.setTitle(R.string.console_mode)
        binding.navi.setTitleTextStyle(Typeface.NORMAL)
        binding.navi.setLeftIcon(R.drawable.ic_return)
    }

    override fun initData() {
        super.initData()
        // Order matters: the adapter is created first because initRequest's observers and its
        // getDevice call use adp.
        initRecycler()
        initRequest()
        initListener()
        initFragment()
        initDimSync()
    }


    private fun initRecycler() {
        // Adapter positions are used directly as indexes into viewModel.list throughout this
        // class.
        adp = ConsoleAdapter(viewModel.list)
        pagerDelegate.with(binding.rv, adp).linerLayoutManger(this).init(this)
        // When the adapter reports an edit has ended at a position, that entry is persisted
        // through saveChange.
        adp.onChangeEnd = { position: Int -> viewModel.saveChange(position.toInt()) }
        adp.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(position, view)
        }
        adp.setOnItemClickListener { adapter, view, position ->
            if (position != adp.selectIndex) {
                saveConfig()
                val device = viewModel.list[position]
                // The list mixes Device and DeviceGroup entries; any other type is ignored on
                // click.
                if(device is Device) {
                    onDeviceItemClick(device, position)
                } else if(device is DeviceGroup) {
                    onGroupItemClick(device, position)
                }
            }
        }
    }

    private fun initRequest() {
        viewModel.deviceData.observe(this) {
            // Bluetooth is initialised only on the first delivery of deviceData; later reloads
            // triggered by events skip it.
            if(isFirstLoad){
                viewModel.initBluetooth()
            }
            isFirstLoad = false
            pagerDelegate.loadSuccess(it.size)
            adp.notifyDataSetChanged()
        }
        viewModel.deviceOnlineSta.observe(this) {
            // Only onlineStatus 2 is acted on, and only when the current fragment is a
            // LightControlFragment.
            when(it.onlineStatus){
                2 ->{
                    (currentFragment as? LightControlFragment)?.showDeviceOffLine(it)
                }
            }
        }
        viewModel.deviceItemData.observe(this) { device ->
            adp.getSelectItem()?.forEach {
                // Fresnel parameters are forwarded only when the emitted device matches a selected
                // Device by deviceId; selected groups never match.
                if (it.value is Device && (it.value as Device).deviceId == device.deviceId) {
                    (currentFragment as? LightControlFragment)?.updateDeviceFresnelControlParam(device)
                }
            }
        }
        viewModel.deviceItemFanData.observe(this) { device ->
            adp.getSelectItem()?.forEach {
                if (it.value is Device && (it.value as Device).deviceId == device.deviceId) {
                    (currentFragment as? LightControlFragment)?.updateDeviceFans(device)
                }
            }
        }
        // Starts the first load for id_2, which in turn fires the deviceData observer above.
        getDevice()
    }

    private fun initDimSync(){
        // operatedFuncType picks the branch and decides how content is cast; a content object of
        // another type would throw ClassCastException.
        DimSyncManger.setConsoleListener(object : DimSyncManger.IDimSyncListener{
            override fun onDimChange(operatedFuncType: Int, content: Any) {
                when(operatedFuncType){
                    // 开关
                    0 ->{
                        val content = content as ToggleContent
                        updateSelectDeviceToggleStatus(content.toggleState)
                    }
                    // 调光(单左)
                    1 ->{
                        val content = content as DimContent
                        // Type 1 saves (callSub type 6) and forces the light on, unlike type 10
                        // below.
                        onDimSync(content.value, true, true, content.isRetainLeftRight)
                        updateSelectDevice()
                    }
                    // 调光（双左）
                    2 ->{
                        val content = content as DimContent
                        // Double-left dimming writes consoleDimL instead of consoleDim; see
                        // onDimLSync for the toggle handling.
                        onDimLSync(content.value, content.isRetainLeftRight, content.isRetainToggle)
                        updateSelectDevice()
                    }
                    // 模式
                    3 ->{
                        onModeChange(content as ModeChangeContent)
                    }
                    // 7.增调光
                    7 ->{
                        content as DimContent
                        onStepDo(content.value, 1, content)
                        updateSelectDevice()
                        // onStepDo and updateSelectDevice do their own checks, so this guard only
                        // protects the command send.
                        if (adp.selectIndex == -1) return
                        val device = viewModel.list[adp.selectIndex]
                        adp.sendCmd(device)
                    }
                    // 8.减调光
                    8 ->{
                        if (adp.selectIndex == -1) return
                        val content = content as DimContent
                        val device = viewModel.list[adp.selectIndex]
                        // A new ToggleContent is built from the value, for example 0 gives on =
                        // false and 25 gives on = true.
                        onStepDo(content.value, 0, ToggleContent(content.value > 0, content.value, false))
                        adp.sendCmd(device)
                        updateSelectDevice()
                    }
                    // 9.双左增减调光
                    9 ->{
                        if (adp.selectIndex == -1) return
                        val content = content as DimRangeContent
                        val device = viewModel.list[adp.selectIndex]
                        // The left/right choice is read first and written back after both dim
                        // values change.
                        val isLeftChecked = device.checkIsLeft()
                        device.consoleDim = content.dim
                        device.consoleDimL = content.dimL
                        device.setIsCheckLeft(isLeftChecked)
                        // isToggle true gives consoleLightStatus 1; false gives 0.
                        val dimStatus = if (content.isToggle) 1 else 0
                        device.consoleLightStatus = dimStatus
                        adp.notifyItemChanged(adp.selectIndex)

                        // Re-broadcasts the new range to "console" subscribers as type 5, with the
                        // selected position as the identity.
                        DimSyncManger.callSub(adp.selectIndex.toString(), "console",
                            5,
                            DimRangeContent(content.dim, content.dimL, false))

                        // Both the right and the left command are sent, because both dim values
                        // changed.
                        adp.sendCmd(device)
                        adp.sendCmdL(device)
                        updateSelectDevice()
                    }
                    // 10.本机操作调光
                    10 ->{
                        if (adp.selectIndex == -1) return
                        val content = content as DimContent
                        // Local operation takes the toggle state from content, then calls
                        // onDimSync with save and turnOnLight false, so no type 6 or toggle
                        // broadcast is emitted.
                        viewModel.list[adp.selectIndex].consoleLightStatus = content.toggle
                        onDimSync(content.value, false, false, content.isRetainLeftRight)
                        updateSelectDevice()
                    }
                    // 11.调光延时
                    11 ->{
                        if (adp.selectIndex == -1) return
                        content as DimContent
                        // The delay arrives in content.value and is stored as an Int in
                        // consoleDimDelay.
                        viewModel.list[adp.selectIndex].consoleDimDelay = content.value.toInt()
                        adp.notifyDataSetChanged()
                        updateSelectDevice()
                    }
                    // 13.选择亮度调整范围
                    13 ->{
                        val contentCasted = content as DimRangeDirectionContent
                        updateSelectDeviceCheckLeftStatus(contentCasted.isLeft)
                    }
                    // 14.当前选中灯光更新
                    14 ->{
                        val contentCasted = content as ModeChangeContent
                        updateSelectDeviceCmdList(contentCasted.cmdList)
                    }
                    // 18.控制台预设调光
                    18 ->{
                        if(adp.selectIndex == -1){
                            return
                        }
                        val contentCasted = content as DimPresetContent
                        val device = viewModel.list[adp.selectIndex]

                        // A preset writes dim, delay and toggle together, then re-broadcasts them
                        // as a type 0 toggle with on = (toggle == 1).
                        device.consoleDim = contentCasted.dim
                        device.consoleDimDelay = contentCasted.delay
                        device.consoleLightStatus = contentCasted.toggle
                        adp.notifyDataSetChanged()
                        DimSyncManger.callSub(adp.selectIndex.toString(), "console",
                            0,
                            ToggleContent(contentCasted.toggle == 1, contentCasted.dim, false))

                        updateSelectDevice()
                    }
                }
            }
        })
    }

    // 单左
    private fun onStepDo(
        value: Int, type: Int,
        data: Any
    ) {
        // Sets consoleDim to value and derives the light status from its sign, e.g. 0 gives status
        // 0 and 35 gives 1; the left flag read first is restored afterwards.
        if (adp.selectIndex == -1) return
        val device = viewModel.list[adp.selectIndex]
        val isLeftChecked = device.checkIsLeft()
        (viewModel.list[adp.selectIndex]).consoleDim = value
        val toggleStatus = if (value > 0) 1 else 0
        (viewModel.list[adp.selectIndex]).consoleLightStatus = toggleStatus
        (viewModel.list[adp.selectIndex]).setIsCheckLeft(isLeftChecked)
        adp.notifyItemChanged(adp.selectIndex)
    }

    // 单左
    private fun onDimSync(value: Int, save: Boolean, turnOnLight: Boolean, isRetainLeftRight: Boolean) {
        // Writes consoleDim for the selected entry, optionally emits a save request and turns the
        // light on, then refreshes the whole list.
        if (adp.selectIndex == -1) return
        val device = viewModel.list[adp.selectIndex]
        // Captured before any write so the flag can be restored below.
        val isLeftChecked = device.checkIsLeft()
        (viewModel.list[adp.selectIndex]).consoleDim = value
        // When not retaining, the left flag is cleared, so the right side becomes the active one.
        if (isRetainLeftRight) {
            (viewModel.list[adp.selectIndex]).setIsCheckLeft(isLeftChecked)
        } else {
            (viewModel.list[adp.selectIndex]).setIsCheckLeft(false)
        }
        if (save) {
            // Type 6 with payload 0 is sent only when save is true.
            DimSyncManger.callSub(adp.selectIndex.toString(), "console", 6, 0)
        }
        if (turnOnLight) {
            // A toggle broadcast goes out only when the light was off; the status ends at 1 either
            // way. absoluteValue turns, e.g., -40 into 40 in that broadcast.
            if (!device.isConsoleLightOnStatus()) {
                (viewModel.list[adp.selectIndex]).consoleLightStatus = 1
                DimSyncManger.callSub(adp.selectIndex.toString(), "console", 0,
                    ToggleContent(true, value.absoluteValue, false))
            }
            (viewModel.list[adp.selectIndex]).consoleLightStatus = 1
        }
        adp.notifyDataSetChanged()
    }

    // 双左
    private fun onDimLSync(value: Int, isRetainLeftRight: Boolean, isRentianToggle: Boolean) {
        // Writes consoleDimL and forces the light on, unless isRentianToggle asks to keep the
        // earlier on/off state.
        if (adp.selectIndex == -1) return
        val device = viewModel.list[adp.selectIndex]
        val isLeftChecked = device.checkIsLeft()
        // Status is captured before it is forced to 1; e.g. an off device with isRentianToggle
        // true ends at 0 again.
        val isCheckToggleStatus = if (device.isConsoleLightOnStatus()) 1 else 0
        (viewModel.list[adp.selectIndex]).consoleDimL = value
        (viewModel.list[adp.selectIndex]).consoleLightStatus = 1
        if (isRetainLeftRight) {
            (viewModel.list[adp.selectIndex]).setIsCheckLeft(isLeftChecked)
        }
        if (isRentianToggle) {
            (viewModel.list[adp.selectIndex]).consoleLightStatus = isCheckToggleStatus
        }
        adp.notifyDataSetChanged()
    }

    // 模式
    private fun onModeChange(content: ModeChangeContent) {
        // Stores the new command list on the selected entry and persists it at once through
        // saveChange.
        if (adp.selectIndex == -1) return
        (viewModel.list[adp.selectIndex]).setCmdList(content.cmdList)
        viewModel.saveChange(adp.selectIndex)
        adp.notifyDataSetChanged()
    }

    private fun resetFragment() {
        // Clears the selection (-1) and replaces the fragment with the empty placeholder.
        adp.changeSelect(-1)
        supportFragmentManager.beginTransaction().apply {
            replace(com.mimerex.index.R.id.fragment, EmptyLightControlFragment())
        }.commit()
    }

    private fun initFragment() {
        supportFragmentManager.beginTransaction().apply {
            // Adds the placeholder to the container with add, not replace.
            add(com.mimerex.index.R.id.fragment, EmptyLightControlFragment())
        }.commit()
    }

    /**
     * Holds the last fragment passed to showFragment; observers and saveConfig act on it only when
     * it is a LightControlFragment.
     */
    private var currentFragment: Fragment? = null

    private fun showFragment(fragment: Fragment) {
        currentFragment = fragment
        supportFragmentManager.beginTransaction().apply {
            replace(com.mimerex.index.R.id.fragment, fragment)
        }.commit()
    }

    /**
     * Makes the deviceData observer run initBluetooth only on the first delivery.
     */
    private var isFirstLoad = true
    /**
     * 组被点击
     */
    private fun onGroupItemClick(deviceGroup: DeviceGroup, position: Int) {
        // Collects the members counted as unreachable: netrix devices with isQuitMesh != 0, and
        // other devices with onlineStatus 2.
        var dis = deviceGroup.devices.filter {
            when {
                it.deviceType == "netrix" -> {
                    it.isQuitMesh != 0
                }
                else -> {
                    it.onlineStatus == 2
                }
            }
        }

        // The dialog is shown only when every member is in that set; an empty group also matches,
        // because 0 == 0.
        if(dis.size ==  deviceGroup.devices.size){
            operRequestHelper.title(resources.getString(R.string.signal_lost))
                    .operMsg(resources.getString(R.string.signal_lost_tip))
                    .titleColor(R.color.colorRed)
                    .confirmColor(R.color.colorBaseBlue1)
                    .confirm(resources.getString(R.string.reconnect))
                    .request {
                        operRequestHelper.dismiss()
                        HostManger.reConnect()
                    }
            return
        }

        // Selection and fragment routing happen only inside the connector's completion callback.
        GroupSyncConnector(this, lifecycleScope, deviceGroup, code).needSubscribe(true).complete {
            // resetFragment first sets the selection to -1, then the tapped position is selected.
            resetFragment()
            adp.changeSelect(position)
            // Drops the previous row's "console" subscribers before the new identity is set.
            clearSubSyncListener()
            DimSyncManger.setConsoleIden(position.toString())
            viewModel.onDeviceOperation(deviceGroup)
            // lightType becomes 0 when at least one member has type 0, else 1; e.g. member types
            // [1, 0] give 0.
            val isAllCw = deviceGroup.devices.any { it.type == 0 }
            val isCw: Int
            isCw = when {
                isAllCw -> {
                    0
                }
                else -> {
                    // 24g设备
                    1
                }
            }

            // has24g becomes 1 when any member has type 1; e.g. [1, 0] gives lightType 0 and
            // has24g 1.
            val has24G = when {
                deviceGroup.devices.any { it.type == 1 } -> 1
                else -> 0
            }

            // Takes the lowest protocolVersion from a sorted copy, so [3, 1, 2] gives 1; an empty
            // group gives 0.
            val protocolVersion = when {
                deviceGroup.devices.size > 0 -> {
                    deviceGroup.devices.toMutableList().apply {
                        if (size > 1) {
                            sortBy { it.protocolVersion }
                        }
                    }[0].protocolVersion
                }
                else -> 0
            }

            // Counts only the members whose deviceType is "netrix".
            val netrixCount = deviceGroup.devices.filter { device->device.deviceType == "netrix" }.size

            // For a group, "address" is the group id as text and "deviceType" is always "feasy";
            // the navigation result is cast to Fragment and shown.
            RouterUtil.getActivity("/index/lightcontrolfragment").withInt("id", deviceGroup.id)
                    .withString("name", deviceGroup.name)
                    .withString("address", deviceGroup.id.toString())
                    .withInt("meshAddress", deviceGroup.groupAddr)
                    .withString("deviceType", "feasy")
                    .withString("ch", deviceGroup.groupCode.toString())
                    .withInt("deviceCount", deviceGroup.devices.size)
                    .withBoolean("isGroup", true)
                    .withInt("sceneAddr", sceneAddr)
                    .withInt("linkType", deviceGroup.linkType)
                    .withInt("lightType", isCw)
                    .withInt("lightDim", deviceGroup.lightDim)
                    .withString("lightDimL", deviceGroup.lightDimL)
                    .withString("lightDimDelay", deviceGroup.lightDimDelay)
                    .withInt("groupCode", deviceGroup.groupCode)
                    .withInt("has24g", has24G)
                    .withInt("code", code)
                    .withInt("sceneId", id_2)
                    .withInt("from", 1)
                    .withInt("protocolVersion", protocolVersion)
                    .withString("luminance", deviceGroup.luminanceLevel)
                    .withBoolean("isShowLensControlMenu", deviceGroup.hasFresnelLens())
                    .withInt("lensAngle", deviceGroup.currentLensAngle)
                    .withInt("fresnelLensAccessoryGroupNum", deviceGroup.fresnelLensAccessoryNum)
                    .withString("updateStatusTagMap", viewModel.getUpdateStatusTagMapData())
                    .withInt("toggleStatus", deviceGroup.toggleStatus)
                    .withString("identifyId", position.toString())
                    .withBoolean("isLeftChecked", deviceGroup.isCheckLeft)
                    .withInt("netrixCount", netrixCount)
                    .navigation().apply { showFragment(this as Fragment) }
        }.start()

    }

    private fun onItemChildClick(position: Int, view: View) {
        // Acts only on taps of iv_fade, and only when the entry's consoleDim is non-zero.
        val item = (viewModel.list[position])
        if (view.id == com.mimerex.index.R.id.iv_fade && item.consoleDim != 0) {
            when (item) {
                is Device -> {
                    // A device with status 2 or isQuitMesh != 0 is not toggled, but
                    // onDeviceOperation still runs for it.
                    if (item.onlineStatus != 2 && item.isQuitMesh == 0) {
                        when {
                            // A lit device is turned off; an unlit one turns on only if |lightDim|
                            // > 0; otherwise nothing changes.
                            item.isLightOnStatus() -> {
                                item.turnOffLight()
                                DimSyncManger.callSub(position.toString(), "console", 0,
                                    ToggleContent(false, item.lightDim))
                                viewModel.setDeviceDimDelay(item)
                                adp.notifyItemChanged(position, "payload")
                            }
                            item.lightDim.absoluteValue > 0 -> {
                                item.turnOnLight()
                                DimSyncManger.callSub(position.toString(), "console", 0,
                                    ToggleContent(true, item.lightDim))
                                viewModel.setDeviceDimDelay(item)
                                adp.notifyItemChanged(position, "payload")
                            }
                        }
                    }
                    viewModel.onDeviceOperation(item)
                }
                is DeviceGroup -> {
                    when {
                        // The sign of lightDim picks the branch: positive turns the group off,
                        // negative turns it on, and 0 does nothing.
                        item.lightDim > 0 -> {
                            item.turnOffLight()
                            viewModel.setGroupDim(item)
                            DimSyncManger.callSub(position.toString(), "console", 0,
                                ToggleContent(false, item.lightDim))
                        }
                        item.lightDim < 0 -> {
                            item.turnOnLight()
                            viewModel.setGroupDim(item)
                            DimSyncManger.callSub(position.toString(), "console", 0,
                                ToggleContent(true, item.lightDim))
                        }
                    }
                    adp.notifyItemChanged(position, "payload")
                    viewModel.onDeviceOperation(item)
                }
            }
        }
    }

    /**
     * 设备被点击
     */
    private fun onDeviceItemClick(device: Device, position: Int) {
        // Only type 0 "feasy" devices need HostManger to be connected before the connector runs;
        // otherwise a reconnect dialog is offered.
        if (device.type == 0 && !HostManger.checkConnected() && device.deviceType == "feasy") {
            operRequestHelper.title(resources.getString(R.string.signal_lost))
                    .operMsg(resources.getString(R.string.signal_lost_tip))
                    .titleColor(R.color.colorRed)
                    .confirmColor(R.color.colorBaseBlue1)
                    .confirm(resources.getString(R.string.reconnect))
                    .request {
                        operRequestHelper.dismiss()
                        HostManger.reConnect()
                    }
            return
        }

        SingleDeviceSyncConnector(this, lifecycleScope, device).complete {
            resetFragment()
            // With no current transmitter, a type 1 device shows the transmitter dialog and stays
            // unselected, because resetFragment already ran.
            if(TransmitterManger.current == null && device.type == 1){
                showTransmitterDialog()
                return@complete
            }
            // Type 0 devices use their own mac; other types use the current transmitter's mac,
            // which the check above ensures for type 1.
            val mac = when (device.type) {
                0 -> device.mac
                else -> TransmitterManger.current!!.mac
            }
            adp.changeSelect(position)
            clearSubSyncListener()
            DimSyncManger.setConsoleIden(position.toString())
            viewModel.onDeviceOperation(device)
            RouterUtil.getActivity("/index/lightcontrolfragment").withInt("id", device.id)
                    .withString("name", device.name)
                    .withString("address", mac)
                    .withString("deviceType", device.deviceType)
                    .withString("ch", device.channel)
                    .withInt("type", device.getTypeIcon())
                    .withInt("lightType", device.type)
                    .withInt("sceneAddr", sceneAddr)
                    .withInt("code", code)
                    .withInt("lightDim", device.lightDim)
                    .withString("lightDimL", device.lightDimL)
                    .withString("lightDimDelay", device.lightDimDelay)
                    .withInt("supportStatusCmd", device.supportStatusCmd)
                    .withInt("sceneId", id_2)
                    .withInt("from", 1)
                    .withInt("protocolVersion", device.protocolVersion)
                    .withString("luminance", device.luminanceLevel)
                    .withInt("maxPower", device.maxPower)
                    .withString("accessoryList", device.accessoryList)
                    .withInt("lensAngle", device.currentLensAngle)
                    .withString("updateStatusTag", viewModel.getUpdateStatusTag(device.mac))
                    .withBoolean("isShowLensControlMenu", device.hasFresnelLens())
                    .withString("updateStatusTagMap", viewModel.getUpdateStatusTagMapData())
                    .withBoolean("isShowPowerDevice", device.isShowPowerDevice())
                    .withInt("toggleStatus", device.toggleStatus)
                    .withString("identifyId", position.toString())
                    .withBoolean("isLeftChecked", device.isCheckLeft)
                    .withString("fanStatus", device.fanStatus)
                    .navigation().apply { showFragment(this as Fragment) }
        }.fail {
            /**
             * 设备失败操作
             */
            if(device.type == 1){
                // On failure, type 1 devices prompt for a transmitter; other devices are marked
                // status 2, stored through OnlineStatusManger, and a dialog is shown.
                showTransmitterDialog()
                return@fail
            }
            device.onlineStatus = 2
            OnlineStatusManger.setOnlineStatus(device)
            showSignalLostDialog()
        }.start()
    }

    // 显示发射盒弹窗
    private var tipDialog: EsureDialog? = null
    private fun showTransmitterDialog(){
        // The dialog is built once and reused; the confirm handler is set again on each call.
        if (tipDialog == null) {
            tipDialog = EsureDialog().title(resources.getString(R.string.transmitter_box))
                    .content(resources.getString(R.string.need_transmitter_tip))
                    .confirmText(resources.getString(R.string.connect)).cancelable(false)
        }
        tipDialog?.setOnConfrim {
            RouterUtil.startActivity("/index/transmitter")
            tipDialog?.dismiss()
        }
        tipDialog?.showInActivity(this)
    }

    private fun showSignalLostDialog() {
        // Unlike the other signal-lost prompts in this class, confirming only dismisses the dialog
        // and does not call HostManger.reConnect.
        operRequestHelper.title(resources.getString(R.string.signal_lost))
                .operMsg(resources.getString(R.string.signal_lost_tip))
                .titleColor(R.color.colorRed)
                .confirmColor(R.color.colorBaseBlue1)
                .confirm(resources.getString(R.string.reconnect))
                .request {
                    operRequestHelper.dismiss()
                }
    }

    // 切换发射盒弹窗
    private val transmitterSwitchDialog: TransmitterSwitchDialog by lazy {
        // Lazy, so it is built on the first type 520 or 521 event.
        TransmitterSwitchDialog().cancelable(false) as TransmitterSwitchDialog
    }

    private fun getDevice(block: () -> Unit = {}) {
        // An empty console identity means no synced row is active, so the fragment is reset before
        // the reload; block is handed to viewModel.getDevice.
        if (DimSyncManger.getConsoleIden() == "") {
            resetFragment()
        }
        viewModel.getDevice(id_2, block)
    }

    private fun initListener() {
        binding.navi.setLeftClick {
            onPreFinish()
        }
    }

    private fun onPreFinish() {
        // With changes, posts 525 and finishes only after the loading dialog shown for 1000 ms is
        // dismissed; otherwise posts 512 and finishes at once.
        if (viewModel.checkIsCurrentValueChange()) {
            EventBus.getDefault().post(NormalEventBean(525, ""))
            (CircleLoadingDialog().cancelable(false) as CircleLoadingDialog).onDismiss { finish() }.showAsTime(this, 1000L)
            return
        }
        EventBus.getDefault().post(NormalEventBean(512, ""))
        finish()
    }

    // 开关机
    fun updateSelectDeviceToggleStatus(toggleStatus: Boolean) {
        // The update* methods share one pattern: the map key is the adapter position, Devices with
        // status 2 or isQuitMesh != 0 are skipped, and groups are always updated.
        adp.getSelectItem()?.forEach {
            if(it.value is Device){
                val device = it.value as Device
                if (device.onlineStatus != 2 && device.isQuitMesh == 0) {
                    // Both branches save the toggle status and the dim value, so the stored dim
                    // follows the on/off change.
                    if (toggleStatus) {
                        device.turnOnLight()
                        viewModel.saveDeviceToggleStatus(device)
                        viewModel.saveDeviceDimDB(device)
                    } else {
                        device.turnOffLight()
                        viewModel.saveDeviceToggleStatus(device)
                        viewModel.saveDeviceDimDB(device)
                    }
                    adp.notifyItemChanged(it.key, "payload")
                }
            } else if(it.value is DeviceGroup) {
                if (toggleStatus) {
                    (it.value as DeviceGroup).turnOnLight()
                    viewModel.saveDeviceGroupToggleStatus(it.value as DeviceGroup)
                } else {
                    (it.value as DeviceGroup).turnOffLight()
                    viewModel.saveDeviceGroupToggleStatus(it.value as DeviceGroup)
                }
                adp.notifyItemChanged(it.key, "payload")
            }
        }
    }

    // 调光
    fun updateSelectDeviceDim(dim: Int) {
        // Only lightDim is set and saved here; no adapter refresh is requested.
        adp.getSelectItem()?.forEach {
            if(it.value is Device){
                val device = it.value as Device
                if (device.onlineStatus != 2 && device.isQuitMesh == 0) {
                    device.lightDim = dim
                    viewModel.saveDeviceDimDB(device)
                }
            } else if(it.value is DeviceGroup) {
                (it.value as DeviceGroup).lightDim = dim
                viewModel.saveDeviceGroupDimDB(it.value as DeviceGroup)
            }
        }
    }

    // 调光持久化
    fun updateSelectDevice(){
        // Persists whole selected entries after dim-sync changes; skipped devices are left
        // unsaved.
        adp.getSelectItem()?.forEach {
            if(it.value is Device){
                val device = it.value as Device
                if (device.onlineStatus != 2 && device.isQuitMesh == 0) {
                    viewModel.saveDevice(device)
                }
            } else if(it.value is DeviceGroup) {
                viewModel.saveGroup(it.value as DeviceGroup)
            }
        }
    }

    // 是否选中左灯
    fun updateSelectDeviceCheckLeftStatus(isCheckLeft: Boolean) {
        adp.getSelectItem()?.forEach {
            if(it.value is Device){
                val device = it.value as Device
                if (device.onlineStatus != 2 && device.isQuitMesh == 0) {
                    device.setIsCheckLeft(isCheckLeft)
                    viewModel.saveDeviceIsCheckLeft(device)
                    adp.notifyItemChanged(it.key, "payload")
                }
            } else if(it.value is DeviceGroup) {
                (it.value as DeviceGroup).setIsCheckLeft(isCheckLeft)
                viewModel.saveDeviceGroupIsCheckLeft(it.value as DeviceGroup)
                adp.notifyItemChanged(it.key, "payload")
            }
        }
    }

    // 当前选中的灯对象更新
    fun updateSelectDeviceCmdList(cmdList: List<String>) = runOnUiThread {
        // Runs on the UI thread so the adapter notifications below happen on the main thread,
        // whatever thread calls this.
        adp.getSelectItem()?.forEach {
            if(it.value is Device){
                val device = it.value as Device
                if (device.onlineStatus != 2 && device.isQuitMesh == 0) {
                    device.setCmdList(cmdList)
                    viewModel.saveDeviceLastCmdList(device)
                    adp.notifyItemChanged(it.key, "payload")
                }
            } else if(it.value is DeviceGroup) {
                (it.value as DeviceGroup).setCmdList(cmdList)
                viewModel.saveDeviceGroupLastCmdList(it.value as DeviceGroup)
                adp.notifyItemChanged(it.key, "payload")
            }
        }
    }

    // 调光延时
    fun updateSelectDeviceDimDelay(dimDelay: Int) {
        // Only the in-memory consoleDimDelay changes; nothing is saved here.
        adp.getSelectItem()?.forEach {
            if(it.value is Device){
                val device = it.value as Device
                if (device.onlineStatus != 2 && device.isQuitMesh == 0) {
                    device.consoleDimDelay = dimDelay
                    adp.notifyItemChanged(it.key, "payload")
                }
            } else if(it.value is DeviceGroup) {
                (it.value as DeviceGroup).consoleDimDelay = dimDelay
                adp.notifyItemChanged(it.key, "payload")
            }
        }
    }

    /**
     * Delivered on the main thread; event types that are not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        when {
            event.type == 520 -> {
                transmitterSwitchDialog.showInActivity(this)
            }
            event.type == 521 -> {
                transmitterSwitchDialog.dismiss()
            }
            event.type == 527 -> {
                // 527 closes the fragment before reloading; 515 below closes it only after the
                // reload callback, and only when data is true.
                closeFragment()
                getDevice()
            }

            event.type == 515 -> {
                // event.data must be a Boolean here, or the cast throws.
                val isCloseFragment = event.data as Boolean
                getDevice {
                    if (isCloseFragment) {
                        closeFragment()
                    }
                }
            }
            event.type == 511 -> {
                // prepareSetCh is set before the reload so the view model sees it during that
                // load.
                viewModel.prepareSetCh = true
                getDevice()
            }
            event.type == 547 -> {
                // Sends type 6 with the current selectIndex even when it is -1, which gives the
                // identity "-1".
                DimSyncManger.callSub(adp.selectIndex.toString(),
                        "console",
                        6,
                        0)
            }
            event.type == 512 -> {
                getDevice()
            }
            event.type == 551-> {
                event.data?.apply {
                     if(this is LinkedHashMap<*,*>) {
                         // Expects a map with "index" and "lightDimL"; a missing or non-numeric
                         // index makes toInt throw NumberFormatException.
                         viewModel?.updateConsoleItemConfig(this["index"].toString().toInt(), this["lightDimL"].toString())
                     }
                }
            }
        }
    }

    /**
     * Removes every subscriber registered under the "console" key.
     */
    private fun clearSubSyncListener(){
        // 退出控灯页面时要清空订阅事件
        DimSyncManger.clearSubListener("console")
    }

    private fun closeFragment(){
        // Unlike resetFragment alone, this also clears the console identity, so a later getDevice
        // resets the fragment again.
        resetFragment()
        clearDimSyncMark()
    }

    private fun clearDimSyncMark(){
        DimSyncManger.setConsoleIden("")
        DimSyncManger.clearSubListener("console")
    }


    override fun onResume() {
        super.onResume()
        // isActivity stays true only between onResume and onPause.
        viewModel.isActivity = true
    }

    override fun onPause() {
        super.onPause()
        viewModel.isActivity = false
        // On pause, the list config is saved first and then the open fragment's config.
        saveConsoleListConfig()
        saveConfig()
    }

    private fun saveConsoleListConfig(){
        viewModel.saveConsoleListConfig()
    }

    /**
     * Saves only when the current fragment is a LightControlFragment; with the placeholder or no
     * fragment, nothing happens.
     */
    private fun saveConfig(){
        (currentFragment as? LightControlFragment)?.saveConfig()
    }

    override fun onDestroy() {
        // Posts 526 or 512 depending on pending changes, matching the 525/512 choice in
        // onPreFinish.
        if (viewModel.checkIsCurrentValueChange()) {
            EventBus.getDefault().post(NormalEventBean(526, ""))
        } else {
            EventBus.getDefault().post(NormalEventBean(512, ""))
        }
        EventBus.getDefault().unregister(this)
        // A null listener stops DimSyncManger from calling into this activity after it is
        // destroyed.
        DimSyncManger.setConsoleListener(null)
        clearDimSyncMark()
        // Removes the MessageServer listener keyed "/index/console".
        MessageServer.removeListener("/index/console")
        super.onDestroy()
    }

    /**
     * Both are created with the activity; operRequestHelper holds this activity and is reused by
     * every signal-lost prompt.
     */
    private val pagerDelegate: PagerDelegate = PagerDelegate()
    private val operRequestHelper = OperRequestHelper(this)
}
