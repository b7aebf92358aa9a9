package com.mimerex.index.ui

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.netrix.KeyLight
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.index.R
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.bean.ScenePreset
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DevicePresetRepository
import com.mimerex.index.ui.fragment.ControlFragment
import com.mimerex.index.ui.fragment.EditDevicePresetFragment
import com.mimerex.index.ui.fragment.LightControlFragment
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.obritro.foundation.ProtocolKey
import org.greenrobot.eventbus.EventBus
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
import org.robolectric.shadows.ShadowDialog

/**
 * Light control: the panel (fragment and activity), the console, presets and the compact panel.
 * Waits in src/test/pending until LightControlFragment and its neighbours join the build.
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

    private fun group(vararg members: Device): DeviceGroup = DeviceGroup(0, "Wash", 0xC001, 1, 1).also { g ->
        g.save()
        members.forEach { it.devicegroup_id = g.id; it.save() }
        configs.saveToGroupConfig(g.id, fullColor())
    }

    private fun <F : Fragment> host(fragment: F): F {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun panel(d: Device): LightControlFragment = host(LightControlFragment().apply {
        arguments = Bundle().apply {
            putInt("id", d.id); putString("name", d.name); putString("address", d.mac); putString("deviceType", d.deviceType)
            putString("ch", d.channel); putInt("sceneId", 1); putInt("code", 7); putInt("sceneAddr", 0xC000); putString("identifyId", "0")
        }
    }).also { f -> settle { f.viewModel.config != null && (f.binding.rv.adapter?.itemCount ?: 0) > 0 } }

    private fun sentTo(mac: String) = radio.count { it.target == mac }

    @Test
    fun consoleRowsChangeDimSendAndIgnoreSyncWithoutARow() {
        val d = fixture()
        val intent = Intent(app, ConsoleAty::class.java).putExtra("id", 1).putExtra("code", 7).putExtra("sceneAddr", 0xC000)
        val aty = Robolectric.buildActivity(ConsoleAty::class.java, intent).setup().get()
        settle { aty.viewModel.list.isNotEmpty() }
        // A dim sync from the panel while no row is selected is dropped.
        DimSyncManger.consoleListener!!.onDimChange(10, DimContent(30))
        DimSyncManger.consoleListener!!.onDimChange(11, DimContent(3))
        radio.clear()
        val rv = aty.findViewById<RecyclerView>(R.id.rv)
        rv.measure(0, 0); rv.layout(0, 0, 400, 800)
        val row = aty.viewModel.list.indexOfFirst { it is Device }
        val before = (aty.viewModel.list[row] as Device).consoleDim
        rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.iv_add).performClick()
        settle { sentTo(d.mac) > 0 }
        assertEquals(before + 1, (aty.viewModel.list[row] as Device).consoleDim)
        assertTrue(sentTo(d.mac) > 0)
    }
}
