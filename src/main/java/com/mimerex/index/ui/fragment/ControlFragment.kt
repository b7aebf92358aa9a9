/*
 * Drives a compact panel for one fixture (did) or one group (gid > 0). It loads the scene and the
 * target from the repositories, builds a TargetDevice and asks LightControlViewModel for the
 * stored config. The view model's LiveData then fill the control list, mode label, effect strip,
 * fan icon and link button. Buttons send commands through MessageHelper, NanCmd, NetrixCmd or a
 * CommandSenderFactory sender and save the config by target id. A CameraX preview lets the user
 * take a colour's hue and saturation for the HSI controls. The config is saved on pause, and when
 * the view is destroyed the camera, the adapter's camera and the target are shut down.
 */
package com.mimerex.index.ui.fragment

import android.Manifest
import android.graphics.Color
import android.util.Size
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewBFragment
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.NetrixCmd
import com.mimerex.index.R
import com.mimerex.index.adapter.LightControlAdapter
import com.mimerex.index.adapter.SlmSelectAdapter
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.LinkStaStatus
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.databinding.FragmentControlBinding
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.nanhelper.RedoAndUndoManger
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.nanhelper.command.CommandSenderFactory
import com.mimerex.index.nanhelper.fan.FanFactory
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.repository.SceneRepository
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.index.viewmodel.LightControlViewModel
import com.mimerex.index.widget.FlmSelectPop
import com.mimerex.nanlinksdk.utils.to2Byte
import com.permissionx.guolindev.PermissionX
import kotlinx.coroutines.launch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 紧凑控制面板：一个灯具（did）或分组（gid）的模式、控制项、效果条、淡入淡出、风扇、联动、重启效果与取色
 */
@Route(path = "/index/control")
class ControlFragment : BaseViewBFragment<FragmentControlBinding, LightControlViewModel>() {

    /**
     * gid, code, sceneId and did are set by the ARouter injector from the fragment arguments; a
     * positive gid makes this a group panel, and did is then not used for targeting.
     */
    @JvmField
    var gid: Int = 0

    @JvmField
    var code: Int = 0

    @JvmField
    var sceneId: Int = 0

    @JvmField
    var did: Int = 0

    private val deviceRepository = DeviceRepository()
    private val sceneRepository = SceneRepository()
    /**
     * Null until the lookup in initData finishes; toggleFade, switchLink, restartEffect and
     * applyColor do nothing before then.
     */
    private var targetDevice: TargetDevice? = null
    /**
     * Created on the first configData, since it needs targetDevice, which is set before getConfig
     * is called.
     */
    private var adp: LightControlAdapter? = null
    private val controlList: MutableList<MultiItemEntity> = mutableListOf()
    private lateinit var slmAdapter: SlmSelectAdapter
    private var flmPop: FlmSelectPop? = null
    /**
     * Mirrors fanSta; nextFanGear steps on from it.
     */
    private var fanGear = 0

    /**
     * Camera state lives only between startCamera and stopCamera; cameraExecutor also serves as
     * the token that tells a late provider callback whether its session is still current.
     */
    private var cameraExecutor: ExecutorService? = null
    private var camera: Camera? = null
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * True while a taken frame is frozen; it stops live swatch updates and zoom changes.
     */
    private var isTaken = false
    /**
     * 0 for 1x zoom and 1 for 2x; 1 - zoomState flips between them.
     */
    private var zoomState = 0
    /**
     * Hue in whole degrees 0..359 and saturation 0..100 from the last shown colour; Done sends
     * these.
     */
    private var pickHue = 0
    private var pickSat = 0

    private val isGroup get() = gid > 0
    private val targetId get() = if (isGroup) gid else did

    override fun initData() {
        super.initData()
        initList()
        initObserver()
        initListener()
        // A missing scene gives sceneAddr 0; a missing device or group ends setup with no target,
        // so getConfig is never called.
        lifecycleScope.launch {
            val sceneAddr = sceneRepository.getSceneById(sceneId)?.sceneAddr ?: 0
            val found: TargetDevice? = if (isGroup) {
                deviceRepository.getDeviceGroupByGroupId(gid)?.let { groupTarget(it, sceneAddr) }
            } else {
                deviceRepository.getDeviceByDeviceId(did)?.let { deviceTarget(it, sceneAddr) }
            }
            val target = found ?: return@launch
            // Netrix lights take commands closer together, as on the full panel.
            if ((!isGroup && target.deviceType == "netrix") || (isGroup && target.netrixCount == target.deviceCount)) {
                // A group qualifies only when every member is Netrix: with 3 of 3 the gap becomes
                // 50, and with 2 of 3 it keeps its default.
                target.commandGapTime = 50L
            }
            targetDevice = target
            // The view model gets the same object, so later changes here such as toggleStatus and
            // linkType are seen there too.
            viewModel.targetDevice = target
            binding.tvName.text = target.name
            // getConfig comes after targetDevice is set because the configData observer builds the
            // adapter from targetDevice!!.
            viewModel.getConfig(targetId, isGroup, requireContext())
            if (isGroup) {
                viewModel.getGroup(gid)
            }
        }
    }

    private fun deviceTarget(d: Device, sceneAddr: Int): TargetDevice {
        // 2.4G lights are reached through the current transmitter.
        val address = if (d.type == 0) d.mac else TransmitterManger.current?.mac ?: d.mac
        // identifyId is keyed by did, for example "control_d12" for did 12, apart from the
        // "control_g" keys of groups.
        return TargetDevice(
            address, d.deviceType, d.channel, name = d.name, id = d.id, lightType = d.type,
            sceneAddr = sceneAddr, sceneCode = code, lightDim = d.lightDim, sceneId = sceneId,
            redoAndUndoManger = RedoAndUndoManger(), protocolVersion = d.protocolVersion,
            lightDimL = d.lightDimL, lightDimDelay = d.lightDimDelay, luminance = d.luminanceLevel,
            toggleStatus = d.toggleStatus, identifyId = "control_d$did", from = "control"
        )
    }

    /**
     * lightType is 0 if any member has type 0, else 1. has24g is 1 when any member has type 1.
     * protocolVersion is the lowest member version, for example 2 for members at 2 and 3, or 0 for
     * an empty group.
     */
    private fun groupTarget(g: DeviceGroup, sceneAddr: Int): TargetDevice {
        return TargetDevice(
            g.id.toString(), "feasy", g.groupCode.toString(), meshAddress = g.groupAddr, isGroup = true,
            deviceCount = g.devices.size, linkType = g.linkType, name = g.name, id = g.id,
            lightType = if (g.devices.any { it.type == 0 }) 0 else 1, group = g, sceneAddr = sceneAddr,
            sceneCode = code, lightDim = g.lightDim, sceneId = sceneId, redoAndUndoManger = RedoAndUndoManger(),
            protocolVersion = g.devices.minOfOrNull { it.protocolVersion } ?: 0,
            has24g = if (g.devices.any { it.type == 1 }) 1 else 0,
            lightDimL = g.lightDimL, lightDimDelay = g.lightDimDelay, luminance = g.luminanceLevel,
            toggleStatus = g.toggleStatus, identifyId = "control_g$gid", from = "control",
            netrixCount = g.devices.count { it.deviceType == "netrix" }
        )
    }

    private fun initList() {
        binding.rv.layoutManager = LinearLayoutManager(activity)
        slmAdapter = SlmSelectAdapter(viewModel.slmList)
        slmAdapter.isEffect = true
        binding.rvSlm.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        binding.rvSlm.adapter = slmAdapter
        // Switching effect first shuts down any camera the control list has open, then hands the
        // position to the view model.
        slmAdapter.setOnItemClickListener { _, _, position ->
            adp?.shutdownCamera()
            viewModel.setSlmSelect(position)
            viewModel.selectSlm(true)
        }
    }

    private fun initObserver() {
        viewModel.configData.observe(viewLifecycleOwner) {
            controlList.clear()
            controlList.addAll(it)
            if (adp == null) {
                // targetDevice cannot be null here, because configData comes only from getConfig,
                // which runs after it is set.
                adp = LightControlAdapter(targetDevice!!, controlList, viewLifecycleOwner, lifecycleScope)
                binding.rv.adapter = adp
            }
            adp!!.notifyDataSetChanged()
            // Touch interception is set again from the selected mode on every config refresh.
            viewModel.config?.let { config -> binding.rv.setIntercept(config.selectedFlm.canIntercept()) }
        }
        viewModel.flmData.observe(viewLifecycleOwner) { it?.let { res -> binding.tvFlm.setText(res) } }
        viewModel.flmIcon.observe(viewLifecycleOwner) { it?.let { res -> binding.ivFlm.setImageResource(res) } }
        // The effect strip shows only in effect modes.
        viewModel.refreshVisibleSta.observe(viewLifecycleOwner) {
            val visibility = if (it == 1) View.VISIBLE else View.GONE
            binding.rvSlm.visibility = visibility
            binding.rvSlmBg.visibility = visibility
            slmAdapter.notifyDataSetChanged()
        }
        viewModel.slmData.observe(viewLifecycleOwner) { slmAdapter.notifyDataSetChanged() }
        viewModel.fanIconSta.observe(viewLifecycleOwner) { binding.ivFan.setImageResource(it) }
        viewModel.fanSta.observe(viewLifecycleOwner) { fanGear = it }
        viewModel.linkSta.observe(viewLifecycleOwner) { showLink(it) }
        // 0 means no config was found. Any other value shows the fan button, for single fixtures
        // only, when FanFactory knows the fan count, and then draws the fade state.
        viewModel.loadConfigSta.observe(viewLifecycleOwner) {
            if (it == 0) {
                ToastUtil.show(com.mimerex.common.R.string.config_not_found)
            } else {
                val config = viewModel.config ?: return@observe
                binding.ivFan.visibility = if (!isGroup && FanFactory.createFan(config.fan.size) != null) View.VISIBLE else View.GONE
                showFade()
            }
        }
    }

    private fun initListener() {
        binding.vFlm.setOnClickListener { showFlmPop() }
        binding.ivFade.setOnClickListener { toggleFade() }
        binding.ivFan.setOnClickListener { nextFanGear() }
        binding.ivLink.setOnClickListener { switchLink() }
        binding.ivRestart.setOnClickListener { restartEffect() }
        binding.ivSelector.setOnClickListener { openPreview() }
        binding.ivClose.setOnClickListener { closePreview() }
        binding.ivTake.setOnClickListener { takeColor() }
        binding.ivRetry.setOnClickListener { showTaken(false) }
        binding.ivDone.setOnClickListener {
            applyColor(pickHue, pickSat)
            closePreview()
        }
        // The zoom stays fixed while a frame is taken.
        binding.ivZoom.setOnClickListener {
            if (!isTaken) {
                zoomState = 1 - zoomState
                camera?.cameraControl?.setZoomRatio(if (zoomState == 1) 2F else 1F)
            }
        }
    }

    private fun showFlmPop() {
        val config = viewModel.config ?: return
        if (flmPop == null) {
            // The popup is built once, and its click handler keeps the config captured at that
            // time; later calls only refresh its data.
            flmPop = FlmSelectPop(requireActivity(), binding.rv.height).apply {
                onItemClick = { pos ->
                    dismiss()
                    // Entries past the modes are the preset page, which this panel has not.
                    if (pos < config.flmModeList.size && pos != targetDevice!!.selectFlm) {
                        adp?.shutdownCamera()
                        viewModel.selectMode(pos)
                        viewModel.selectSlm(false)
                    }
                }
            }
        }
        flmPop!!.setData(viewModel.flmList)
        flmPop!!.showAsDropDown(binding.line, 0, 0)
    }

    /** On/off with the fade time: the sign of dimItem carries the state. */
    private fun toggleFade() {
        val config = viewModel.config ?: return
        val target = targetDevice ?: return
        // Example: dimItem 80 becomes -80, so toggleStatus 0 and dim 0 are sent; pressing again
        // restores 80 and sends it.
        config.dimItem = -config.dimItem
        target.toggleStatus = if (config.dimItem > 0) 1 else 0
        val dim = if (config.dimItem > 0) config.dimItem else 0
        // LT_1000 lights get the level converted by toLt1000Dim.
        val sendDim = if (target.luminance == "LT_1000") toLt1000Dim(dim) else dim
        val value = mutableListOf<Byte>()
        value.addAll(to2Byte(sendDim))
        value.addAll(to2Byte(config.dimDelay))
        // The command id goes as hex text, and the payload is dim followed by dimDelay, two bytes
        // each.
        MessageHelper.sendNormalCmd(target, 2.toString(16), value)
        showFade()
        // The config is saved at once as well as on pause.
        viewModel.saveConfig(targetId)
    }

    private fun showFade() {
        val config = viewModel.config ?: return
        binding.ivFade.isSelected = config.dimItem > 0
        binding.tvFade.text = "${config.dimDelay}"
    }

    /** The fan gears in order; each gear's command as the control menu sends it. */
    private fun nextFanGear() {
        val config = viewModel.config ?: return
        FanFactory.createFan(config.fan.size) ?: return
        // Wraps to the first gear after the last: with 4 fan entries, gear 3 goes to 0.
        val gear = (fanGear + 1) % config.fan.size
        // The gear indexes FAN_CMD, so gear 0 sends 1 and gear 3 sends 6.
        viewModel.sendFanCmd(FAN_CMD[gear])
        viewModel.updFanSta(gear)
    }

    private fun showLink(status: LinkStaStatus) {
        // The link button shows only for groups in pixel-effect mode, and it is selected when
        // linkSta is 1.
        binding.ivLink.visibility = if (isGroup && status.flmMode == "FLM_PIXEL_EFFECT") View.VISIBLE else View.GONE
        binding.ivLink.isSelected = status.linkSta == 1
    }

    /** Serial (1) and parallel (0) linking of a group's pixel effect. */
    private fun switchLink() {
        val config = viewModel.config ?: return
        val target = targetDevice ?: return
        val group = target.group ?: return
        // Toggles from the target's linkType: 1 gives 0, and any other value gives 1.
        val sta = if (target.linkType == 1) 0 else 1
        val status = LinkStaStatus(sta, config.selectedFlm.modeName)
        viewModel.updLinkWay(sta)
        target.linkType = sta
        // The sender is picked by the target's protocolVersion.
        CommandSenderFactory.create(target.protocolVersion)
            .switchLinkWay(requireActivity(), code, sta, lifecycleScope, group, target, status)
        showLink(status)
        viewModel.saveConfig(targetId)
    }

    private fun restartEffect() {
        val target = targetDevice ?: return
        // A group with 2 Netrix members of 5 gets both restarts, one with 5 of 5 gets only
        // NetrixCmd, and one with 0 gets only NanCmd, sent by scene address and code.
        if (target.deviceType == "netrix" || target.netrixCount > 0) {
            NetrixCmd.reStartEffect()
        }
        if (target.deviceType != "netrix" && (!target.isGroup || target.netrixCount < target.deviceCount)) {
            NanCmd.reStartEffect(target.sceneAddr, target.sceneCode)
        }
    }

    // region 取色
    private fun openPreview() {
        binding.clPreview.visibility = View.VISIBLE
        // The picker always opens in live mode; a denied camera permission closes it again.
        showTaken(false)
        PermissionX.init(this)
            .permissions(Manifest.permission.CAMERA)
            .request { allGranted, _, _ ->
                if (allGranted) startCamera() else closePreview()
            }
    }

    private fun closePreview() {
        stopCamera()
        binding.clPreview.visibility = View.GONE
    }

    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(requireContext())
        // Each session gets a new executor, whose identity is checked when the provider arrives.
        cameraExecutor = Executors.newSingleThreadExecutor()
        val executor = cameraExecutor
        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(1280, 720))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        // Each frame refreshes the swatch from the preview while nothing is taken.
        imageAnalysis.setAnalyzer(cameraExecutor!!) { imageProxy ->
            activity?.runOnUiThread { showLiveColor() }
            // Closing each frame lets the analyzer receive the next one; the frame's pixels
            // themselves are never read.
            imageProxy.close()
        }
        future.addListener({
            // The picker was closed or reopened while the provider was loading.
            if (cameraExecutor !== executor) return@addListener
            val provider = future.get()
            cameraProvider = provider
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(binding.preview.getSurfaceProvider())
            val selector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
            // Binding to the view lifecycle releases the camera along with the view.
            camera = provider.bindToLifecycle(viewLifecycleOwner, selector, imageAnalysis, preview)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    private fun stopCamera() {
        // Each step also copes with a session that never started, so closePreview and
        // onDestroyView can both call this.
        cameraProvider?.unbindAll()
        cameraProvider = null
        camera = null
        // Clearing cameraExecutor makes a provider callback still pending return without binding.
        cameraExecutor?.shutdown()
        cameraExecutor = null
    }

    private fun showLiveColor() {
        // A frame posted just before the view was destroyed finds no binding.
        if (view == null || isTaken || binding.clPreview.visibility != View.VISIBLE) return
        val bitmap = binding.preview.bitmap ?: return
        // Reads the centre pixel, for example (540, 960) in a 1080x1920 bitmap.
        showColor(bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
    }

    /** The centre pixel of the preview is frozen and offered for applying. */
    private fun takeColor() {
        if (isTaken) return
        val bitmap = binding.preview.bitmap ?: return
        showColor(bitmap.getPixel(bitmap.width / 2, bitmap.height / 2))
        // Shows the frame the colour was taken from.
        binding.ivBitmap.setImageBitmap(bitmap)
        showTaken(true)
    }

    private fun showColor(color: Int) {
        val hsv = floatArrayOf(1F, 1F, 1F)
        Color.colorToHSV(color, hsv)
        pickHue = hsv[0].toInt()
        // Orange #FF8000 gives H 30 and S 100, and any grey gives S 0.
        pickSat = (hsv[1] * 100).toInt()
        binding.vColor.setBackgroundColor(color)
        binding.tvHue.text = "H:$pickHue"
        binding.tvSat.text = "S:$pickSat%"
    }

    private fun showTaken(taken: Boolean) {
        isTaken = taken
        binding.ivBitmap.visibility = if (taken) View.VISIBLE else View.GONE
        // Done and Retry become INVISIBLE rather than GONE, so they keep their space in the
        // layout.
        binding.ivDone.visibility = if (taken) View.VISIBLE else View.INVISIBLE
        binding.ivRetry.visibility = if (taken) View.VISIBLE else View.INVISIBLE
        binding.ivTake.visibility = if (taken) View.INVISIBLE else View.VISIBLE
    }

    /** The picked hue and saturation go to the HSI controls shown, as their sliders send them. */
    private fun applyColor(hue: Int, sat: Int) {
        val target = targetDevice ?: return
        // Only Control items are searched, one level deep: each child named OPT_HUE gets the hue
        // and each OPT_SAT child the saturation, and the other children are left unchanged.
        controlList.filterIsInstance<Control>().forEach { control ->
            control.controls.forEach { child ->
                when (child.controlName) {
                    "OPT_HUE" -> send(target, child, hue)
                    "OPT_SAT" -> send(target, child, sat)
                }
            }
        }
        adp?.notifyDataSetChanged()
    }

    private fun send(target: TargetDevice, control: Control, value: Int) {
        // The stored item value is updated so that notifyDataSetChanged redraws the control with
        // it.
        control.elements["item"] = "$value"
        FullCmdUtil.setCmdValue(control.controlName, value)
        // The gap passed is twice the target's commandGapTime, for example 100 for a Netrix target
        // set to 50.
        MessageHelper.sendNormalCmd(target, control.cmd, value, 2, target.commandGapTime.toInt() * 2, true)
    }
    // endregion

    override fun onPause() {
        super.onPause()
        // Saved every time the panel leaves the foreground.
        viewModel.saveConfig(targetId)
    }

    override fun onDestroyView() {
        // The view model listens for Netrix replies under the panel's key; the next panel registers anew.
        MessageServer.removeNetrixListener("/index/lightcontrol")
        stopCamera()
        adp?.shutdownCamera()
        targetDevice?.onDestroy()
        super.onDestroyView()
    }

    companion object {
        /** FAN_FULL, FAN_HALF, FAN_OFF, FAN_SMART */
        private val FAN_CMD = listOf(1, 2, 3, 6)
    }
}
