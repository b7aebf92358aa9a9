package com.mimerex.index.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.index.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.Scene
import com.mimerex.index.common.MenuListDb
import com.mimerex.index.viewmodel.DeviceViewModel
import com.mimerex.index.nanhelper.ScannerHelper
import kotlinx.coroutines.Job
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.viewmodel.Via24GViewModel
import com.mimerex.index.bean.control.Control
import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The scene screen (parked: DeviceAty joins once DeviceAdapter and LightControlFragment build; then merge into FixturesTest). */
@RunWith(RobolectricTestRunner::class)
class SceneFixturesTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val radio = NanBluetoothManger.getInstance()
    private val repository = DeviceRepository()
    private val events = mutableListOf<NormalEventBean>()

    @Subscribe
    fun onEvent(e: NormalEventBean) {
        events.add(e)
    }

    @Before
    fun setUp() {
        radio.reset()
        // A scan runs 20 s of wall-clock time; end the one an earlier test started.
        scanJob()?.cancel()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        EventBus.getDefault().register(this)
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    private fun settle(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
    }

    private fun scanJob() = ScannerHelper::class.java.getDeclaredField("job").apply { isAccessible = true }.get(ScannerHelper) as Job?

    private fun node(name: String, mac: String) = NanBluetoothDevice(name, mac, "feasy", "uuid-$mac", 0, false)

    private fun enterChannel(ch: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(com.mimerex.common.R.id.et_content).setText(ch)
        dialog.findViewById<View>(com.mimerex.common.R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun bluetoothScreen(scene: Int) = Robolectric.buildActivity(
        ViaBluetoothAty::class.java,
        Intent(app, ViaBluetoothAty::class.java).putExtra("id", scene).putExtra("code", 3).putExtra("sceneAddr", 0xD001)
    ).setup().get()

    private fun fixture(name: String, ch: String, mac: String, scene: Int) = Device(0, "", ch, mac, name, "u-$mac", scene, "feasy")

    /** A saved scene named "Stage"; its id. */
    private fun newScene(): Int = Scene(0, "Stage", 0, "", 0, 0, 0, 3, 0xD001).run { save(); id }

    private fun sceneScreen(scene: Int) = Robolectric.buildActivity(
        DeviceAty::class.java,
        Intent(app, DeviceAty::class.java).putExtra("id", scene).putExtra("title", "Stage").putExtra("code", 3).putExtra("sceneAddr", 0xD001)
    ).setup().get()

    @Test
    fun sceneOpensWithItsFixturesOrAnEmptyViewAndCreate() {
        val empty = sceneScreen(newScene())
        settle { empty.viewModel.deviceData.value != null }
        assertEquals(View.VISIBLE, empty.binding.tvCreate.visibility)
        assertEquals("Stage", empty.binding.tvNaviTitle.text.toString())

        val id = newScene()
        runBlocking { repository.saveDevice(fixture("Spot", "1", "DD:01", id)) }
        val scene = sceneScreen(id)
        settle { scene.viewModel.deviceData.value != null }
        assertEquals(listOf("Spot"), scene.viewModel.list.filterIsInstance<Device>().map { it.name })
        assertEquals(View.INVISIBLE, scene.binding.tvCreate.visibility)
    }

    @Test
    fun leavingTheSceneAsksFirst() {
        val scene = sceneScreen(newScene())
        scene.binding.tvNaviExit.performClick()
        assertFalse(scene.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(com.mimerex.common.R.id.tv_confirm).performClick()
        assertTrue(scene.isFinishing)
    }
}
