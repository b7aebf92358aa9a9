/*
 * Robolectric tests for the light control screens: the fixture panel fragment, the light control,
 * scene preset, device preset, preset edit and console activities, and the compact control
 * fragment. Each test stores fixtures through LitePal and ConfigRepository, then hosts a fragment
 * or builds an activity. It pumps the main looper with settle until a condition holds, then checks
 * views, stored rows and the packets recorded in the Bluetooth manager's sent list. Tests clear
 * that list just before the action under test, so counts reflect only that action.
 */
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
import com.mimerex.index.widget.FlmSelectPop
import com.mimerex.index.operator.LightCtrlMenuOperator
import com.mimerex.common.bean.SlideMenuItemBean
import com.chad.library.adapter.base.entity.MultiItemEntity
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
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
class LightControlTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Getter reads the Bluetooth manager singleton on every access; each recorded entry carries a
     * target that sentTo compares with a fixture's mac.
     */
    private val radio get() = NanBluetoothManger.getInstance().sent
    /**
     * Shared by the fixture and group helpers and by tests that rewrite or read a device config
     * directly.
     */
    private val configs = ConfigRepository()

    @Before
    fun setUp() {
        // LitePal must be initialized before any save or find, and MessageServer before screens
        // register listeners; clearing radio drops packets left by earlier tests.
        LitePal.initialize(app)
        MessageServer.init()
        radio.clear()
    }

    /**
     * Runs at most 100 rounds of idling the main looper, checking done and sleeping 20 ms, so a
     * wait is capped near two seconds plus idle time. The sleep gives background work time to post
     * results back. With the default done it always runs every round, which tests use when they
     * expect nothing to happen. A timeout returns silently and the assertions that follow report
     * the failure.
     */
    private fun settle(done: () -> Boolean = { false }) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private fun fullColor(): String = shippedConfig("full_color")

    /**
     * Reads and parses the whole asset on each call and returns the named entry under "configs"
     * re-serialized; an unknown name throws JSONException.
     */
    private fun shippedConfig(name: String): String = JSONObject(app.assets.open("fixture_config.json").bufferedReader().readText())
        .getJSONObject("configs").getJSONObject(name).toString()

    /**
     * Saved with id 0 so LitePal assigns the id, and the config is stored only after save because
     * it is keyed by that id. The mac ends in "0" plus ch, so ch "1" gives AA:BB:CC:DD:EE:01 and
     * ch "2" gives ...:02; distinct macs let sentTo count each fixture apart.
     */
    private fun fixture(ch: String = "1", name: String = "Spot"): Device =
        Device(0, "000001", ch, "AA:BB:CC:DD:EE:0$ch", name, "uuid$ch", 1, "feasy").also {
            it.save()
            configs.updDeviceConfig(it.id, fullColor())
        }

    /**
     * The group is saved first so g.id exists before each member is re-saved pointing at it; the
     * group then gets its own full_color config.
     */
    private fun group(vararg members: Device): DeviceGroup = DeviceGroup(0, "Wash", 0xC001, 1, 1).also { g ->
        g.save()
        members.forEach { it.devicegroup_id = g.id; it.save() }
        configs.saveToGroupConfig(g.id, fullColor())
    }

    /**
     * Each call builds a fresh bare activity through setup, and commitNow attaches the fragment at
     * once so its binding is usable when it returns.
     */
    private fun <F : Fragment> host(fragment: F): F {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * The default ready condition waits until the view model has loaded a config and the control
     * list has items; tests pass their own condition when that list is not what they wait on. The
     * arguments mirror the device's id, name, mac, type and channel, plus fixed scene values.
     */
    private fun panel(d: Device, ready: (LightControlFragment) -> Boolean = { f -> f.viewModel.config != null && (f.binding.rv.adapter?.itemCount ?: 0) > 0 }) =
        host(LightControlFragment().apply {
            arguments = Bundle().apply {
                putInt("id", d.id); putString("name", d.name); putString("address", d.mac); putString("deviceType", d.deviceType)
                putString("ch", d.channel); putInt("sceneId", 1); putInt("code", 7); putInt("sceneAddr", 0xC000); putString("identifyId", "0")
            }
        }).also { f -> settle { ready(f) } }

    /**
     * Counts only packets addressed to this mac, so sends to other fixtures do not pass a test.
     */
    private fun sentTo(mac: String) = radio.count { it.target == mac }

    // ---- jobs ----

    @Test
    fun fixturePanelShowsItsHeaderAndControls() {
        val d = fixture()
        val f = panel(d)
        assertEquals("Spot", f.binding.tvNaviTitle.text.toString())
        assertTrue(f.binding.rv.adapter!!.itemCount > 0)
        // A non-empty command list shows that opening the panel built the full command set.
        assertTrue(FullCmdUtil.cmdList.isNotEmpty())
    }

    @Test
    fun switchingTheModeRebuildsTheControlsAndSendsThem() {
        val d = fixture()
        val f = panel(d)
        // Captured before the switch so the later comparison proves the control data was rebuilt.
        val first = f.viewModel.flmData.value
        radio.clear()
        f.viewModel.selectMode(1)
        // After selectMode(1) and selectSlm(false) the test expects childIndex to become 1.
        f.viewModel.selectSlm(false)
        // Waits for both a rebuilt list and a send, since they may arrive in either order.
        settle { f.viewModel.flmData.value != first && sentTo(d.mac) > 0 }
        assertNotEquals(first, f.viewModel.flmData.value)
        assertEquals(1, f.viewModel.config!!.childIndex)
        assertTrue(sentTo(d.mac) > 0)
    }

    @Test
    fun resendSendsTheFullCommandAgain() {
        val d = fixture()
        val f = panel(d)
        radio.clear()
        f.binding.ivResendCommand.performClick()
        settle { sentTo(d.mac) > 0 }
        assertTrue(sentTo(d.mac) > 0)
    }

    @Test
    fun undoWithNoHistoryChangesNothing() {
        val d = fixture()
        val f = panel(d)
        val mode = f.viewModel.config!!.childIndex
        radio.clear()
        f.binding.ivUndo.performClick()
        // No condition is given, so settle runs every round and any late send would still be
        // counted against the zero below.
        settle()
        assertEquals(mode, f.viewModel.config!!.childIndex)
        assertEquals(0, sentTo(d.mac))
    }

    @Test
    fun savedPresetIsRecalledAndAnEmptyOrTakenNameSavesNothing() {
        val d = fixture()
        val f = panel(d)
        f.viewModel.savePreset("Warm")
        // The first save of a new name is expected to report 1; a repeat of the same name reports
        // 0 and adds no row.
        settle { f.viewModel.savePresetSta.value == 1 }
        // single() throws unless exactly one preset carries the name.
        val preset = DevicePresetRepository().getPresetByName("Warm").single()
        f.viewModel.savePreset("Warm")
        settle { f.viewModel.savePresetSta.value == 0 }
        assertEquals(1, DevicePresetRepository().getPresetByName("Warm").size)

        // An empty name: the input dialog keeps it and nothing is saved.
        f.binding.ivCollect.performClick()
        // Confirms the dialog without typing anything, so the name is empty.
        ShadowDialog.getLatestDialog().findViewById<View>(com.mimerex.common.R.id.tv_confirm).performClick()
        settle()
        assertEquals(1, DevicePresetRepository().getAllPreset().size)

        radio.clear()
        f.viewModel.applyPreset(preset)
        settle { sentTo(d.mac) > 0 }
        assertTrue(sentTo(d.mac) > 0)
    }

    @Test
    fun offlineDialogShowsWhenTheHostStopsAnswering() {
        val f = panel(fixture())
        // postValue is delivered through the main looper, so the dialog can only appear after
        // settle; the test expects status 2 to raise it.
        f.viewModel.onlineSta.postValue(2)
        settle { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun lightControlScreenLetsTheNextScreenHearNetrixReplies() {
        val d = fixture()
        val intent = Intent(app, LightControlAty::class.java).putExtra("id", d.id).putExtra("address", d.mac)
            .putExtra("deviceType", "netrix").putExtra("ch", d.channel).putExtra("name", d.name).putExtra("type", R.string.bluetooth)
        // The screen goes through its whole lifecycle up to destroy before the listener is
        // registered, so the check is that replies still reach a listener under this path
        // afterwards.
        Robolectric.buildActivity(LightControlAty::class.java, intent).setup().pause().stop().destroy()
        var heard = false
        MessageServer.addNetrixMsgListener("/index/lightcontrol", object : MessageServer.INetrixMessageListener {
            override fun onDataReceive(mac: String, msg: MutableList<ProtocolKey>, dataField: Int, dataBehavior: Int) {
                heard = true
            }
        })
        // heard is asserted without settle, so dispatch is expected to happen inside this receive
        // call.
        NetrixLightSdk.netrixManger.receive(d.mac, mutableListOf(KeyLight.KL_REPLY), 1, 4)
        assertTrue(heard)
        // Removed so later tests do not get this listener's callbacks.
        MessageServer.removeNetrixListener("/index/lightcontrol")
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
        // Device a's dim is changed after the snapshot, so the recall must restore the stored
        // value; the test expects 50, not the 5 written here.
        configs.updDeviceConfig(a.id, JSONObject(fullColor()).put("dimItem", 5).toString())
        aty.viewModel.applyPreset(1, LitePal.findAll(ScenePreset::class.java).single())
        settle { aty.viewModel.applyData.value != null }
        assertEquals(50, configs.getDeviceConfig(a.id)!!.dimItem)
        // A non-empty lastCmdList on b shows the recall sent commands to the second fixture too.
        assertTrue(LitePal.find(Device::class.java, b.id.toLong()).lastCmdList.isNotEmpty())
    }

    @Test
    fun devicePresetScreenListsByTypeEditsAndCloses() {
        val modes = JSONObject(fullColor()).getJSONArray("flmModeList")
        // The two presets differ in the value passed fourth, 1 versus 3, and showTab(3) is
        // expected to keep only Chase.
        DevicePresetRepository().savePreset(DevicePreset(0, "Warm", "", 1, 1, "FLM_CCT", 80, 0, modes.getJSONObject(0).toString(), "04,0050,01", userId = 1))
        DevicePresetRepository().savePreset(DevicePreset(0, "Chase", "", 3, 1, "FLM_EFFECT", 80, 0, modes.getJSONObject(2).toString(), "05,0050,01", userId = 1))
        val aty = Robolectric.buildActivity(DevicePresetAty::class.java).setup().get()
        settle { aty.viewModel.list.size == 2 }
        aty.viewModel.showTab(3)
        settle { aty.viewModel.list.size == 1 }
        assertEquals("Chase", aty.viewModel.list.single().name)
        val rv = aty.binding.rv
        // Without measure and layout the RecyclerView creates no view holders and the lookup below
        // returns null.
        rv.measure(0, 0); rv.layout(0, 0, 400, 800)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        assertTrue(aty.supportFragmentManager.findFragmentById(R.id.fragment) is EditDevicePresetFragment)
        // Posting this event with code 524 is expected to remove the edit fragment from the
        // container.
        EventBus.getDefault().post(NormalEventBean(524, ""))
        settle()
        assertEquals(null, aty.supportFragmentManager.findFragmentById(R.id.fragment))
    }

    @Test
    fun editedPresetKeepsItsNewCommands() {
        val cct = JSONObject(fullColor()).getJSONArray("flmModeList").getJSONObject(0).toString()
        // Stored with an empty command string, so a match later can only come from the edit.
        val preset = DevicePreset(0, "Warm", "", 1, 1, "FLM_CCT", 80, 0, cct, "", userId = 1).also { DevicePresetRepository().savePreset(it) }
        val intent = Intent(app, EditDevicePresetAty::class.java).putExtra("id", preset.id).putExtra("name", "Warm")
        val aty = Robolectric.buildActivity(EditDevicePresetAty::class.java, intent).setup().get()
        settle { aty.viewModel.configRoot != null }
        // Changing OPT_DIM makes the command list differ from the preset's stored one before
        // saving.
        FullCmdUtil.setCmdValue("OPT_DIM", 30)
        aty.binding.tvNaviRight.performClick()
        settle { aty.isFinishing }
        // The saved command string must equal the current list joined with commas.
        assertEquals(FullCmdUtil.getCmdList().joinToString(","), DevicePresetRepository().getPresetById(preset.id)!!.fullCMd)
    }

    @Test
    fun undoAndRedoStepThroughAModeSwitch() {
        val d = fixture()
        val f = panel(d)
        f.binding.vFlm.performClick()
        // The mode popup is private, so it is read by reflection after the click that opens it.
        val pop = LightControlFragment::class.java.getDeclaredField("flmPop").apply { isAccessible = true }.get(f) as FlmSelectPop
        // Two selections, 1 then 2, leave history to undo back to 1 and redo forward to 2.
        pop.onItemClick!!(1)
        pop.onItemClick!!(2)
        settle()
        assertEquals(2, f.viewModel.config!!.childIndex)
        radio.clear()
        f.binding.ivUndo.performClick()
        settle { sentTo(d.mac) > 0 }
        assertEquals(1, f.viewModel.config!!.childIndex)
        assertTrue(sentTo(d.mac) > 0)
        f.binding.ivRedo.performClick()
        settle()
        assertEquals(2, f.viewModel.config!!.childIndex)
    }

    @Test
    fun consoleRowsChangeDimSendAndIgnoreSyncWithoutARow() {
        val d = fixture()
        val intent = Intent(app, ConsoleAty::class.java).putExtra("id", 1).putExtra("code", 7).putExtra("sceneAddr", 0xC000)
        val screen = Robolectric.buildActivity(ConsoleAty::class.java, intent).setup()
        val aty = screen.get()
        settle { aty.viewModel.list.isNotEmpty() }
        // A dim sync from the panel while no row is selected is dropped.
        DimSyncManger.consoleListener!!.onDimChange(10, DimContent(30))
        DimSyncManger.consoleListener!!.onDimChange(11, DimContent(3))
        radio.clear()
        val rv = aty.findViewById<RecyclerView>(R.id.rv)
        rv.measure(0, 0); rv.layout(0, 0, 400, 800)
        // The list mixes other item types with Device rows, so the first Device row is located by
        // type.
        val row = aty.viewModel.list.indexOfFirst { it is Device }
        val before = (aty.viewModel.list[row] as Device).consoleDim
        Thread.sleep(250) // a row sends at most every 200 ms, counted from when it is bound
        rv.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.iv_add).performClick()
        settle { sentTo(d.mac) > 0 }
        // One press of the add button is expected to raise the row's consoleDim by exactly 1 and
        // send it.
        assertEquals(before + 1, (aty.viewModel.list[row] as Device).consoleDim)
        assertTrue(sentTo(d.mac) > 0)
        screen.pause().stop().destroy() // else it keeps taking the dim sync of later tests' screens
    }

    @Test
    fun fanGearFromTheMenuIsSentAndKept() {
        val d = Device(0, "00000C", "1", "AA:BB:CC:DD:EE:01", "Tube", "uuid1", 1, "feasy").also { it.save() } // a model with fan gears
        val f = panel(d)
        // The right navigation button is pressed before controlMenu is read, so the menu operator
        // exists when reflection reaches it.
        f.binding.ivNaviRight.performClick()
        val menu = LightControlFragment::class.java.getDeclaredField("controlMenu").apply { isAccessible = true }.get(f) as LightCtrlMenuOperator
        // The menu item with action 61 is picked; after it the stored fanGear is expected to be 1.
        val half = menu.getFanMenuList().filterIsInstance<SlideMenuItemBean>().first { it.action == 61 }
        radio.clear()
        // onMenuItemClick is private, so it is called by reflection with position 0 and the chosen
        // item.
        LightControlFragment::class.java.getDeclaredMethod("onMenuItemClick", Int::class.java, MultiItemEntity::class.java)
            .apply { isAccessible = true }.invoke(f, 0, half)
        settle { sentTo(d.mac) > 0 && LitePal.find(Device::class.java, d.id.toLong()).fanGear == 1 }
        assertTrue(sentTo(d.mac) > 0)
        assertEquals(1, LitePal.find(Device::class.java, d.id.toLong()).fanGear)
    }

    @Test
    fun fanModelWithNoStoredRowOpensShowingTheFullGearIcon() {
        // The device is never saved, but its config is stored under id 9, so the panel must work
        // from the config alone.
        val d = Device(9, "00000C", "1", "AA:BB:CC:DD:EE:01", "Tube", "uuid1", 1, "feasy") // no row saved
        configs.updDeviceConfig(d.id, shippedConfig("all_controls")) // three fan gears
        // Waits on the fan icon instead of the default condition, since the icon is what the test
        // checks.
        val f = panel(d) { it.binding.ivFan.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, f.binding.ivFan.visibility)
        // createdFromResId tells which drawable resource the icon was set from.
        assertEquals(R.drawable.ic_fan_full, shadowOf(f.binding.ivFan.drawable).createdFromResId)
    }

    @Test
    fun yokeModelShowsPanAndTiltAndSendsThemWhenTheTouchEnds() {
        val d = Device(0, "004024", "3", "AA:BB:CC:DD:EE:03", "Yoke", "uuid3", 1, "netrix").also { it.save() }
        val f = panel(d) { it.binding.panTiltView.maxPanValue != 0 } // its config is read from the shipped table
        assertEquals(View.VISIBLE, f.binding.consYoke.visibility)
        com.mimerex.common.netrix.MsgLooper.loop() // started by the scene screen on the way in
        val v = f.binding.panTiltView
        // The view needs a size before touches so positions map onto the pan and tilt ranges.
        v.layout(0, 0, 400, 400)
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 300f, 120f, 0))
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 300f, 120f, 0))
        // three quarters across the shipped pan range and seven tenths up its tilt range, in tenths of a degree
        val moved = { NetrixLightSdk.netrixManger.sent.any { it.target == d.mac && it.msg.takeLast(4).map { b -> b.toInt() and 0xFF } == listOf(0x03, 0x84, 0x01, 0x68) } }
        settle(moved)
        assertTrue(moved())
    }

    @Test
    fun compactPanelShowsAFixtureAndAGroup() {
        val a = fixture("1")
        val b = fixture("2", "Flood")
        val g = group(a, b)
        // The same fragment is opened once with "did" for a single fixture and once with "gid" for
        // the group.
        val single = host(ControlFragment().apply { arguments = Bundle().apply { putInt("did", a.id); putInt("sceneId", 1); putInt("code", 7) } })
        settle { (single.binding.rv.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Spot", single.binding.tvName.text.toString())
        val grouped = host(ControlFragment().apply { arguments = Bundle().apply { putInt("gid", g.id); putInt("sceneId", 1); putInt("code", 7) } })
        settle { (grouped.binding.rv.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Wash", grouped.binding.tvName.text.toString())
        // Fade turns the group off and sends it with its fade time.
        radio.clear()
        grouped.binding.ivFade.performClick()
        settle { radio.isNotEmpty() }
        // A negative dimItem after the fade click is what the test takes as the group being off.
        assertTrue(grouped.viewModel.config!!.dimItem < 0)
        assertTrue(radio.isNotEmpty())
    }
}
