/*
 * Mounts AddOnProcess straight onto an inflated radio row, with no adapter or activity, and taps
 * one block of its strip. The tap helper centres x in block n by splitting the strip width into
 * item.controls.size equal parts. One test checks the single frame that reaches the
 * NanBluetoothManger singleton; the other installs a child-index handler and checks that the
 * handler gets the index and nothing is sent. setUp clears the radio record and MessageServer so
 * that radio.sent holds only this test's frames.
 */
package com.mimerex.index.adapter

import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.index.R
import com.mimerex.index.adapter.processv2.AddOnProcess
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.ConfigHelper
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Icon-radio rows (processv2.component.BaseIconRadio), here the add-on control (code 73). */
@RunWith(RobolectricTestRunner::class)
class IconRadioTest {
    private val radio = NanBluetoothManger.getInstance()
    private val fixture = TargetDevice("AA:BB:CC:DD:EE:02", "usr", "5")

    @Before
    fun setUp() {
        radio.reset()
        MessageServer.init()
    }

    /** The add-on control of a shipped model's intensity loop (three choices). */
    private fun addOn() = shipped(ConfigHelper.loadModelConfig(RuntimeEnvironment.getApplication(), "00000C")!!, "OPT_ADD_ON")

    /** Mounts the control's row and taps its n-th block. */
    private fun tap(item: Control, n: Int) {
        val ctx = RuntimeEnvironment.getApplication()
        // The throwaway FrameLayout gives the inflated row layout params without attaching it to
        // anything.
        val view = LayoutInflater.from(ctx).inflate(R.layout.item_control_radio, FrameLayout(ctx), false)
        AddOnProcess().mount(fixture, BaseViewHolder(view), item)
        // The width is fixed at 800 and the height is left unspecified, so the row takes its
        // natural height.
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        view.layout(0, 0, 800, view.measuredHeight)
        val strip = view.findViewById<View>(R.id.mvMode)
        // With three choices, n = 2 gives 800 × 2.5 / 3 ≈ 667, inside the third block.
        val x = strip.width * (n + 0.5f) / item.controls.size
        val t = SystemClock.uptimeMillis()
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10f, 0))
        // Up comes 20 ms after down at the same point, so the strip sees a tap.
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 10f, 0))
    }

    @Test
    fun choiceSendsTheChildCommandUnderTheControlsCommand() {
        val item = addOn()
        tap(item, 2)
        assertEquals(2, item.selectIndex)
        val end = System.currentTimeMillis() + 3000
        // No looper idling is done here: the send arrives on its own, and this only polls
        // radio.sent.
        while (radio.sent.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        val m = radio.sent.last().msg.map { it.toInt() and 0xFF }
        // The frame carries option 0x14, a payload length of 1 and the chosen child's value 2.
        assertEquals(listOf(0x14, 1, 2), listOf(m[2], m[7], m[8]))
    }

    @Test
    fun aChildIndexHandlerTakesTheChoiceInsteadOfASend() {
        val item = addOn()
        val got = mutableListOf<Int>()
        // A handler is installed before the tap; it should receive the index, and nothing should
        // be sent.
        item.setOnChildIndexChange { _, i -> got.add(i) }
        tap(item, 1)
        // A fixed 300 ms wait gives any send time to show up before the test asserts that none
        // did.
        Thread.sleep(300)
        assertEquals(listOf(1), got)
        assertTrue(radio.sent.isEmpty())
    }
}
