/*
 * Robolectric tests for the camera colour screen ColorPreViewAty and the ColorPreViewDialog popup.
 * Both read frames from a bitmap set through CameraFrames.setPicture. The picture and the static
 * onColorSelected and onCancel callbacks are global state. setUp initialises ARouter, ToastUtil
 * and the camera permission before any activity is built, and tearDown clears that state so one
 * test cannot carry into the next. Readings arrive only after looper time passes, so each test
 * idles the main looper before it asserts.
 */
package com.mimerex.common

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.camera.core.CameraFrames
import com.alibaba.android.arouter.launcher.ARouter
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R
import com.mimerex.common.ui.ColorPreViewAty
import com.mimerex.common.widget.ColorPreViewDialog
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The camera colour screen: a frame's centre colour is read, frozen by Take and returned by Done. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ColorPreviewTest {
    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.init(app)
        ToastUtil.init(app)
        // Granted before the screen or popup is built, since both read from the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        // Static state outlives the activity, so it is reset after every test.
        CameraFrames.setPicture(null)
        ColorPreViewAty.onColorSelected = null
        ColorPreViewAty.onCancel = null
    }

    @Test
    fun cameraFrameColourIsReadAndReturned() {
        val orange = Color.rgb(255, 128, 0)
        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.BLUE)
        // The orange square covers x 24–39 and y 16–31, around the 64×48 frame's centre (32, 24).
        // The centre reading is orange while the border stays blue.
        for (x in 24 until 40) for (y in 16 until 32) picture.setPixel(x, y, orange)
        CameraFrames.setPicture(picture)
        var result: Triple<Int, Int, Int>? = null
        ColorPreViewAty.onColorSelected = { c, h, s -> result = Triple(c, h, s) }

        val activity = Robolectric.buildActivity(ColorPreViewAty::class.java).setup().get()
        // Advances 300 ms of main-looper time so at least one frame is read before Take freezes
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        activity.binding.ivTake.performClick()
        // For rgb(255, 128, 0) the hue is 60 × 128 / 255 ≈ 30.1, shown as 30. The saturation is
        // (255 − 0) / 255 = 100%, which is the third value expected at Done.
        assertEquals("H:30", activity.binding.tvHue.text.toString())
        activity.binding.ivDone.performClick()

        assertEquals(Triple(orange, 30, 100), result)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun doneAnswersWithoutACancelAndReturnCancelsOnce() {
        var cancels = 0
        ColorPreViewAty.onCancel = { cancels++ }
        val done = Robolectric.buildActivity(ColorPreViewAty::class.java).setup()
        done.get().binding.ivDone.performClick()
        done.destroy()
        assertEquals(0, cancels)
        val back = Robolectric.buildActivity(ColorPreViewAty::class.java).setup()
        back.get().binding.ivReturn.performClick()
        back.destroy()
        assertEquals(1, cancels)
    }

    @Test
    fun dismissingThePopupStopsItsCamera() {
        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.rgb(255, 128, 0))
        CameraFrames.setPicture(picture)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val pop = ColorPreViewDialog(activity, 300)
        pop.showAsDropDown(activity.window.decorView)
        pop.init()
        val hue = pop.getContainView().findViewById<TextView>(R.id.tv_hue)
        settle()
        assertEquals("30", hue.text.toString())

        // After dismiss the text is cleared and time is allowed to pass; if it stays empty, no
        // reading was posted after the popup closed.
        pop.dismiss()
        hue.text = ""
        settle()
        assertEquals("", hue.text.toString())
    }

    /** Lets frames tick on the main clock and the analyzer thread post their readings back. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // A real sleep gives the analyzer thread time, since it does not run on the paused
        // looper's clock. The following idle then runs whatever it posted.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
