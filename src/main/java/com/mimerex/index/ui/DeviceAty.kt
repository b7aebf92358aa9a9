/*
 * Shows a scene's lights and light groups in a list, lets the user switch them on and off, opens a
 * control panel for one item, and runs menu actions on the scene. Data reaches the screen through
 * view-model LiveData observers set up in initRequest. The adapter draws viewModel.list and tracks
 * which entries are selected. Opening a panel first runs a sync connector, then routes to the
 * light control fragment and stores the item's identify in DimSyncManger.deviceIden. Changes made
 * in that panel come back through the DimSyncManger device listener and are written to every
 * selected item and saved. EventBus events, registered in initUI and unregistered in onDestroy,
 * trigger reloads, transmitter dialogs and closing the panel.
 */
package com.mimerex.index.ui

import android.content.res.Resources
import android.os.Bundle
import android.os.PersistableBundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.bean.SlideMenuTitleBean
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.util.XClickUtil
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.common.widget.dialogv2.EsureDialog
import com.mimerex.index.adapter.DeviceAdapter
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.MenuListDb
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.DimPresetContent
import com.mimerex.index.common.dimsync.ModeChangeContent
import com.mimerex.index.common.dimsync.ToggleContent
import com.mimerex.index.databinding.ActivityDeviceBinding
import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.nanhelper.GroupConfigDialog
import com.mimerex.index.nanhelper.GroupSyncConnector
import com.mimerex.index.nanhelper.HostManger
import com.mimerex.index.nanhelper.ScannerHelper
import com.mimerex.index.nanhelper.SingleDeviceSyncConnector
import com.mimerex.index.nanhelper.SyncSceneConnector2
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.nanhelper.TransmitterSwitcher
import com.mimerex.index.nanhelper.adapter.CircleLoadingAdapter
import com.mimerex.index.nanhelper.config.ConfigRepair
import com.mimerex.index.operator.DeviceGroupOperator
import com.mimerex.index.operator.DeviceOperator
import com.mimerex.index.operator.SceneOperator
import com.mimerex.index.operator.interfaces.ILinkCompute
import com.mimerex.index.operator.linkcompute.GroupEffectCompute
import com.mimerex.index.operator.linkcompute.PixelCompute
import com.mimerex.index.ui.fragment.EmptyLightControlFragment
import com.mimerex.index.ui.fragment.LightControlFragment
import com.mimerex.index.viewmodel.DeviceViewModel
import com.mimerex.index.widget.MenuPop
import com.mimerex.index.widget.dialog.TransmitterSwitchDialog
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

class DeviceAty : BaseViewBAty<ActivityDeviceBinding, DeviceViewModel>() {
    /**
     * Created in initRecycler. Everything that touches it, including the dim-sync listener and the
     * LiveData observers, is set up after that call in initData, so reaching it earlier would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var adp: DeviceAdapter
    /**
     * Stays null until the menu is first opened in showMenuPop, which is why the icon updaters
     * reach its adapter through safe calls.
     */
    private var menuPop: MenuPop? = null
    /**
     * Set only by showFragment and cleared only by closeFragment. resetFragment swaps in the empty
     * placeholder without clearing it, so this can still point at a detached LightControlFragment.
     */
    private var currentFragment: Fragment? = null

    @JvmField
    var id_2 = 0

    @JvmField
    var sceneAddr = 0

    @JvmField
    var code = 0

    @JvmField
    var title = ""

    /**
     * Binds the recycler view to the adapter. loadSuccess is fed the list size after every device
     * load.
     */
    private val pagerDelegate = PagerDelegate()

    /**
     * Shared by the signal-lost dialogs, which reconfigure its title, message, colours and confirm
     * action before each show.
     */
    private val operRequestHelper = OperRequestHelper(this)
    /**
     * Built once on first need and kept for reuse by showTransmitterDialog.
     */
    private var tipDialog: EsureDialog? = null
    /**
     * Built lazily on the first exit request. Its confirm action finishes the activity.
     */
    private var exitDialog: EsureDialog? = null
    /**
     * True until the first deviceData emission. It gates the one-time Bluetooth and scene-sync
     * start in initRequest and keeps onResume from reloading before that first load.
     */
    private var isFirstLoad = true

    /**
     * Holds the dialog helper handed over by the rename and delete callbacks, so hideDialog can
     * dismiss it once the next load or status arrives.
     */
    private var tempOperRequestHelper: OperRequestHelper? = null

    /**
     * Set by event 549 when a reported device matches the open panel's address. Closing is
     * deferred to the next onResume.
     */
    private var needToCloseFragment = false

    /**
     * Created on first access and not cancelable. Event 520 shows it and event 521 dismisses it;
     * dismissing first creates the instance if it was never shown.
     */
    private val transmitterSwitchDialog by lazy {
        TransmitterSwitchDialog().cancelable(false) as TransmitterSwitchDialog
    }

    override fun initUI() {
        // Subscribes before base setup so onMessageEvent can receive events. The matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this)
        super.initUI()
        binding.tvNaviTitle.text = title
        // Points the transmitter switcher at this scene before any device data is requested.
        initTransmitterSwitchData()


        // quickDrawable is a property initialised at construction, so it is ready here even though
        // it is declared near the end of the class. This paints the create button's background
        // with cDark1 and rounds its corners.
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark1))
            .corner(23).into(binding.tvCreate)
    }

    override fun initData() {
        // The order matters: initRecycler creates adp, which initRequest's observers,
        // initListener's actions and the dim-sync listener all use.
        super.initData()
        initMenu()
        initRecycler()
        initRequest()
        initListener()
        initFragment()
        initDimSync()
    }

    private fun initTransmitterSwitchData() {
        // Clears the transmitter's command-sent flag and copies the scene's code, id and mesh
        // address into the TransmitterSwitcher singleton.
        TransmitterManger.setCommandSent(false)
        TransmitterSwitcher.setCode(code)
        TransmitterSwitcher.setId(id_2)
        TransmitterSwitcher.setSceneMeshAddr(sceneAddr)
    }

    /**
     * Puts the empty placeholder in the panel container on first start. Later changes use replace
     * so only one fragment sits there.
     */
    private fun initFragment() {
        supportFragmentManager.beginTransaction()
            .add(com.mimerex.index.R.id.fragment, EmptyLightControlFragment())
            .commit()
    }

    /**
     * Clears the adapter selection by passing an empty identify and shows the placeholder.
     * DimSyncManger.deviceIden and currentFragment are left alone; closeFragment clears those.
     */
    private fun resetFragment() {
        adp.changeSelect("")
        supportFragmentManager.beginTransaction()
            .replace(com.mimerex.index.R.id.fragment, EmptyLightControlFragment())
            .commit()
    }


    /**
     * Keeps a reference so saveConfig and the LiveData observers can reach the open panel.
     */
    private fun showFragment(fragment: Fragment) {
        currentFragment = fragment
        supportFragmentManager.beginTransaction()
            .replace(com.mimerex.index.R.id.fragment, fragment)
            .commit()
    }

    /**
     * At start-up the menu setup only blanks the transmitter power icon.
     */
    private fun initMenu() {
        resetTransmitter()
    }

    /**
     * Receives changes made in the open panel. The event type decides which content class data is
     * cast to, and a mismatched pair would throw ClassCastException. Types not listed here are
     * ignored.
     */
    private fun initDimSync() {
        DimSyncManger.setDeviceListener(object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(eventType: Int, data: Any) {
                when (eventType) {
                    // Type 0 carries a ToggleContent, and its state is applied to every selected
                    // row.
                    0 -> {
                        val toggleState = (data as ToggleContent).let {
                            it.toggleState
                        }
                        updateSelectDeviceToggleStatus(toggleState)
                    }

                    // Type 1 applies a new dim and then notifies the server side through callSub
                    // type 6.
                    1 -> {
                        val dim = (data as DimContent).value
                        onDimSync(dim)
                    }


                    // Type 18 applies a preset's toggle and dim, then reposts them as a type 0
                    // ToggleContent keyed by the adapter's selected identify so other subscribers
                    // see the switch state.
                    18 -> {
                        val presetDimContent =
                            (data as DimPresetContent)
                        onPresetDimSync(presetDimContent)
                        DimSyncManger.callSub(
                            adp.selectIndex, "device", 0,
                            ToggleContent(
                                presetDimContent.toggle == 1, presetDimContent.dim, false
                            )
                        )
                    }


                    // Type 2 sets the DimL value, keeping or forcing the switch state according to
                    // isRetainToggle.
                    2 -> {
                        val dimContent = data as DimContent
                        onDimLSync(
                            dimContent.value,
                            dimContent.isRetainLeftRight,
                            dimContent.isRetainToggle
                        )
                    }


                    // Type 14 stores the panel's new command list on the selected rows.
                    14 -> {
                        val modeChangeContent = data as ModeChangeContent
                        updateSelectDeviceCmdList(modeChangeContent.cmdList)
                    }

                    // Types 8 and 10 apply the dim like type 1 but skip the callSub type 6
                    // notification.
                    8 -> {
                        val dim = (data as DimContent).value
                        onDimSync(dim, false)
                    }


                    10 -> {
                        val dim = (data as DimContent).value
                        onDimSync(dim, false)
                    }
                }
            }
        })
    }
    private fun onPresetDimSync(dimPresetContent: DimPresetContent) {
        // The selected map pairs adapter positions with items; the key is cast to Int and used as
        // the row to refresh.
        adp.getSelectItem()?.forEach {
            val position = it.key as Int
            val item = it.value
            if (item is Device) {
                item.toggleStatus = dimPresetContent.toggle
                item.lightDim = dimPresetContent.dim
                viewModel.saveDeviceDim(item)
                adp.notifyItemData(position)
            } else if (item is DeviceGroup) {
                // Inside apply, toggleStatus and lightDim are the group's own. Members only get
                // the group switch state copied; their lightDim is not touched here.
                item.apply {
                    toggleStatus = dimPresetContent.toggle
                    lightDim = dimPresetContent.dim
                    devices
                        .forEach {
                            it.groupToggleStatus = toggleStatus
                            viewModel.saveDeviceGroupToggleStatus(it)
                        }
                }
                viewModel.saveGroupDim(item)
                adp.notifyItemData(position)
            }
        }
    }


    /**
     * Each selected item is switched on before the new DimL is stored. When isRetainToggle is true
     * its earlier switch state is put back. For example, an item off with toggleStatus 0 and
     * isRetainToggle false ends with toggleStatus 1. DimL is stored as a String, and groups are
     * saved through saveGroupDim.
     */
    private fun onDimLSync(dim: Int, isRetainLeftRight: Boolean, isRetainToggle: Boolean) {
        adp.getSelectItem()?.forEach {
            val position = it.key as Int
            val item = it.value
            if (item is Device) {
                val lightOnStatus = item.toggleStatus
                item.toggleStatus = 1
                item.lightDimL = dim.toString()
                if (isRetainToggle) {
                    item.toggleStatus = lightOnStatus
                }

                viewModel.saveDeviceDimL(item)
                adp.notifyItemData(position)
            } else if (item is DeviceGroup) {
                val lightOnStatus = item.toggleStatus
                item.toggleStatus = 1
                item.lightDimL = dim.toString()
                if (isRetainToggle) {
                    item.toggleStatus = lightOnStatus
                }

                viewModel.saveGroupDim(item)
                adp.notifyItemData(position)
            }

        }
    }

    /**
     * Moving the dim from 0 or less to a positive value switches the item on; moving it from a
     * positive value to 0 or less switches it off. For example, a light at 40 synced to 0 gets
     * toggleStatus 0 and lightDim 0. The test reads lightDim before it is overwritten. Groups copy
     * their new switch state and dim into every member.
     */
    private fun onDimSync(dim: Int, isNeedToSendServer: Boolean = true) {
        adp.getSelectItem()?.forEach {
            val position = it.key as Int
            val item = it.value
            if (item is Device) {
                if (!item.isLightOnStatus() && dim > 0) {
                    item.toggleStatus = 1
                    viewModel.saveDeviceToggleStatus(item)
                } else if (item.lightDim > 0 && dim <= 0) {
                    item.toggleStatus = 0
                    viewModel.saveDeviceToggleStatus(item)
                }
                item.lightDim = dim
                viewModel.saveDeviceDim(item)
                adp.notifyItemData(position)

            } else if (item is DeviceGroup) {
                // Drops any per-member temporary dim set by the member light toggle, so the synced
                // value becomes the group's state.
                item.tempLightDim = null
                if (!item.isLightOnStatus() && dim > 0) {
                    item.toggleStatus = 1
                    viewModel.saveDeviceGroupToggleStatus(item)
                } else if (item.lightDim > 0 && dim <= 0) {
                    item.toggleStatus = 0
                    viewModel.saveDeviceGroupToggleStatus(item)
                }
                item.lightDim = dim
                item.devices.forEach {
                    it.groupToggleStatus = item.toggleStatus
                    it.lightDim = item.lightDim
                    viewModel.saveDeviceGroupToggleStatus(it)
                }
                viewModel.saveGroupDim(item)
                adp.notifyItemData(position)
            }

        }
        // Sends callSub type 6 with payload 0 for the selected identify only when the caller asked
        // for it; types 8 and 10 pass false.
        if (isNeedToSendServer) {
            DimSyncManger.callSub(adp.selectIndex, "device", 6, 0)
        }
    }

    private fun initRecycler() {
        // The adapter works on viewModel.list itself, so view-model changes appear once the
        // adapter is notified. The callback saves a group's dim when the adapter reports a change.
        adp =
            DeviceAdapter(viewModel.list) {
                viewModel.saveGroupDim(it)
            }
        // Turning off item animations makes the frequent notifyItemChanged payload calls redraw
        // rows in place.
        binding.rv.itemAnimator = null
        pagerDelegate.with(binding.rv, adp).linerLayoutManger(this).init(this)
        adp.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            onItemChildClick(position, view)
        })
        // Clicking the row already shown in the panel does nothing. Otherwise the open panel's
        // settings are saved before the connector opens another item.
        adp.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val item = viewModel.list[position]
            if (item is IConsole) {
                if (item.identify == DimSyncManger.deviceIden) {
                    return@OnItemClickListener
                }
            }
            saveConfig()
            if (item is Device) {
                onDeviceItemClick(item, position)
            } else if (item is DeviceGroup) {
                onGroupItemClick(item, position)
            }
        })


        // The label lets the guards below leave only this lambda. groupPosition indexes
        // viewModel.list and is cast to DeviceGroup, and childPosition indexes that group's
        // members.
        adp.onGroupChildClick = setOnGroupChildClick@{ groupPosition, childPosition, viewId ->

            val group = viewModel.list[groupPosition] as DeviceGroup
            val device = group.devices[childPosition]
            if (viewId == com.mimerex.index.R.id.iv_option) {
                showGroupChildOption(device, group)
            } else if (viewId == R.id.iv_light) {

                // Members that are offline (onlineStatus 2) or out of the mesh ignore the light
                // button.
                if (device.onlineStatus == 2 || device.isQuitMesh != 0) {
                    return@setOnGroupChildClick
                }

                // A group with lightDim 0 has no level to restore, so member toggles are ignored.
                if (group.lightDim == 0) {
                    return@setOnGroupChildClick
                }
                // If any member has protocolVersion 0, the member dim is sent with the flag true
                // and the group dim saved. Otherwise the change is held in group.tempLightDim and
                // sent with flag false.
                val isOldFixture = group.devices.any { it.protocolVersion == 0 }
                group.tempLightDim = null
                // A positive member dim takes the turn-off branch and a negative one the turn-on
                // branch. A member at exactly 0 changes nothing but still reaches the save and
                // roll-up below.
                if (device.lightDim > 0) {
                    device.turnOffLight()

                    if (group.devices.any { it.lightDim >= 0 }) {
                        if (isOldFixture) {
                            viewModel.setDeviceTempDim(device, 0, true)
                            viewModel.saveGroupDim(group)
                        } else {
                            // Keeps the group's magnitude with a negative sign. For example, group
                            // lightDim 60 gives tempLightDim -60.
                            group.tempLightDim = -abs(group.lightDim)
                            viewModel.setDeviceTempDim(device, 0, false)
                        }
                    } else if (isOldFixture) {
                        viewModel.setDeviceTempDim(device, 0, true)
                        viewModel.saveGroupDim(group)
                    } else {
                        // Reached only when no member has lightDim of 0 or more after this one is
                        // switched off, and none is an old fixture. The whole group is then
                        // switched off and its dim sent.
                        group.turnOffLight()
                        viewModel.setGroupDim(group)
                    }
                } else if (device.lightDim < 0) {
                    device.turnOnLight()

                    if (group.devices.any { it.lightDim <= 0 }) {
                        if (isOldFixture) {
                            viewModel.setDeviceTempDim(device, abs(group.lightDim), true)
                            viewModel.saveGroupDim(group)
                        } else {
                            // Mirrors the turn-off case with a positive magnitude. For example,
                            // group lightDim -60 gives tempLightDim 60.
                            group.tempLightDim = abs(group.lightDim)
                            viewModel.setDeviceTempDim(device, abs(group.lightDim), false)
                        }
                    } else if (isOldFixture) {
                        viewModel.setDeviceTempDim(device, abs(group.lightDim), true)
                        viewModel.saveGroupDim(group)
                    } else {
                        group.turnOnLight()
                        viewModel.setGroupDim(group)
                    }
                }

                // Saves this member's switch state whichever branch ran. The roll-up below then
                // derives the group's state from all members.
                viewModel.saveDeviceGroupToggleStatus(device)
                val closeDevices = group.devices.filter { it.groupToggleStatus == 0 }
                // When every member's groupToggleStatus is 0, the group is marked off too. Its dim
                // is made negative (60 becomes -60), toggleStatus becomes 0, and subscribers get a
                // ToggleContent(false).
                if (closeDevices.size == group.devices.size) {

                    group.lightDim = -abs(group.lightDim)
                    group.toggleStatus = 0
                    viewModel.saveGroupDim(group)
                    DimSyncManger.callSub(
                        group.identify
                        ,
                        "device",
                        0,
                        ToggleContent(
                            false,
                            group.lightDim
                        )
                    )
                } else {

                    // True when the group's dim was negative, meaning it was shown as off.
                    // Subscribers are told only on that off-to-on transition.
                    val isNeedToSyncOther = group.lightDim != abs(group.lightDim)

                    // The positive dim is restored only if every member has lightDim above 0. For
                    // example, with members at 50 and -50 a group at -60 stays -60 but still gets
                    // toggleStatus 1.
                    var isNeedToResumeDim = true
                    group.devices.forEach {
                        if (it.lightDim <= 0) {
                            isNeedToResumeDim = false
                        }
                    }
                    if (isNeedToResumeDim) {
                        group.lightDim = abs(group.lightDim)
                    }
                    group.toggleStatus = 1
                    viewModel.saveGroupDim(group)

                    if (isNeedToSyncOther) {
                        DimSyncManger.callSub(
                            group.identify,
                            "device",
                            0,
                            ToggleContent(
                                true,
                                group.lightDim
                            )
                        )
                    }
                }
                // The "payload" argument refreshes just the group row instead of rebinding it
                // fully.
                adp.notifyItemChanged(groupPosition, "payload")
            }
        }
    }

    /**
     * A type 0 light whose deviceType is "feasy" needs the host connection. If it is not
     * connected, the signal-lost dialog offers a reconnect and no sync starts. Every other case
     * runs SingleDeviceSyncConnector first.
     */
    private fun onDeviceItemClick(item: Device, position: Int) {

        if (item.type == 0) {

            if (!HostManger.checkConnected() && item.deviceType == "feasy") {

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
        }
        SingleDeviceSyncConnector(this, lifecycleScope, item)
            .complete {
                // The panel opens only after the connector reports success.
                showDeviceDetail(item)
            }.fail {
                // On failure a type 1 device asks for a transmitter. Any other device is marked
                // offline (2), stored in OnlineStatusManger, and the signal-lost dialog is shown.
                if (item.type == 1) {
                    showTransmitterDialog()
                } else {
                    item.onlineStatus = 2
                    OnlineStatusManger.setOnlineStatus(item)
                    showSignalLostDialog()
                }

            }
            .start()
    }

    private fun showDeviceDetail(item: Device) {
        // Clears the previous selection and panel before any check, so an early return leaves
        // nothing selected.
        resetFragment()


        // A type 1 light cannot open without a current transmitter, so the transmitter prompt is
        // shown instead.
        if (TransmitterManger.current == null) {
            if (item.type == 1) {
                showTransmitterDialog()
                return
            }
        }
        // Type 0 lights are addressed by their own mac; any other type uses the current
        // transmitter's mac.
        val address = if (item.type == 0) {
            item.mac
        } else {
            TransmitterManger.current!!.mac
        }

        // Selects the row, drops listeners left by the previous panel, and records the identify
        // that the row-click guard, rename events and reloadDetail compare against.
        adp.changeSelect(item.identify)


        clearSubSyncListener()
        DimSyncManger.deviceIden = item.identify


        // Builds the control fragment through the router and passes the device's full state as
        // arguments. The navigation result is cast to Fragment. "from" is 0 and "sceneId" is id_2.
        val fragment = RouterUtil.getActivity("/index/lightcontrolfragment")
            .withInt("id", item.id)
            .withString("name", item.name)
            .withString("address", address)
            .withString("deviceType", item.deviceType)
            .withString("ch", item.channel)
            .withInt("type", item.getTypeIcon())
            .withInt("lightType", item.type)
            .withInt("sceneAddr", sceneAddr)
            .withInt("lightDim", item.lightDim)
            .withString("lightDimL", item.lightDimL)
            .withString("lightDimDelay", item.lightDimDelay)
            .withInt("supportStatusCmd", item.supportStatusCmd)
            .withInt("sceneId", id_2)
            .withInt("from", 0)
            .withInt("protocolVersion", item.protocolVersion)
            .withString("luminance", item.luminanceLevel)
            .withInt("maxPower", item.maxPower)
            .withString("accessoryList", item.lensAccessoryList)
            .withInt("lensAngle", item.currentLensAngle)
            .withInt("minAngle", item.minLensAngle)
            .withInt("maxAngle", item.maxLensAngle)
            .withString("updateStatusTag", viewModel.getUpdateStatusTag(item.mac))
            .withBoolean("isShowLensControlMenu", item.hasFresnelLens())
            .withString("updateStatusTagMap", viewModel.getUpdateStatusTagMapData())
            .withBoolean("isShowPowerDevice", item.isShowPowerDevice())
            .withInt("toggleStatus", item.toggleStatus)
            .withString("identifyId", item.identify)
            .withString("fanStatus", item.fanStatus)
            .navigation() as Fragment
        showFragment(fragment)
    }

    /**
     * Unlike the other signal-lost dialogs, confirming this one only dismisses it and does not
     * call HostManger.reConnect.
     */
    private fun showSignalLostDialog() {
        operRequestHelper.title(resources.getString(R.string.signal_lost))
            .operMsg(resources.getString(R.string.signal_lost_tip))
            .titleColor(R.color.colorRed)
            .confirmColor(R.color.colorBaseBlue1)
            .confirm(resources.getString(R.string.reconnect))
            .request {
                operRequestHelper.dismiss()
            }
    }

    /**
     * Netrix members count as offline when they have left the mesh; other members count as offline
     * when onlineStatus is 2. An empty group also meets the all-offline test, because 0 equals 0.
     */
    private fun onGroupItemClick(item: DeviceGroup, position: Int) {
        item.tempLightDim = null
        val netrixDevices = item.devices.filter { it.deviceType == "netrix" }
        val netrixCount = netrixDevices.size
        val offlineDevices = item.devices.filter {
            (it.deviceType == "netrix" && it.isQuitMesh != 0) ||
                    (it.deviceType != "netrix" && it.onlineStatus == 2)
        }

        if (offlineDevices.size == item.devices.size) {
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
        // needSubscribe(true) is requested for the group sync. No fail handler is set here, so the
        // panel opens only on completion.
        GroupSyncConnector(
            this, lifecycleScope, item,
            code
        )
            .needSubscribe(true)
            .complete {
                showGroudDetail(item)
            }
            .start()
    }

    /**
     * Also refreshes the view model's online list before routing. The group's id, as a string,
     * stands in for the address, and the device type is fixed to "feasy".
     */
    private fun showGroudDetail(item: DeviceGroup) {
        val netrixDevices = item.devices.filter { it.deviceType == "netrix" }
        val netrixCount = netrixDevices.size
        resetFragment()

        adp.changeSelect(item.identify)


        clearSubSyncListener()
        DimSyncManger.deviceIden = item.identify

        viewModel.updOnlineList()

        // lightType becomes 0 if any member is a type 0 light and 1 otherwise. has24g is 1 when
        // any member has type 1.
        val hasLight = item.devices.any { it.type == 0 }
        val has24g = item.devices.any { it.type == 1 }
        // Takes the lowest member protocolVersion by sorting a copy in ascending order. For
        // example, members at 2, 0 and 1 give 0. An empty group gives 0.
        val protocolVersion = if (item.devices.isNotEmpty()) {
            val list = ArrayList(item.devices)
            if (list.size > 1) {
                list.sortBy { device -> device.protocolVersion }
            }
            list[0].protocolVersion
        } else {
            0
        }
        val fragment = RouterUtil.getActivity("/index/lightcontrolfragment")
            .withInt("id", item.id)
            .withString("name", item.name)
            .withString("address", item.id.toString())
            .withInt("meshAddress", item.groupAddr)
            .withString("deviceType", "feasy")
            .withString("ch", item.groupCode.toString())
            .withInt("deviceCount", item.devices.size)
            .withBoolean("isGroup", true)
            .withInt("sceneAddr", sceneAddr)
            .withInt("linkType", item.linkType)
            .withInt("lightType", if (hasLight) 0 else 1)
            .withInt("lightDim", item.lightDim)
            .withString("lightDimL", item.lightDimL)
            .withString("lightDimDelay", item.lightDimDelay)
            .withInt("protocolVersion", protocolVersion)
            .withInt("groupCode", item.groupCode)
            .withInt("has24g", if (has24g) 1 else 0)
            .withInt("code", code)
            .withInt("sceneId", id_2)
            .withInt("from", 0)
            .withString("luminance", item.luminanceLevel)
            .withBoolean("isShowLensControlMenu", item.hasFresnelLens())
            .withInt("lensAngle", item.currentLensAngle)
            .withInt("minAngle", item.minLensAngle)
            .withInt("maxAngle", item.maxLensAngle)
            .withString("accessoryList", item.lensAccessoryList)
            .withInt("fresnelLensAccessoryGroupNum", item.fresnelLensAccessoryNum)
            .withString("updateStatusTagMap", viewModel.getUpdateStatusTagMapData())
            .withInt("toggleStatus", item.toggleStatus)
            .withString("identifyId", item.identify)
            .withInt("netrixCount", netrixCount)
            .navigation() as Fragment
        showFragment(fragment)
    }

    private fun showTransmitterDialog() {
        // The dialog is built once; the confirm action is reassigned on each show and opens the
        // transmitter screen.
        if (tipDialog == null) {
            tipDialog = EsureDialog()
                .title(resources.getString(R.string.transmitter_box))
                .content(resources.getString(R.string.need_transmitter_tip))
                .confirmText(resources.getString(R.string.connect))
                .cancelable(false)
        }
        tipDialog!!.setOnConfrim {
            RouterUtil.startActivity("/index/transmitter")
            tipDialog?.dismiss()
        }
        tipDialog!!.showInActivity(this)
    }

    private fun initRequest() {
        // An empty list shows the placeholder views. On the first emission that has data, a scene
        // with devices is synced by SyncSceneConnector2 before Bluetooth starts; otherwise
        // Bluetooth starts directly.
        viewModel.deviceData.observe(this) { list ->
            if (list.size == 0) {
                binding.ivEmpty.visibility = View.VISIBLE
                binding.tvEmpty.visibility = View.VISIBLE
                binding.tvCreate.visibility = View.VISIBLE
                binding.ivCreate.visibility = View.VISIBLE
                if (isFirstLoad) {
                    viewModel.initBluetooth()
                }
            } else {
                if (isFirstLoad) {
                    if (viewModel.hasDevice) {
                        SyncSceneConnector2(
                            this, lifecycleScope, code, sceneAddr
                        ).initList(list).complete {
                            // Exceptions thrown by initBluetooth inside the sync completion are
                            // logged and not rethrown.
                            try {
                                viewModel.initBluetooth()
                            } catch (e: Exception) {
                                LogUtil.d("eeeeee----->" + e)
                            }

                        }.OptPositionSet {
                            viewModel.startOptPositionSet()
                        }.start()
                    } else {
                        viewModel.initBluetooth()
                    }
                }
                binding.ivEmpty.visibility = View.INVISIBLE
                binding.tvEmpty.visibility = View.INVISIBLE
                binding.tvCreate.visibility = View.INVISIBLE
                binding.ivCreate.visibility = View.INVISIBLE
            }
            // Cleared after the first emission whether or not it held data. After that, each
            // emission only updates the pager, the panel and the pending dialog.
            isFirstLoad = false
            pagerDelegate.loadSuccess(list.size)
            // Reopens the panel when event 526 asked for it, then dismisses any rename or delete
            // dialog.
            reloadDetail()
            hideDialog()
        }

        // Pushes new lens parameters to the open panel when the changed device is selected or
        // belongs to a selected group. For groups, the whole group is passed.
        viewModel.deviceItemData.observe(this) {

            adp.getSelectItem()?.forEach { selectE ->

                val any = selectE.value

                if (any is Device) {
                    if (any.deviceId == it.deviceId) {
                        if (currentFragment is LightControlFragment) {
                            (currentFragment as LightControlFragment).updateDeviceFresnelControlParam(
                                it
                            )
                        }
                    }
                }
                if (any is DeviceGroup) {
                    val group = any

                    // return@forEach skips to the next selected entry, so groups without members
                    // are passed over.
                    if (group.devices.isNullOrEmpty()) {
                        return@forEach
                    }
                    if (group.devices.any { device -> device.deviceId == it.deviceId }) {
                        if (currentFragment is LightControlFragment) {
                            (currentFragment as LightControlFragment).updateDeviceFresnelControlParam(
                                group
                            )
                        }
                    }

                }
            }
        }

        // Fan updates go to the panel only when the changed device is itself selected; groups are
        // not checked.
        viewModel.deviceItemFanData.observe(this) {

            adp.getSelectItem()?.forEach { selectE ->

                val any = selectE.value

                if (any is Device) {
                    if (any.deviceId == it.deviceId) {
                        if (currentFragment is LightControlFragment) {
                            (currentFragment as LightControlFragment).updateDeviceFans(it)
                        }
                    }
                }
            }
        }

        // A status of 1 triggers a reload and keeps the pending dialog open until data arrives.
        // Any other value, null included, dismisses it.
        viewModel.sta.observe(this) {
            if (it != null) {
                if (it == 1) {
                    getDevice()
                    return@observe
                }
            }
            hideDialog()
        }

        // A status change redraws every row and recomputes the transmitter power icon.
        viewModel.statusData.observe(this) {
            adp.notifyData()
            updTransmitterPower()
        }

        // A non-null group means creation worked, so the group management screen opens and the
        // list reloads. Null shows the group-limit toast.
        viewModel.groupSta.observe(this) {
            if (it != null) {
                viewModel.updOnlineList()
                LogUtil.d("createGroup:" + it)
                RouterUtil.getActivity("/index/groupmange")
                    .withInt("id", it.id)
                    .withInt("meshAddr", it.groupAddr)
                    .withInt("code", code)
                    .withInt("groupCode", it.groupCode)
                    .withInt("sceneId", id_2)
                    .withString("title", it.name)
                    .navigation()
                getDevice()
            } else {
                ToastUtil.show(R.string.group_limit)
            }
        }
        viewModel.sceneSta.observe(this) {
            binding.tvNaviTitle.text = it.sceneName
            title = it.sceneName
        }
        getDevice()
        viewModel.getScene(id_2)

        // Only offline reports (onlineStatus 2) are passed to an open panel.
        viewModel.deviceOnlineSta.observe(this) {
            if (it.onlineStatus == 2) {
                if (currentFragment is LightControlFragment) {
                    (currentFragment as LightControlFragment).showDeviceOffLine(it)
                }
            }
        }
    }

    private fun hideDialog() {
        // Dismisses and forgets the helper saved by rename and delete, so each helper is dismissed
        // at most once from here.
        tempOperRequestHelper?.dismiss()
        tempOperRequestHelper = null
    }

    private fun getDevice(block: () -> Unit = {}) {
        // When no item is open, the panel is reset before loading so no stale selection stays
        // shown.
        if (DimSyncManger.deviceIden == "") {
            resetFragment()
        }
        viewModel.getDevice(id_2, block)
    }


    /**
     * Sets the power menu item's end icon. With no current transmitter, the icon is blank if none
     * are known and offline otherwise. An offline current transmitter gets the offline icon. For
     * an online one that supports status commands, powerType "00" shows DC. Otherwise power is
     * split into 1–25, 26–50, 51–75 and 76–100, so 60 shows ic_power_3. Values outside 1–100 leave
     * the icon as it was.
     */
    private fun updTransmitterPower() {
        val powerMenu = MenuListDb.deviceMenuList.find {
            (it is SlideMenuItemBean) && it.action == 53
        }
        if (powerMenu != null) {
            powerMenu as SlideMenuItemBean
            if (TransmitterManger.current == null) {

                if (TransmitterManger.transmitterList.isEmpty()) {
                    powerMenu.iconEnd = 0
                } else {
                    powerMenu.iconEnd = R.drawable.ic_offline
                }
                return
            }
            // Refreshes the transmitter's online status before reading onlineStatus.
            OnlineStatusManger.refreshOnlineStatus(TransmitterManger.current!!)
            if (TransmitterManger.current!!.onlineStatus == 2) {

                powerMenu.iconEnd = R.drawable.ic_offline
                return
            }

            if (TransmitterManger.current!!.supportStatusCmd == 1 &&

                TransmitterManger.current!!.onlineStatus == 1
            ) {
                val powerType = TransmitterManger.current!!.powerType
                if (powerType == "00") {
                    powerMenu.iconEnd = R.drawable.ic_power_dc
                } else {
                    val power = TransmitterManger.current!!.power
                    if (power >= 1 && power < 26) {
                        powerMenu.iconEnd = R.drawable.ic_power_1
                    } else if (power >= 26 && power < 51) {
                        powerMenu.iconEnd = R.drawable.ic_power_2
                    } else if (power >= 51 && power < 76) {
                        powerMenu.iconEnd = R.drawable.ic_power_3
                    } else if (power >= 76 && power < 101) {
                        powerMenu.iconEnd = R.drawable.ic_power_4
                    }
                }
            }
        }

    }

    /**
     * Marks the power item offline and redraws the menu if it has been built.
     */
    private fun updTransmitterOffline() {
        val powerMenu = MenuListDb.deviceMenuList.find {
            (it is SlideMenuItemBean) && it.action == 53
        }
        if (powerMenu != null) {
            powerMenu as SlideMenuItemBean
            powerMenu.iconEnd = R.drawable.ic_offline
            menuPop?.adp?.notifyDataSetChanged()
        }
    }

    /**
     * Blanks the power item's icon and redraws the menu if it has been built.
     */
    private fun resetTransmitter() {
        val powerMenu = MenuListDb.deviceMenuList.find {
            (it is SlideMenuItemBean) && it.action == 53
        }
        if (powerMenu != null) {
            powerMenu as SlideMenuItemBean
            powerMenu.iconEnd = 0
            menuPop?.adp?.notifyDataSetChanged()
        }
    }

    /**
     * Written into the saved state and read back on restore under KEY.
     */
    private var ACTIVITY_NAME = ".ui.DeviceAty"

    private fun initListener() {
        binding.tvNaviExit.setOnClickListener {
            showExitDialog()
        }
        binding.ivNaviMenu.setOnClickListener {
            showMenuPop()
        }
        binding.tvCreate.setOnClickListener {
            addDevice()
        }
    }

    /**
     * The popup is built once, with the device panel's width and the list height plus 2dp
     * converted through the system display metrics. Each show resets it to the top-level menu and
     * swaps the menu icon, which the dismiss listener swaps back.
     */
    private fun showMenuPop() {
        if (menuPop == null) {

            menuPop = MenuPop(
                this,
                binding.clDevice.width,
                binding.clDevice.width,
                binding.rv.height + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics
                ).toInt()
            )
            menuPop!!.init()

            menuPop!!.setOnItemClickListener(object : MenuPop.OnItemClickListener {
                override fun onClick(position: Int, entity: MultiItemEntity) {
                    onMenuItemClick(position, entity)
                }
            })
            menuPop!!.setOnItemChildClickListener(object : MenuPop.OnItemChildClickListener {
                override fun onChildClick(position: Int, view: View, entity: MultiItemEntity) {
                    onMenuChildClick(position, view, entity)
                }
            })
            menuPop!!.setOnDismissListener {
                binding.ivNaviMenu.setImageResource(R.drawable.ic_menu)
            }
        }
        menuPop!!.setMenuList(MenuListDb.deviceMenuList)

        menuPop!!.showAsDropDown(binding.vLine, 0, 0)
        binding.ivNaviMenu.setImageResource(R.drawable.ic_menu_close)
    }

    private fun onMenuChildClick(position: Int, view: View, entity: MultiItemEntity) {
        // The left arrow on a sub-list goes back to the top-level device menu.
        when (view.id) {
            R.id.iv_left -> {
                menuPop?.setMenuList(MenuListDb.deviceMenuList)
            }
        }
    }

    /**
     * Dispatches on the menu item's action. Actions 3 and 4 swap in sub-lists and leave the popup
     * open. Unlisted actions are treated as sort choices at the clicked position before the
     * top-level list returns. A title with isExit also returns to the top level.
     */
    private fun onMenuItemClick(position: Int, entity: MultiItemEntity) {
        if (entity is SlideMenuItemBean) {
            when (entity.action) {
                51 -> {
                    addDevice()
                }
                52 -> {
                    createGroup()
                }
                53 -> {
                    RouterUtil.startActivity("/index/transmitter")
                    hideSlideMenu()
                }
                3 -> {
                    menuPop?.setMenuList(MenuListDb.deviceSortList)
                }

                4 -> {
                    menuPop?.setMenuList(MenuListDb.deviceSetupMenu)
                }

                56 -> {
                    // Shows a loading spinner for 1000 ms, records the scene's last-used time and
                    // restarts its effect on the scene mesh address.
                    CircleLoadingDialog().showAsTime(this, 1000)
                    viewModel.updSceneLastTime(id_2)
                    NanCmd.reStartEffect(sceneAddr, code)
                }


                68 -> {
                    // Actions 68, 69 and 70 need viewModel.scene to be loaded, because of the !!
                    // cast. Rename and remark reload the scene and post event 510. Delete posts
                    // 510 and closes this screen.
                    SceneOperator(
                        this,
                        lifecycleScope
                    ).initItem(viewModel.scene!!)
                        .success {
                            viewModel.getScene(id_2)
                            EventBus.getDefault().post(NormalEventBean(510, ""))
                        }
                        .showRenameDialog()
                    hideSlideMenu()
                }

                69 -> {
                    SceneOperator(
                        this,
                        lifecycleScope
                    ).initItem(viewModel.scene!!)
                        .success {
                            viewModel.getScene(id_2)
                            EventBus.getDefault().post(NormalEventBean(510, ""))
                        }
                        .showRemarkDialog()
                    hideSlideMenu()
                }

                70 -> {
                    SceneOperator(
                        this,
                        lifecycleScope
                    ).initItem(viewModel.scene!!)
                        .success {
                            EventBus.getDefault().post(NormalEventBean(510, ""))
                            finish()
                        }
                        .showDeleteDialog()
                    hideSlideMenu()
                }


                55 -> {
                    RouterUtil.getActivity("/index/preset")
                        .withInt("sceneId", id_2)
                        .withInt("code", code)
                        .withInt("sceneAddr", sceneAddr)
                        .navigation()
                    hideSlideMenu()
                }


                54 -> {
                    RouterUtil.getActivity("/index/console")
                        .withInt("id", id_2)
                        .withString("title", title)
                        .withInt("code", code)
                        .withInt("sceneAddr", sceneAddr)
                        .navigation()
                    hideSlideMenu()
                }

                75 -> {
                    // The three OTA actions pause the host before leaving; onResume calls
                    // HostManger.resume on return.
                    HostManger.pause()
                    RouterUtil.getActivity("/module/ota/otalist")
                        .withInt("id", id_2)
                        .navigation()
                    hideSlideMenu()
                }

                73 -> {
                    RouterUtil.getActivity("/lightingdiagram/lightingdiagramlist")
                        .withInt("sceneId", id_2)
                        .withString("sceneName", title)
                        .withInt("code", code)
                        .withInt("sceneAddr", sceneAddr)
                        .navigation()
                    hideSlideMenu()
                }

                76 -> {
                    HostManger.pause()
                    RouterUtil.getActivity("/ota/temp/otalist")
                        .withInt("id", id_2)
                        .navigation()
                    hideSlideMenu()
                }

                72 -> {
                    HostManger.pause()
                    RouterUtil.getActivity("/ota/otalist")
                        .withInt("id", id_2)
                        .navigation()
                    hideSlideMenu()
                }

                else -> {
                    onSortItemClick(position, entity)
                    menuPop?.setMenuList(MenuListDb.deviceMenuList)
                }
            }
        } else if (entity is SlideMenuTitleBean) {
            if (entity.isExit) {
                menuPop?.setMenuList(MenuListDb.deviceMenuList)
            }
        }
    }

    private fun onItemChildClick(position: Int, view: View) {
        // Taps that XClickUtil treats as fast double clicks are dropped.
        if (!XClickUtil.isFastDoubleClick(view)) {
            val item = viewModel.list[position]
            when (view.id) {
                com.mimerex.index.R.id.iv_option -> {
                    if (item is Device) {
                        showOption(item)
                    } else if (item is DeviceGroup) {
                        showGroupOption(item)
                    }
                }
                R.id.iv_light -> {
                    if (item is Device) {
                        // Lights that have left the mesh ignore the button.
                        if (item.isQuitMesh != 0) {
                            return
                        }
                        if (item.isLightOnStatus()) {
                            item.turnOffLight()
                            viewModel.setDeviceDim(item)
                            DimSyncManger.callSub(
                                item.identify,

                                "device", 0,
                                ToggleContent(false, item.lightDim)
                            )
                            adp.notifyItemChanged(position, "payload")
                        } else {
                            // An off light whose stored dim is 0 cannot be switched on here,
                            // because there is no level to restore.
                            if (abs(item.lightDim) > 0) {
                                item.turnOnLight()
                                viewModel.setDeviceDim(item)
                                DimSyncManger.callSub(
                                    item.identify,
                                    "device",
                                    0,
                                    ToggleContent(
                                        true,
                                        item.lightDim
                                    )
                                )
                                adp.notifyItemChanged(position, "payload")
                            }
                        }
                    } else if (item is DeviceGroup) {
                        // Clears the temporary member dim so the whole group switches as one. A
                        // group at dim 0 takes neither branch but its row is still refreshed.
                        item.tempLightDim = null
                        if (item.lightDim > 0) {
                            item.turnOffLight()
                            viewModel.setGroupDim(item)
                            item.devices.forEach {
                                // Member switch states are saved after setGroupDim, in member
                                // order.
                                viewModel.saveDeviceGroupToggleStatus(it)
                            }
                            DimSyncManger.callSub(
                                item.identify,
                                "device",
                                0,
                                ToggleContent(false, item.lightDim)
                            )
                        } else if (item.lightDim < 0) {
                            item.turnOnLight()
                            viewModel.setGroupDim(item)
                            item.devices.forEach {
                                viewModel.saveDeviceGroupToggleStatus(it)
                            }
                            DimSyncManger.callSub(
                                item.identify,
                                "device",
                                0,
                                ToggleContent(
                                    true,
                                    item.lightDim
                                )
                            )
                        }
                        adp.notifyItemChanged(position, "payload")
                    }
                }
            }
        }
    }

    /**
     * Posted through runOnUiThread, so the changes are applied on the main thread even when the
     * caller is on another thread. Offline or out-of-mesh devices keep their old list; groups are
     * always updated.
     */
    fun updateSelectDeviceCmdList(cmdList: List<String>) = runOnUiThread {
        adp.getSelectItem()?.forEach {
            val position = it.key as Int
            val item = it.value
            if (item is Device) {
                if (item.onlineStatus != 2 && item.isQuitMesh == 0) {
                    item.setCmdList(cmdList)
                    viewModel.saveDeviceLastCmdList(item)
                    adp.notifyItemChanged(position, "payload")
                }
            } else if (item is DeviceGroup) {
                item.setCmdList(cmdList)
                viewModel.saveDeviceGroupLastCmdList(item)
                adp.notifyItemChanged(position, "payload")
            }
        }
    }

    /**
     * 更新上一次的开关状态
     */
    fun updateSelectDeviceToggleStatus(toggleStatus: Boolean) {
        // Offline or out-of-mesh devices are skipped. A group copies its new switch state into
        // each member's groupToggleStatus and saves it.
        adp.getSelectItem()?.forEach {
            val position = it.key as Int
            val item = it.value
            if (item is Device) {
                if (item.onlineStatus == 2 || item.isQuitMesh != 0) {
                    return@forEach
                }
                if (toggleStatus) {
                    item.turnOnLight()
                    viewModel.saveDeviceToggleStatus(item)
                } else {
                    item.turnOffLight()
                    viewModel.saveDeviceToggleStatus(item)
                }
                adp.notifyItemChanged(position, "payload")
            } else if (item is DeviceGroup) {
                if (toggleStatus) {
                    item.turnOnLight()
                    viewModel.saveDeviceGroupToggleStatus(item)
                } else {
                    item.turnOffLight()
                    viewModel.saveDeviceGroupToggleStatus(item)
                }
                item.devices.forEach {
                    it.groupToggleStatus = item.toggleStatus
                    viewModel.saveDeviceGroupToggleStatus(it)
                }
                adp.notifyItemChanged(position, "payload")
            }
        }
    }

    private fun showOption(item: Device) {

        // Sets the operator's callbacks and then shows its option menu. Rename and address changes
        // to the item open in the panel are announced with events 529 and 530.
        DeviceOperator(this, item, lifecycleScope).apply {
            rename { operRequestHelper, item ->
                tempOperRequestHelper = operRequestHelper
                renameDevice(item)
                if (item.identify == DimSyncManger.deviceIden) {
                    EventBus.getDefault().post(
                        NormalEventBean(
                            529,
                            item.name
                        )
                    )
                }
            }
            changeAddr {
                viewModel.updDeviceChannel(it)
                if (it.identify == DimSyncManger.deviceIden) {
                    EventBus.getDefault().post(
                        NormalEventBean(
                            530,
                            it.channel
                        )
                    )
                }

            }
            delete { operRequestHelper, item ->
                tempOperRequestHelper = operRequestHelper
                // The qualifier calls the activity's own delete rather than a delete member of
                // DeviceOperator.
                this@DeviceAty.delete(item)
            }
            showOption()
        }
    }

    private fun showGroupChildOption(item: Device, group: DeviceGroup) {

        DeviceOperator(this, item, lifecycleScope).apply {
            rename { operRequestHelper, item ->
                tempOperRequestHelper = operRequestHelper
                // Event 531, carrying the renamed member, is posted only after updDeviceName
                // reports success, and only when its group is open in the panel.
                renameDevice(item) {
                    if (group.identify == DimSyncManger.deviceIden) {
                        EventBus.getDefault().post(
                            NormalEventBean(
                                531,
                                item
                            )
                        )
                    }
                }
            }
            changeAddr {
                // After an address change the new channel is saved and the member positions are
                // rebuilt, then the group detail is reopened.
                lifecycleScope.launch {
                    updateGroupChild(viewModel, it, group)
                    showGroudDetail(group)
                }

            }
            // Closes the panel, removes the member and reconfigures the group with every remaining
            // member marked selected. Index and selection flags are recorded first so a failure
            // can undo the change. For example, a member removed from index 2 of 4 goes back to
            // index 2 with the original flags. The device itself is deleted only when
            // reconfiguration succeeds.
            delete { operRequestHelper, dev ->
                closeFragment()
                val removedIndex = group.devices.indexOf(item)
                val selectedStates = group.devices.map { it.isSelected }
                group.devices.forEach {
                    it.isSelected = true
                }
                group.devices.remove(item)
                GroupConfigDialog(
                    group.id, group.groupAddr, group.groupCode, code,
                    this@DeviceAty, lifecycleScope
                ).initList(group.devices)
                    .success {
                        tempOperRequestHelper = operRequestHelper
                        this@DeviceAty.delete(item)
                    }
                    .fail {
                        if (removedIndex >= 0) {
                            group.devices.add(removedIndex, item)
                        }
                        group.devices.forEachIndexed { i, d -> d.isSelected = selectedStates[i] }
                        operRequestHelper.dismiss()
                    }
                    .startGroupOperate()
            }
            showOption()
        }
    }

    /**
     * Runs only for an empty group or one whose members all have non-zero protocolVersion. The
     * spinner lasts 3000 ms per member, so 4 members give 12000 ms; an empty group gives 0 and no
     * spinner.
     */
    internal fun rebuildGroupPosition(group: DeviceGroup) {
        val devices = group.devices
        if (devices.isEmpty() || devices.all { it.protocolVersion != 0 }) {
            val loadingSize = group.devices.size
            showLoadingAsTime(loadingSize * 3000L)
            viewModel.checkProtocolOptimize(group)
        }
    }

    fun updLinkSta(sta: Int, group: DeviceGroup) {
        // Nothing happens for an empty last command list or a sta of 0.
        if (group.lastCmdList != "" && sta != 0) {
            val lastCmd = group.lastCmdList.split(",").toMutableList()
            // the link type sits at index 3
            if (lastCmd.size > 3) {
                // Parsed as hex, so "09" gives 9 and picks GroupEffectCompute; any other value
                // picks PixelCompute. A non-hex field throws NumberFormatException.
                val linkType = lastCmd[3].toInt(radix = 16)
                val linkCompute: ILinkCompute = when (linkType) {
                    9 -> {
                        GroupEffectCompute()
                    }
                    else -> {
                        PixelCompute()
                    }
                }
                // Resyncs the group with the chosen link computation, then reloads the list and
                // restarts the effect on the group's mesh address.
                GroupSyncConnector(
                    this, lifecycleScope, group,
                    code
                )
                    .adapter(CircleLoadingAdapter())
                    .linkCompute(linkCompute)
                    .complete {
                        getDevice()
                        NanCmd.reStartEffect(group.groupAddr, code)
                    }
                    .start()

            }
        }
    }

    private fun showGroupOption(item: DeviceGroup) {

        // Rename announces the new name with event 529 when this group is open. Manage group opens
        // the group screen. Delete closes the panel and reloads the list.
        DeviceGroupOperator(this, lifecycleScope).apply {
            initItem(item, code)
            rename {
                renameGroup(it)
                if (it.identify == DimSyncManger.deviceIden) {
                    EventBus.getDefault().post(
                        NormalEventBean(
                            529,
                            it.name
                        )
                    )
                }
            }
            mangeGroup {
                viewModel.updOnlineList()
                RouterUtil.getActivity("/index/groupmange")
                    .withInt("id", it.id)
                    .withInt("meshAddr", it.groupAddr)
                    .withInt("code", code)
                    .withInt("groupCode", it.groupCode)
                    .withInt("sceneId", id_2)
                    .withString("title", it.name)
                    .navigation()
            }
            delete { _, _, _ ->
                closeFragment()
                getDevice()
            }
            showOption()
        }

    }


    private fun showLoadingAsTime(time: Long) {
        // Durations of 0 or less show nothing.
        if (time > 0) {
            CircleLoadingDialog().cancelable(false).showAsTime(this, time)
        }
    }

    private fun onSortItemClick(position: Int, entity: SlideMenuItemBean) {
        // Marks the chosen sort, re-sorts viewModel.list in place and redraws every row.
        setSortCheck(position)
        viewModel.sortList()
        adp.notifyDataSetChanged()
    }

    private fun setSortCheck(position: Int) {
        // Also records the scene's last-used time and redraws the open menu so the check mark
        // moves.
        viewModel.updSceneLastTime(id_2)
        viewModel.setSortCheck(position)
        menuPop?.adp?.notifyDataSetChanged()
    }

    private fun renameDevice(item: Device, success: ((Int) -> Unit)? = null) {
        // success, if given, is passed to updDeviceName and runs on the view model's schedule.
        viewModel.updDeviceName(item, success)
    }

    private fun delete(item: Device) {
        // Clears the panel and the dim-sync identify before the view model deletes the device with
        // the scene code.
        resetFragment()
        clearDimSyncMark()
        viewModel.delDevice(item, code)
    }

    private fun renameGroup(item: DeviceGroup) {
        viewModel.updGroup(item)
    }


    private fun addDevice() {
        RouterUtil.getActivity("/index/adddevice")
            .withString("title", title)
            .withInt("id", id_2)
            .withInt("code", code)
            .withInt("sceneAddr", sceneAddr)
            .navigation()
        hideSlideMenu()
    }

    private fun createGroup() {
        // The operator collects the group details for scene id_2. The result arrives later through
        // the groupSta observer.
        DeviceGroupOperator(this, lifecycleScope)
            .create {
                viewModel.createGroup(id_2, it)
            }
            .createGroup(id_2)
        hideSlideMenu()
    }

    private fun showExitDialog() {
        // The dialog and its finish action are built once and reused.
        if (exitDialog == null) {
            exitDialog = EsureDialog().cancelable(false)
                .title(resources.getString(R.string.exit_scene))
                .content(resources.getString(R.string.exit_scene_tip))
                .confirmText(resources.getString(R.string.exit))
            exitDialog!!.setOnConfrim {
                finish()
            }
        }
        exitDialog!!.showInActivity(this)
    }

    private fun hideSlideMenu() {
        menuPop?.dismiss()
    }

    private fun clearSubSyncListener() {
        // Drops the "device" sub-listeners but keeps deviceIden; clearDimSyncMark clears both.
        DimSyncManger.clearSubListener("device")
    }

    private fun clearDimSyncMark() {
        DimSyncManger.deviceIden = ""
        DimSyncManger.clearSubListener("device")
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no event reaches a destroyed activity, and removes
        // the listeners kept under the "/index/device" key.
        EventBus.getDefault().unregister(this)
        DimSyncManger.setDeviceListener(null)
        clearDimSyncMark()
        super.onDestroy()
        ScannerHelper.removeListener("/index/device")
        MessageServer.removeListener("/index/device")
        MessageServer.removeNetrixListener("/index/device")
    }


    /**
     * Delivered on the main thread, so views and the adapter can be touched directly. Event types
     * not listed are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        if (event.type == 512) {
            getDevice()
        } else if (event.type == 511) {
            // For event 511 the data is cast unchecked to a device list. At most one 7000 ms
            // spinner is shown, for the first netrix device, and it closes early when
            // NetrixHostManger reports a connection. The list then reloads with prepareSetCh set.
            val devices = event.data as MutableList<Device>

            if (devices.isNotEmpty()) {
                for (device in devices) {
                    if (device.deviceType == "netrix") {

                        val loadingDialog = CircleLoadingDialog()
                        loadingDialog.cancelable(false).showAsTime(this, 7000)
                        NetrixHostManger.setOnConnectSuccess {
                            if (loadingDialog.isShowing) {
                                loadingDialog.dismiss()
                            }
                        }
                        break

                    }
                }
            }
            viewModel.prepareSetCh = true
            getDevice()
        } else if (event.type == 518) {
            updTransmitterOffline()
        } else if (event.type == 520) {

            transmitterSwitchDialog.showInActivity(this)
        } else if (event.type == 521) {

            transmitterSwitchDialog.dismiss()
            adp.notifyData()
        } else if (event.type == 526) {
            // Event 526 asks reloadDetail to reopen the selected item after the reload.
            viewModel.waitToReload = true
            getDevice()
        } else if (event.type == 527) {
            // Event 527 closes the panel once the reload's completion block runs.
            getDevice {

                closeFragment()
            }
        } else if (event.type == 547) {
            // Event 547 sends the same type 6 notification that onDimSync sends.
            DimSyncManger.callSub(
                adp.selectIndex, "device", 6, 0
            )
        } else if (event.type == 549) {
            // Event 549 only flags the open panel for closing when a listed device's address
            // matches. A non-type-0 device uses the current transmitter's mac.
            if (currentFragment is LightControlFragment) {
                val devices = event.data as MutableList<*>
                for (device in devices) {
                    if (device is Device) {
                        val address = if (device.type == 0) {
                            device.mac
                        } else {
                            TransmitterManger.current!!.mac
                        }
                        if (address == (currentFragment as LightControlFragment).address) {
                            needToCloseFragment = true
                        }
                    }
                }
            }
        } else if (event.type == 515) {
            adp.notifyDataSetChanged()
        }
    }

    private fun closeFragment() {
        // Unlike resetFragment, this also clears the dim-sync identify and forgets the panel.
        resetFragment()
        clearDimSyncMark()
        currentFragment = null
    }

    /**
     * One-shot: the flag is cleared before the search. The return statements leave reloadDetail
     * itself from inside the inline forEach. Devices that have left the mesh are not reopened.
     */
    private fun reloadDetail() {
        if (viewModel.waitToReload) {
            viewModel.waitToReload = false
            viewModel.list.forEach {
                if (it is IConsole) {
                    if (it.identify == adp.selectIndex) {
                        if (it is Device) {
                            if (it.isQuitMesh == 0) {
                                showDeviceDetail(it)
                                return
                            }
                        } else if (it is DeviceGroup) {
                            showGroudDetail(it)
                            return
                        }
                    }
                }
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed and asks for confirmation instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }


    private val quickDrawable = QuickDrawable()
    private val KEY = "key"
    private fun repairDeviceConfig() {
        // Runs ConfigRepair on every resume.
        ConfigRepair(this, lifecycleScope)
            .repair()
    }

    override fun onResume() {
        super.onResume()
        repairDeviceConfig()
        // The first load is driven by initRequest, so only later resumes reload the list.
        if (!isFirstLoad) {
            getDevice()
        }
        updTransmitterPower()
        viewModel.isActivity = true
        // Pairs with HostManger.pause in the OTA menu actions.
        HostManger.resume()
        // Consumes the flag set by event 549. The panel is closed only if one is open.
        if (needToCloseFragment) {
            needToCloseFragment = false
            if (currentFragment != null)
                closeFragment()
        }

    }

    override fun onPause() {
        super.onPause()
        // Marks the screen inactive for the view model and saves the open panel's settings.
        viewModel.isActivity = false
        saveConfig()
    }

    private fun saveConfig() {
        if (currentFragment is LightControlFragment) {
            (currentFragment as LightControlFragment).saveConfig()
        }
    }

    /**
     * The framework calls this PersistableBundle overload for activities declared with
     * persistableMode persistAcrossReboots; other activities get the one-argument overload.
     */
    override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
        outState.putString(KEY, ACTIVITY_NAME)
        super.onSaveInstanceState(outState, outPersistentState)
    }

    override fun onRestoreInstanceState(
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {
        if (savedInstanceState != null) {
            // Falls back to an empty string when the bundle has no entry under KEY.
            ACTIVITY_NAME = savedInstanceState.getString(KEY, "")
        }
        super.onRestoreInstanceState(savedInstanceState, persistentState)
    }
}
