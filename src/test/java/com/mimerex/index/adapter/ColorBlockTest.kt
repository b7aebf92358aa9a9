package com.mimerex.index.adapter

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.index.R
import com.mimerex.index.bean.ColorBlock
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Colour blocks of a manual-colour control (ColorSeekAdapter): each block's hue slider. */
@RunWith(RobolectricTestRunner::class)
class ColorBlockTest {
    @Test
    fun draggingABlocksHueSendsItUnderTheBlocksCommand() {
        val radio = NanBluetoothManger.getInstance().apply { reset() }
        MessageServer.init()
        val control = Control().apply { controlName = "OPT_COLOR_MANUAL" }
        val block = ColorBlock(hue = 120, title = "Colour 1", name = "OPT_HUE_1", hueCmd = "30")
        val c = Robolectric.buildActivity(Activity::class.java).create()
        val rv = RecyclerView(c.get()).apply {
            layoutManager = LinearLayoutManager(c.get())
            adapter = ColorSeekAdapter(TargetDevice("AA:BB:CC:DD:EE:03", "usr", "5"), control, mutableListOf(block))
        }
        c.get().setContentView(rv)
        c.start().resume().visible()
        val seek = rv.getChildAt(0).findViewById<View>(R.id.seek)
        val t = SystemClock.uptimeMillis()
        val y = seek.height / 2f
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.width / 2f, y, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10_000f, y, 0))
        assertEquals(360, block.hue)
        assertEquals("360", control.elements["OPT_HUE_1"])
        val end = System.currentTimeMillis() + 3000
        while (radio.sent.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        val m = radio.sent.last().msg.map { it.toInt() and 0xFF }
        assertEquals(listOf(0x30, 360), listOf(m[2], (m[8] shl 8) or m[9]))
    }
}
