/*
 * Runs the slide-out control menu for a group of lights. After init and initDevice, it loads the
 * group's member devices from the repository on the given coroutine scope, decides whether fan
 * control is offered, and builds the top-level menu through LightControlMenu. Clicks are
 * dispatched by action code. Some switch currentMenu to a submenu (link mode, channel list, fan
 * device list, fan gear) and push a new list through menuChange. Others hand the work back to the
 * host through actionComplete. Channel and fan changes send commands over the Netrix SDK or NanCmd
 * and save the device through the repository.
 */
package com.mimerex.index.operator

import android.app.Activity
import android.content.Context
import android.view.View

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.bean.SlideMenuTitleBean
import com.mimerex.common.lensconfig.LensNumberMappingFactory
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.NetrixCmd
import com.mimerex.common.netrix.KeyLight
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.common.util.XClickUtil
import com.mimerex.common.widget.dialogv2.SetAddrDialog
import com.mimerex.common.widget.dialogv2.TipDialog
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.LightControlMenu
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.operator.interfaces.ILightControlMenu
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.utils.to3StringFormat
import com.mimerex.index.widget.LightControlMenuPop
import com.mimerex.index.widget.dialog.FresnelControlDialog
import com.mimerex.index.widget.view.RulerView
import com.mimerex.nanlinksdk.utils.to1Byte

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

/**
 * 灯光控制二级菜单
 */
class GroupCtrlMenuOperator : ILightControlMenu {
    internal val repository = DeviceRepository()
    /**
     * Set by initDevice; every menu action reads it, so initDevice must come before any click or
     * menu rebuild.
     */
    internal lateinit var targetDevice: TargetDevice//目标设备
    internal lateinit var scope: CoroutineScope
    private lateinit var context: Context
    private var setAddrDialog: SetAddrDialog? = null
    private var tipDialog: TipDialog? = null//提示对话框
    private val lightControlMenu = LightControlMenu()
    /**
     * Snapshot of group members used by the fan and channel submenus; those menus put a title row
     * at index 0, so menu position p maps to childDevices[p - 1].
     */
    private val childDevices = mutableListOf<Device>()//组合灯的子设备
    /**
     * Members from the last successful repository load, used by initFanList when the group's own
     * device list is empty.
     */
    private val lstDevice = mutableListOf<Device>()
    /**
     * Cleared and refilled in place by buildGroupMenu, so menuChange always receives this same
     * list instance for the top-level menu.
     */
    var menuList = mutableListOf<MultiItemEntity>()
    /**
     * 0 is the top-level menu, 1 link mode, 2 channel device list, 3 fan device list, 4 fan gear
     * list; onMenuChildClick uses it to decide where the back arrow leads.
     */
    private var currentMenu = 0//当前显示菜单
    /**
     * updLinkMenu casts indices 1 and 2 to SlideMenuItemBean, so the title, serial and parallel
     * rows must keep this order.
     */
    private lateinit var linkMenu: MutableList<MultiItemEntity>
    private var modeName = "FLM_CCT"
    private var menuChange: ((MutableList<MultiItemEntity>) -> Unit)? = null
    private var fanChange: ((position: Int, fanGear: Int) -> Unit)? = null//风扇改变
    private var actionComplete: ((type: Int) -> Unit)? = null//动作完成
    /**
     * Index into childDevices for the fan and channel operations; reset to 0 whenever a device
     * list is opened.
     */
    private var selectPosition = 0 //当前选中子设备索引
    /**
     * Recomputed by initFanList and passed to buildGroupMenu to decide whether the fan entry
     * appears.
     */
    private var isFanEnable = true
    private var isShowLensControlMenu = false
    /**
     * Only forwarded to DeviceGroupOperator when the group is deleted.
     */
    private var sceneCode: Int = 0

    init {
        // Checkmarks set here are placeholders; updLinkMenu overwrites them from
        // targetDevice.linkType.
        linkMenu = mutableListOf(
            SlideMenuTitleBean(
                icon = R.drawable.ic_return,
                textRes = R.string.group_mode
            ),
            SlideMenuItemBean(
                action = 64,
                icon = 0,
                textRes = R.string.serial,
                iconEnd = R.drawable.ic_sel_check_v2,
            ),
            SlideMenuItemBean(
                action = 65,
                icon = 0,
                textRes = R.string.parallel,
                iconEnd = R.drawable.ic_sel_uncheck_v2
            )
        )

    }

    override fun initScene(code: Int) {
        this.sceneCode = code
    }

    override fun init(
        context: Context,
        scope: CoroutineScope,
        fan: List<String>,
        isShowLensControlMenu: Boolean
    ) {
        // Scope must be set before initDevice, because loadChildDevices launches on it; context is
        // later cast to Activity for dialogs.
        this.scope = scope
        this.context = context
        this.isShowLensControlMenu = isShowLensControlMenu
    }

    override fun initDevice(device: TargetDevice) {
        targetDevice = device
        // The link checkmarks update at once, while the member list and top-level menu arrive
        // later from the coroutine.
        updLinkMenu()
        loadChildDevices()
    }


    private fun updLinkMenu() {
        // Any nonzero linkType checks the serial row (index 1); linkType 0 checks the parallel row
        // (index 2).
        if (targetDevice.linkType != 0) {
            (linkMenu[1] as SlideMenuItemBean).iconEnd = R.drawable.ic_sel_check_v2
            (linkMenu[2] as SlideMenuItemBean).iconEnd = R.drawable.ic_sel_uncheck_v2
        } else {
            (linkMenu[1] as SlideMenuItemBean).iconEnd = R.drawable.ic_sel_uncheck_v2
            (linkMenu[2] as SlideMenuItemBean).iconEnd = R.drawable.ic_sel_check_v2
        }
    }

    /**
     * 加载子设备
     */
    private fun loadChildDevices() {
        // Any exception in the load is only logged, so the menu keeps its previous contents on
        // failure.
        scope.launch {

            try {
                // Empties the group list first; if the repository returns null, it stays empty and
                // initFanList falls back to lstDevice.
                targetDevice.group?.devices?.clear()
                repository.getDeviceGroupByGroupId(targetDevice.id)?.let {
                    lstDevice.clear()
                    lstDevice.addAll(it.devices)
                    targetDevice.group?.devices?.addAll(it.devices)
                }
                // initFanList dereferences targetDevice.group with !!, so a group-less target
                // throws here, lands in the catch, and buildGroupMenu is skipped.
                initFanList()
                buildGroupMenu()
            } catch (e: Exception) {
                LogUtil.d("eee=$e")
            }

        }
    }

    private fun initFanList() {
        val arr =
            if (targetDevice.group!!.devices.isEmpty()) lstDevice else targetDevice.group!!.devices
        childDevices.clear()
        childDevices.addAll(arr)
        var isEnable = false
        for (device in arr) {
            // Fan control is offered if any member has two or more fan options; for example, one
            // device with two options among several with none is enough.
            if (device.getFanList().size >= 2) {
                isEnable = true
            }
        }
        isFanEnable = isEnable
    }

    override fun onMenuItemClick(pos: Int, item: SlideMenuItemBean, lp: LightControlMenuPop) {
        // Repeated taps on the popup within the XClickUtil interval are dropped.
        if (XClickUtil.isFastDoubleClick(lp.contentView)) return
        when (item.action) {
            6 -> {
                actionComplete?.invoke(6)
            }
            56 -> {
                actionComplete?.invoke(56)
            }
            63 -> {//灯关联设置
                currentMenu = 1
                updLinkMenu()
                menuChange?.invoke(linkMenu)
            }
            64 -> {//串联
                // Only a real change from parallel to serial reports action 64; tapping the
                // already selected row just redraws the menu.
                if (targetDevice.linkType == 0) {
                    targetDevice.linkType = 1
                    actionComplete?.invoke(64)
                }
                updLinkMenu()
                menuChange?.invoke(linkMenu)
            }
            65 -> {//并联
                // The reverse of the serial case: only a change from 1 to 0 reports action 65.
                if (targetDevice.linkType == 1) {
                    targetDevice.linkType = 0
                    actionComplete?.invoke(65)
                }
                updLinkMenu()
                menuChange?.invoke(linkMenu)
            }
            57 -> {//通道切换
                currentMenu = 2
                selectPosition = 0
                menuChange?.invoke(createChannelDeviceMenu())
            }
            58 -> {//风扇控制
                switchToFanMenu()
            }
            59 -> {//取消关联，删除分组
                if (lp.isShowing) lp.dismiss()
                // The popup is dismissed first; action 59 reaches the host only after the delete
                // dialog's confirm callback runs.
                DeviceGroupOperator(context, scope)
                    .initItem(targetDevice.group!!, sceneCode)
                    .delete { dialog, _, _ ->
                        dialog.dismiss()
                        actionComplete?.invoke(59)
                    }.deleteGroup()
            }
            // The first number is the stored gear index, the second the command sent; for example,
            // action 61 stores gear 1 and sends 2, and action 72 stores 3 and sends 6.
            60 -> updFanGear(0, 1)
            61 -> updFanGear(1, 2)
            62 -> updFanGear(2, 3)
            72 -> updFanGear(3, 6)
            66 -> {//子设备风扇弹窗控制
                // pos 0 is the title row; a device with fewer than two fan options opens no gear
                // menu.
                if (pos > 0) {
                    if (childDevices[pos - 1].getFanList().size >= 2) {
                        currentMenu = 4
                        selectPosition = pos - 1
                        menuChange?.invoke(
                            createFanMenu(
                                childDevices[selectPosition].getFanList(),
                                childDevices[selectPosition].fanGear,
                            )
                        )
                    }
                }
            }
            67 -> {//通道切换选通道
                if (pos > 0) {
                    selectPosition = pos - 1
                    // The dialog captures selectPosition, which is set just above, so the order
                    // matters.
                    showChangeAddrDialog()
                    if (lp.isShowing) lp.dismiss()
                }
            }
            74 -> {//菲涅尔 镜头
                lp.let {
                    if (it.isShowing) it.dismiss()
                }
                // The dialog appears only if LensNumberMappingFactory.create returns a mapping for
                // the accessory number and its getValue callback runs.
                LensNumberMappingFactory.create(targetDevice.getFresnelLensAccessoryNum())
                    ?.getValue {
                        // Built once and reused; later openings only refresh the angle range and
                        // current angle from targetDevice.
                        if (fresnelControlDialog == null) {
                            fresnelControlDialog = FresnelControlDialog.Builder(scope)
                                .setMinAngle(targetDevice.minAngle)
                                .setMaxAngle(targetDevice.maxAngle)
                                .setCurrentAngle(targetDevice.lensAngle)
                                .setOnAngleValueChangeListener(object : RulerView.OnAngleValueChangeListener {
                                    override fun onAngleValueChange(value: Int) {
                                        angleChange?.invoke(value)
                                    }
                                })
                                .setDismissListener {
                                    fresnelControlDialogOpenStatusChange?.invoke(it)
                                }
                                .create()
                        } else {
                            fresnelControlDialog?.run {
                                setMinAngle(targetDevice.minAngle)
                                setMaxAngle(targetDevice.maxAngle)
                                setCurrentAngle(targetDevice.lensAngle)
                            }
                        }
                        // Requires the context passed to init to be an Activity; otherwise the
                        // cast throws.
                        fresnelControlDialog?.showInActivity(context as Activity)
                    }
            }
        }
    }

    private var fresnelControlDialog: FresnelControlDialog? = null
    private var fresnelControlDialogOpenStatusChange: ((open: Boolean) -> Unit)? = null
    override fun setFresnelControlDialogOpenStatusChange(block: (Boolean) -> Unit) {
        fresnelControlDialogOpenStatusChange = block
    }

    override fun onMenuChildClick(pos: Int, view: View, item: MultiItemEntity) {
        if (view.id == R.id.iv_left) {
            when (currentMenu) {
                // Link, channel and fan device menus go back to the top-level menu; the fan gear
                // menu goes back to a rebuilt fan device list; the top-level menu ignores the back
                // arrow.
                1, 2, 3 -> {
                    currentMenu = 0
                    menuChange?.invoke(menuList)
                }
                4 -> {
                    currentMenu = 3
                    menuChange?.invoke(createFanDevicesMenu())
                }
            }
        }
    }

    override fun setOnMenuChange(change: (MutableList<MultiItemEntity>) -> Unit) {
        this.menuChange = change
    }

    override fun changeMode(mode: String) {
        modeName = mode
        // Rebuilds the top-level menu even when a submenu is showing, and pushes it through
        // menuChange without resetting currentMenu.
        buildGroupMenu()
    }

    private fun buildGroupMenu() {
        menuList.clear()
        // The menu content depends on three inputs: the current mode, whether any member has fan
        // gears, and whether lens control is shown.
        val lst = lightControlMenu.buildGroupMenu(modeName, isFanEnable, isShowLensControlMenu)
        menuList.addAll(lst)
        menuChange?.invoke(menuList)
    }

    /**
     * 切换到风扇列表
     */
    private fun switchToFanMenu() {
        currentMenu = 3
        selectPosition = 0
        // createFanDevicesMenu reloads childDevices from the group, so the list reflects the
        // latest member data.
        menuChange?.invoke(createFanDevicesMenu())
    }

    override fun setOnFanChange(change: (position: Int, fanGear: Int) -> Unit) {
        fanChange = change
    }

    override fun setOnActionComplete(block: (type: Int) -> Unit) {
        actionComplete = block
    }

    override fun setOnLensAngleChange(angleChange: (Int) -> Unit) {
        this.angleChange = angleChange
    }

    //镜头角度改变回调
    internal var angleChange: ((gear: Int) -> Unit)? = null

    override fun resetMenu() {
        currentMenu = 0
        // Rebuilds from the current modeName, isFanEnable and lens flag, and returns back
        // navigation to the top level.
        buildGroupMenu()
    }

    override fun setIsLensControlMenuShow(isShowLensControlMenu: Boolean) {
        this.isShowLensControlMenu = isShowLensControlMenu
        resetMenu()
    }

    override fun updateLensAngleValue(lensAngle: Int) {
        // Only stored; the Fresnel dialog picks it up the next time it opens.
        targetDevice.lensAngle = lensAngle
    }

    /**
     * 更改通道地址
     */
    private fun showChangeAddrDialog() {
        if (setAddrDialog == null) {
            // Created lazily and kept non-cancelable, so it closes only through its own buttons.
            setAddrDialog = SetAddrDialog().cancelable(false)
        }
        val dialog = setAddrDialog!!
        // Set on every call so the confirm handler acts on the current selectPosition.
        dialog.setOnConfrim {
            checkChIsExist(it)
            dialog.dismiss()
        }
        dialog.showInActivity(context as Activity)
        dialog.hideName()
        dialog.setTitle(context.resources.getString(R.string.ch_change))
        // Starts from the device's current channel, not from newAddr.
        dialog.setContent(childDevices[selectPosition].channel)
    }

    /**
     * 检查通道是否存在
     * @param ch String
     */
    private fun checkChIsExist(ch: String) {
        scope.launch {
            val item = childDevices[selectPosition]
            // Looks for devices in the same scene whose channel, cast to int, equals the entry, so
            // the channel strings "005" and "5" match each other.
            val arr = repository.getDeviceList(
                arrayOf(" cast(channel as int)=? and sceneId=?", ch, item.sceneId.toString()),
                ""
            )
            // On a clash, the retry tip reopens the address dialog; nothing is sent or saved.
            if (arr.isNotEmpty()) {
                showTipDialog(
                    context.resources.getString(R.string.ch_setup),
                    context.resources.getString(R.string.ch_exist)
                ) { showChangeAddrDialog() }
                return@launch
            }
            // The command runs before item.channel is overwritten, so sendChCmd still sees the old
            // channel.
            sendChCmd(ch, item)
            item.channel = ch
            repository.updDevice(item)
            // Event 522 is posted only in serial link mode; 532 and actionComplete(57) follow in
            // every successful case.
            if (targetDevice.linkType == 1) {
                EventBus.getDefault()
                    .post(NormalEventBean(522, ""))
            }
            EventBus.getDefault().post(NormalEventBean(532, ""))
            actionComplete?.invoke(57)

        }
    }

    /**
     * 显示提示重试对话框
     */
    private fun showTipDialog(tit: String, content: String, block: () -> Unit) {
        if (tipDialog == null) {
            // Title, content and button text are set only when the dialog is first created, so
            // later calls reuse the first texts and change only the confirm action.
            tipDialog = TipDialog().title(tit).content(content)
                .confirmText(context.resources.getString(R.string.retry))
        }
        tipDialog!!.setOnConfrim {
            block()
            tipDialog?.dismiss()
        }
        tipDialog!!.showInActivity(context as Activity)
    }

    /**
     * 子设备列表（风扇）
     */
    private fun createFanDevicesMenu() = mutableListOf<MultiItemEntity>().apply {
        // Title row at index 0; device i appears at position i + 1, matching the pos - 1 lookup
        // for action 66.
        add(
            SlideMenuTitleBean(
                icon = R.drawable.ic_return_v2,
                textRes = R.string.fan_control,
                bgColor = R.color.cPrimary
            )
        )
        initFanList()
        for (item in childDevices) {
            // Devices with fewer than two fan options get 1 in the last constructor argument; the
            // others get 0.
            val isEnd = item.getFanList().size < 2
            add(
                SlideMenuItemBean(
                    66,
                    0,
                    (if (item.name.length > 25) item.name.substring(
                        0,
                        25
                    ) + "..." else item.name) + " (CH: ${item.channel.toInt().to3StringFormat()})",
                    0,
                    0,
                    if (isEnd) 1 else 0
                )
            )
        }
    }

    /**
     * 子设备列表（通道）
     */
    private fun createChannelDeviceMenu() = mutableListOf<MultiItemEntity>().apply {
        add(
            SlideMenuTitleBean(
                icon = R.drawable.ic_return_v2,
                textRes = R.string.change_address,
                bgColor = R.color.cPrimary
            )
        )
        // Unlike the fan list, this one reuses childDevices as loaded and does not call
        // initFanList.
        for (item in childDevices) {
            add(
                SlideMenuItemBean(
                    67,
                    0,
                    (if (item.name.length > 25) item.name.substring(
                        0,
                        25
                    ) + "..." else item.name) + " (CH: ${
                        (if (item.newAddr != "") item.newAddr else item.channel)
                            .toInt().to3StringFormat()
                    })"
                )
            )
        }
    }

    private fun createFanMenu(value: List<String>, defaultSelect: Int) =
        lightControlMenu.buildFanControlMenu(value, defaultSelect).toMutableList()

    override fun updFanMenu(check: Int) {

    }

    /**
     * 更新风扇挡位
     * @param check Int
     * @param cmd Int
     */
    private fun updFanGear(check: Int, cmd: Int) {
        // Memory changes at once, while the database write runs in the background; the gear menu
        // is pushed and then replaced by the fan device list through switchToFanMenu.
        childDevices[selectPosition].fanGear = check
        saveFanGear(childDevices[selectPosition])
        menuChange?.invoke(
            createFanMenu(
                childDevices[selectPosition].getFanList(),
                childDevices[selectPosition].fanGear,
            )
        )
        sendFanCmd(cmd)
        switchToFanMenu()

    }

    /**
     * 发送风扇指令
     * @param cmd Int
     */
    private fun sendFanCmd(cmd: Int) {
        // Type 0 devices are addressed directly by their own mac: Netrix devices through a
        // KL_FAN_CTRL key carrying the command as one byte, others through NanCmd with fan type 0.
        if (childDevices[selectPosition].type == 0) {
            if (childDevices[selectPosition].deviceType == "netrix") {
                NetrixLightSdk.sendLightControl(
                    childDevices[selectPosition].mac!!,
                    listOf(KeyLight.KL_FAN_CTRL.apply {
                        keyContent = mutableListOf<Byte>(cmd.to1Byte())
                    })
                )
            } else {
                NanCmd.fanControl(
                    childDevices[selectPosition].mac,
                    childDevices[selectPosition].deviceType,
                    0,
                    cmd,
                    childDevices[selectPosition].channel,
                )
            }
        } else {
            // Devices with other types go through the current transmitter's mac; if no transmitter
            // is set, nothing is sent.
            TransmitterManger.current?.run {
                NanCmd.fanControl(
                    this.mac,
                    childDevices[selectPosition].deviceType,
                    childDevices[selectPosition].type,
                    cmd,
                    childDevices[selectPosition].channel,
                )
            }
        }
    }

    /**
     * 保存风扇挡位到数据库
     * @param item Device
     */
    private fun saveFanGear(item: Device) {
        // A background write that nothing waits for; callers continue before it completes.
        scope.launch { repository.updDevice(item) }
    }

    private fun sendChCmd(ch: String, item: Device) {
        if (item.type == 0) {
            if (item.deviceType == "netrix") {
                NetrixCmd.setCh(item.mac, ch)
            } else {
                // NanCmd receives both the new channel string and the device's current channel as
                // an int.
                NanCmd.setCh(
                    item.mac,
                    item.deviceType,
                    item.type,
                    ch,
                    item.channel.toInt(),
                )
            }
        } else {
            // Routed through the current transmitter's mac like fan commands; with no transmitter
            // set, no command goes out, but checkChIsExist still saves the new channel.
            TransmitterManger.current?.run {
                NanCmd.setCh(
                    mac,
                    item.deviceType,
                    item.type,
                    ch,
                    item.channel.toInt(),
                )
            }
        }
    }
}
