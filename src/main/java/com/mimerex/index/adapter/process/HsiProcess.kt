/*
 * Runs one HSI control row through a view binding. mount binds the views; sets up the three
 * sliders, the wheel, the preset swatches, the picker/camera switch and the camera buttons; then
 * paints the colour. Hue and saturation live only in the OPT_HUE and OPT_SAT children's item
 * elements and are re-read on each access, so each path writes there through send before
 * redrawing. Wheel releases, presets and camera results all end in applyHs. The camera feeds
 * preview frames through a one-slot channel to consumeFrames on a background coroutine until
 * shutdownCamera.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.SingleSeek
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.common.widget.controlv2.MultiBlockItem
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.HsiColorPreset
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.databinding.ItemControlHsiBinding
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * HSI colour: a hue/saturation wheel, hue, saturation and CCT sliders (each bound to the child
 * control OPT_HUE, OPT_SAT, OPT_CCT and sending that child's cmd), six preset swatches, and a
 * camera tab that samples the centre colour of the preview and applies it on "done".
 * The camera needs the lifecycle owner and scope; without them the camera tab does nothing.
 */
open class HsiProcess(
    private val owner: LifecycleOwner?,
    private val scope: LifecycleCoroutineScope?
) : IControlProcess {

    protected lateinit var binding: ItemControlHsiBinding
    protected lateinit var mDevice: TargetDevice
    protected lateinit var mItem: Control
    internal lateinit var vColorP: View
    internal lateinit var tvHueP: TextView
    internal lateinit var tvSatP: TextView
    /**
     * Created once per instance; here only updateGradientDrawable changes its colour.
     */
    internal val gradientDrawable = GradientDrawable()

    /**
     * Camera state is null while the camera tab is closed. startCamera fills it (the provider and
     * camera only once the provider arrives), and shutdownCamera clears it.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var camera: Camera? = null
    private var executor: ExecutorService? = null
    private var frameQueue: Channel<ImageProxy>? = null
    private var frameJob: Job? = null
    /**
     * True from taking a picture until retry; it blocks zoom, another take and preview sampling.
     */
    private var isTaken = false
    private var zoomIn = false
    /**
     * Centre-pixel colour of the taken picture, applied on done.
     */
    private var takenHue = 0
    private var takenSat = 0

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mDevice = device
        mItem = item as Control
        binding = ItemControlHsiBinding.bind(helper.itemView)
        vColorP = binding.vColorP
        tvHueP = binding.tvHueP
        tvSatP = binding.tvSatP
        initSeeks(helper)
        initPicker()
        initPresets()
        initMode()
        initCamera()
        showColor()
    }

    protected fun child(name: String): Control? = mItem.controls.firstOrNull { it.controlName == name }

    /**
     * Read fresh from the child each time; a missing child reads as hue 0 and saturation 100.
     */
    private val hue get() = child("OPT_HUE")?.elements?.getItem("item", 0) ?: 0
    private val sat get() = child("OPT_SAT")?.elements?.getItem("item", 100) ?: 100

    protected fun initSeek(helper: BaseViewHolder, seek: SingleSeekView, ctl: Control?, title: Int,
                           max: Int, min: Int, item: Int, unit: String, colors: List<Int>, upd: (Int) -> Unit) {
        // A control without this child hides its slider.
        if (ctl == null) {
            seek.visibility = View.GONE
            return
        }
        val iSeek = SingleSeek()
        iSeek.initColorList(colors.toMutableList(), mutableListOf())
        // Element values override the defaults passed in, e.g. an OPT_CCT child without min or max
        // gets 2000..10000 K with step 1.
        SeekDelegate.initView(
            seek, mutableMapOf(
                "max" to ctl.elements.getItem("max", max),
                "min" to ctl.elements.getItem("min", min),
                "step" to ctl.elements.getItem("step", 1),
                "item" to ctl.elements.getItem("item", item),
            ), unit, title, iSeek
        )
        SeekDelegate.initListener(helper, mDevice, seek, ctl, upd = upd)
    }

    private fun initSeeks(helper: BaseViewHolder) {
        // Seven stops at 0, 60 … 360 degrees, so the bar starts and ends on red.
        val hues = (0..6).map { Color.HSVToColor(floatArrayOf(it * 60f, 0.6f, 1f)) }
        initSeek(helper, binding.seekHue, child("OPT_HUE"), com.mimerex.common.R.string.ctl_hue, 360, 0, 0, "", hues) {
            binding.pickerHsi.setHuePoint(it)
            showColor()
        }
        initSeek(helper, binding.seekSat, child("OPT_SAT"), com.mimerex.common.R.string.ctl_sat, 100, 0, 100, "%",
            listOf(Color.WHITE, Color.HSVToColor(floatArrayOf(hue.toFloat(), 1f, 1f)))) {
            binding.pickerHsi.setSatPoint(it)
            showColor()
        }
        initSeek(helper, binding.seekCct, child("OPT_CCT"), com.mimerex.common.R.string.ctl_cct, 10000, 2000, 5600, "K",
            listOf(Color.parseColor("#FF9A3C"), Color.WHITE, Color.parseColor("#BFD8FF"))) {}
    }

    private fun initPicker() {
        val picker = binding.pickerHsi
        picker.initHsiValue(hue, sat)
        // Wheel moves are dropped unless more than twice the command gap has passed, e.g. with a
        // 50 ms gap at most one is sent per 100 ms.
        var time = 0L
        picker.onChange = { _, h, s ->
            val now = System.currentTimeMillis()
            if (now - time > mDevice.commandGapTime * 2) {
                time = now
                sendHs(h, s, false)
            }
        }
        // Only releasing the wheel sends a final, undoable pair.
        picker.onTouchUp = { _, h, s -> applyHs(h, s) }
    }

    /** Sends a final hue/saturation pair and records it as one undo step. */
    protected fun applyHs(h: Int, s: Int) {
        sendHs(h, s, true)
        val step = FastOptionStep()
        // On replay the values come from the step's item. mItem is rebound to the live oldItem so
        // child() and send write there, and the wheel is reset to the replayed pair.
        step.setDoOnApply { newItem, oldItem ->
            val nh = newItem.controls.firstOrNull { it.controlName == "OPT_HUE" }?.elements?.getItem("item", 0) ?: 0
            val ns = newItem.controls.firstOrNull { it.controlName == "OPT_SAT" }?.elements?.getItem("item", 100) ?: 100
            mItem = oldItem
            sendHs(nh, ns, true)
            binding.pickerHsi.initHsiValue(nh, ns)
            binding.pickerHsi.initHsi()
        }
        mDevice.redoAndUndoManger?.onFastCommand(mItem, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
    }

    private fun sendHs(h: Int, s: Int, isEnd: Boolean) {
        // Children missing from the control are skipped, but the sliders and colour views still
        // move.
        child("OPT_HUE")?.let { send(it, h, isEnd) }
        child("OPT_SAT")?.let { send(it, s, isEnd) }
        binding.seekHue.setProcessUnCall(h)
        binding.seekSat.setProcessUnCall(s)
        showColor()
        // The device hook receives the colour at full brightness.
        mDevice.onHsiChange?.invoke(Color.HSVToColor(floatArrayOf(h.toFloat(), s / 100f, 1f)))
    }

    private fun send(ctl: Control, value: Int, isEnd: Boolean) {
        ctl.elements["item"] = "$value"
        FullCmdUtil.setCmdValue(ctl.controlName, value)
        // The value is stored in the child and in FullCmdUtil before it is sent, so showColor,
        // undo and the config root see it.
        MessageHelper.sendNormalCmd(mDevice, ctl.cmd, value, 2, mDevice.commandGapTime.toInt() * 2, isEnd)
    }

    private fun showColor() {
        // Draws from the stored elements, so callers update the children first.
        val color = Color.HSVToColor(floatArrayOf(hue.toFloat(), sat / 100f, 1f))
        binding.vColor.setBackgroundColor(color)
        binding.tvHue.text = "H:$hue"
        binding.tvSat.text = "S:$sat%"
    }

    private fun initPresets() {
        val swatches = listOf(binding.vColor1, binding.vColor2, binding.vColor3, binding.vColor4, binding.vColor5, binding.vColor6)
        val presets = mDevice.hsiColorPreset
        swatches.forEachIndexed { i, v ->
            val p = presets.getOrNull(i)
            v.setBackgroundColor(if (p == null) Color.TRANSPARENT else Color.HSVToColor(floatArrayOf(p.hue.toFloat(), p.sat / 100f, 1f)))
            v.setOnClickListener { if (p != null) applyHs(p.hue, p.sat) }
        }
        // The screen stores the current colour as a new preset (event 545).
        binding.ivPresetAdd.setOnClickListener {
            org.greenrobot.eventbus.EventBus.getDefault().post(NormalEventBean(545, HsiColorPreset(hue = hue, sat = sat)))
        }
    }

    private fun initMode() {
        val ctx = binding.root.context
        binding.mvMode.initData(
            listOf(MultiBlockItem(ctx.getString(com.mimerex.common.R.string.ctl_hsi_picker)),
                MultiBlockItem(ctx.getString(com.mimerex.common.R.string.ctl_hsi_camera))), 0
        )
        // Block 1 is the camera; switching away from it shuts the camera down.
        binding.mvMode.onChange = { i ->
            val camera = i == 1
            binding.clPicker.visibility = if (camera) View.GONE else View.VISIBLE
            binding.clColorPreview.visibility = if (camera) View.VISIBLE else View.GONE
            if (camera) startCamera() else shutdownCamera()
        }
    }

    private fun initCamera() {
        binding.ivTake.setOnClickListener {
            if (isTaken) return@setOnClickListener
            val bitmap = binding.preview.bitmap ?: return@setOnClickListener
            isTaken = true
            // Samples the centre pixel; e.g. an HSV of (200°, 0.5, x) becomes hue 200 and
            // saturation 50, with fractions cut off.
            val pixel = bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
            val hsv = FloatArray(3)
            Color.colorToHSV(pixel, hsv)
            takenHue = hsv[0].toInt()
            takenSat = (hsv[1] * 100).toInt()
            // The frozen picture covers the live preview until retry.
            binding.ivBitmap.setImageBitmap(bitmap)
            binding.ivBitmap.visibility = View.VISIBLE
            showTaken(true)
        }
        binding.ivRetry.setOnClickListener {
            isTaken = false
            binding.ivBitmap.visibility = View.GONE
            showTaken(false)
        }
        binding.ivDone.setOnClickListener {
            if (!isTaken) return@setOnClickListener
            applyHs(takenHue, takenSat)
            // applyHs moves the sliders but not the wheel, so the wheel is set to the taken colour
            // here.
            binding.pickerHsi.initHsiValue(takenHue, takenSat)
            binding.pickerHsi.initHsi()
        }
        binding.ivZoom.setOnClickListener {
            if (isTaken) return@setOnClickListener
            zoomIn = !zoomIn
            binding.ivZoom.setImageResource(if (zoomIn) com.mimerex.common.R.drawable.ic_zoom_in else com.mimerex.common.R.drawable.ic_zoom_out)
            // Zoom takes effect only once the camera is bound; before that only the icon flips.
            camera?.cameraControl?.setZoomRatio(if (zoomIn) 2f else 1f)
        }
    }

    private fun showTaken(taken: Boolean) {
        binding.ivRetry.visibility = if (taken) View.VISIBLE else View.INVISIBLE
        binding.ivDone.visibility = if (taken) View.VISIBLE else View.INVISIBLE
        binding.ivTake.visibility = if (taken) View.INVISIBLE else View.VISIBLE
    }

    private fun startCamera() {
        val owner = owner ?: return
        val scope = scope ?: return
        // This guard holds only after the provider has arrived. A repeat call before that replaces
        // the queue, and the earlier listener then backs out.
        if (cameraProvider != null) return
        val ctx = binding.root.context
        // Capacity 1: at most one frame waits for the consumer.
        val queue = Channel<ImageProxy>(1)
        frameQueue = queue
        frameJob = scope.launch(Dispatchers.Default) { consumeFrames(queue) }
        val exec = Executors.newSingleThreadExecutor()
        executor = exec
        // KEEP_ONLY_LATEST drops older frames while the analyzer is busy; the target is 1280x720.
        val analysis = ImageAnalysis.Builder().setTargetResolution(Size(1280, 720))
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
        // A frame that finds the queue full (or closed) is closed here, so the analyzer goes on.
        analysis.setAnalyzer(exec) { image -> if (!queue.trySend(image).isSuccess) image.close() }
        val future = ProcessCameraProvider.getInstance(ctx)
        future.addListener({
            // If shutdownCamera or another startCamera ran before the provider arrived, frameQueue
            // no longer matches and nothing is bound.
            if (frameQueue !== queue) return@addListener
            val provider = future.get()
            cameraProvider = provider
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(binding.preview.surfaceProvider)
            val selector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
            // Binding to the owner ties the camera to its lifecycle; analysis and preview share
            // one binding.
            camera = provider.bindToLifecycle(owner, selector, analysis, preview)
        }, ContextCompat.getMainExecutor(ctx))
    }

    /**
     * Open so subclasses can change how frames are handled; by default it hands the queue to
     * processFrames.
     */
    protected open suspend fun consumeFrames(queue: Channel<ImageProxy>) = processFrames(queue)

    /** The live preview frame, or null while a picture is taken or before the first frame. */
    protected suspend fun previewBitmap() =
        if (isTaken) null else withContext(Dispatchers.Main) { binding.preview.bitmap }

    /** Samples the centre colour of the live preview. */
    internal open suspend fun getBitmap() {
        // previewBitmap switches to the main thread only for the read; sampleCenterColor then runs
        // back on the caller's context.
        previewBitmap()?.let { sampleCenterColor(it) }
    }

    internal fun updateGradientDrawable(pixel: Int) {
        gradientDrawable.setColor(pixel)
    }

    fun shutdownCamera() {
        // Unbinding first stops the camera. Closing the queue then makes the analyzer close any
        // late frame, and cancelling the job ends consumeFrames.
        cameraProvider?.unbindAll()
        cameraProvider = null
        camera = null
        frameQueue?.close()
        frameQueue = null
        frameJob?.cancel()
        frameJob = null
        // shutdown lets a running analyzer call finish rather than interrupting it.
        executor?.shutdown()
        executor = null
    }
}
