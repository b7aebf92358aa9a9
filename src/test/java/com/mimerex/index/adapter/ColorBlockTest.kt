/*
 * Robolectric test of one manual-colour control. It loads model "00000C" through ConfigHelper,
 * mounts ColorManualProcess on an inflated row, and drags the second block's hue slider far past
 * its right end. It then checks the value stored in the control's elements and the frame the radio
 * receives.
 */
package com.mimerex.index.adapter

import android.app.Activity
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.index.R
import com.mimerex.index.adapter.process.ColorManualProcess
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.ConfigHelper
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Colour blocks of a manual-colour control (ColorManualProcess, ColorSeekAdapter): each block's hue slider. */
@RunWith(RobolectricTestRunner::class)
class ColorBlockTest {
    @Test
    fun draggingABlocksHueSendsItUnderTheBlocksCommand() {
        // The radio and MessageServer are singletons, so both are reset before use.
        val radio = NanBluetoothManger.getInstance().apply { reset() }
        MessageServer.init()
        val c = Robolectric.buildActivity(Activity::class.java).create()
        // the manual colours of a shipped model's TV effect: three blocks at hues 0, 120 and 240
        val control = shipped(ConfigHelper.loadModelConfig(c.get(), "00000C")!!, "OPT_COLOR_MANUAL")
        val row = LayoutInflater.from(c.get()).inflate(R.layout.item_control_color_manual, FrameLayout(c.get()), false)
        ColorManualProcess().mount(TargetDevice("AA:BB:CC:DD:EE:03", "usr", "5"), BaseViewHolder(row), control)
        c.get().setContentView(row)
        // The row is placed on screen and the activity made visible so the RecyclerView lays out
        // its block rows and child 1 exists.
        c.start().resume().visible()
        val block = control.controls[1]
        val seek = row.findViewById<RecyclerView>(R.id.rv).getChildAt(1).findViewById<View>(R.id.seek)
        val t = SystemClock.uptimeMillis()
        val y = seek.height / 2f
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.width / 2f, y, 0))
        // Releasing at x 10,000 clamps the hue to its top value, 360.
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10_000f, y, 0))
        assertEquals("360", control.elements[block.controlName])
        val end = System.currentTimeMillis() + 3000
        while (radio.sent.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        // Masking with 0xFF reads the bytes unsigned. Byte 2 is compared with the block's cmd
        // parsed as hex, and bytes 8–9 hold 360 big-endian as 0x01, 0x68.
        val m = radio.sent.last().msg.map { it.toInt() and 0xFF }
        assertEquals(listOf(block.cmd.toInt(16), 360), listOf(m[2], (m[8] shl 8) or m[9]))
    }
}
