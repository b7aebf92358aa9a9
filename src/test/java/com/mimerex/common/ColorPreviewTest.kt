package com.mimerex.common

import android.Manifest
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.camera.core.CameraFrames
import com.alibaba.android.arouter.launcher.ARouter
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.ui.ColorPreViewAty
import org.junit.After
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
    @After
    fun tearDown() {
        CameraFrames.setPicture(null)
        ColorPreViewAty.onColorSelected = null
    }

    @Test
    fun cameraFrameColourIsReadAndReturned() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.init(app)
        ToastUtil.init(app)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val orange = Color.rgb(255, 128, 0)
        val picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        picture.eraseColor(Color.BLUE)
        for (x in 24 until 40) for (y in 16 until 32) picture.setPixel(x, y, orange)
        CameraFrames.setPicture(picture)
        var result: Triple<Int, Int, Int>? = null
        ColorPreViewAty.onColorSelected = { c, h, s -> result = Triple(c, h, s) }

        val activity = Robolectric.buildActivity(ColorPreViewAty::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        activity.binding.ivTake.performClick()
        assertEquals("H:30", activity.binding.tvHue.text.toString())
        activity.binding.ivDone.performClick()

        assertEquals(Triple(orange, 30, 100), result)
        assertTrue(activity.isFinishing)
    }
}
