/*
 * Runs the control screen for one fixture or for a group of fixtures. Route extras build a
 * TargetDevice, the view model loads its config, and LiveData observers turn each emission into
 * the control grid, the Flm/Slm pickers, the fan icon, the preset pages, the pan/tilt widgets and
 * the dialogs. Mode picks, preset entries and dim changes each record a step in the target's
 * RedoAndUndoManger and then call resetTemp with FullCmdUtil.configRoot; the undo and redo buttons
 * replay those steps. EventBus events and DimSyncManger callbacks come from outside and mostly
 * re-query the view model or refresh views. initData must run first because nearly every handler
 * dereferences targetDevice with !!, and onDestroyView releases what it set up.
 */
package com.mimerex.index.ui.fragment

import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBFragment
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.bean.SlideMenuTitleBean
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.NetrixCmd
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.common.widget.SlideDrawerView
import com.mimerex.common.widget.dialogv2.EsureDialog
import com.mimerex.common.widget.dialogv2.InputDialog
import com.mimerex.common.widget.dialogv2.TipDialog
import com.mimerex.index.R
import com.mimerex.index.adapter.DevicePresetAdapter
import com.mimerex.index.adapter.IndicateTabAdapter
import com.mimerex.index.adapter.LightControlAdapter
import com.mimerex.index.adapter.PresetPageAdapter
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.bean.HsiColorPreset
import com.mimerex.index.bean.LinkStaStatus
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.DimOptionStep
import com.mimerex.index.bean.control.FullDataOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.ToggleContent
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.HostManger
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.nanhelper.RedoAndUndoManger
import com.mimerex.index.nanhelper.command.CommandSenderFactory
import com.mimerex.index.nanhelper.fan.FanFactory
import com.mimerex.index.operator.DevicePresetOperator
import com.mimerex.index.operator.GroupCtrlMenuOperator
import com.mimerex.index.operator.LightCtrlMenuOperator
import com.mimerex.index.operator.interfaces.ILightControlMenu
import com.mimerex.index.utils.PermissionUtil
import com.mimerex.index.utils.to3StringFormat
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.index.viewmodel.LightControlViewModel
import com.mimerex.index.widget.FlmSelectPop
import com.mimerex.index.widget.LightControlMenuPop
import com.mimerex.index.widget.SlmSelectPop
import com.mimerex.index.widget.dialog.TransmitterSwitchDialog
import com.mimerex.index.databinding.FragmentLightControlBinding
import com.mimerex.index.repository.DeviceRepository

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/index/lightcontrol")
class LightControlFragment : BaseViewBFragment<FragmentLightControlBinding, LightControlViewModel>() {
    /**
     * Adapter for the control grid. updAdapter replaces it on every config emission, after
     * removing the old adapter's dim sync.
     */
    private var adp: LightControlAdapter? = null
    /**
     * Created on the first showFlmPop call and reused after that, so its height is fixed by the
     * grid height at that first call.
     */
    private var flmPop: FlmSelectPop? = null
    /**
     * One builder shared by all button styling. Each use sets the corner and colour again before
     * into(), so an earlier call leaves no state behind.
     */
    private var quickDrawable = QuickDrawable()
    /**
     * Used only by updNtxFanSta to read the stored fan gear for this device id.
     */
    val repository = DeviceRepository()

    /**
     * Built on first access, which is the first showSLmPop call. The grid's height at that moment
     * sizes the popup, and the instance is reused after that.
     */
    private val slmPop: SlmSelectPop by lazy {
        SlmSelectPop(context as Activity, binding.rv.height).apply {
            this.setData(viewModel.slmList)
            // Picking an Slm applies it right away and then records a full-data step. When undo or
            // redo replays that step, it reselects the mode with the second flag set to true and
            // calls selectSlm(false).
            this.onItemClick = { pos ->
                binding.mtv.changeSelect(0)
                dismiss()
                viewModel.setSlmSelect(pos)
                viewModel.selectSlm(true)
                val step = FullDataOptionStep()
                step.doOnApply = {
                    viewModel.selectMode(it, true)
                    viewModel.selectSlm(false)
                }
                targetDevice?.redoAndUndoManger?.onFullDataCommand(step)
                targetDevice?.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

            }
            // Puts the mode tab highlight back on 0, reversing the changeSelect(1) made in
            // showSLmPop.
            this.onDismiss = {
                binding.mtv.changeSelect(0)
            }
        }
    }

    @JvmField
    @Autowired(name = "id")
    var id: Int = 0

    @JvmField
    @Autowired(name = "address")
    var address: String = ""

    @JvmField
    @Autowired(name = "deviceType")
    var deviceType: String = ""

    @JvmField
    @Autowired(name = "ch")
    var ch: String = ""

    @JvmField
    @Autowired(name = "meshAddress")
    var meshAddress: Int = 0

    @JvmField
    @Autowired(name = "code")
    var code: Int = 0

    /**
     * Filled from the "sceneCode" extra. It is passed on as "groupCode" to the group-management
     * route and used in the DeviceGroup built by updLinkSta.
     */
    @JvmField
    @Autowired(name = "sceneCode")
    var groupCode: Int = 0

    @JvmField
    @Autowired(name = "isGroup")
    var isGroup: Boolean = false

    @JvmField
    @Autowired(name = "from")
    var from: Int = 0

    @JvmField
    @Autowired(name = "sceneAddress")
    var sceneAddr: Int = 0

    @JvmField
    @Autowired(name = "sceneId")
    var sceneId: Int = 0

    /**
     * Filled from "lightNum". Later group updates change targetDevice.deviceCount, not this field.
     */
    @JvmField
    @Autowired(name = "lightNum")
    var deviceCount: Int = 0

    @JvmField
    @Autowired(name = "supportStatusCmd")
    var supportStatusCmd: Int = 0

    @JvmField
    @Autowired(name = "linkType")
    var linkType: Int = 0

    @JvmField
    @Autowired(name = "name")
    var name: String = ""

    @JvmField
    @Autowired(name = "type")
    var type: Int = 0

    @JvmField
    @Autowired(name = "lightType")
    var lightType: Int = 0

    @JvmField
    @Autowired(name = "has24g")
    var has24g: Int = 0

    @JvmField
    @Autowired(name = "protocolVersion")
    var protocolVersion: Int = 0

    @JvmField
    @Autowired(name = "lightDim")
    var lightDim: Int = 0

    /**
     * With no name given, the extra's key is the field name itself.
     */
    @JvmField
    @Autowired
    var lightDimL: String? = null

    @JvmField
    @Autowired
    var lightDimDelay: String? = null

    /**
     * reSendCommand checks the copy held in targetDevice against "LT_1000" to choose how the dim
     * value is encoded.
     */
    @JvmField
    @Autowired(name = "luminance")
    var luminance: String = "LT_100"

    @JvmField
    @Autowired(name = "maxPower")
    var maxPower: Int = 0

    /**
     * The field name differs from its extra key, "hasFresnelGroupNum".
     */
    @JvmField
    @Autowired(name = "hasFresnelGroupNum")
    var fresnelLensAccessoryGroupNum: Int = 0

    /**
     * Filled from the "fresnelHasOtherGroup" extra. updateDeviceFresnelControlParam overwrites it.
     */
    @JvmField
    @Autowired(name = "fresnelHasOtherGroup")
    var accessoryList: String = ""

    @JvmField
    @Autowired(name = "lensAngle")
    var lensAngle: Int = 0

    @JvmField
    @Autowired(name = "minAngle")
    var minAngle: Int = 0

    @JvmField
    @Autowired(name = "maxAngle")
    var maxAngle: Int = 0

    @JvmField
    @Autowired(name = "updateStatusTag")
    var updateStatusTag: String = "0"

    /**
     * Handed to viewModel.setUpdateStatusTagMap in initRequest.
     */
    @JvmField
    @Autowired(name = "update_status_tag_map")
    var updateStatusTagMap: String = ""

    @JvmField
    @Autowired(name = "isShowPowerDevice")
    var isShowPowerDevice: Boolean = false

    @JvmField
    @Autowired(name = "toggleStatus")
    var toggleStatus: Int = 1

    @JvmField
    @Autowired(name = "identifyId")
    var identifyId: String = ""

    /**
     * If this is non-empty, the first config emission shows the fan from it. Otherwise
     * updNtxFanSta reads the stored gear.
     */
    @JvmField
    @Autowired(name = "fanSta")
    var fanStatus: String = ""

    /**
     * Makes sure only the first configData emission sets up the fan display.
     */
    private var isFanInit = true

    /**
     * Filled from the "showBle" extra.
     */
    @JvmField
    @Autowired(name = "showBle")
    var isLeftChecked: Boolean = false

    /**
     * initData compares this with deviceCount to tell whether a group is made only of netrix
     * fixtures.
     */
    @JvmField
    @Autowired(name = "netrixCount")
    var netrixCount: Int = 0

    /**
     * Built in initData from the route extras and shared with the view model. Code after initData
     * uses it with !!.
     */
    private var targetDevice: TargetDevice? = null

    /**
     * Lets initPresetRecycler create the four lists and adapters only once; later calls only
     * rebuild the pages.
     */
    private var isPresetFirstLoad = true

    /**
     * Makes the groupSta observer skip its reload on the first emission, which answers the
     * getGroup call in initRequest.
     */
    private var isFirstLoad = true

    /**
     * 预设相关控件及数据
     * */
    private val transmitterSwitchDialog: TransmitterSwitchDialog by lazy {
        // Cannot be cancelled by the user. EventBus type 520 shows it and type 521 dismisses it.
        TransmitterSwitchDialog().cancelable(false)
    }
    /**
     * Set in initPresetRecycler, so they exist only after a presetDataSta emission of 1. The Enter
     * button and event type 519 read the adapters' selectIndex.
     */
    private lateinit var rvAll: RecyclerView
    private lateinit var rvCct: RecyclerView
    private lateinit var rvColor: RecyclerView
    private lateinit var rvEffect: RecyclerView

    private lateinit var allAdp: DevicePresetAdapter
    private lateinit var cctAdp: DevicePresetAdapter
    private lateinit var colorAdp: DevicePresetAdapter
    private lateinit var effectAdp: DevicePresetAdapter

    private lateinit var vpAdp: PresetPageAdapter
    /**
     * Cleared and refilled on every initPresetRecycler call, so it follows the current
     * fixtureType.
     */
    private var vpList: MutableList<View> = arrayListOf()
    private lateinit var tabAdapter: IndicateTabAdapter

    /**
     * 菜单列表项
     * */
    private var controlMenuList: MutableList<MultiItemEntity> = arrayListOf()

    /**
     * 功能菜单操作
     * */
    private var controlMenu: ILightControlMenu? = null

    /**
     * 功能菜单弹框
     * */
    private var lightControlMenuPop: LightControlMenuPop? = null

    /**
     * 下线弹框
     * */
    private var offlineDialog: EsureDialog? = null

    /**
     * 预设保存弹框
     * */
    private var presetInputDialog: InputDialog? = null
    /**
     * Built once in onSavePresetComplete and reused.
     */
    private var presetCompleteDialog: TipDialog? = null

    /**
     * 转圈loading弹框
     * */
    private var loadingDialog: CircleLoadingDialog? = null

    /**
     * Built once in showTipDialog. Its title and content come from the first call.
     */
    private var tipDialog: TipDialog? = null

    /**
     * 页面恢复显示时是否需要刷新
     */
    private var needToRefresh = false

    /**
     * 标志位，撤销/重做刷新时不重置选中的Slm
     * */
    private var isUnDoOpt = false

    /**
     * 是否是菲涅尔灯具
     */
    @JvmField
    var isShowLensControlMenu = false

    /**
     * 复位弹窗
     */
    private var recenterDialog: EsureDialog? = null

    /**
     * Sets up the screen. The order matters: targetDevice is built before anything that
     * dereferences it, and the observers are registered in initRequest before the config is
     * requested.
     */
    override fun initData() {
        super.initData()
        // Registered here and unregistered in onDestroyView, so onMessageEvent works only while
        // the view exists.
        EventBus.getDefault().register(this)
        viewModel.from = from.toString()
        // A new RedoAndUndoManger is created for each screen, so undo history does not carry over.
        // from == 0 gives the source "device"; any other value gives "console".
        targetDevice = TargetDevice(address, deviceType, ch, meshAddress, isGroup, deviceCount, linkType, name, id, lightType,
            null, sceneAddr, code, lightDim, 0, 0, "", sceneId, RedoAndUndoManger(), 0, 0, 0, protocolVersion, has24g, 0, 0,
            lightDimL, lightDimDelay, luminance, fresnelLensAccessoryGroupNum, accessoryList, lensAngle, minAngle, maxAngle, updateStatusTag,
            isShowPowerDevice, toggleStatus, identifyId, if (from == 0) "device" else "console", isLeftChecked, netrixCount)

        // The view model holds the same instance, so changes made by either side are seen by both.
        viewModel.targetDevice = targetDevice!!
        initNaviView()
        // A single netrix fixture, or a group where every member is netrix, gets a 50 ms command
        // gap. For example, a group of 4 with netrixCount 4 gets it; a group with netrixCount 3
        // does not.
        if ((!isGroup && deviceType == "netrix")
            || (isGroup && netrixCount == deviceCount)) {
            targetDevice!!.commandGapTime = 50L
        }
        // Enter stays greyed out until a preset is picked. onPresetItemClick enables it.
        setBtnDisable(binding.btnEnter)
        LogUtil.d("initUI")
        quickDrawable.corner(20).color(ContextCompat.getColor(context!!, com.mimerex.common.R.color.colorDarkPrimary)).border(1).borderColor(ContextCompat.getColor(context!!, com.mimerex.common.R.color.colorLight5)).into(binding.btnRecenter)
        LogUtil.d("initData")
        // The grid's layout manager must exist before updAdapter sets an adapter. initRequest then
        // wires the observers and starts the loads, and initListener binds the controls.
        initRecycler()
        initRequest()
        initListener()
        initDimSync()
    }

    /**
     * Shows the fan gear stored in the database for this device id. It runs in lifecycleScope and
     * stops if there is no config or if config.fan has one entry or fewer.
     */
    private fun updNtxFanSta() {
        lifecycleScope.launch {
            val config = viewModel.config?:return@launch
            if (config.fan.size <= 1) return@launch
            val dbInfo = repository.getDeviceByDeviceId(id)
            val fanTool = FanFactory.createFan(config.fan.size)
            // Gear 0, or no stored row, only sets the icon. Any other stored gear also updates the
            // fan menu.
            if (dbInfo == null || dbInfo.fanGear == 0) {
                updFanSta(fanTool!!.getFanGearIcon(0))
            } else {
                updFanSta(fanTool!!.getFanGearIcon(dbInfo.fanGear))
                controlMenu!!.updFanMenu(dbInfo.fanGear)
            }
        }
    }

    /**
     * Turns a fan status string into a gear code using the fan helper sized by config.fan. Only a
     * code above -1 shows the icon and updates the menu; empty text, no config or no helper leave
     * everything unchanged.
     */
    private fun updFanSta(sta: String) {
        if (TextUtils.isEmpty(sta)) return
        val config = viewModel.config ?: return
        val fanGear = FanFactory.createFan(config.fan.size) ?: return
        val fanIconSta = fanGear.getFanGearCodeCommand(sta)
        if (fanIconSta > -1) {
            binding.ivFan.visibility = View.VISIBLE
            binding.ivFan.setImageResource(fanGear.getFanGearIcon(fanIconSta))
            controlMenu?.updFanMenu(fanIconSta)
        }
    }

    /**
     * Listens to DimSyncManger under the key "LightControl". Event type 0 carries a ToggleContent
     * and type 4 a DimContent; other types are ignored.
     */
    private fun initDimSync() {
        DimSyncManger.addSubListener("LightControl",object :DimSyncManger.IDimSyncListener{
            override fun onDimChange(eventType: Int, data: Any) {
                when(eventType){
                    0->{
                        val toggleContent = data as ToggleContent
                        // Only toggles marked needSave become undo steps.
                        if(toggleContent.needSave){
                            val step = DimOptionStep()
                            // Replaying the step sends the recorded dim to the main side with code
                            // 8 and to the sub side for this target. The on flag is 1 when dimItem
                            // is above 0, so dimItem 0 gives flag 0.
                            step.doOnApply = {
                                DimSyncManger.callMain(8, DimContent(it.dimItem,0,if (it.dimItem>0) 1 else 0))
                                targetDevice?.run {
                                    DimSyncManger.callSub(identifyId,from, 8, DimContent(it.dimItem,0,if (it.dimItem>0) 1 else 0))
                                }
                            }
                            // FullCmdUtil's dim is set before onDimCommand and resetTemp, so the
                            // snapshot they receive already holds the new value.
                            FullCmdUtil.setDim(toggleContent.value)
                            targetDevice!!.redoAndUndoManger?.onDimCommand(step,toggleContent)
                            targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                        }
                    }
                    4->{
                        // Every dim change becomes an undo step, unlike toggles, which need
                        // needSave.
                        val dimContent = data as DimContent
                        LogUtil.d("onDimChange:$dimContent")
                        FullCmdUtil.setDim(dimContent.value)
                        val step = DimOptionStep()
                        // Replaying this step sends code 7 to the main side and code 10 to the sub
                        // side, each with the recorded dimItem.
                        step.doOnApply = {
                            DimSyncManger.callMain(7,DimContent(it.dimItem))
                            targetDevice?.run {
                                DimSyncManger.callSub(identifyId,from, 10, DimContent(it.dimItem))
                            }
                        }
                        targetDevice!!.redoAndUndoManger?.onDimCommand(step)
                        targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                    }
                }
            }

        })
    }

    /**
     * Fills the navigation bar. The yoke layout's title and CH text copy the normal bar.
     */
    private fun initNaviView() {
        binding.tvNaviTitle.text = name
        binding.tvNaviTitleYoke.text = binding.tvNaviTitle.text

        if (isGroup) {
            // A group shows its fixture count and hides the type icon. A single fixture shows its
            // channel, which requires ch to parse as an Int.
            binding.tvNaviCh.text = "${resources.getString(com.mimerex.common.R.string.fixtures_num)}: $deviceCount"
            binding.ivNaviType.visibility = View.GONE
            binding.vNaviType.visibility = View.GONE
        } else {
            binding.tvNaviCh.text = "CH: ${ch.toInt().to3StringFormat()}"
            // Power is shown only when the fixture is flagged for it and maxPower is above 0.
            if (isShowPowerDevice && maxPower > 0) {
                binding.tvNaviPower.visibility = View.VISIBLE
                binding.vNaviPower.visibility = View.VISIBLE
                binding.tvNaviPower.text = "${maxPower}W"
            }
            // type is used directly as a drawable resource id.
            binding.ivNaviType.setImageResource(type)
        }
        binding.tvNaviChYoke.text = binding.tvNaviCh.text
    }

    private fun initRecycler() {
        // A two-column grid. The span lookup set in updAdapter decides which items take half the
        // width.
        binding.rv.layoutManager = GridLayoutManager(context, 2)
    }

    /**
     * Builds the preset pager. The four lists and adapters are made once; the page list and pager
     * adapter are rebuilt on every call.
     */
    private fun initPresetRecycler() {
        if (isPresetFirstLoad) {
            isPresetFirstLoad = false
            rvAll = RecyclerView(activity!!)
            rvCct = RecyclerView(activity!!)
            rvColor = RecyclerView(activity!!)
            rvEffect = RecyclerView(activity!!)

            rvAll.layoutManager = LinearLayoutManager(activity)
            rvCct.layoutManager = LinearLayoutManager(activity)
            rvColor.layoutManager = LinearLayoutManager(activity)
            rvEffect.layoutManager = LinearLayoutManager(activity)

            allAdp = DevicePresetAdapter(viewModel.allList)
            cctAdp = DevicePresetAdapter(viewModel.cctList)
            colorAdp = DevicePresetAdapter(viewModel.colorList)
            effectAdp = DevicePresetAdapter(viewModel.effectList)

            /**
             * 单击选中item
             * */
            allAdp.setOnItemClickListener { _, _, position ->
                clearPresetSelect()
                allAdp.selectIndex = position
                allAdp.notifyItemChanged(position, "payload")
                onPresetItemClick(viewModel.allList[position])
            }
            // A child view click opens the preset's option operator instead of applying the
            // preset.
            allAdp.setOnItemChildClickListener { _, _, position -> onPresetOption(viewModel.allList[position]) }

            cctAdp.setOnItemClickListener { _, _, position ->
                clearPresetSelect()
                cctAdp.selectIndex = position
                cctAdp.notifyItemChanged(position, "payload")
                onPresetItemClick(viewModel.cctList[position])
            }
            cctAdp.setOnItemChildClickListener { _, _, position -> onPresetOption(viewModel.cctList[position]) }

            colorAdp.setOnItemClickListener { _, _, position ->
                clearPresetSelect()
                colorAdp.selectIndex = position
                colorAdp.notifyItemChanged(position, "payload")
                onPresetItemClick(viewModel.colorList[position])
            }
            colorAdp.setOnItemChildClickListener { _, _, position -> onPresetOption(viewModel.colorList[position]) }

            effectAdp.setOnItemClickListener { _, _, position ->
                clearPresetSelect()
                effectAdp.selectIndex = position
                effectAdp.notifyItemChanged(position, "payload")
                onPresetItemClick(viewModel.effectList[position])
            }
            effectAdp.setOnItemChildClickListener { _, _, position -> onPresetOption(viewModel.effectList[position]) }

            rvAll.adapter = allAdp
            rvCct.adapter = cctAdp
            rvColor.adapter = colorAdp
            rvEffect.adapter = effectAdp
        }

        vpList.clear()
        vpList.add(rvAll)
        vpList.add(rvCct)
        // The Color page is added only when fixtureType is 3. This is the same rule initTab uses,
        // so each tab index matches its page index.
        if (viewModel.fixtureType == 3) {
            vpList.add(rvColor)
        }
        vpList.add(rvEffect)

        vpAdp = PresetPageAdapter(vpList)
        binding.vpPreset.adapter = vpAdp
        // Clearing first keeps repeated calls from adding one more page listener each time.
        binding.vpPreset.clearOnPageChangeListeners()
        binding.vpPreset.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swiping the pager moves the tab highlight to match.
            override fun onPageSelected(position: Int) {
                tabAdapter.selectIndex = position
                tabAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * Applies the preset right away; Enter still has to be pressed to commit it as a mode. The
     * first command is read as a hex count. Above 13, a loading dialog is shown for (n+7)/8×400
     * ms: "20" gives 32, then 39/8 = 4, then 1600 ms.
     */
    private fun onPresetItemClick(item: DevicePreset) {
        viewModel.applyPreset(item)
        if (item.cmdList.isNotEmpty()){
            val step = item.cmdList[0].toInt(16)
            if (step > 13){
                val time = ((step+7) / 8 * 400).toLong()
                CircleLoadingDialog().cancelable(false).showAsTime(activity!!,time)
            }
        }
        setBtnEnable(binding.btnEnter)
    }

    /**
     * On success, every tab's selection index is set to -1, Enter is disabled and the preset lists
     * are loaded again.
     */
    private fun onPresetOption(item: DevicePreset) {
        DevicePresetOperator(activity!!, lifecycleScope)
            .initItem(item).noEdit()
            .success {
                allAdp.selectIndex = -1
                cctAdp.selectIndex = -1
                colorAdp.selectIndex = -1
                effectAdp.selectIndex = -1
                setBtnDisable(binding.btnEnter)
                viewModel.getDevicePreset()
            }
            .showOption()
    }

    /**
     * 清除预设选中项
     * */
    private fun clearPresetSelect() {
        allAdp.clearSelect()
        cctAdp.clearSelect()
        colorAdp.clearSelect()
        effectAdp.clearSelect()
        setBtnDisable(binding.btnEnter)
    }


    /**
     * Builds the tab labels in the same order as the pages. A four-column grid fits at most four
     * tabs.
     */
    private fun initTab() {
        viewModel.tabList.clear()
        viewModel.tabList.add(resources.getString(R.string.tab_all))
        viewModel.tabList.add(resources.getString(R.string.tab_cct))
        if (viewModel.fixtureType == 3) {
            viewModel.tabList.add(resources.getString(R.string.tab_color))
        }
        viewModel.tabList.add(resources.getString(R.string.tab_effect))

        tabAdapter = IndicateTabAdapter(viewModel.tabList)
        binding.rvTab.layoutManager = GridLayoutManager(context, 4)
        binding.rvTab.adapter = tabAdapter
        tabAdapter.setOnItemClickListener { _, _, position ->
            tabAdapter.selectIndex = position
            tabAdapter.notifyDataSetChanged()

            // Tabs are told apart by their label text. Effect is page 3 when the Color tab exists
            // and page 2 otherwise.
            viewModel.tabList[position].let {
                if (it == resources.getString(R.string.tab_all)) {
                    clickTab(0)
                    return@setOnItemClickListener
                } else if (it == resources.getString(R.string.tab_cct)) {
                    clickTab(1)
                    return@setOnItemClickListener
                } else if (it == resources.getString(R.string.tab_color)) {
                    clickTab(2)
                    return@setOnItemClickListener
                } else if (it == resources.getString(R.string.tab_effect)) {
                    if (viewModel.fixtureType == 3) {
                        clickTab(3)
                        return@setOnItemClickListener
                    }
                    clickTab(2)
                    return@setOnItemClickListener
                }
            }
        }
    }


    private fun setBtnEnable(view: TextView) {
        quickDrawable.corner(22).color(ContextCompat.getColor(context!!,com.mimerex.common.R.color.colorBaseBlue)).into(view)
        view.setTextColor(Color.WHITE)
    }

    private fun setBtnDisable(view: TextView) {
        quickDrawable.corner(22).color(ContextCompat.getColor(context!!,com.mimerex.common.R.color.cDark3)).into(view)
        view.setTextColor(ContextCompat.getColor(context!!, com.mimerex.common.R.color.cDark5))
    }

    /**
     * Chooses the group or single-fixture menu operator, wires its callbacks and then initialises
     * it with the config's fan list.
     */
    private fun initMenu(config: ConfigRoot) {
        //根据群组或者单灯设置不同的菜单操作模式
        controlMenu = if (targetDevice!!.isGroup) {
            GroupCtrlMenuOperator()
        } else {
            LightCtrlMenuOperator()
        }
        controlMenu?.apply {
            /**
             * 设置菜单列表改变事件
             * */
            this.setOnMenuChange {
                binding.sdl.setMenuList(it)
                lightControlMenuPop?.setMenuList(it)
                controlMenuList = it
            }

            /**
             * 菜单风扇改变事件
             * */
            this.setOnFanChange { sta, cmd ->
                if (!targetDevice!!.isGroup) {
                    viewModel.sendFanCmd(cmd)
                    viewModel.updFanSta(sta)
                    lifecycleScope.launch { syncFanGear(sta, this@LightControlFragment) }
                }
            }

            /**
             * 菜单操作完成事件
             * */
            this.setOnActionComplete { actionCode ->
                when (actionCode) {
                    56 -> {
                        lightControlMenuPop?.dismiss()
                        reSendCommand()
                    }
                    6 -> {
                        lightControlMenuPop?.dismiss()
                        RouterUtil.getActivity("/index/groupmange")
                            .withInt("id",id)
                            .withInt("meshAddr",meshAddress)
                            .withInt("code", code)
                            .withInt("groupCode", groupCode)
                            .withInt("sceneId", sceneId)
                            .withString("title", name)
                            .withInt("from", 1)
                            .navigation()
                    }
                    64 -> {
                        var linkSta = viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName
                        updLinkSta(LinkStaStatus(1, linkSta))
                    }
                    65 -> {
                        var linkSta = viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName
                        updLinkSta(LinkStaStatus(0, linkSta))
                    }
                    59 -> {
                        EventBus.getDefault().post(NormalEventBean(512, ""))
                        DimSyncManger.setDeviceIden("")
                        DimSyncManger.setConsoleIden("")
                        callFinish()
                    }
                    57 -> {
                        if (!isGroup) {
                            ch = targetDevice!!.ch
                            binding.tvNaviCh.text = "CH: ${ch.toInt().to3StringFormat()}"
                        }
                        //发通知
                        EventBus.getDefault().post(NormalEventBean(512, ""))
                    }
                }
            }
            // Lens angle changes from the menu go straight to the view model, which sends them.
            this@LightControlFragment.controlMenu?.setOnLensAngleChange {
                viewModel.sendAdjustLensAngleMsg(it)
            }
            // The flag passed to the view model is the opposite of the status the menu reports.
            this@LightControlFragment.controlMenu?.setFresnelControlDialogOpenStatusChange {
                viewModel.setStopSendOnlineStatusFlag(!it)
            }
            // init must come before initScene and initDevice. It receives the fan list and the
            // current lens flag.
            this.init(context!!, lifecycleScope, config.fan, isShowLensControlMenu)
            this.initScene(code)
            this.initDevice(targetDevice!!)

            // With no modes, a toast is shown and the activity finishes. The return happens before
            // flmModeList is indexed by childIndex.
            if (viewModel.config!!.flmModeList.size == 0) {
                ToastUtil.show(R.string.config_not_found)
                activity?.finish()
                return
            }

            this.changeMode(viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName)

            if (viewModel.config!!.fan.size > 0) {
                this.updFanMenu(0)
            }

            if (viewModel.config!!.flmModeList.size != 0) {
                this.changeMode(viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName)
                if (viewModel.config!!.fan.size > 0) {
                    this.updFanMenu(0)
                }
            }
            // The lens menu's visibility and the field are both taken from targetDevice, so they
            // agree after setup.
            this.setIsLensControlMenuShow(targetDevice!!.hasFresnelLens())
            isShowLensControlMenu = targetDevice!!.hasFresnelLens()
        }
    }

    /**
     * Registers every observer and only then requests the config, and for groups the member list,
     * so the first results are not missed.
     */
    private fun initRequest() {
        // Each config emission rebuilds the grid. The fan display is set up only on the first one.
        viewModel.configData.observe(this, Observer {
            LogUtil.d("configData")
            updAdapter(it.toMutableList())
            if (isFanInit) {
                if (!TextUtils.isEmpty(fanStatus)) {
                    updFanSta(fanStatus)
                } else {
                    updNtxFanSta()
                }
                isFanInit = false
            }
        })

        viewModel.showLoading.observe(this, Observer {
            showLoadingAsTime(it)
        })

        // Mode changes are saved only when the screen was opened with from == 1.
        viewModel.modeChangeLiveData.observe(this, Observer {
            if (from == 1) {
                viewModel.saveConfig(id)
            }
        })

        viewModel.refreshVisibleSta.observe(this, Observer {
            if (targetDevice!!.isGroup) {

            }
        })

        /**
         * 将Flm文本取出来显示
         * */
        viewModel.flmData.observe(this, Observer {
            binding.tvFlm.isSelected = true
            binding.tvFlm.setText(it)
        })
        /**
         * 将Flm Icon取出来显示
         * */
        viewModel.flmIcon.observe(this, Observer {
            binding.ivFlm.setImageResource(it)
        })

        // A null or non-zero string id shows the Slm row with that text. 0, which showFlmPop posts
        // when the preset entry is picked, hides the row.
        viewModel.slmData.observe(this, Observer {
            if (it == null || it != 0) {
                binding.vSlm.visibility = View.VISIBLE
                binding.ivSlm.visibility = View.VISIBLE
                binding.tvSlm.visibility = View.VISIBLE
                binding.mtv.setSlmShow(true)
                binding.mtv.invalidate()
                binding.tvSlm.isSelected = true
                binding.tvSlm.setText(it)
            } else {
                binding.vSlm.visibility = View.GONE
                binding.ivSlm.visibility = View.GONE
                binding.tvSlm.visibility = View.GONE
                binding.mtv.setSlmShow(false)
                binding.mtv.invalidate()
            }
        })
        /**
         * 将Slm Icon取出来显示
         * */
        viewModel.slmIcon.observe(this, Observer {
            binding.ivSlm.setImageResource(it)
        })

        /**
         * 观察强制赋值的libconfig状态，进行页面初始化
         * */
        viewModel.loadConfigSta.observe(this, Observer {
            // A null or non-zero status builds the menu from the loaded config. 0 shows a toast
            // and starts recoverConfig in a coroutine.
            if (it == null || it != 0) {
                viewModel.config?.let { initMenu(it) }
            } else {
                val str = resources.getString(com.mimerex.common.R.string.config_not_found)
                ToastUtil.show(str)
                lifecycleScope.launch {
                    recoverConfig(this@LightControlFragment)
                }
            }
        })

        /**
         * 观察风扇icon，主要展示在右上角，用于点击跳转
         * */
        viewModel.fanIconSta.observe(this, Observer {
            // The status must not be null here. updFanSta still ignores unknown text.
            updFanSta(it!!)
        })

        /**
         * 观察风扇档位，用于响应菜单项
         * */
        viewModel.fanSta.observe(this, Observer {
            controlMenu?.updFanMenu(it!!)
        })

        // Every emission shows the offline dialog; showOffline itself avoids showing it twice.
        viewModel.onlineSta.observe(this, Observer {
            showOffline()
        })

        viewModel.linkSta.observe(this, Observer {
            updLinkSta(it!!)
        })
        // The first emission only stores the group. Later ones, after an event or on resume,
        // refresh the target's fields from the members and reload the config. An empty group
        // leaves the screen.
        viewModel.groupSta.observe(this, Observer {
            if (!isFirstLoad) {
                // Closes the spinner that event type 515 opened before calling getGroup.
                loadingDialog?.dismiss()
                if (it.devices.size > 0) {
                    binding.tvNaviCh.text = "${resources.getString(com.mimerex.common.R.string.fixtures_num)}: ${it.devices.size}"
                    targetDevice!!.deviceCount = it.devices.size
                    targetDevice!!.lightDim = it.lightDim
                    // The group uses the lowest member version. Members on 2, 3 and 1 give 1.
                    targetDevice!!.protocolVersion = it.devices.minOf { item -> item.protocolVersion }
                    targetDevice!!.luminance = it.luminance
                    targetDevice!!.lensAngle = it.currentLensAngle
                    targetDevice!!.minAngle = it.minLensAngle
                    targetDevice!!.maxAngle = it.maxLensAngle
                    targetDevice!!.fresnelLensAccessoryGroupNum = it.fresnelLensAccessoryNum
                    targetDevice!!.netrixCount = it.devices.filter { item -> item.deviceType == "netrix" }.size

                    // Undo history and view-model state are cleared before the reload, so old
                    // steps are not replayed against the new member set.
                    viewModel.isFirstModeChange = true
                    targetDevice!!.redoAndUndoManger?.reSet()
                    viewModel.reset()
                    viewModel.getConfig(id, isGroup, context!!)
                } else {
                    //组内灯具为空，返回上一页
                    callFinish()
                }
            } else {
                isFirstLoad = false
            }
            // Set on every emission, including the first, so updLinkSta and event type 532 can
            // read targetDevice.group.
            targetDevice?.group = it
        })

        // Only a status of 1 builds the tabs and pages. The adapters are then notified, because
        // they hold the view model's lists directly.
        viewModel.presetDataSta.observe(this, Observer {
            if (it != null && it == 1) {
                //初始化tab控件
                initTab()
                //初始化预设列表
                initPresetRecycler()
                //刷新预设列表数据
                allAdp.notifyDataSetChanged()
                cctAdp.notifyDataSetChanged()
                colorAdp.notifyDataSetChanged()
                effectAdp.notifyDataSetChanged()
            }
        })

        // Either result ends the spinner from showPresetInput. Any status other than 1 means the
        // name was rejected, and retrying opens the input again.
        viewModel.savePresetSta.observe(this, Observer {
            loadingDialog?.dismiss()
            if (it != null && it == 1) {
                onSavePresetComplete()
            } else {
                //展示提示弹框
                showTipDialog(resources.getString(R.string.preset), resources.getString(R.string.preset_name_exist)) {
                    //重新打开输入
                    showPresetInput()
                }
            }
        })

        // The power label follows targetDevice.isShowPowerDevice, not the fragment's own field.
        viewModel.maxPowerLiveData.observe(this, Observer {
            if (targetDevice!!.isShowPowerDevice) {
                binding.tvNaviPower.visibility = View.VISIBLE
                binding.vNaviPower.visibility = View.VISIBLE
                binding.tvNaviPower.text = "${it}W"
            } else {
                binding.tvNaviPower.visibility = View.GONE
                binding.vNaviPower.visibility = View.GONE
            }
        })

        // The target keeps the latest angle so the menu and later commands stay in step.
        viewModel.lensAngleLiveData.observe(this, Observer {
            targetDevice?.lensAngle = it
            controlMenu?.updateLensAngleValue(it)
        })

        viewModel.isShowLensControlMenuLiveData.observe(this){
            controlMenu?.setIsLensControlMenuShow(it)
            isShowLensControlMenu = it
        }

        // A group's config loads as a fixture's does; its members come with getGroup.
        viewModel.getConfig(id, isGroup, context!!)
        if (targetDevice!!.isGroup) {
            viewModel.getGroup(id)
        }

        // The map string passed in the route goes to the view model once.
        viewModel.setUpdateStatusTagMap(updateStatusTagMap)

        /**设定直接显示控制型*/
        viewModel.isYokeUi.observe(this, Observer {
            if (it!!) {
                binding.consYoke.visibility = View.VISIBLE
                binding.dl.visibility = View.GONE
            } else {
                binding.consYoke.visibility = View.GONE
                binding.dl.visibility = View.VISIBLE
            }
        })

        // Reads the keys "min", "max", "item" and "step", with 0 for any missing key. setValue is
        // called with false.
        viewModel.panInitValueMap.observe(this, Observer {
            if (it != null) {
                binding.panTiltView.apply {
                    minPanValue = it["min"]?.toInt() ?: 0
                    maxPanValue = it["max"]?.toInt() ?: 0
                    panValue = it["item"]?.toInt() ?: 0
                }
                binding.editPan.apply {
                    this.setValueRange(it["min"]?.toInt() ?: 0, it["max"]?.toInt() ?: 0, it["step"]?.toInt() ?: 0)
                    this.setUnit("°")
                    this.setValue(it["item"]?.toInt() ?: 0, false)
                }
            }
        })

        viewModel.tiltInitValueMap.observe(this, Observer {
            if (it != null) {
                binding.panTiltView.apply {
                    tiltValue = it["item"]?.toInt() ?: 0
                    minTiltValue = it["min"]?.toInt() ?: 0
                    maxTiltValue = it["max"]?.toInt() ?: 0
                }
                binding.editTilt.apply {
                    this.setValueRange(it["min"]?.toInt() ?: 0, it["max"]?.toInt() ?: 0, it["step"]?.toInt() ?: 0)
                    this.setUnit("°")
                    this.setValue(it["item"]?.toInt() ?: 0, false)
                }
            }
        })

        // Each pan change updates both pan widgets and sends the current tilt value along with the
        // new pan.
        viewModel.panValue.observe(this, Observer {
            if (it != null) {
                binding.panTiltView.panValue = it
                binding.editPan.setValue(it,false)
                viewModel.sendPanTilt(it, binding.panTiltView.tiltValue)
            }
        })
        viewModel.tiltValue.observe(this, Observer {
            if (it != null) {
                binding.panTiltView.tiltValue = it
                binding.editTilt.setValue(it,false)
                viewModel.sendPanTilt(binding.panTiltView.panValue, it)
            }
        })
    }

    /**
     * Jumps to the page without a scroll animation.
     */
    private fun clickTab(item: Int) {
        binding.vpPreset.setCurrentItem(item, false)
    }

    /**
     * Builds a new grid adapter from the config items and decides each cell's width.
     */
    private fun updAdapter(data: MutableList<MultiItemEntity>) {
        adp?.removeDimSync()
        adp = LightControlAdapter(targetDevice!!,data, activity as LifecycleOwner, lifecycleScope)
        var count = 0

        data.forEach {
            if(it is Control){
                if (it.controlName == "OPT_DIRECTION") {
                    count++
                } else if (it.controlName == "OPT_SYMMETRY") {
                    // A symmetry control counts unless the target is a group of fewer than 3
                    // fixtures in FLM_GROUP_EFFECT. A group of 2 in that mode does not count it; a
                    // single fixture always does.
                    count += if (viewModel.targetDevice!!.deviceCount >= 3
                        || !viewModel.targetDevice!!.isGroup
                        || viewModel.targetDevice!!.currentFlmModeName != "FLM_GROUP_EFFECT") {
                        1
                    } else {
                        0
                    }
                }
            }
        }

        // Direction and symmetry cells take one of the two columns only when at least two of them
        // counted, so they sit side by side. Everything else spans 2. One OPT_DIRECTION plus one
        // counted OPT_SYMMETRY gives count 2, so both get span 1.
        adp?.setSpanSizeLookup { _, position ->
            if (data[position] is Control) {
                val item = data[position] as Control
                if (count >= 2) {
                    if ((item.controlName == "OPT_DIRECTION")
                        || item.controlName == "OPT_SYMMETRY") {
                        1
                    } else {
                        2
                    }
                } else {
                    2
                }
            } else {
                2
            }
        }
        // The selected Slm is reset unless the refresh came from undo or redo. The flag is then
        // cleared for the next refresh.
        if (!isUnDoOpt) {
            targetDevice!!.selectSlm = -1
        }
        isUnDoOpt = false
        binding.rv.adapter = adp
        // The grid's touch interception depends on the selected Flm.
        binding.rv.setIntercept(viewModel.config!!.selectedFlm.canIntercept())
        controlMenu?.changeMode(viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName)
        // Reads the height now; it is 0 if the grid has not been laid out yet.
        targetDevice!!.rvHeight = binding.rv.height
    }

    /**
     * Values of 0 or less show nothing. Each positive call creates a new dialog.
     */
    private fun showLoadingAsTime(time: Long) {
        if (time > 0) {
            CircleLoadingDialog().cancelable(false).showAsTime(activity!!, time)
        }
    }

    /**
     * sta is a drawable id; 0 leaves the current icon in place.
     */
    private fun updFanSta(sta: Int) {
        if (sta == 0) return
        binding.ivFan.setImageResource(sta)
        binding.ivFan.visibility = View.VISIBLE
    }

    /**
     * 更新连接方式
     * */
    private fun updLinkSta(linkSta: LinkStaStatus) {
        // Needs targetDevice.group to be set, which the groupSta observer does. The command sender
        // is chosen by this fragment's protocolVersion field.
        val status = linkSta.linkSta
        //更新场景最后使用时间
        viewModel.updSceneLastTime(sceneId)

        //保存连接方式
        viewModel.updLinkWay(status)

        //发送连接方式指令到各个设备
        CommandSenderFactory.create(protocolVersion)
            .switchLinkWay(activity!!, code, status, lifecycleScope, DeviceGroup(
                id, "", meshAddress, groupCode,
                0, ArrayList<Device>().apply { addAll(targetDevice!!.group!!.devices) }), targetDevice!!, linkSta)

        //保存config
        viewModel.saveConfig(id)
    }

    /**
     * 初始化监听器
     * */
    private fun initListener() {
        binding.vFlm.setOnClickListener {
            showFlmPop()
        }
        binding.vSlm.setOnClickListener {
            showSLmPop()
        }
        binding.ivNaviLeft.setOnClickListener {
            activity?.finish()
        }

        // A single fixture shows only the fan submenu. A group keeps whatever list the menu last
        // reported.
        binding.ivFan.setOnClickListener {
            if (controlMenu is LightCtrlMenuOperator) {
                controlMenuList = (controlMenu as LightCtrlMenuOperator).getFanMenuList()
            }
            showMenuPop()
        }

        // A single fixture shows its full menu. A group keeps the last reported list.
        binding.ivNaviRight.setOnClickListener {
            if (controlMenu is LightCtrlMenuOperator) {
                controlMenuList = (controlMenu as LightCtrlMenuOperator).getMenuList()
            }
            showMenuPop()
        }

        // Drawer clicks use the same handlers as the popup menu.
        binding.sdl.setOnItemClickListener(object : SlideDrawerView.OnItemClickListener {
            override fun onClick(pos: Int, item: MultiItemEntity) {
                this@LightControlFragment.onMenuItemClick(pos, item)
            }
        })
        binding.sdl.setOnItemChildClickListener(object : SlideDrawerView.OnItemChildClickListener {
            override fun onChildClick(pos: Int, view: View, item: MultiItemEntity) {
                this@LightControlFragment.onMenuChildClick(pos, view, item)
            }
        })


        binding.ivResendCommand.setOnClickListener {
            reSendCommand()
        }

        binding.ivCollect.setOnClickListener {
            showPresetInput()
        }

        // Commits the selected preset. enterPreset returns a mode index, and a negative result
        // keeps the preset pane open. The new mode is applied and then recorded as a full-data
        // step.
        binding.btnEnter.setOnClickListener {
            //获取选中状态
            if (allAdp.selectIndex == -1 && cctAdp.selectIndex == -1 && colorAdp.selectIndex == -1 && effectAdp.selectIndex == -1) return@setOnClickListener
            val result = viewModel.enterPreset()
            if (result > -1) {
                binding.clPreset.visibility = View.GONE
                binding.rv.visibility = View.VISIBLE
                binding.ivCollect.visibility = View.VISIBLE
                binding.ivRedo.visibility = View.VISIBLE
                binding.ivUndo.visibility = View.VISIBLE

                viewModel.selectMode(result)

                viewModel.selectSlm(false)

                val step = FullDataOptionStep()
                step.doOnApply = {
                    viewModel.selectMode(it)
                    viewModel.selectSlm(false)
                }
                targetDevice!!.redoAndUndoManger?.onFullDataCommand(step)
                targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

            }
        }

        // The camera is shut down and the history lock set before undoing. A result of 0 releases
        // the lock. A result of 1 keeps it and refreshes the view, with isUnDoOpt set so the
        // selected Slm survives the grid rebuild.
        binding.ivUndo.setOnClickListener {
            adp?.shutdownCamera()
            targetDevice!!.historyLock = 1
            val undo = targetDevice!!.redoAndUndoManger?.undo(FullCmdUtil.configRoot) ?: 0
            targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            when (undo) {
                0 -> targetDevice!!.historyLock = 0
                1 -> {
                    isUnDoOpt = true
                    viewModel.undoRedoRefreshData()
                }
            }
        }
        // The same steps as undo, run in the other direction.
        binding.ivRedo.setOnClickListener {
            adp?.shutdownCamera()
            targetDevice!!.historyLock = 1
            val redo = targetDevice!!.redoAndUndoManger?.redo(FullCmdUtil.configRoot) ?: 0
            targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            when (redo) {
                0 -> targetDevice!!.historyLock = 0
                1 -> {
                    isUnDoOpt = true
                    viewModel.undoRedoRefreshData()
                }
            }
        }
        // A step that is available is tinted cDark5; one that is not is tinted cDark3.
        targetDevice!!.redoAndUndoManger?.setOnStepChange { isUndoEnable, isRedoEnable ->
            if (isUndoEnable) {
                binding.ivUndo.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.cDark5))
            } else {
                binding.ivUndo.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.cDark3))
            }
            if (isRedoEnable) {
                binding.ivRedo.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.cDark5))
            } else {
                binding.ivRedo.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context!!, R.color.cDark3))
            }
        }

        /**
         * 锁定侧滑抽屉
         * */
        binding.dl.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The pan/tilt pad and the number fields update each other through the view model. Each
        // change is forwarded only when it differs from the other widget's value, so the
        // observer's write-back does not echo forever.
        binding.panTiltView.setOnPanChangeListener {
            if (it != binding.editPan.getValue()) {
                viewModel.setPanValue(it)
            }
        }

        binding.panTiltView.setOnTiltChangeListener {
            if (it != binding.editTilt.getValue()) {
                viewModel.setTiltValue(it)
            }
        }

        // Lifting the finger sends pan and tilt with the third argument set to true.
        binding.panTiltView.setOnTouchUp { pan, tilt ->
            viewModel.sendPanTilt(pan, tilt, true)
        }

        binding.editPan.setOnValueChangeListener {
            if (it != binding.panTiltView.panValue) {
                viewModel.setPanValue(it)
            }
        }

        binding.editTilt.setOnValueChangeListener {
            if (it != binding.panTiltView.tiltValue) {
                viewModel.setTiltValue(it)
            }
        }

        binding.btnRecenter.setOnClickListener {
            showRecenterDialog()
        }
    }

    /**
     * Built once. Confirming moves pan and tilt to the midpoint of their ranges using integer
     * division: pan 0..540 gives 270, tilt -90..90 gives 0.
     */
    private fun showRecenterDialog() {
        if (recenterDialog == null) {
            recenterDialog = EsureDialog().cancelable(false)
                .title(resources.getString(com.mimerex.common.R.string.tip))
                .content(resources.getString(com.mimerex.common.R.string.ask_for_return_center))
                .confirmText(resources.getString(com.mimerex.common.R.string.confirm))
            recenterDialog?.setOnConfrim {
                viewModel.setPanValue((binding.panTiltView.minPanValue + binding.panTiltView.maxPanValue) / 2)
                viewModel.setTiltValue((binding.panTiltView.minTiltValue + binding.panTiltView.maxTiltValue) / 2)
                viewModel.sendPanTilt((binding.panTiltView.minPanValue + binding.panTiltView.maxPanValue) / 2, (binding.panTiltView.minTiltValue + binding.panTiltView.maxTiltValue) / 2, true)
                recenterDialog!!.dismiss()
            }
        }

        recenterDialog!!.showInActivity(activity)
    }

    /**
     * Menu items are acted on only while the popup exists, because the popup is passed to the
     * operator. A title marked isExit resets the menu.
     */
    private fun onMenuItemClick(pos: Int, item: MultiItemEntity) {
        if (item is SlideMenuItemBean) {
            lightControlMenuPop?.let {
                //到菜单类做菜单的具体操作
                controlMenu?.onMenuItemClick(pos, item, it)
                //是否需要关闭
                if (item.isCloseAction) {
                    it.dismiss()
                }
            }
        } else if (item is SlideMenuTitleBean) {
            if (item.isExit) {
                controlMenu?.resetMenu()
            }
        }

    }

    /**
     * Resends a copy of the last full command list with slot 1 replaced by the current dim as four
     * hex digits: dim 500 becomes "01f4". LT_1000 fixtures pass the value through toLt1000Dim
     * first. The list must hold at least two entries.
     */
    private fun reSendCommand() {
        val tmpCmdList = FullCmdUtil.cmdList.toMutableList()

        // 修改重发指令中的亮度值
        if (FullCmdUtil.dim > 0) {
            if (targetDevice!!.luminance == "LT_1000") {
                tmpCmdList[1] =
                    String.format("%04x", toLt1000Dim(FullCmdUtil.dim)) // 将亮度值转换成16进制
            } else {
                tmpCmdList[1] = String.format("%04x", FullCmdUtil.dim) // 将亮度值转换成16进制
            }

        } else {
            if (targetDevice!!.luminance == "LT_1000") {
                tmpCmdList[1] =
                    String.format("%04x", toLt1000Dim(0)) // 将亮度值转换成16进制
            } else {
                tmpCmdList[1] = String.format("%04x", 0) // 将亮度值转换成16进制
            }
        }

        MessageHelper.sendFullCmd(this.targetDevice!!, tmpCmdList,this.targetDevice!!.commandGapTime.toInt())

        // Effects are restarted for the scene. Netrix fixtures get their own restart when any are
        // in the target.
        NanCmd.reStartEffect(targetDevice!!.sceneAddr, targetDevice!!.sceneCode)

        if (targetDevice!!.netrixCount > 0){
            NetrixCmd.reStartEffect()
        }

        //发送指令需要的时间 ：（占位个数 + 7）/ 8 * 0.4s
        var checkTime = 0L
        // Uses the same timing rule as onPresetItemClick. A count of 14 gives 21/8 = 2, then 800
        // ms.
        if (FullCmdUtil.cmdList.isNotEmpty() && FullCmdUtil.cmdList[0].toInt(16) > 13) {
            checkTime = (FullCmdUtil.cmdList[0].toInt(16) + 7) / 8 * 400L
        }
        showLoadingAsTime(checkTime)
    }

    private fun onMenuChildClick(pos: Int, view: View, item: MultiItemEntity) {
        controlMenu?.onMenuChildClick(pos, view, item)
    }

    /**
     * The mode popup lists the modes and then one preset entry at index flmModeList.size.
     */
    private fun showFlmPop() {
        LogUtil.d("height=${binding.rv.height}")
        if (flmPop == null) {
            flmPop = FlmSelectPop(activity!!, binding.rv.height).apply {
                this.onItemClick = { pos ->
                    dismiss()
                    if (pos != targetDevice!!.selectFlm) {
                        adp?.shutdownCamera()
                        // An index past the modes is the preset entry. selectFlm becomes -1, the
                        // preset pane replaces the grid, undo, redo and save are hidden, and the
                        // Slm row is hidden by posting 0.
                        if (pos >= viewModel.config!!.flmModeList.size) {
                            targetDevice!!.selectFlm = -1
                            clearPresetSelect()
                            binding.clPreset.visibility = View.VISIBLE
                            binding.rv.visibility = View.INVISIBLE
                            binding.ivCollect.visibility = View.GONE
                            binding.ivRedo.visibility = View.INVISIBLE
                            binding.ivUndo.visibility = View.INVISIBLE
                            viewModel.flmData.postValue(R.string.flm_preset)
                            viewModel.flmIcon.postValue(R.drawable.im_flm_preset)
                            viewModel.slmData.postValue(0)
                        } else {
                            // A real mode restores the grid, applies the mode and records it as a
                            // full-data step.
                            binding.clPreset.visibility = View.GONE
                            binding.rv.visibility = View.VISIBLE
                            binding.ivCollect.visibility = View.VISIBLE
                            binding.ivRedo.visibility = View.VISIBLE
                            binding.ivUndo.visibility = View.VISIBLE
                            viewModel.selectMode(pos)
                            viewModel.selectSlm(false)
                            val step = FullDataOptionStep()
                            step.doOnApply = {
                                viewModel.selectMode(it, true)
                                viewModel.selectSlm(false)
                            }
                            targetDevice!!.redoAndUndoManger?.onFullDataCommand(step)
                            targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                        }
                    }
                }
            }
        }
        flmPop?.showAsDropDown(binding.controlLine, 0, 0)
        flmPop?.setData(viewModel.flmList)
        // The highlight goes to the preset entry while in preset view, and otherwise to the
        // current mode.
        if (targetDevice!!.selectFlm == -1) {
            flmPop?.changeSelectIndex(viewModel.config!!.flmModeList.size)
        } else {
            flmPop?.changeSelectIndex(viewModel.config!!.childIndex)
        }
    }


    /**
     * The highlight comes from the first control of the selected Flm, which must be a Control. Tab
     * 1 is highlighted until the popup is dismissed.
     */
    private fun showSLmPop() {
        slmPop.showAsDropDown(binding.controlLine, 0, 0)
        slmPop.setData(viewModel.slmList)
        slmPop.changeSelectIndex((viewModel.config!!.selectedFlm.firstControls[0] as Control).selectIndex)
        binding.mtv.changeSelect(1)
    }

    /**
     * 展示掉线弹框
     * */
    private fun showOffline(){
        if (offlineDialog == null) {
            offlineDialog = EsureDialog()
                .content(resources.getString(com.mimerex.common.R.string.fixture_disconnect))
                .confirmText(resources.getString(com.mimerex.common.R.string.reconnect))
                .cancel(
                    resources.getString(R.string.disconnect_return)
                )
                .cancelable(false)
            offlineDialog?.setOnConfrim {
                // Reconnect is tried only when the host is neither connected nor connecting, and
                // only after the Bluetooth permission is granted.
                if (!HostManger.checkConnected() && !HostManger.isConnecting()) {
                    PermissionUtil.requestBluetooth(activity!!, { HostManger.reConnect() }, {})
                }
                offlineDialog!!.dismiss()
            }
            // Leaving goes through callFinish, which posts an event rather than finishing the
            // activity directly.
            offlineDialog?.setOnCancel {
                callFinish()
            }
        }

        if (offlineDialog != null && !offlineDialog!!.isShowing) {
            offlineDialog?.showInActivity(activity)
            offlineDialog?.hideTitle()
        }
    }

    /**
     * 展示掉线弹框
     * */
    private fun showHostOffline() {
        if (offlineDialog == null) {
            offlineDialog = EsureDialog()
                .content(resources.getString(com.mimerex.common.R.string.fixture_disconnect))
                .confirmText(resources.getString(com.mimerex.common.R.string.reconnect))
                .cancel(
                    resources.getString(R.string.disconnect_return)
                )
                .cancelable(false)
            offlineDialog?.setOnConfrim {
                if (!HostManger.checkConnected() && !HostManger.isConnecting()) {
                    PermissionUtil.requestBluetooth(activity!!, { HostManger.reConnect() }, {})
                }
                offlineDialog!!.dismiss()
            }
            offlineDialog?.setOnCancel {
                callFinish()
            }
        }
        offlineDialog?.showInActivity(activity)
        offlineDialog?.hideTitle()
    }

    /**
     * Names are limited to 16 characters. Confirming starts the save and shows a spinner that the
     * savePresetSta observer dismisses.
     */
    private fun showPresetInput() {
        if (presetInputDialog == null) {
            presetInputDialog = InputDialog()
                .cancelable(false)
                .title(resources.getString(R.string.preset_save))
                .empty(resources.getString(R.string.preset_save_tip))
                .confirmText(resources.getString(R.string.confirm))
                .maxLength(16)
            presetInputDialog!!.setOnConfrim {
                presetInputDialog!!.dismiss()
                viewModel.savePreset(it)
                showLoading()
            }
        }
        presetInputDialog!!.showInActivity(activity)
        presetInputDialog!!.setTip(resources.getString(R.string.preset_save_tip))
    }

    /**
     * The confirm action is set again on every call, so it always runs the newest block.
     */
    private fun showTipDialog(tit:String,content:String,block:()->Unit){
        if(tipDialog == null){
            tipDialog = TipDialog().title(tit).content(content)
                .confirmText(resources.getString(R.string.retry))

        }
        tipDialog!!.setOnConfrim {
            block()
            tipDialog?.dismiss()
        }
        tipDialog!!.showInActivity(activity)
    }

    private fun onSavePresetComplete() {
        if (presetCompleteDialog == null) {
            presetCompleteDialog = TipDialog()
                .title(resources.getString(com.mimerex.common.R.string.preset_save))
                .content(resources.getString(com.mimerex.common.R.string.preset_saved_complete))
                .confirmText(resources.getString(com.mimerex.common.R.string.edit_info_done))
        }
        presetCompleteDialog!!.setOnConfrim {
            presetCompleteDialog?.dismiss()
        }
        presetCompleteDialog!!.showInActivity(activity)
    }

    /**
     * One reused spinner with no timeout. Unlike showLoadingAsTime, it stays up until something
     * dismisses it.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = CircleLoadingDialog().cancelable(false)
        }
        loadingDialog!!.showInActivity(activity)
    }


    /**
     * Runs on the main thread, so the view work here is allowed. What event.data holds depends on
     * the event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        // The data is a device address. The dialog is shown when it matches this fixture, or for
        // any group.
        if (event.type == 514) {
            if (event.data as String == targetDevice!!.address || targetDevice!!.isGroup) {
                showHostOffline()
            }
        } else if (event.type == 515) {
            // The data is a Boolean. callFinish does not return from here, so a group still
            // restores the grid and reloads its members afterwards.
            if (event.data as Boolean) {
                callFinish()
            }
            if (targetDevice != null && targetDevice?.isGroup == true) {
                binding.clPreset.visibility = View.GONE
                binding.rv.visibility = View.VISIBLE
                binding.ivCollect.visibility = View.VISIBLE
                binding.ivRedo.visibility = View.VISIBLE
                binding.ivUndo.visibility = View.VISIBLE
                adp?.notifyDataSetChanged()
                showLoading()
                viewModel.getGroup(id)
            }
        } else if (event.type == 519) {
            // Clears every preset selection, disables Enter and reloads the presets.
            allAdp.selectIndex = -1
            cctAdp.selectIndex = -1
            colorAdp.selectIndex = -1
            effectAdp.selectIndex = -1
            setBtnDisable(binding.btnEnter)
            viewModel.getDevicePreset()
        } else if (event.type == 520) {
            // The config is saved before the switch dialog is shown.
            viewModel.saveConfig(id)
            transmitterSwitchDialog.showInActivity(activity)
        } else if (event.type == 521) {
            transmitterSwitchDialog.dismiss()
        } else if (event.type == 522) {
            var linkSta = viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName
            updLinkSta(LinkStaStatus(1, linkSta))
        } else if (event.type == 532) {
            // Needs targetDevice.group. The spinner lasts 3000 ms per member, so 4 members give
            // 12000 ms.
            if (this.targetDevice!!.protocolVersion > 0) {
                showLoadingAsTime(targetDevice!!.group!!.devices.size * 3000L)
                viewModel.checkProtocolOptimize()
            }
        } else if (event.type == 545) {
            viewModel.saveHsiColorPreset(event.data as HsiColorPreset)
        } else if (event.type == 523) {
            viewModel.saveConfig(id)
            adp?.notifyDataSetChanged()
        } else if (event.type == 530) {
            // Only single fixtures show a channel, so groups ignore a new CH.
            if (!isGroup) {
                targetDevice?.ch = event.data as String
                binding.tvNaviCh.text = "CH: ${(event.data as String).toInt().to3StringFormat()}"
            }
        } else if (event.type == 529) {
            binding.tvNaviTitle.text = (event.data as String)
            name = (event.data as String)
            targetDevice?.name = (event.data as String)
        } else if (event.type == 548) {
            adp?.notifyDataSetChanged()
        } else if (event.type == 550){
            // The refresh waits until onResume.
            needToRefresh = true
        } else if (event.type == 531) {
            controlMenu?.initDevice(targetDevice!!)
        }
    }

    /**
     * A waiting refresh reloads the group, whose observer reloads the config, or reloads the
     * single fixture's config directly.
     */
    override fun onResume() {
        super.onResume()
        if (needToRefresh) {
            needToRefresh = false
            if (targetDevice!!.isGroup) {
                viewModel.getGroup(id)
            } else {
                viewModel.getConfig(id, isGroup, context!!)
            }
        }
    }

    /**
     * Built once, 287 dp wide (at density 3 that is 861 px) and sized to the grid. It is given the
     * current menu list on every show, and dismissing it restores the menu icon and resets the
     * menu.
     */
    private fun showMenuPop() {
        if (lightControlMenuPop == null) {
            lightControlMenuPop = LightControlMenuPop(context!!, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 287f, Resources.getSystem().displayMetrics).toInt(), binding.rv.width, binding.rv.height)
            lightControlMenuPop!!.init()
            lightControlMenuPop!!.setOnItemClickListener(object : LightControlMenuPop.OnItemClickListener {
                override fun onClick(pos: Int, item: MultiItemEntity) {
                    this@LightControlFragment.onMenuItemClick(pos, item)
                }
            })
            lightControlMenuPop!!.setOnItemChildClickListener(object : LightControlMenuPop.OnItemChildClickListener {
                override fun onChildClick(pos: Int, view: View, item: MultiItemEntity) {
                    this@LightControlFragment.onMenuChildClick(pos, view, item)
                }
            })
            lightControlMenuPop!!.setOnDismissListener {
                binding.ivNaviRight.setImageResource(com.mimerex.common.R.drawable.ic_menu)
                controlMenu?.resetMenu()
            }
        }
        lightControlMenuPop!!.setMenuList(controlMenuList)
        lightControlMenuPop!!.showAsDropDown(binding.controlLine, 0, 0)
        binding.ivNaviRight.setImageResource(com.mimerex.common.R.drawable.ic_light_control_menu_close)
    }

    /**
     * Leaving is requested by posting event type 527; this fragment does not finish its activity
     * here.
     */
    private fun callFinish() {
        EventBus.getDefault().post(NormalEventBean(527, ""))
    }

    /**
     * Public entry that saves this device's config through the view model.
     */
    fun saveConfig() {
        LogUtil.d("onPause")
        viewModel.saveConfig(id)
    }

    /**
     * Acts only while the fragment is attached and the device's mac matches the target's address.
     */
    fun showDeviceOffLine(device: Device) {
        if (this.isAdded && device.mac == targetDevice?.address) {
            showOffline()
        }
    }

    /**
     * Closes every popup and dialog, stops the camera and dim sync, removes the message listeners
     * and the EventBus registration, and clears the current device id in FullCmdUtil before the
     * view is destroyed.
     */
    override fun onDestroyView() {
        LogUtil.d("onDestroy")
        adp?.shutdownCamera()
        adp?.removeDimSync()
        flmPop?.dismiss()
        slmPop.dismiss()
        presetInputDialog?.dismiss()
        presetCompleteDialog?.dismiss()
        loadingDialog?.dismiss()
        tipDialog?.dismiss()
        offlineDialog?.dismiss()
        lightControlMenuPop?.dismiss()
        targetDevice?.onDestroy()
        MessageServer.removeListener("/index/lightcontrol")
        MessageServer.removeNetrixListener("/index/lightcontrol")
        EventBus.getDefault().unregister(this)
        HostManger.resume()
        FullCmdUtil.setCurrentDeviceId("")
        super.onDestroyView()
    }

    /**
     * Copies a single fixture's lens, status-tag and power fields into both the target and this
     * fragment, then shows or hides the lens menu and the power label to match.
     */
    fun updateDeviceFresnelControlParam(device: Device) {
        targetDevice?.accessoryList = device.accessoryList
        accessoryList = device.accessoryList
        targetDevice?.lensAngle = device.lensAngle
        lensAngle = device.lensAngle
        targetDevice?.updateStatusTag = device.updateStatusTag
        updateStatusTag = device.updateStatusTag
        maxPower = device.maxPower
        targetDevice?.minAngle = device.minAngle
        targetDevice?.maxAngle = device.maxAngle
        isShowLensControlMenu = device.hasFresnelLens()
        controlMenu?.setIsLensControlMenuShow(isShowLensControlMenu)
        isShowPowerDevice = device.isShowPowerDevice()
        if (isShowPowerDevice && maxPower > 0) {
            binding.tvNaviPower.visibility = View.VISIBLE
            binding.vNaviPower.visibility = View.VISIBLE
            binding.tvNaviPower.text = "${maxPower}W"
        } else {
            binding.tvNaviPower.visibility = View.GONE
            binding.vNaviPower.visibility = View.GONE
        }
    }

    /**
     * The group version updates the lens fields and the menu but always hides the power label.
     */
    fun updateDeviceFresnelControlParam(device: DeviceGroup) {
        targetDevice?.accessoryList = device.accessoryList
        accessoryList = device.accessoryList
        targetDevice?.lensAngle = device.currentLensAngle
        lensAngle = device.currentLensAngle
        targetDevice?.minAngle = device.minLensAngle
        targetDevice?.maxAngle = device.maxLensAngle
        isShowLensControlMenu = device.hasFresnelLens()
        controlMenu?.setIsLensControlMenuShow(isShowLensControlMenu)
        isShowPowerDevice = false
        binding.tvNaviPower.visibility = View.GONE
        binding.vNaviPower.visibility = View.GONE
    }

    /**
     * Only a non-empty fan status is passed on; updFanSta still ignores text it cannot map.
     */
    fun updateDeviceFans(device: Device) {
        if (!TextUtils.isEmpty(device.fanStatus)){
            updFanSta(device.fanStatus)
        }
    }
}
