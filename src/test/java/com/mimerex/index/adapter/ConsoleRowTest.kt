/*
 * Robolectric tests of console rows: a one-item ConsoleAdapter is laid out in a RecyclerView and
 * driven by drags, plus/minus clicks and sendCmd. Each test checks the fixture's consoleDim, the
 * row's label and the (option, value) pairs read back from frames recorded by the shared radio.
 * The radio and MessageServer are reset before every test, and sends are awaited by polling.
 * fixture builds a Device whose luminance decides the scale: LT_100 uses 0–100, while LT_1000 uses
 * 0–1000 and sets the 0x8000 flag.
 */
package com.mimerex.index.adapter

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.widget.control.SingleSeekBarView
import com.mimerex.index.R
import com.mimerex.index.bean.Device
import com.mimerex.index.interfaces.IConsole
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Console rows (ConsoleAdapter + ConsoleFactory's processes) driving a fixture's dim. */
@RunWith(RobolectricTestRunner::class)
class ConsoleRowTest {
    private val radio = NanBluetoothManger.getInstance()

    @Before
    fun setUp() {
        radio.reset()
        MessageServer.init()
    }

    private fun fixture(lt: String = "LT_100", dim: Int = 40, cmd: String = "") =
        Device(1, "d1", "5", "AA:BB:CC:DD:EE:01", "Spot", "u1", 1, "usr",
            lightDim = dim, luminance = lt, lastCmdList = cmd, lightDimDelay = "3")

    /** The bound row of a one-item console list, laid out on screen. */
    private fun row(item: IConsole, adp: ConsoleAdapter = ConsoleAdapter(mutableListOf(item))): View {
        val c = Robolectric.buildActivity(Activity::class.java).create()
        val rv = RecyclerView(c.get()).apply { layoutManager = LinearLayoutManager(c.get()); adapter = adp }
        c.get().setContentView(rv)
        c.start().resume().visible()
        return rv.getChildAt(0)
    }

    /** (option, 2-byte value) of each frame the radio got, once n have arrived. */
    private fun sent(n: Int): List<Pair<Int, Int>> {
        val end = System.currentTimeMillis() + 3000
        while (radio.sent.size < n && System.currentTimeMillis() < end) Thread.sleep(20)
        // Byte 2 is the option, and bytes 8 and 9 form the value big-endian. Masking keeps bytes
        // of 0x80 and above positive.
        return radio.sent.map { s ->
            val m = s.msg.map { it.toInt() and 0xFF }
            m[2] to ((m[8] shl 8) or m[9])
        }
    }

    private fun drag(seek: View, toX: Float) {
        val t = SystemClock.uptimeMillis()
        val y = seek.height / 2f
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.width / 2f, y, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0))
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0))
    }

    @Test
    fun seekDragSendsTheDimClampedAtTheTop() {
        val spot = fixture(dim = 40)
        val v = row(spot)
        // Dragging to x 10,000 clamps the dim from 40 to the top, 100.
        drag(v.findViewById<SingleSeekBarView>(R.id.seek), 10_000f)
        assertEquals(100, spot.consoleDim)
        assertEquals("100%", v.findViewById<TextView>(R.id.tv_value).text.toString())
        assertEquals(1 to 100, sent(1).last())
    }

    @Test
    fun plusAndMinusStepTheDimAndSendIt() {
        val spot = fixture(dim = 40)
        val v = row(spot)
        v.findViewById<View>(R.id.iv_add).performClick()
        assertEquals(41, spot.consoleDim)
        assertEquals(1 to 41, sent(1).last())
        v.findViewById<View>(R.id.iv_sub).performClick()
        // Plus takes 40 to 41; minus takes it back to 40, and each step sends one frame.
        assertEquals(1 to 40, sent(2).last())
    }

    @Test
    fun lt1000RowWorksOnTheThousandScaleAndSendsTheFlag() {
        val spot = fixture(lt = "LT_1000", dim = 500)
        val v = row(spot)
        // On the thousand scale 500 is shown as 50.0%.
        assertEquals("50.0%", v.findViewById<TextView>(R.id.tv_value).text.toString())
        drag(v.findViewById<SingleSeekBarView>(R.id.seek), -10_000f)
        assertEquals(0, spot.consoleDim)
        // Dragging fully left sets the dim to 0. The value sent is 0x8000, the flag alone.
        assertEquals(1 to 0x8000, sent(1).last())
    }

    @Test
    fun fadeToggleSendsDimWithTheFadeDelay() {
        val spot = fixture(dim = 40)
        val adp = ConsoleAdapter(mutableListOf(spot))
        row(spot, adp)
        adp.sendCmd(spot, isToggle = true)
        val frame = radio.sent.also { sent(1) }.last().msg.map { it.toInt() and 0xFF }
        // Option 2 carries the dim of 40 in bytes 8–9 and the delay of 3 from lightDimDelay in
        // bytes 10–11.
        assertEquals(listOf(2, 0, 40, 0, 3), listOf(frame[2]) + frame.subList(8, 12))
        val lt = fixture(lt = "LT_1000", dim = 500)
        adp.sendCmd(lt, isToggle = true)
        // For LT_1000, 500 shl 5 = 0x3E80; OR-ing 0x8000 and the delay of 3 gives 0xBE83 under
        // option 0x77.
        assertEquals(0x77 to ((0x8000 or (500 shl 5) or 3) and 0xFFFF), sent(2).last())
    }

    @Test
    fun dimRangeRowSendsBothEnds() {
        val spot = fixture(dim = 50, cmd = "06,0032,03,01,0014,05").apply { lightDimL = "20" }
        val v = row(spot)
        // The start label comes from lightDimL, "20".
        assertEquals("20%", v.findViewById<TextView>(R.id.tv_value_s).text.toString())
        drag(v.findViewById<SingleSeekBarView>(R.id.seek), 10_000f)
        // A drag sends both ends, 0x20 with 20 and 1 with 100. A set is compared because their
        // order is not fixed.
        assertEquals(setOf(0x20 to 20, 1 to 100), sent(2).takeLast(2).toSet())
        assertEquals("100%", v.findViewById<TextView>(R.id.tv_value_e).text.toString())
    }
}
