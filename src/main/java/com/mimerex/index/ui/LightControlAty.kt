/*
 * Runs the light-control screen for one fixture or a group of fixtures, reached through an ARouter
 * route whose parameters arrive as @Autowired extras. initUI turns those extras into a single
 * TargetDevice that is handed to the view model, the control list adapter and the drawer menu
 * operator. LiveData observers registered in initRequest then drive the screen: config data
 * rebuilds the control list and menu, preset data rebuilds the preset tabs and pages, and group or
 * link state starts a GroupSyncConnector resync. User actions in the mode popup, preset panel,
 * undo/redo buttons and drawer go back to the view model and to the RedoAndUndoManger held by the
 * target. EventBus messages, received from initUI until onDestroy, show offline dialogs, reload
 * the group and save the config.
 */
package com.mimerex.index.ui

import android.os.Build
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.tabs.TabLayout
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.common.widget.SlideDrawerView
import com.mimerex.common.widget.dialog.EsureDialog
import com.mimerex.common.widget.dialog.InputDialog
import com.mimerex.common.widget.dialog.TipDialog
import com.mimerex.index.adapter.DevicePresetAdapter
import com.mimerex.index.adapter.LightControlAdapter
import com.mimerex.index.adapter.PresetPageAdapter
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.bean.LinkStaStatus
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.FullDataOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.databinding.ActivityLightControlBinding
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.GroupSyncConnector
import com.mimerex.index.nanhelper.HostManger
import com.mimerex.index.nanhelper.RedoAndUndoManger
import com.mimerex.index.nanhelper.adapter.CircleLoadingAdapter
import com.mimerex.index.operator.DevicePresetOperator
import com.mimerex.index.operator.GroupCtrlMenuOperator
import com.mimerex.index.operator.LightCtrlMenuOperator
import com.mimerex.index.operator.interfaces.ILightControlMenu
import com.mimerex.index.operator.interfaces.ILinkCompute
import com.mimerex.index.operator.linkcompute.GroupEffectCompute
import com.mimerex.index.operator.linkcompute.PixelCompute
import com.mimerex.index.utils.to3StringFormat
import com.mimerex.index.viewmodel.LightControlViewModel
import com.mimerex.index.widget.FlmSelectPop
import com.mimerex.index.widget.dialog.TransmitterSwitchDialog

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/index/lightcontrol")
@Deprecated("Deprecated", ReplaceWith("LightControlFragment"))
class LightControlAty : BaseViewBAty<ActivityLightControlBinding, LightControlViewModel>() {
    /**
     * Replaced by a new adapter in updAdapter each time config data arrives; undo and redo only
     * refresh it, so it stays null until the first config emission.
     */
    private var adp: LightControlAdapter? = null
    /**
     * Each dialog below is built on first need and reused for later shows; offlineDialog is shared
     * by showOffline and showHostOffline, so whichever runs first sets its texts and handlers.
     */
    private var offlineDialog: EsureDialog? = null
    private var tipDialog: TipDialog? = null
    private var presetInputDialog: InputDialog? = null
    private var presetCompleteDialog: TipDialog? = null
    private var loadingDialog: CircleLoadingDialog? = null
    private var flmPop: FlmSelectPop? = null
    /**
     * Chosen in initMenu, which runs only after config loading reports a status other than 0, so
     * callers reach it through a safe call.
     */
    private var controlMenu: ILightControlMenu? = null

    /**
     * Created once, on the first preset load with status 1 in initPresetRecycler; reading any of
     * these lateinit views or adapters before that throws UninitializedPropertyAccessException.
     */
    private lateinit var rvAll: RecyclerView
    private lateinit var rvCct: RecyclerView
    private lateinit var rvColor: RecyclerView
    private lateinit var rvEffect: RecyclerView
    private lateinit var allAdp: DevicePresetAdapter
    private lateinit var cctAdp: DevicePresetAdapter
    private lateinit var colorAdp: DevicePresetAdapter
    private lateinit var effectAdp: DevicePresetAdapter
    /**
     * Replaced on every preset load so the ViewPager sees the current page list.
     */
    private lateinit var vpAdp: PresetPageAdapter

    //切换发射器弹窗
    private val transmitterSwitchDialog by lazy {
        // Built lazily and not cancelable by the user; it is shown on event 520 and only closed by
        // event 521.
        TransmitterSwitchDialog().cancelable(false)
    }

    /**
     * Route extras matched by name; initUI copies them into targetDevice, so they must be injected
     * before initUI runs.
     */
    @JvmField
    @Autowired(name = "id")
    var id: Int = 0

    @JvmField
    @Autowired(name = "isGroup")
    var isGroup: Boolean = false

    @JvmField
    @Autowired(name = "name")
    var name: String = ""

    @JvmField
    @Autowired(name = "address")
    var address: String = ""

    @JvmField
    @Autowired(name = "deviceType")
    var deviceType: String = ""

    @JvmField
    @Autowired(name = "lightType")
    var lightType: Int = 0

    /**
     * Channel number held as text; initNaviView, menu action 57 and updLinkSta call toInt() on it,
     * so it must hold a decimal integer.
     */
    @JvmField
    @Autowired(name = "ch")
    var ch: String = ""

    @JvmField
    @Autowired(name = "lightDim")
    var lightDim: Int = 0

    @JvmField
    @Autowired(name = "linkType")
    var linkType: Int = 0

    @JvmField
    @Autowired(name = "code")
    var code: Int = 0

    @JvmField
    @Autowired(name = "sceneId")
    var sceneId: Int = 0

    @JvmField
    @Autowired(name = "sceneAddr")
    var sceneAddr: Int = 0

    @JvmField
    @Autowired(name = "meshAddress")
    var meshAddress: Int = 0

    @JvmField
    @Autowired(name = "deviceCount")
    var deviceCount: Int = 0

    @JvmField
    @Autowired(name = "supportStatusCmd")
    var supportStatusCmd: Int = 0

    @JvmField
    @Autowired(name = "groupCode")
    var groupCode: Int = 0

    /**
     * Compared with deviceCount in initUI to decide the longer command gap for groups.
     */
    @JvmField
    @Autowired(name = "netrixCount")
    var netrixCount: Int = 0

    /**
     * Event 525 saves the config only when this is 1.
     */
    @JvmField
    @Autowired(name = "from")
    var from: Int = 0

    /**
     * Passed to getString as a string resource id for a single device's header, so it must be a
     * valid id whenever isGroup is false.
     */
    @JvmField
    @Autowired(name = "type")
    var type: Int = 0

    /**
     * One builder shared by setBtnEnable and setBtnDisable; each call sets corner and colour again
     * before drawing.
     */
    private var quickDrawable = QuickDrawable()
    /**
     * Pages for the preset ViewPager, kept in the same order as the tabs built in initTab.
     */
    private var vpList = mutableListOf<View>()
    /**
     * Built once in initUI and then changed in place (ch, deviceCount, lightDim, selectFlm, group,
     * historyLock), so every holder of the object sees the updates; the !! reads rely on initUI
     * having run.
     */
    private var targetDevice: TargetDevice? = null

    /**
     * Lets the groupSta observer skip the resync on its first value and only record the group.
     */
    private var isFirstLoad = true
    /**
     * Guards the one-time creation of the preset views and adapters.
     */
    private var isPresetFirstLoad = true

    /**
     * Registers for EventBus so it pairs with the unregister in onDestroy, builds the target from
     * the route extras with a fresh undo/redo manager, and gives the same object to the view
     * model. The Enter button starts drawn as disabled because no preset is selected yet.
     */
    override fun initUI() {
        EventBus.getDefault().register(this)
        super.initUI()
        targetDevice =
            TargetDevice(
                address,
                deviceType,
                ch,
                meshAddress,
                isGroup,
                deviceCount,
                linkType,
                name,
                id,
                lightType,
                sceneCode = code,
                sceneAddr = sceneAddr,
                sceneId = sceneId,
                lightDim = lightDim,
                redoAndUndoManger = RedoAndUndoManger(),
                netrixCount = netrixCount,
            )
        //有netrix时命令间隔增加到50
        if ((!isGroup && deviceType == "netrix") || (isGroup && netrixCount == deviceCount))
            // A single device qualifies only when its type is exactly "netrix"; a group only when
            // every member is one (netrixCount equals deviceCount), so a mixed group such as 3 of
            // 5 keeps the default gap.
            targetDevice!!.commandGapTime = 50
        viewModel.targetDevice = targetDevice!!
        initNaviView()
        setBtnDisable(binding.btnEnter)
        LogUtil.d("initUI")
    }

    /**
     * Groups show a fixture count and hide the type line; single devices show a three-digit
     * channel and the type text.
     */
    private fun initNaviView() {
        binding.tvNaviTitle.text = name

        if (isGroup) {
            val format =
                resources.getString(R.string.fixtures_num) + ": " + deviceCount
            binding.tvNaviCh.text = format
            binding.tvNaviType.visibility = View.GONE
        } else {
            // ch is parsed to an integer and then formatted with to3StringFormat; non-numeric text
            // throws here.
            binding.tvNaviCh.text = "CH: ${ch.toInt().to3StringFormat()}"
            binding.tvNaviType.text = resources.getString(type)
        }
    }

    /**
     * Order matters: the list gets its layout manager, then observers and first requests are set
     * up, then listeners, which read the undo/redo manager already placed on targetDevice.
     */
    override fun initData() {
        super.initData()
        LogUtil.d("initData")
        initRecycler()
        initRequest()
        initListener()
    }

    private fun initRecycler() {
        binding.rv.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Runs on every preset load with status 1. The four lists and adapters are made only once, but
     * the page list and ViewPager adapter are rebuilt each time so the Color page follows the
     * current fixtureType.
     */
    private fun initPresetRecycler() {
        if (isPresetFirstLoad) {
            //第一次初始化所有组件
            isPresetFirstLoad = false
            rvAll = RecyclerView(this)
            rvCct = RecyclerView(this)
            rvColor = RecyclerView(this)
            rvEffect = RecyclerView(this)
            rvAll.layoutManager = LinearLayoutManager(this)
            rvCct.layoutManager = LinearLayoutManager(this)
            rvColor.layoutManager = LinearLayoutManager(this)
            rvEffect.layoutManager = LinearLayoutManager(this)
            allAdp = DevicePresetAdapter(viewModel.allList)
            cctAdp = DevicePresetAdapter(viewModel.cctList)
            colorAdp = DevicePresetAdapter(viewModel.colorList)
            effectAdp = DevicePresetAdapter(viewModel.effectList)
            // Each list's click clears the selection in all four adapters first, so only the
            // clicked row stays selected across tabs; the "payload" notify redraws that row alone.
            allAdp.setOnItemClickListener { _, _, position ->
                clearPresetSelect()
                allAdp.selectIndex = position
                allAdp.notifyItemChanged(position, "payload")
                onPresetItemClick(viewModel.allList[position])
            }
            // A child click opens the option menu for that preset without changing the selection.
            allAdp.setOnItemChildClickListener { _, _, position ->
                onPresetOption(viewModel.allList[position])
            }

            cctAdp.setOnItemClickListener { _, _, position ->
                clearPresetSelect()
                cctAdp.selectIndex = position
                cctAdp.notifyItemChanged(position, "payload")
                onPresetItemClick(viewModel.cctList[position])
            }
            cctAdp.setOnItemChildClickListener { _, _, position ->
                onPresetOption(viewModel.cctList[position])
            }

            colorAdp.setOnItemClickListener { _, _, position ->
                clearPresetSelect()
                colorAdp.selectIndex = position
                colorAdp.notifyItemChanged(position, "payload")
                onPresetItemClick(viewModel.colorList[position])
            }
            colorAdp.setOnItemChildClickListener { _, _, position ->
                onPresetOption(viewModel.colorList[position])
            }

            effectAdp.setOnItemClickListener { _, _, position ->
                clearPresetSelect()
                effectAdp.selectIndex = position
                effectAdp.notifyItemChanged(position, "payload")
                onPresetItemClick(viewModel.effectList[position])
            }
            effectAdp.setOnItemChildClickListener { _, _, position ->
                onPresetOption(viewModel.effectList[position])
            }

            rvAll.adapter = allAdp
            rvCct.adapter = cctAdp
            rvColor.adapter = colorAdp
            rvEffect.adapter = effectAdp
        }

        // Page order must match initTab: All, CCT, Color only when fixtureType is 3, then Effect;
        // the tab-to-page indexes in initTab rely on this.
        vpList.apply {
            clear()
            add(rvAll)
            add(rvCct)
            if (viewModel.fixtureType == 3) {
                add(rvColor)
            }

            add(rvEffect)
        }
        vpAdp = PresetPageAdapter(vpList)
        binding.vpPreset.adapter = vpAdp
        // Old page listeners are removed first so repeated preset loads do not stack duplicate
        // listeners.
        binding.vpPreset.clearOnPageChangeListeners()
        binding.vpPreset.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int,
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Swiping selects the matching tab; the tab listener then calls clickTab, which
                // jumps without animation.
                binding.tb.getTabAt(position)?.select()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }

    /**
     * Applies the preset through the view model, shows a timed loading dialog for long command
     * lists, and draws Enter as enabled.
     */
    private fun onPresetItemClick(item: DevicePreset) {
        viewModel.applyPreset(item)
        val cmdList = item.cmdList
        if (cmdList.isNotEmpty()) {
            // The first command string is read as a hex count; text that is not hex makes
            // toInt(16) throw.
            val cmdNum = cmdList[0].toInt(16)
            if (cmdNum > 13) {
                // (cmdNum + 7) / 8 is cmdNum / 8 rounded up, so each started group of eight
                // commands adds 400: hex "0E" is 14, (14 + 7) / 8 = 2, giving 800; hex "20" is 32,
                // giving 1600. Counts of 13 or fewer show no dialog.
                val cycle = (cmdNum + 7) / 8 * 400L
                CircleLoadingDialog().cancelable(false).showAsTime(this, cycle)
            }
        }
        setBtnEnable(binding.btnEnter)
    }

    /**
     * Opens the option menu for a preset in view-only mode; when an option succeeds, every
     * selection is dropped, Enter is drawn disabled and presets are requested again, which returns
     * through the presetDataSta observer.
     */
    private fun onPresetOption(item: DevicePreset) {
        DevicePresetOperator(this, lifecycleScope)
            .initItem(item)
            .noEdit()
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
     * Drops the selection in all four preset lists and draws Enter as disabled.
     */
    private fun clearPresetSelect() {
        allAdp.clearSelect()
        cctAdp.clearSelect()
        colorAdp.clearSelect()
        effectAdp.clearSelect()
        setBtnDisable(binding.btnEnter)
    }

    /**
     * Rebuilt on every preset load; tabs and the listener are removed first so nothing is
     * duplicated.
     */
    private fun initTab() {
        binding.tb.removeAllTabs()
        binding.tb.clearOnTabSelectedListeners()

        binding.tb.apply {
            val allT =
                newTab().setText(resources.getString(com.mimerex.index.R.string.tab_all))
            hideToolTip(allT)
            addTab(allT)
            val cctT =
                newTab().setText(resources.getString(com.mimerex.index.R.string.tab_cct))
            hideToolTip(cctT)
            addTab(cctT)

            if (viewModel.fixtureType == 3) {
                val colorT =
                    newTab().setText(resources.getString(com.mimerex.index.R.string.tab_color))
                hideToolTip(colorT)
                addTab(colorT)
            }
            val effectT =
                newTab().setText(resources.getString(com.mimerex.index.R.string.tab_effect))
            hideToolTip(effectT)
            addTab(effectT)
        }

        binding.tb.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs are matched by their text, not position; Effect maps to page 3 when the
                // Color page exists and to page 2 otherwise, mirroring vpList.
                when (tab.text) {
                    resources.getString(com.mimerex.index.R.string.tab_all) -> {
                        clickTab(0)
                    }

                    resources.getString(com.mimerex.index.R.string.tab_cct) -> {
                        clickTab(1)
                    }

                    resources.getString(com.mimerex.index.R.string.tab_color) -> {
                        clickTab(2)
                    }

                    resources.getString(com.mimerex.index.R.string.tab_effect) -> {
                        if (viewModel.fixtureType == 3) clickTab(3)
                        else clickTab(2)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
    }

    /**
     * Stops long-press on the tab; tooltipText exists only from API 26, hence the version check.
     */
    private fun hideToolTip(tb: TabLayout.Tab) {
        tb.view.isLongClickable = false
        if (Build.VERSION.SDK_INT >= 26) {
            tb.view.tooltipText = ""
        }
    }

    /**
     * Only the background changes; the Enter handler decides by the adapters' selectIndex, not by
     * this drawing.
     */
    private fun setBtnEnable(view: View) {
        quickDrawable.corner(8).color(
            ContextCompat.getColor(this, R.color.colorBaseBlue)
        ).into(view)
    }

    private fun setBtnDisable(view: View) {
        quickDrawable.corner(8).color(
            ContextCompat.getColor(this, R.color.colorBaseBlack)
        ).into(view)
    }

    /**
     * Picks the group or single-device menu operator, wires its callbacks to this screen, then
     * initialises it with the fan list, scene code and target before setting the current mode.
     */
    private fun initMenu(config: ConfigRoot) {
        controlMenu = if (targetDevice!!.isGroup) {
            GroupCtrlMenuOperator()
        } else {
            LightCtrlMenuOperator()
        }
        controlMenu!!.apply {
            setOnMenuChange { binding.sdl.setMenuList(it) }
            // Fan changes send a command and store the state only for a single device; groups
            // ignore them.
            setOnFanChange { fanSta, fanMode ->
                if (!targetDevice!!.isGroup) {
                    viewModel.sendFanCmd(fanMode)
                    viewModel.updFanSta(fanSta)
                }
            }
            setOnActionComplete { action ->
                when (action) {
                    // Action 57: the channel may have changed on the target, so the field and
                    // header are refreshed from it.
                    57 -> {
                        this@LightControlAty.apply {
                            ch = targetDevice!!.ch
                            binding.tvNaviCh.text = "CH: ${targetDevice!!.ch.toInt().to3StringFormat()}"
                        }
                    }
                    // Action 59 posts event 512 and closes the screen.
                    59 -> {
                        EventBus.getDefault().post(NormalEventBean(512, ""))
                        finish()
                    }
                    // Actions 64 and 65 switch the link state to 1 or 0 for the currently selected
                    // mode name.
                    64 -> {
                        updLinkSta(LinkStaStatus(1, viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName))
                    }
                    65 -> {
                        updLinkSta(LinkStaStatus(0, viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName))
                    }
                    // Action 6 closes the drawer if open and opens group management with this
                    // group's ids and from set to 1.
                    6 -> {
                        if (binding.dl.isDrawerOpen(Gravity.END)) {
                            binding.dl.closeDrawer(Gravity.END)
                        }
                        RouterUtil.getActivity("/index/groupmange")
                            .withInt("id", this@LightControlAty.id)
                            .withInt("meshAddr", meshAddress)
                            .withInt("code", this@LightControlAty.code)
                            .withInt("groupCode", groupCode)
                            .withInt("sceneId", sceneId)
                            .withString("title", name)
                            .withInt("from", 1)
                            .navigation()
                    }
                }
            }
            // The order is init, scene, device, then mode, so the operator has its context and
            // target before building mode menus.
            init(this@LightControlAty, lifecycleScope, config.fan, false)
            initScene(this@LightControlAty.code)
            initDevice(targetDevice!!)
            changeMode(viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName)
            if (viewModel.config!!.flmModeList.isNotEmpty()) {
                changeMode(viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName)
                // The fan menu is set to state 0 only when the config lists at least one fan.
                if (viewModel.config!!.fan.size > 0) {
                    updFanMenu(0)
                }
            }
        }
    }

    /**
     * Observers are registered before getConfig and getGroup are called at the end, so the first
     * results reach them.
     */
    private fun initRequest() {
        viewModel.configData.observe(this) {
            LogUtil.d("configData")
            updAdapter(it!!)
        }

        viewModel.flmData.observe(this) {
            binding.tvFlm.setText(it!!)
        }

        viewModel.loadConfigSta.observe(this) {
            // Only a status of exactly 0 closes the screen; null or any other value builds the
            // menu from the loaded config.
            if (it != null && it == 0) {
                ToastUtil.show(resources.getString(R.string.config_not_found))
                // The delayed finish runs in lifecycleScope, so it is cancelled if the screen is
                // destroyed first.
                lifecycleScope.launch {
                    finishAfterDelay()
                }
            } else {
                val config = viewModel.config!!
                initMenu(config)
            }
        }

        viewModel.fanSta.observe(this) {
            controlMenu?.updFanMenu(it!!)
        }

        viewModel.onlineSta.observe(this) {
            // The emitted value is ignored; every emission shows the offline dialog.
            showOffline()
        }

        //控制方式观察者
        viewModel.linkSta.observe(this) {
            updLinkSta(it!!)
        }

        //群组观察者
        viewModel.groupSta.observe(this) {
            // Later values, after event 515 asks for the group again, dismiss the loading dialog,
            // close the screen for an empty group, update count and lightDim, reset history, and
            // reload config only after GroupSyncConnector completes.
            if (!isFirstLoad) {
                loadingDialog?.dismiss()
                if (it.devices.size == 0) {
                    finish()
                    return@observe
                }
                binding.tvNaviCh.text =
                    resources.getString(R.string.fixtures_num) + ": " + it.devices.size
                targetDevice!!.deviceCount = it.devices.size
                targetDevice!!.lightDim = it.lightDim
                viewModel.isFirstModeChange = true
                targetDevice!!.redoAndUndoManger?.reSet()
                GroupSyncConnector(this, lifecycleScope, it!!, code)
                    .complete {
                        viewModel.reset()
                        viewModel.getConfig(id, isGroup, this)
                    }.start()
            } else {
                isFirstLoad = false
            }
            // The group is stored on the target for every emission, including the first.
            targetDevice?.group = it
        }

        //预设观察者
        viewModel.presetDataSta.observe(this) {
            // Only status 1 rebuilds tabs and pages and refreshes all four adapters; other values
            // are ignored.
            if (it == 1) {
                initTab()
                initPresetRecycler()
                allAdp.notifyDataSetChanged()
                cctAdp.notifyDataSetChanged()
                colorAdp.notifyDataSetChanged()
                effectAdp.notifyDataSetChanged()
            }
        }

        //保存预设观察者
        viewModel.savePresetSta.observe(this) {
            // The loading dialog from showPresetInput is dismissed whatever the result.
            loadingDialog?.dismiss()
            // Null or any status but 1 is shown as a duplicate preset name; Retry reopens the name
            // input.
            if (it == null || it != 1) {
                showTipDialog(
                    resources.getString(com.mimerex.index.R.string.preset),
                    resources.getString(com.mimerex.index.R.string.preset_name_exist)
                ) {
                    showPresetInput()
                }
            } else {
                onSavePresetComplete()
            }
        }

        // Config is always requested; group data only for groups.
        viewModel.getConfig(id, isGroup, this)
        if (targetDevice!!.isGroup) {
            viewModel.getGroup(id)
        }
    }

    private fun clickTab(item: Int) {
        binding.vpPreset.setCurrentItem(item, false)
    }

    /**
     * A fresh adapter is built over a copy of the list, the SLM selection is reset to -1, and
     * touch interception follows the selected mode.
     */
    private fun updAdapter(list: List<MultiItemEntity>) {
        adp = LightControlAdapter(targetDevice!!, list.toMutableList(), this, lifecycleScope)
        targetDevice!!.selectSlm = -1
        binding.rv.adapter = adp
        binding.rv.setIntercept(viewModel.config!!.selectedFlm.canIntercept())
        showLoadingAsTime()
        controlMenu?.changeMode(viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName)
        // The list's current height is stored on the target; it is read before any new layout
        // pass.
        targetDevice!!.rvHeight = binding.rv.height
    }

    /**
     * Same timing rule as onPresetItemClick, but reads the first entry of FullCmdUtil.cmdList.
     */
    private fun showLoadingAsTime() {
        val cmdList = FullCmdUtil.cmdList
        if (cmdList.isNotEmpty()) {
            //按命令数量控制加载框显示时间
            val cmdNum = cmdList[0].toInt(16)
            if (cmdNum > 13) {
                val cycle = (cmdNum + 7) / 8 * 400L
                CircleLoadingDialog().cancelable(false).showAsTime(this, cycle)
            }
        }
    }

    private fun updFanSta(sta: Int) {
        if (sta != 0) {
            binding.tvFan.setText(sta)
            binding.ivFan.visibility = View.VISIBLE
            binding.tvFan.visibility = View.VISIBLE
        }
    }

    /**
     * Records the scene's last-use time and the new link way, then acts on link state 0 or
     * non-zero.
     */
    private fun updLinkSta(linkSta: LinkStaStatus) {
        val linkSta1 = linkSta.linkSta
        viewModel.updSceneLastTime(sceneId)
        viewModel.updLinkWay(linkSta1)
        if (linkSta1 == 0) {
            // Link state 0 sends an all-zero six-byte position to the group mesh address and
            // restarts the scene effect.
            NanCmd.optPosition(
                targetDevice!!.address,
                targetDevice!!.deviceType,
                targetDevice!!.lightType, arrayListOf<Byte>(0, 0, 0, 0, 0, 0), targetDevice!!.ch.toInt()
            )
                .sendGroup(targetDevice!!.meshAddress)
            NanCmd.reStartEffect(targetDevice!!.sceneAddr, targetDevice!!.sceneCode)
        } else {
            // The device list is copied into a new ArrayList so the sync works on a snapshot of
            // the view model's list.
            val deviceList = ArrayList(viewModel.deviceList)
            // Mode "FLM_GROUP_EFFECT" uses the group-effect compute; every other mode uses pixel
            // compute.
            val compute: ILinkCompute = if (linkSta.flmMode == "FLM_GROUP_EFFECT") {
                GroupEffectCompute()
            } else {
                PixelCompute()
            }
            // The host is paused for the sync and resumed in its complete callback; onDestroy also
            // resumes it if the screen closes first.
            HostManger.pause()
            GroupSyncConnector(
                this, lifecycleScope, DeviceGroup(
                    id,
                    "",
                    meshAddress,
                    groupCode,
                    0,
                    deviceList,
                    false,
                    linkType = 1,
                ),
                code,
            )
                .adapter(CircleLoadingAdapter())
                .linkCompute(compute)
                .complete {
                    HostManger.resume()
                    NanCmd.reStartEffect(targetDevice!!.sceneAddr, targetDevice!!.sceneCode)
                }
                .start()
        }
    }

    /**
     * Wires the header, drawer, preset and undo/redo controls.
     */
    private fun initListener() {
        binding.tvFlm.setOnClickListener {
            showFlmPop()
        }
        binding.ivNaviLeft.setOnClickListener {
            finish()
        }
        binding.ivFan.setOnClickListener {
            (controlMenu as? LightCtrlMenuOperator)?.let {
                binding.sdl.setMenuList(it.getFanMenuList())
                binding.dl.openDrawer(Gravity.END)
            }
        }
        binding.ivNaviRight.setOnClickListener {
            // The right button toggles the drawer; on opening, the menu is reset to its top level
            // first.
            if (binding.dl.isDrawerOpen(Gravity.END)) {
                binding.dl.closeDrawer(Gravity.END)
                return@setOnClickListener
            }
            controlMenu?.resetMenu()
            binding.dl.openDrawer(Gravity.END)
        }

        binding.sdl.setOnItemClickListener(object : SlideDrawerView.OnItemClickListener {
            override fun onClick(pos: Int, item: MultiItemEntity) {
                this@LightControlAty.onMenuItemClick(pos, item)
            }
        })

        binding.sdl.setOnItemChildClickListener(object : SlideDrawerView.OnItemChildClickListener {
            override fun onChildClick(pos: Int, view: View, item: MultiItemEntity) {
                this@LightControlAty.onMenuChildClick(pos, view, item)
            }
        })

        binding.ivCollect.setOnClickListener {
            //预设保存按钮
            showPresetInput()
        }

        binding.btnEnter.setOnClickListener {
            //预设区域确认按钮
            //需要判断是否有加载预设
            if (allAdp.selectIndex == -1
                && cctAdp.selectIndex == -1
                && colorAdp.selectIndex == -1
                && effectAdp.selectIndex == -1
            )
                return@setOnClickListener

            // enterPreset returns the mode index to show, or a negative value when there is none.
            val flmIndex = viewModel.enterPreset()
            if (flmIndex > -1) {
                binding.clPreset.visibility = View.GONE
                binding.rv.visibility = View.VISIBLE
                binding.ivCollect.visibility = View.VISIBLE
                binding.ivRedo.visibility = View.VISIBLE
                binding.ivUndo.visibility = View.VISIBLE
                viewModel.selectMode(flmIndex)
                // The mode switch is recorded as an undo/redo step whose apply action selects the
                // mode, then the manager's temp snapshot is reset to the current config.
                FullDataOptionStep().apply {
                    doOnApply = {
                        viewModel.selectMode(it)
                    }
                }.also {
                    targetDevice!!.redoAndUndoManger?.onFullDataCommand(it)
                }
                targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            }
        }

        binding.ivUndo.setOnClickListener {
            // historyLock stays 1 while the step is applied and is cleared here only when nothing
            // was undone.
            targetDevice!!.historyLock = 1
            val step: Int =
                targetDevice!!.redoAndUndoManger?.undo(FullCmdUtil.configRoot) ?: 0
            targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            if (step == 0) {
                targetDevice!!.historyLock = 0
            }
            // Step 1 means list data changed and the list is redrawn; step 2 means the mode
            // changed and the current childIndex is selected again.
            when (step) {
                1 -> {
                    adp?.notifyDataSetChanged()
                }
                2 -> {
                    val config = viewModel.config!!
                    viewModel.selectMode(config.childIndex)
                }
            }
        }

        binding.ivRedo.setOnClickListener {
            // Same handling as undo, in the redo direction.
            targetDevice!!.historyLock = 1
            val step: Int =
                targetDevice!!.redoAndUndoManger?.redo(FullCmdUtil.configRoot) ?: 0
            targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            if (step == 0) {
                targetDevice!!.historyLock = 0
            }
            when (step) {
                1 -> {
                    adp?.notifyDataSetChanged()
                }
                2 -> {
                    val config = viewModel.config!!
                    viewModel.selectMode(config.childIndex)
                }
            }
        }

        // The icons show the _c image when a step is available and the _n image otherwise.
        targetDevice!!.redoAndUndoManger?.setOnStepChange { canUndo, canRedo ->
            if (canUndo) {
                binding.ivUndo.setImageResource(com.mimerex.index.R.drawable.ic_undo_c)
            } else {
                binding.ivUndo.setImageResource(com.mimerex.index.R.drawable.ic_undo_n)
            }
            if (canRedo) {
                binding.ivRedo.setImageResource(com.mimerex.index.R.drawable.ic_redo_c)
            } else {
                binding.ivRedo.setImageResource(com.mimerex.index.R.drawable.ic_redo_n)
            }
        }
    }

    private fun onMenuItemClick(pos: Int, item: MultiItemEntity) {
    }

    private fun onMenuChildClick(pos: Int, view: View, item: MultiItemEntity) {
        controlMenu?.onMenuChildClick(pos, view, item)
    }

    /**
     * The popup is built once using the list height of that moment, then shown under the mode text
     * and refilled from viewModel.flmList on every open.
     */
    private fun showFlmPop() {
        LogUtil.d("height=" + binding.rv.height)
        if (flmPop == null) {
            flmPop = FlmSelectPop(this, binding.rv.height)
            flmPop!!.onItemClick = {
                flmPop!!.dismiss()
                if (it != targetDevice!!.selectFlm) {
                    // Indexes at or past the mode list open the preset panel: no mode selected,
                    // control list hidden, undo/redo and save hidden, and the title set to the
                    // preset text.
                    if (it >= viewModel.config!!.flmModeList.size) {
                        targetDevice!!.selectFlm = -1
                        clearPresetSelect()
                        binding.clPreset.visibility = View.VISIBLE
                        binding.rv.visibility = View.INVISIBLE
                        binding.ivCollect.visibility = View.GONE
                        binding.ivRedo.visibility = View.INVISIBLE
                        binding.ivUndo.visibility = View.INVISIBLE
                        viewModel.flmData.postValue(com.mimerex.index.R.string.flm_preset)
                    } else {
                        binding.clPreset.visibility = View.GONE
                        binding.rv.visibility = View.VISIBLE
                        binding.ivCollect.visibility = View.VISIBLE
                        binding.ivRedo.visibility = View.VISIBLE
                        binding.ivUndo.visibility = View.VISIBLE
                        // A real mode switches back to the control list, selects the mode and
                        // records it as an undo/redo step, as the Enter button does.
                        viewModel.selectMode(it)
                        FullDataOptionStep().apply {
                            doOnApply = {
                                viewModel.selectMode(it)
                            }
                        }.also {
                            targetDevice!!.redoAndUndoManger?.onFullDataCommand(it)
                        }
                        targetDevice!!.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                    }
                }
            }
        }
        flmPop!!.showAsDropDown(binding.tvFlm)
        flmPop!!.setData(viewModel.flmList)
    }

    /**
     * Shows the shared disconnect dialog; Reconnect starts a reconnection only when the host is
     * neither connected nor connecting, and Return closes the screen.
     */
    private fun showOffline() {
        if (offlineDialog == null) {
            offlineDialog = EsureDialog()
                .content(resources.getString(R.string.fixture_disconnect))
                .confirmText(resources.getString(R.string.reconnect))
                .cancel(resources.getString(com.mimerex.index.R.string.disconnect_return))
                .cancelable(false)
            offlineDialog!!.setOnConfrim {
                if (!HostManger.checkConnected() && !HostManger.isConnecting()) {
                    HostManger.reConnect()
                }
                offlineDialog!!.dismiss()
            }
            offlineDialog!!.setOnCancel { finish() }
        }
        offlineDialog?.showInActivity(this)
        offlineDialog?.hideTitle()
    }

    /**
     * Same dialog and handlers as showOffline, reached from event 514.
     */
    private fun showHostOffline() {
        if (offlineDialog == null) {
            offlineDialog = EsureDialog()
                .content(resources.getString(R.string.fixture_disconnect))
                .confirmText(resources.getString(R.string.reconnect))
                .cancel(resources.getString(com.mimerex.index.R.string.disconnect_return))
                .cancelable(false)

            offlineDialog!!.setOnConfrim {
                if (!HostManger.checkConnected() && !HostManger.isConnecting()) {
                    HostManger.reConnect()
                }

                offlineDialog!!.dismiss()
            }
            offlineDialog!!.setOnCancel { finish() }
        }
        offlineDialog?.showInActivity(this)
        offlineDialog?.hideTitle()
    }

    /**
     * Names are limited to 16 characters; on confirm the dialog closes, the save starts and a
     * loading dialog shows until savePresetSta reports.
     */
    private fun showPresetInput() {
        if (presetInputDialog == null) {
            presetInputDialog = InputDialog()
                .cancelable(false)
                .title(resources.getString(com.mimerex.index.R.string.preset_save))
                .empty(resources.getString(com.mimerex.index.R.string.preset_save_tip))
                .confirmText(resources.getString(com.mimerex.index.R.string.confirm))
                .maxLength(16)
            presetInputDialog!!.setOnConfrim {
                presetInputDialog!!.dismiss()
                viewModel.savePreset(it)
                showLoading()
            }
        }
        presetInputDialog!!.showInActivity(this)
        presetInputDialog!!.setTip(resources.getString(com.mimerex.index.R.string.preset_save_tip))
    }

    /**
     * Title and content are set only when the dialog is first built; later calls reuse them but
     * rebind the confirm block each time.
     */
    private fun showTipDialog(tit: String, content: String, block: () -> Unit) {
        if (tipDialog == null) {
            tipDialog = TipDialog()
                .title(tit)
                .content(content)
                .confirmText(resources.getString(com.mimerex.index.R.string.retry))
        }
        tipDialog!!.setOnConfrim {
            block()
            tipDialog?.dismiss()
        }
        tipDialog!!.showInActivity(this)
    }

    /**
     * Confirms a saved preset; Done only closes the dialog.
     */
    private fun onSavePresetComplete() {
        if (presetCompleteDialog == null) {
            presetCompleteDialog = TipDialog()
                .title(resources.getString(R.string.preset_save))
                .content(resources.getString(R.string.preset_saved_complete))
                .confirmText(resources.getString(R.string.edit_info_done))
        }
        presetCompleteDialog!!.setOnConfrim {
            presetCompleteDialog?.dismiss()
        }
        presetCompleteDialog!!.showInActivity(this)
    }

    /**
     * One loading dialog shared by preset saving and group reloads; the savePresetSta and groupSta
     * observers dismiss it.
     */
    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = CircleLoadingDialog()
        }
        loadingDialog!!.showInActivity(this)
    }

    /**
     * Delivered on the main thread; each event type maps to one action and other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        if (event.type == 514) {
            // data must be a String for type 514, or the cast throws; a single device reacts only
            // to its own address, a group to any.
            if (event.data as String != targetDevice!!.address) {
                if (!targetDevice!!.isGroup) {
                    return
                }
            }
            showHostOffline()
        } else if (event.type == 515) {
            // Type 515 shows loading and asks for the group again, which runs the resync branch of
            // the groupSta observer.
            showLoading()
            viewModel.getGroup(id)
        } else if (event.type == 519) {
            // Type 519 drops every preset selection, draws Enter as disabled and reloads presets.
            allAdp.selectIndex = -1
            cctAdp.selectIndex = -1
            colorAdp.selectIndex = -1
            effectAdp.selectIndex = -1
            setBtnDisable(binding.btnEnter)
            viewModel.getDevicePreset()
        } else if (event.type == 520) {
            //切换发射器，先保存配置
            viewModel.saveConfig(id)
            // The config is saved before the non-cancelable dialog shows, and it stays until event
            // 521.
            transmitterSwitchDialog.showInActivity(this)
        } else if (event.type == 521) {
            //结束切换发射器
            transmitterSwitchDialog.dismiss()
        } else if (event.type == 522) {
            // Type 522 switches the link state to 1 for the current mode.
            updLinkSta(LinkStaStatus(1, viewModel.config!!.flmModeList[viewModel.config!!.childIndex].modeName))
        } else if (event.type == 525) {
            if (from == 1) {
                viewModel.saveConfig(id)
            }
        }
    }

    /**
     * Saves the config each time the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        viewModel.saveConfig(id)
    }

    /**
     * Posts event 512, removes the message listeners registered under this route path, stops
     * EventBus delivery and resumes the host in case a link sync left it paused.
     */
    override fun onDestroy() {
        LogUtil.d("onDestroy")
        EventBus.getDefault().post(NormalEventBean(512, ""))
        MessageServer.removeListener("/index/lightcontrol")
        MessageServer.removeNetrixListener("/index/lightcontrol")
        EventBus.getDefault().unregister(this)
        HostManger.resume()
        super.onDestroy()
    }
}
