/*
 * Drives LightControlAdapter rows inside a Robolectric activity and checks which option/value
 * frames reach the NanBluetoothManger singleton. Each test loads a shipped model config through
 * ConfigHelper, mounts it with FullCmdUtil, and picks controls by mode or name. It then lays them
 * out in a RecyclerView and clicks or dispatches touch events on views inside the rows. The sent
 * helper decodes every recorded frame (option at byte 2, payload length at byte 7, payload from
 * byte 8) and polls the main looper until the expected pairs appear or three seconds pass. setUp
 * clears the radio record and MessageServer first, but other singletons such as FullCmdUtil.dim,
 * DimSyncManger and TransmitterManger carry state between tests.
 */
package com.mimerex.index.adapter

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraFrames
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.widget.control.ColorPicker
import com.mimerex.common.widget.control.RangeSeekView
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.common.widget.controlv2.BaseMultiBlockView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.ProcessFactory
import com.mimerex.index.bean.control.ColorPaper
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.nanhelper.ConfigHelper
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.RedoAndUndoManger
import com.mimerex.index.utils.ColorPaperManger
import com.mimerex.index.widget.ColorDesVerticalView
import com.mimerex.index.widget.GelSelectHorizonPop
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The first control of [root] named [name], at any depth: how the adapter tests take a control from the shipped table. */
internal fun shipped(root: ConfigRoot, name: String): Control {
    // Depth-first in preorder: each control is checked before its children and before its later
    // siblings, so the first match in that order wins; returns null when nothing matches.
    fun find(list: List<Control>): Control? = list.firstNotNullOfOrNull { if (it.controlName == name) it else find(it.controls) }
    // Modes are searched in list order; the !! turns a missing name into a NullPointerException,
    // which fails the calling test at once.
    return find(root.flmModeList.flatMap { it.firstControls })!!
}

/** The fixture's control panel (LightControlAdapter) on the bundled fixture config: rows drawn, touched, and what reaches the radio. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ControlPanelTest {
    /**
     * One instance is shared by every test, so setUp must reset it before each one.
     */
    private val radio = NanBluetoothManger.getInstance()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // sent and frames read the whole of radio.sent, so frames left by an earlier test would
        // otherwise satisfy or break this test's assertions.
        radio.reset()
        MessageServer.init()
        // setup() runs create, start and resume, so lifecycleScope is active and setContentView
        // can be called.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /** The shipped configuration of a fixture model (by default one of the full-colour models), mounted as the panel mounts it. */
    private fun config(model: String = "000001"): ConfigRoot =
        ConfigHelper.loadModelConfig(activity, model)!!.also { FullCmdUtil.mount(it) }

    private fun device(lt: String = "LT_100") =
        TargetDevice("AA:BB:CC:DD:EE:01", "usr", "1", luminance = lt, commandGapTime = 0)

    private fun flm(root: ConfigRoot, name: String) = root.flmModeList.first { it.modeName == name }

    /**
     * The adapter gets a fresh mutable list, but the Control objects inside it are the same ones
     * the test holds, so tests read selectIndex and elements back from them.
     */
    private fun panel(device: TargetDevice, controls: List<Control>, editor: View? = null): RecyclerView {
        val rv = RecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = LightControlAdapter(device, controls.toMutableList<MultiItemEntity>(), activity, activity.lifecycleScope)
        val host = FrameLayout(activity)
        host.addView(rv)
        // The optional editor is added as a sibling of the list, so it becomes part of the
        // activity's content view.
        editor?.let { host.addView(it) }
        activity.setContentView(host)
        // Robolectric does not run a layout pass by itself, and rows exist as children only after
        // one.
        layout(host)
        return rv
    }

    private fun layout(v: View) {
        // The width is exactly 1024 and the height may grow to 6000, so every row gets laid out
        // and getChildAt(i) can reach row i.
        v.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, 1024, v.measuredHeight)
        // createBitmap throws on a zero height, hence maxOf(1, …) for a view that measured empty.
        v.draw(Canvas(Bitmap.createBitmap(1024, maxOf(1, v.measuredHeight), Bitmap.Config.ARGB_8888)))
    }

    /**
     * getChildAt counts attached children, which match adapter positions only while nothing has
     * scrolled and every row fits.
     */
    private fun <T : View> RecyclerView.row(i: Int, id: Int): T = getChildAt(i).findViewById(id)

    private fun touch(v: View, action: Int, x: Float, y: Float = v.height / 2f) {
        val t = SystemClock.uptimeMillis()
        // Down, move and up share one timestamp for both down time and event time; y defaults to
        // the vertical middle of the view.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    private fun drag(seek: View, toX: Float, fromX: Float? = null) {
        val bar = seek.findViewById<View>(com.mimerex.common.R.id.seek)
        // The press starts at fromX, or at the bar's centre when none is given, and then moves
        // straight to toX and releases there.
        touch(bar, MotionEvent.ACTION_DOWN, fromX ?: (bar.width / 2f))
        touch(bar, MotionEvent.ACTION_MOVE, toX)
        touch(bar, MotionEvent.ACTION_UP, toX)
    }

    /** Option and value (big-endian number) of every frame that reached the radio, once [done] holds (or 3 s passed). */
    private fun sent(done: (List<Pair<Int, Int>>) -> Boolean): List<Pair<Int, Int>> {
        // The deadline uses wall-clock time, because sending happens off the main looper and needs
        // real time to pass.
        val end = System.currentTimeMillis() + 3000
        var got: List<Pair<Int, Int>>
        do {
            // Each pass runs posted main-looper work, and the 20 ms sleep lets background sends
            // land in radio.sent.
            shadowOf(Looper.getMainLooper()).idle()
            // Payload bytes are folded big-endian and unsigned: a two-byte payload 0x81, 0xF5
            // gives 0x81F5 = 33269, which is 0x8000 or 501.
            got = radio.sent.map { s ->
                val len = s.msg[7].toInt()
                (s.msg[2].toInt() and 0xFF) to s.msg.slice(8 until 8 + len).fold(0) { a, b -> (a shl 8) or (b.toInt() and 0xFF) }
            }
            // When done never holds, the last decoding is still returned, so callers can report
            // what did arrive.
            if (done(got)) break
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return got
    }

    /**
     * Unlike sent, this keeps each payload as a byte list for frames with several fields, and it
     * reads radio.sent without idling the looper.
     */
    private fun frames() = radio.sent.map { s -> (s.msg[2].toInt() and 0xFF) to s.msg.slice(8 until 8 + s.msg[7]).map { it.toInt() and 0xFF } }

    /**
     * Order and extra frames don't matter: this only waits until every given pair is present, then
     * asserts that.
     */
    private fun sentAll(vararg frames: Pair<Int, Int>) = sent { it.containsAll(frames.toList()) }.also { got ->
        assertTrue("$got lacks ${frames.toList()}", got.containsAll(frames.toList()))
    }

    @Test
    fun dimSliderSendsTheNewDim() {
        val root = config()
        val rv = panel(device(), flm(root, "FLM_CCT").firstControls)
        val seek = rv.row<SingleSeekView>(0, R.id.seekBar)
        // A target far past the right end checks that the slider clamps at its maximum of 100.
        drag(seek, 1e6f)
        assertEquals(100, seek.process)
        sentAll(0x02 to 100)
        // The dim sent is also mirrored into the global FullCmdUtil.dim.
        assertEquals(100, FullCmdUtil.dim)
    }

    @Test
    fun lt1000DimGetsItsScale() {
        val root = config("001001") // an LT_1000 model: dim 0..1000, at 500
        val rv = panel(device("LT_1000"), flm(root, "FLM_CCT").firstControls)
        val seek = rv.row<SingleSeekView>(0, R.id.seekBar)
        // One press of add from the shipped 500 is expected to give 501.
        seek.findViewById<View>(com.mimerex.common.R.id.iv_add).performClick()
        assertEquals(501, seek.process)
        // The LT_1000 dim goes out with bit 15 set on top of the value, here 0x81F5.
        sentAll(0x02 to (0x8000 or 501))
    }

    @Test
    fun cctGmHueAndSatSlidersSendTheirValues() {
        val root = config()
        val cct = panel(device(), flm(root, "FLM_CCT").firstControls)
        // Rows 1 and 2 of each mode panel are pressed once, so each sends a value one step away
        // from its shipped one.
        cct.row<View>(1, com.mimerex.common.R.id.iv_add).performClick()
        cct.row<View>(2, com.mimerex.common.R.id.iv_sub).performClick()
        val hsi = panel(device(), flm(root, "FLM_HSI").firstControls)
        hsi.row<View>(1, com.mimerex.common.R.id.iv_add).performClick()
        hsi.row<View>(2, com.mimerex.common.R.id.iv_sub).performClick()
        // Payloads fold as unsigned numbers, so a two-byte payload of all ones shows as 0xFFFF,
        // not as a negative value.
        sentAll(0x03 to 5700, 0x04 to 0xFFFF, 0x05 to 1, 0x06 to 99)
    }

    @Test
    fun hsiPickerSendsHueAndSatAndSamplesTheCamera() {
        val hsi = shipped(config("00000C"), "OPT_HSI")
        val rv = panel(device(), listOf(hsi))
        val picker = rv.row<ColorPicker>(0, R.id.picker_hsi)
        // left edge of the wheel: hue 180, full saturation
        touch(picker, MotionEvent.ACTION_DOWN, 0f, picker.height / 2f)
        // Down and up land on the same point, so this is a tap with no move in between.
        touch(picker, MotionEvent.ACTION_UP, 0f, picker.height / 2f)
        sentAll(0x05 to 180, 0x06 to 100)

        // Hands the camera sampling a solid blue 64×48 picture; pure blue has hue 240 in HSV.
        CameraFrames.setPicture(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) })
        val modes = rv.row<BaseMultiBlockView>(0, R.id.mvMode)
        // A tap at three quarters of the mode strip switches this row to sampling, after which the
        // hue label follows the picture.
        touch(modes, MotionEvent.ACTION_DOWN, modes.width * 0.75f)
        touch(modes, MotionEvent.ACTION_UP, modes.width * 0.75f)
        val hue = rv.row<TextView>(0, R.id.tv_hue_p)
        val end = System.currentTimeMillis() + 3000
        while (hue.text.toString() != "H:240" && System.currentTimeMillis() < end) {
            // idleFor moves the looper clock 100 ms per pass, so delayed posts for camera frames
            // can run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(20)
        }
        assertEquals("H:240", hue.text.toString())
        rv.row<View>(0, R.id.iv_take).performClick()
        // Hue 240 is expected to reach the radio only after take and then done.
        rv.row<View>(0, R.id.iv_done).performClick()
        sentAll(0x05 to 240)
        (rv.adapter as LightControlAdapter).shutdownCamera()
    }

    @Test
    fun radioChoiceSendsItsSelection() {
        val pause = shipped(config("00000C"), "OPT_PAUSE")
        val rv = panel(device(), listOf(pause))
        val strip = rv.row<BaseMultiBlockView>(0, R.id.mvMode)
        // The tap at 75% of the strip width lands in the block that the selectIndex assertion
        // below reads as 1.
        touch(strip, MotionEvent.ACTION_DOWN, strip.width * 0.75f)
        touch(strip, MotionEvent.ACTION_UP, strip.width * 0.75f)
        sentAll(0x18 to 1)
        assertEquals(1, pause.selectIndex)
    }

    @Test
    fun dimRangeSendsBothEnds() {
        val root = config()
        // The dim-range control sits three levels down inside the effect mode's first control.
        val range = flm(root, "FLM_EFFECT").firstControls[0].controls[0].controls[0]
        val rv = panel(device(), listOf(range))
        val seek = rv.row<RangeSeekView>(0, R.id.seekBar)
        val w = seek.findViewById<View>(com.mimerex.common.R.id.seek).width
        // The two drags start at 10% and 55% of the bar width and end at 30% and 80%.
        drag(seek, w * 0.3f, w * 0.1f)
        drag(seek, w * 0.8f, w * 0.55f)
        val low = range.elements["minItem"]!!.toInt()
        val high = range.elements["maxItem"]!!.toInt()
        // Low must be at least 1 and below high, and high must exceed 50, so both thumbs have
        // moved.
        assertTrue("$low..$high", low in 1 until high && high > 50)
        // Option 0x20 carries the low end and 0x01 the high end; the high end is also mirrored
        // into FullCmdUtil.dim.
        sentAll(0x20 to low, 0x01 to high)
        assertEquals(high, FullCmdUtil.dim)
    }

    @Test
    fun colourBlocksAndColourCardsSelect() {
        val root = config("00000C")
        val blocks = shipped(root, "OPT_COLOR_DEFAULT")
        val card = shipped(root, "OPT_COLOR_DES1")
        // The editor starts GONE; tapping the card's top is expected to make it visible.
        val editor = ColorDesVerticalView(activity).apply { id = R.id.colorDesVerticalView; visibility = View.GONE }
        val rv = panel(device(), listOf(blocks, card), editor)

        // Child 1 of the block row's inner list is the second colour block, which the test expects
        // to send 0x39 with 1.
        rv.row<RecyclerView>(0, R.id.rv).getChildAt(1).performClick()
        sentAll(0x39 to 1)
        assertEquals(1, blocks.selectIndex)

        assertEquals("5600K", rv.row<TextView>(1, R.id.tv_value1).text.toString())
        rv.row<View>(1, R.id.v_top).performClick()
        assertEquals(View.VISIBLE, editor.visibility)
        // The editor was GONE during the panel's layout, so it needs its own pass before rvControl
        // has any children.
        layout(editor)
        val strip = editor.findViewById<RecyclerView>(R.id.rvControl).getChildAt(0).findViewById<BaseMultiBlockView>(R.id.mvMode)
        touch(strip, MotionEvent.ACTION_DOWN, strip.width * 0.75f)
        touch(strip, MotionEvent.ACTION_UP, strip.width * 0.75f)
        // slot 1, field 1 (mode) = 2 (HSI), hue 0, saturation 100
        val want = 0x4e to listOf(1, 1, 2, 0, 0, 0, 100)
        // The decoded pairs are only used for waiting here, because the wanted payload holds
        // several fields that frames keeps apart.
        sent { frames().contains(want) }
        assertTrue("${frames()}", frames().contains(want))
        // After the switch to HSI the card's first value shows hue 0 instead of 5600K.
        assertEquals("0", rv.row<TextView>(1, R.id.tv_value1).text.toString())
    }

    @Test
    fun xyPickerClampsToTheChart() {
        val xy = shipped(config("00000C"), "OPT_XY")
        val chart = panel(device(), listOf(xy)).row<View>(0, R.id.iv_xy)
        // The press starts below and left of the chart and ends above and right of it, both
        // outside its bounds.
        touch(chart, MotionEvent.ACTION_DOWN, -50f, chart.height + 50f)
        touch(chart, MotionEvent.ACTION_UP, chart.width + 50f, -50f)
        // x and y go out as two bytes each: first 0/0, then 10000/10000
        val xyFrames = { frames().filter { it.first == 0x0F } }
        sent { xyFrames().size >= 2 }
        // Each coordinate takes two bytes: 0x27, 0x10 is 10000, the top of the clamped range, and
        // 0, 0 is the bottom.
        assertEquals(listOf(0x0F to listOf(0, 0, 0, 0), 0x0F to listOf(0x27, 0x10, 0x27, 0x10)), xyFrames())
        // Elements are kept as strings, so the stored x is "10000".
        assertEquals("10000", xy.elements["x"])
    }

    @Test
    fun lt1000BackgroundDimKeepsItsScaleOnUndo() {
        val root = config("001001").apply { childIndex = 1 } // its pixel effects, whose background has a dim of 500
        val bg = shipped(root, "OPT_BG_DIM")
        // The manager takes the root's state before the change, so that undo has something to
        // return to.
        val manager = RedoAndUndoManger().apply { onSelectModeInit(root) }
        // The device carries the undo manager that the adapter's row works with.
        val rv = panel(device("LT_1000").apply { redoAndUndoManger = manager }, listOf(bg))
        rv.row<View>(0, com.mimerex.common.R.id.iv_add).performClick()
        sentAll(0x48 to (0x8000 or 501))
        // undo is only required to return something other than 0 here.
        assertTrue(manager.undo(root) != 0)
        // The undone value keeps the LT_1000 form: bit 15 set, value 500.
        sentAll(0x48 to (0x8000 or 500))
    }

    @Test
    fun unmappedCodeGivesNoProcessAndLt1000PicksItsOwnDim() {
        val root = config()
        val dim = flm(root, "FLM_CCT").firstControls[0]
        // Code 94 has no process, so create returns null.
        assertNull(ProcessFactory.create(94, device(), dim, null, null))
        // a row whose code has a layout but no process is drawn and sends nothing
        panel(device(), listOf(Control().apply { itemType = 98; controlName = "OPT_NONE"; cmd = "0D" }))
        assertTrue(frames().none { it.first == 0x0D })
        // Code 61 picks its process by the device's luminance: LT_100 gives DimProcess, LT_1000
        // gives DimLt1000Process.
        assertEquals("DimProcess", ProcessFactory.create(61, device(), dim, null, null)!!.javaClass.simpleName)
        assertEquals("DimLt1000Process", ProcessFactory.create(61, device("LT_1000"), dim, null, null)!!.javaClass.simpleName)
    }

    @Test
    fun dimRangeSwitchStillTurnsOffAfterAnEffectDimSync() {
        val root = config()
        val range = flm(root, "FLM_EFFECT").firstControls[0].controls[0].controls[0] // effect mode: no "toggle", no "syncDim"
        val light = device().apply { identifyId = "7" } // on (toggleStatus 1)
        // the device screen's sync for this light, as DeviceAty selects it
        DimSyncManger.consoleListener = null
        DimSyncManger.clearSubListener(DimSyncManger.SOURCE_DEVICE)
        DimSyncManger.deviceIden = light.identifyId
        val rv = panel(light, listOf(range))
        // A sync of dim 60 for this light, sent through the device source as the device screen
        // would send it.
        DimSyncManger.callSub(light.identifyId, light.from, 1, DimContent(60))
        // After the sync, tapping the fade icon must still switch the light off: 0x01 with 0, and
        // toggleStatus 0.
        rv.row<View>(0, com.mimerex.common.R.id.iv_fade).performClick()
        sentAll(0x01 to 0)
        assertEquals(0, light.toggleStatus)
    }

    @Test
    fun gelPreviewThenCancelKeepsTheAppliedGel() {
        // defaultMMKV throws unless MMKV was initialized first.
        MMKV.initialize(activity) // the gel catalogue the server last gave
        // The catalogue is stored as JSON under the key "colorPaper"; ColorPaperManger reads it on
        // the next line.
        MMKV.defaultMMKV()!!.putString("colorPaper", Gson().toJson(listOf(
            ColorPaper("None", "", "0", "Lee", Color.WHITE), ColorPaper("Amber", "L002", "5", "Lee", Color.YELLOW))))
        ColorPaperManger.loadColorPaper(activity)
        val gel = shipped(config("00000C"), "OPT_GEL") // applied: DMX 0
        panel(device(), listOf(gel)).row<View>(0, R.id.cl_gel).performClick()
        // latestPopupWindow is the last popup Robolectric saw shown; the cast fails if the gel tap
        // showed anything else.
        val pop = shadowOf(activity.application).latestPopupWindow as GelSelectHorizonPop
        val list = pop.contentView.findViewById<RecyclerView>(R.id.rv).also { layout(it) }
        // Child 1 is the second catalogue entry, whose value "5" goes out as the 0x0B preview.
        list.getChildAt(1).performClick()
        sentAll(0x0B to 5)
        pop.contentView.findViewById<View>(R.id.btn_cancel).performClick()
        // Waits for two gel frames: the preview and the restore to the applied value 0 after
        // cancel.
        val gels = sent { g -> g.count { it.first == 0x0B } >= 2 }.filter { it.first == 0x0B }
        assertEquals(listOf(0x0B to 5, 0x0B to 0), gels)
        // Cancelling leaves the control's stored gel at "0".
        assertEquals("0", gel.elements["item"])
    }
}
