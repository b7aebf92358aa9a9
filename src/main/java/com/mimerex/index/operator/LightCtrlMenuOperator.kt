/*
 * Runs the slide menu for one light device. It builds the device menu and the fan submenu, and it
 * handles menu actions by switching lists, opening dialogs, or changing or deleting the device.
 * Callers must run init first, because it sets the context, scope and fan labels and fills
 * menuList. Callers must run initDevice before any action that reads targetDevice. Channel changes
 * and deletion run in the supplied scope, write to the repository, send device commands and then
 * report back through actionComplete with the action code.
 */
package com.mimerex.index.operator

import android.app.Activity
import android.content.Context
import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.lensconfig.LensNumberMappingFactory
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.NetrixCmd
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.widget.dialogv2.EsureDialog
import com.mimerex.common.widget.dialogv2.SetAddrDialog
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.LightControlMenu
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.operator.interfaces.ILightControlMenu
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.utils.to3StringFormat
import com.mimerex.index.widget.LightControlMenuPop
import com.mimerex.index.widget.dialog.FresnelControlDialog
import com.mimerex.index.widget.view.RulerView
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LightCtrlMenuOperator : ILightControlMenu {
    private val repository = DeviceRepository()
    private val lightControlMenu = LightControlMenu()

    private lateinit var context: Context
    private lateinit var scope: CoroutineScope
    /**
     * Fan labels passed to both menu builders, so the device menu and the fan submenu are built
     * from the same list.
     */
    private lateinit var fan: List<String>
    private var isShowLensControlMenu = false
    /**
     * Set by initScene and read only when a netrix device leaves its network during delete.
     */
    private var sceneCode = 0
    private lateinit var targetDevice: TargetDevice
    /**
     * Created in init, and showDeleteDialog dereferences it with !!, so delete must not be offered
     * before init.
     */
    private var operRequestHelper: OperRequestHelper? = null

    // 存储菜单数据
    //内部进行管理 ，外部更改 menuChange 传递
    @get:JvmName("menuListValue")
    var menuList = mutableListOf<MultiItemEntity>()
    /**
     * The JvmName annotations rename the generated getters so they do not clash on the JVM with
     * the explicit getMenuList and getFanMenuList functions below.
     */
    @get:JvmName("fanMenuListValue")
    var fanMenuList = mutableListOf<MultiItemEntity>()

    fun getMenuList() = menuList
    fun getFanMenuList() = fanMenuList

    /**
     * Listeners are nullable, and each invocation is skipped while its setter has not been called.
     */
    private var menuChange: ((MutableList<MultiItemEntity>) -> Unit)? = null
    private var fanChange: ((pos: Int, check: Int) -> Unit)? = null
    private var actionComplete: ((pos: Int) -> Unit)? = null
    private var angleChange: ((value: Int) -> Unit)? = null
    private var fresnelControlDialogOpenStatusChange: ((isShow: Boolean) -> Unit)? = null


    override fun init(
        context: Context, scope: CoroutineScope, fan: List<String>,
        isShowLensControlMenu: Boolean
    ) {
        this.fan = fan
        this.scope = scope
        this.context = context
        this.isShowLensControlMenu = isShowLensControlMenu
        // init requires an Activity context; any other Context throws ClassCastException here.
        operRequestHelper = OperRequestHelper(context as Activity)
        // initMenu only reaches a listener if setOnMenuChange was called before init.
        initMenu()
    }

    override fun initScene(code: Int) {
        this.sceneCode = code
    }

    override fun initDevice(device: TargetDevice) {
        this.targetDevice = device
    }

    /**
     * Fan actions map to an option index and a value: 60 gives (0, 1), 61 gives (1, 2), 62 gives
     * (2, 3) and 72 gives (3, 6). Each one rebuilds the fan list with that index checked, then
     * pushes menuList so the popup returns to the main menu.
     */
    override fun onMenuItemClick(pos: Int, item: SlideMenuItemBean, lp: LightControlMenuPop) {
        when (item.action) {
            72 -> {
                updFanMenu(3)
                menuChange?.invoke(menuList)
                lp.setMenuList(menuList)
                fanChange?.invoke(3, 6)
            }

            60 -> {
                updFanMenu(0)
                menuChange?.invoke(menuList)
                lp.setMenuList(menuList)
                fanChange?.invoke(0, 1)
            }

            61 -> {
                updFanMenu(1)
                menuChange?.invoke(menuList)
                lp.setMenuList(menuList)
                fanChange?.invoke(1, 2)
            }

            62 -> {
                updFanMenu(2)
                menuChange?.invoke(menuList)
                lp.setMenuList(menuList)
                fanChange?.invoke(2, 3)
            }

            58 -> {
                // Shows fanMenuList as the last updFanMenu call left it, which is empty before the
                // first call.
                menuChange?.invoke(fanMenuList)
                lp.setMenuList(fanMenuList)
                return
            }

            57 -> {
                showChangeAddrDialog()
                if (lp.isShowing) lp.dismiss()
            }

            59 -> {
                showDeleteDialog()
                if (lp.isShowing) lp.dismiss()
            }

            74 -> {
                if (lp.isShowing) lp.dismiss()
                // Nothing opens when the factory returns null for the accessory number, and the
                // mapped list passed in is not read.
                LensNumberMappingFactory.create(targetDevice.getFresnelLensAccessoryNum())?.getValue { lst ->
                    if (fresnelControlDialog == null) {
                        // The dialog is built once and reused. Later openings only refresh min,
                        // max and current angle from targetDevice.
                        fresnelControlDialog =
                            FresnelControlDialog.Builder(scope)
                                .setMinAngle(targetDevice.minAngle)
                                .setMaxAngle(targetDevice.maxAngle)
                                .setCurrentAngle(targetDevice.lensAngle)
                                .setOnAngleValueChangeListener(object : RulerView.OnAngleValueChangeListener {
                                    override fun onAngleValueChange(value: Int) {
                                        angleChange?.invoke(value)
                                        // Writing the angle back into targetDevice makes the next
                                        // opening of the dialog start from the last slider value.
                                        updateLensAngleValue(value)
                                    }
                                })
                                .setDismissListener { isShow ->
                                    fresnelControlDialogOpenStatusChange?.invoke(isShow)
                                }
                                .create()
                    } else {
                        fresnelControlDialog?.setMinAngle(targetDevice.minAngle)
                        fresnelControlDialog?.setMaxAngle(targetDevice.maxAngle)
                        fresnelControlDialog?.setCurrentAngle(targetDevice.lensAngle)
                    }
                    fresnelControlDialog?.showInActivity(context as Activity)
                }
                return
            }

            else -> {}
        }
    }

    override fun onMenuChildClick(pos: Int, view: View, item: MultiItemEntity) {
        // Only taps on the iv_left child push the main list; other child views are ignored.
        if (view.id == R.id.iv_left) menuChange?.invoke(menuList)
    }

    override fun setOnMenuChange(change: (MutableList<MultiItemEntity>) -> Unit) {
        this.menuChange = change
    }

    private fun initMenu() {
        menuList.addAll(lightControlMenu.buildDeviceMenu(fan, isShowLensControlMenu))
        menuChange?.invoke(menuList)
    }

    override fun updFanMenu(check: Int) {
        // The list is cleared first so the new build replaces the old entries rather than
        // appending to them.
        fanMenuList.clear()
        fanMenuList.addAll(lightControlMenu.buildFanControlMenu(fan, check))
    }

    override fun setOnFanChange(change: (pos: Int, check: Int) -> Unit) {
        this.fanChange = change
    }

    override fun setOnActionComplete(block: (Int) -> Unit) {
        actionComplete = block
    }

    override fun setOnLensAngleChange(angleChange: (Int) -> Unit) {
        this.angleChange = angleChange
    }

    override fun setFresnelControlDialogOpenStatusChange(block: (Boolean) -> Unit) {
        fresnelControlDialogOpenStatusChange = block
    }

    override fun changeMode(mode: String) {
    }

    override fun resetMenu() {
        // Re-sends the current list without rebuilding it.
        menuChange?.invoke(menuList)
    }

    override fun setIsLensControlMenuShow(isShowLensControlMenu: Boolean) {
        this.isShowLensControlMenu = isShowLensControlMenu
        menuList.clear()
        // Rebuilds the device menu so the lens entry appears or disappears according to the new
        // flag.
        menuList.addAll(lightControlMenu.buildDeviceMenu(fan, isShowLensControlMenu))
        resetMenu()
    }

    private var fresnelControlDialog: FresnelControlDialog? = null

    override fun updateLensAngleValue(lensAngle: Int) {
        targetDevice.lensAngle = lensAngle
    }


    private var setAddrDialog: SetAddrDialog? = null
    private fun showChangeAddrDialog() {
        if (null == setAddrDialog) {
            setAddrDialog = SetAddrDialog().cancelable(false)
        }
        // The confirm handler is replaced on every show, so it always validates the channel typed
        // in this dialog.
        setAddrDialog!!.setOnConfrim {
            checkChIsExist(it)
            setAddrDialog!!.dismiss()
        }
        setAddrDialog!!.showInActivity(context as Activity)
        setAddrDialog!!.hideName()
        setAddrDialog!!.setTitle(context.resources.getString(R.string.ch_change))
        // Prefills the input with the device's current channel.
        setAddrDialog!!.setContent(targetDevice.ch)
    }

    private var tipDialog: EsureDialog? = null

    private fun showDeleteDialog() {
        // The deletion runs only after the user confirms, and delete dismisses this helper when it
        // finishes.
        operRequestHelper!!
            .title(context.resources.getString(R.string.delete))
            .operMsg(context.resources.getString(R.string.device_delete_confirm_tip))
            .confirm(context.resources.getString(R.string.delete))
            .sceondContent(targetDevice.name)
            .subContent("CH: ${to3StringFormat(targetDevice.ch.toInt())}")
            .titleColor(R.color.colorRed)
            .request { delete() }
    }

    private fun checkChIsExist(ch: String) {
        scope.launch {
            // Stops silently if the stored record for the target id is gone, so actionComplete is
            // not fired.
            val item = repository.getDeviceByDeviceId((targetDevice.id)) ?: return@launch
            //判断灯具CH是否存在
            val list = repository.getDeviceList(
                arrayOf(" cast(channel as int)=? and sceneId=?", ch, item.sceneId.toString()), ""
            )
            if (list.isNotEmpty()) {
                // On a conflict the retry button reopens the address dialog, so the user can pick
                // another channel.
                showTipDialog(
                    context.resources.getString(R.string.ch_change),
                    context.resources.getString(R.string.ch_exist)
                ) { showChangeAddrDialog() }
                return@launch
            }
            // The command must go out before the two writes below, because sendChCmd reads the old
            // channel from targetDevice.ch and item.channel.
            sendChCmd(ch, item)
            item.channel = ch
            repository.updDevice(item)
            targetDevice.ch = ch
            // Reports 57, the same code as the menu action that started the change.
            actionComplete?.invoke(57)
        }
    }

    /**
     * Title and content are fixed when the dialog is first built, so later calls reuse the first
     * texts. Only the confirm block is replaced each time.
     */
    private fun showTipDialog(tit: String, content: String, block: () -> Unit) {
        if (null == tipDialog) {
            tipDialog = EsureDialog()
                .title(tit).content(content).confirmText(context.resources.getString(R.string.retry))
                .cancelable(false)
        }
        tipDialog!!.let {
            it.setOnConfrim {
                block()
                tipDialog?.dismiss()
            }
            it.showInActivity(context as Activity)
        }
    }

    private fun delete() {
        scope.launch {
            // When the record is missing nothing is deleted, yet the helper is still dismissed and
            // 59 is still reported.
            repository.getDeviceByDeviceId(targetDevice.id)?.also {
                // Feasy devices send a leave request only when isQuitMesh is 0 and type is 0. All
                // other feasy cases just drop the record.
                if (it.deviceType == "feasy") {
                    if (it.isQuitMesh == 0) {
                        if (it.type == 0) {
                            NanBluetoothManger.getInstance().quitMesh(it.mac)
                            // Waits five seconds after the mesh leave request before removing
                            // online status and the record.
                            delay(5000)
                            OnlineStatusManger.removeDevice(it)
                            repository.delDevice(it)
                        } else {
                            repository.delDevice(it)
                        }
                    } else {
                        repository.delDevice(it)
                    }
                } else if (it.deviceType == "netrix") {
                    if (it.isQuitMesh == 0) {
                        // A netrix device leaves through the SDK with the current scene code, with
                        // no wait. Online status is not removed on this path.
                        NetrixLightSdk.netrixManger.quitNet(it.mac, sceneCode)
                    }
                    repository.delDevice(it)
                } else {
                    // Other device types get a quit command, then a three-second wait before
                    // cleanup.
                    NanCmd.usrQuitApp(it.mac, it.deviceType, it.type)
                    delay(3000)
                    OnlineStatusManger.removeDevice(it)
                    repository.delDevice(it)
                }
            }
            operRequestHelper?.dismiss()
            // Fires 59 after the coroutine has finished its work, whichever branch ran.
            actionComplete?.invoke(59)
        }
    }

    private fun sendChCmd(ch: String, item: Device) {
        // Type 0 devices get the command directly, and only while isQuitMesh is 0. Other types
        // go through the current transmitter, and no command is sent if there is none. In every
        // case the caller still saves the new channel.
        if (item.type == 0) {
            if (item.isQuitMesh == 0) {
                if (item.deviceType == "netrix")
                    // Netrix devices receive only the new channel. The NanCmd path below also
                    // needs the old one.
                    NetrixCmd.setCh(item.mac, ch)
                else
                    NanCmd.setCh(
                        targetDevice.address,
                        targetDevice.deviceType,
                        targetDevice.lightType,
                        ch, //新的ch
                        targetDevice.ch.toInt()//老的
                    )
            }
        } else {
            TransmitterManger.current?.also {
                // The old channel comes from the stored record here and from targetDevice in the
                // type 0 branch.
                NanCmd.setCh(it.mac, item.deviceType, item.type, ch, item.channel.toInt())
            }
        }
    }
}
