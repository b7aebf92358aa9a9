package com.mimerex.index.repository

import android.app.Application
import com.google.gson.Gson
import com.mimerex.common.common.DataCenter
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.bean.HsiColorPreset
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.FlmMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataLayerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val configs = ConfigRepository()

    @Before
    fun setUp() = LitePal.initialize(app)

    @Test
    fun deviceAndGroupConfigsAreStoredApartAndReadBack() {
        val config = ConfigRoot().apply { flmModeList.add(FlmMode().apply { modeName = "FLM_CCT" }) }
        configs.updDeviceConfig(7, Gson().toJson(config))
        configs.saveToGroupConfig(7, Gson().toJson(config.clone().apply { childIndex = 2 }))
        configs.updDeviceConfig(7, Gson().toJson(config.apply { dimItem = 80 }))
        assertEquals(listOf(80, 0), listOf(configs.getDeviceConfig(7)!!.dimItem, configs.getDeviceConfig(7)!!.childIndex))
        assertEquals(2, configs.getGroupConfig(7)!!.childIndex)
        configs.deleteDeviceConfig(7)
        assertNull(configs.getDeviceConfig(7))
    }

    @Test
    fun presetsAndHsiColorPresetsAreSavedAndRead() {
        val presets = DevicePresetRepository()
        presets.savePreset(DevicePreset(0, "Warm", "", 1, 1, "FLM_CCT", 80, 0, "{}", "04,0050,01", userId = 1))
        assertEquals(listOf(80), presets.getPresetByName("Warm").map { it.dimItem })
        assertTrue(presets.getPresetByName("Cold").isEmpty())
        assertEquals(listOf("04", "0050", "01"), presets.getAllPreset().single().getCmdList())

        val red = HsiColorPreset(0, 0, 100, DataCenter.userId).also { configs.saveHsiColorPreset(it) }
        red.hue = 10
        configs.saveHsiColorPreset(red)
        configs.saveHsiColorPreset(HsiColorPreset(0, 60, 100, DataCenter.userId))
        configs.saveHsiColorPreset(HsiColorPreset(0, 120, 100, DataCenter.userId + 1))
        assertEquals(listOf(10, 60), configs.getHsiColorPreset().map { it.hue })
    }
}
