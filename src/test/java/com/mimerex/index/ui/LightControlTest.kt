package com.mimerex.index.ui

import android.content.Intent
import android.os.Looper
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.ScenePreset
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.RedoAndUndoManger
import com.mimerex.index.repository.DevicePresetRepository
import com.mimerex.index.viewmodel.LightControlViewModel
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Light control: presets, and (as they join the build) the panel, the console and the compact panel;
 * the tests still waiting for their screens are in src/test/pending.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
class LightControlTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val radio get() = NanBluetoothManger.getInstance().sent
    private val configs = ConfigRepository()

    @Before
    fun setUp() {
        LitePal.initialize(app)
        MessageServer.init()
        radio.clear()
    }

    private fun settle(done: () -> Boolean = { false }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun fullColor(): String = JSONObject(app.assets.open("fixture_config.json").bufferedReader().readText())
        .getJSONObject("configs").getJSONObject("full_color").toString()

    private fun fixture(ch: String = "1", name: String = "Spot"): Device =
        Device(0, "000001", ch, "AA:BB:CC:DD:EE:0$ch", name, "uuid$ch", 1, "feasy").also {
            it.save()
            configs.updDeviceConfig(it.id, fullColor())
        }

    @Test
    fun scenePresetSavesAndRecallsEveryFixture() {
        val a = fixture("1")
        val b = fixture("2", "Flood")
        val c = Robolectric.buildActivity(ScenePresetAty::class.java, Intent(app, ScenePresetAty::class.java).putExtra("sceneId", 1)).setup()
        val aty = c.get()
        aty.viewModel.savePreset(1, "Show")
        settle { aty.viewModel.list.size == 1 }
        // A second snapshot under the same name is refused.
        aty.viewModel.savePreset(1, "Show")
        settle { aty.viewModel.saveSta.value == 0 }
        assertEquals(1, LitePal.findAll(ScenePreset::class.java).size)
        configs.updDeviceConfig(a.id, JSONObject(fullColor()).put("dimItem", 5).toString())
        aty.viewModel.applyPreset(1, LitePal.findAll(ScenePreset::class.java).single())
        settle { aty.viewModel.applyData.value != null }
        assertEquals(50, configs.getDeviceConfig(a.id)!!.dimItem)
        assertTrue(LitePal.find(Device::class.java, b.id.toLong()).lastCmdList.isNotEmpty())
    }

    /** The panel's view model with a fixture's config loaded, as the panel opens it. */
    private fun panelModel(d: Device) = LightControlViewModel().also { vm ->
        vm.targetDevice = TargetDevice(d.mac, d.deviceType, d.channel, name = d.name, id = d.id, sceneId = 1,
            redoAndUndoManger = RedoAndUndoManger(), identifyId = "d${d.id}")
        vm.getConfig(d.id, false, app)
        settle { vm.loadConfigSta.value != null }
        assertEquals(1, vm.loadConfigSta.value)
    }

    private fun sentTo(mac: String) = radio.count { it.target == mac }

    @Test
    fun switchingTheModeRebuildsTheControlsAndSendsThem() {
        val d = fixture()
        val vm = panelModel(d)
        val first = vm.flmData.value
        radio.clear()
        vm.selectMode(1)
        vm.selectSlm(false)
        settle { vm.flmData.value != first && sentTo(d.mac) > 0 }
        assertNotEquals(first, vm.flmData.value)
        assertEquals(1, vm.config!!.childIndex)
        assertTrue(sentTo(d.mac) > 0)
    }

    @Test
    fun panelPresetIsSavedOnceAndRecalledToTheFixture() {
        val d = fixture()
        val vm = panelModel(d)
        vm.savePreset("Warm")
        settle { vm.savePresetSta.value == 1 }
        // The same name again is refused.
        vm.savePreset("Warm")
        settle { vm.savePresetSta.value == 0 }
        val preset = DevicePresetRepository().getPresetByName("Warm").single()
        radio.clear()
        vm.applyPreset(preset)
        settle { sentTo(d.mac) > 0 }
        assertTrue(sentTo(d.mac) > 0)
    }
}
