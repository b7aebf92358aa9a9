/*
 * Drives the device, light-menu, group-menu, group-config, scene and number-input operators
 * through their real dialogs on a Robolectric activity. Storage is LitePal, and the shared
 * NanBluetoothManger test radio records each frame sent and each subscription. setUp clears the
 * radio, starts MessageServer and sets the message looper's interval to 0, so queued messages go
 * out at once. The helpers pump the main looper and wait briefly for background work, then type
 * into or pick from the topmost dialog. Each test then checks its callbacks, the recorded frames
 * and the stored rows.
 */
package com.mimerex.index.operator

import android.app.Application
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.Scene
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.utils.InputDialogCreator
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.FlmMode
import com.mimerex.index.nanhelper.GroupConfigDialog
import com.mimerex.index.nanhelper.TransmitterManger
import com.google.gson.Gson
import com.mimerex.index.widget.LightControlMenuPop
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.queue.MsgLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.time.Duration

/** Fixture and group options, and the light/group control menus, driven through their dialogs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OperatorsTest {
    /**
     * The radio is a singleton shared by all tests, which is why setUp resets it.
     */
    private val radio = NanBluetoothManger.getInstance()
    private val repository = DeviceRepository()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        // LitePal has to be initialised before saved() or any repository touches the database.
        LitePal.initialize(RuntimeEnvironment.getApplication())
        radio.reset()
        MessageServer.init()
        MsgLooper.interval = 0
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ToastUtil.init(activity)
    }

    /**
     * Advances the main looper's clock by ms and runs what is due. It then sleeps 150 ms of real
     * time so work on other threads can post back, and idles once more to run whatever was posted.
     */
    private fun run(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(150)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Always searches the latest dialog, so after one dialog replaces another the lookup sees the
     * new one.
     */
    private fun view(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    private fun type(text: String) {
        view(R.id.et_content).text = text
        view(R.id.tv_confirm).performClick()
        run()
    }

    /** Picks row `pos` of the list dialog on top. */
    private fun pick(pos: Int) {
        // run() first, so the list dialog is actually shown. The forced measure and a 400x800
        // layout create the row view holders; without them findViewHolderForAdapterPosition
        // returns null and !! throws.
        run()
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv)
        rv.measure(0, 0); rv.layout(0, 0, 400, 800)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        run()
    }

    /**
     * All saved devices share scene id 1, which is why one device's channel clashes with
     * another's. originalName "Par" is the name a reset brings back.
     */
    private fun saved(mac: String, ch: String, name: String = "L") =
        Device(0, "000033", ch, mac, name, "", 1, "feasy", originalName = "Par").also { it.save() }

    /**
     * Keeps frames sent to that mac whose byte at index 2 is the set-channel command.
     */
    private fun setChFrames(mac: String) = radio.sent.filter { it.target == mac && it.msg[2].toInt() == NanCmd.OPT_SET_CH }

    @Test
    fun fixtureOptionsRenameResetChangeAddressAndDelete() {
        val item = saved("AA:BB:CC:DD:EE:01", "5", "Front")
        saved("AA:BB:CC:DD:EE:02", "7")
        val names = mutableListOf<String>()
        val channels = mutableListOf<String>()
        var deleted = 0
        val operator = DeviceOperator(activity, item, activity.lifecycleScope)
            .rename { _, d -> names.add(d.name) }.delete { _, _ -> deleted++ }.changeAddr { channels.add(it.channel) }
        // Option 0 renames to "Key". Option 1, once confirmed, puts back originalName, which gives
        // the "Par" asserted below.
        operator.showOption(); pick(0); type("Key")
        operator.showOption(); pick(1); view(R.id.tv_confirm).performClick()
        assertEquals(listOf("Key", "Par"), names)

        // channel 7 is taken in the scene: refused with a retry tip, nothing sent
        operator.showOption(); pick(2); type("7"); run(100)
        assertEquals(activity.getString(R.string.ch_exist), view(R.id.tv_content).text.toString())
        assertTrue(channels.isEmpty() && setChFrames(item.mac).isEmpty())
        // Confirming the tip leads back to the channel input, which is why the next type() can
        // enter 9.
        view(R.id.tv_confirm).performClick(); run()
        type("9"); run(500)
        assertEquals(listOf("9"), channels)
        // Exactly one set-channel frame is sent, and only for the accepted channel.
        assertEquals(1, setChFrames(item.mac).size)

        // Option 3 deletes after its confirm dialog.
        operator.showOption(); pick(3); view(R.id.tv_confirm).performClick()
        assertEquals(1, deleted)
    }

    @Test
    fun lightMenuSetsTheFanGearChangesTheChannelAndDeletes() {
        val item = saved("AA:BB:CC:DD:EE:03", "5")
        saved("AA:BB:CC:DD:EE:04", "6")
        val menus = mutableListOf<List<MultiItemEntity>>()
        val fans = mutableListOf<Pair<Int, Int>>()
        val done = mutableListOf<Int>()
        // The popup must be init()ed before it is passed to onMenuItemClick.
        val lp = LightControlMenuPop(activity, 300, 300).apply { init() }
        val target = TargetDevice(item.mac, "feasy", "5", id = item.id, name = item.name)
        val operator = LightCtrlMenuOperator().apply {
            setOnMenuChange { menus.add(it.toList()) }
            setOnFanChange { pos, cmd -> fans.add(pos to cmd) }
            setOnActionComplete { done.add(it) }
            init(activity, activity.lifecycleScope, listOf("FAN_FULL", "FAN_OFF"), false)
            initDevice(target)
            updFanMenu(0)
        }
        val actions = operator.getMenuList().filterIsInstance<SlideMenuItemBean>().map { it.action }
        // With this fan list, the top-level menu carries actions 57, 58 and 59 in that order.
        assertEquals(listOf(57, 58, 59), actions)
        operator.onMenuItemClick(1, SlideMenuItemBean(58, 0), lp)
        // Clicking 58 replaces the menu through the onMenuChange callback; the new list holds 60
        // and 62.
        assertEquals(listOf(60, 62), menus.last().filterIsInstance<SlideMenuItemBean>().map { it.action })
        operator.onMenuItemClick(2, SlideMenuItemBean(62, 0), lp)
        // Clicking 62 at position 2 reports position 2 with command 3 to the fan callback.
        assertEquals(listOf(2 to 3), fans)

        // Channel 6 belongs to the other saved device in scene 1, so it is refused the same way as
        // in the fixture options test. Channel 8 is then accepted and stored.
        operator.onMenuItemClick(0, SlideMenuItemBean(57, 0), lp); type("6"); run(100)
        assertEquals(activity.getString(R.string.ch_exist), view(R.id.tv_content).text.toString())
        view(R.id.tv_confirm).performClick(); run()
        type("8"); run(500)
        assertEquals(listOf(57), done)
        assertEquals("8", repository.getDeviceByDeviceId(item.id)!!.channel)

        operator.onMenuItemClick(2, SlideMenuItemBean(59, 0), lp); view(R.id.tv_confirm).performClick()
        // Advances six seconds of looper time, so the delete's delayed steps finish before the row
        // is checked.
        run(6000)
        assertEquals(listOf(57, 59), done)
        assertNull(repository.getDeviceByDeviceId(item.id))
    }

    @Test
    fun groupMenuSwitchesTheLinkModeAndDeletesTheGroupKeepingItsFixtures() {
        val group = DeviceGroup(0, "G", 0xC004, 3, 1).also { it.save() }
        // The member is also added to the in-memory group.devices, because the operator receives
        // the group object through the target.
        val member = saved("AA:BB:CC:DD:EE:05", "5").apply { devicegroup_id = group.id; fan = "FAN_FULL,FAN_HALF"; save() }
        group.devices.add(member)
        val done = mutableListOf<Int>()
        val lp = LightControlMenuPop(activity, 300, 300).apply { init() }
        val target = TargetDevice("${group.id}", "feasy", "3", 0xC004, isGroup = true, id = group.id, group = group)
        val operator = GroupCtrlMenuOperator().apply {
            setOnActionComplete { done.add(it) }
            init(activity, activity.lifecycleScope, emptyList(), false)
            initDevice(target)
            // The group's mode is set before the mode clicks below.
            changeMode("FLM_PIXEL_EFFECT")
        }
        run(200)
        val click = { action: Int -> operator.onMenuItemClick(0, SlideMenuItemBean(action, 0), lp); Thread.sleep(250) }
        // Two clicks of 64 and one of 65 leave done as [64, 65]: the repeated 64 is not reported a
        // second time.
        click(64); click(64); click(65)
        assertEquals(listOf(64, 65), done)

        // a member's fan gear (half = command 2) and channel
        val child = { action: Int -> operator.onMenuItemClick(1, SlideMenuItemBean(action, 0), lp); Thread.sleep(250) }
        click(58); child(66); click(61); run(200)
        // Reads the command byte at index 2, and the value byte at index msg[7] + 7 of the last
        // frame sent to the member.
        assertEquals(listOf(NanCmd.OPT_FAN, 2), radio.sent.last { it.target == member.mac }.msg.let { listOf(it[2].toInt(), it[it[7] + 7].toInt()) })
        // Command 2 is stored as fanGear 1.
        assertEquals(1, repository.getDeviceByDeviceId(member.id)!!.fanGear)
        click(57); child(67); type("9"); run(500)
        assertEquals(listOf(64, 65, 57), done)
        assertEquals("9", repository.getDeviceByDeviceId(member.id)!!.channel)
        // Drops the 57 again, so the delete check below compares against [64, 65, 59].
        done.clear(); done.addAll(listOf(64, 65))

        // Row 1 of the delete dialog is picked, then confirmed. The looper is run five times with
        // 100 ms steps so the removal finishes.
        click(59); pick(1); view(R.id.tv_confirm).performClick(); repeat(5) { run(100) }
        assertEquals(listOf(64, 65, 59), done)
        assertNull(LitePal.find(DeviceGroup::class.java, group.id.toLong()))
        // The group row is gone but the member stays, with no group. The ?: 0 accepts either a
        // cleared 0 or null.
        assertEquals(0, repository.getDeviceByDeviceId(member.id)!!.devicegroup_id ?: 0)
    }

    @Test
    fun groupMembershipIsAppliedAndTheGroupConfigKeepsTheModesAllMembersShare() {
        val group = DeviceGroup(0, "G", 0xC007, 5, 1).also { it.save() }
        val first = saved("AA:BB:CC:DD:EE:06", "5").apply { isSelected = true }
        val second = saved("AA:BB:CC:DD:EE:07", "6").apply { isSelected = true }
        // This device is in the group but not selected, so the operation should take it out.
        val leaving = saved("AA:BB:CC:DD:EE:08", "7").apply { devicegroup_id = group.id; save() }
        val configs = ConfigRepository()
        val modes = { names: List<String> -> ConfigRoot().apply { names.forEach { n -> flmModeList.add(FlmMode().apply { modeName = n }) } } }
        // The two selected members share only FLM_CCT and FLM_EFFECT; the stored group config
        // should keep just those.
        configs.updDeviceConfig(first.id, Gson().toJson(modes(listOf("FLM_CCT", "FLM_HSI", "FLM_EFFECT"))))
        configs.updDeviceConfig(second.id, Gson().toJson(modes(listOf("FLM_EFFECT", "FLM_CCT"))))
        var ok = 0
        var failed = 0
        GroupConfigDialog(group.id, 0xC007, 5, 3, activity, activity.lifecycleScope)
            .initList(listOf(first, second, leaving)).success { ok++ }.fail { failed++ }.startGroupOperate()
        repeat(8) { run(200) }
        assertEquals(listOf(1, 0), listOf(ok, failed))
        // The selected member is subscribed to the group address and to no other address.
        assertEquals(setOf(0xC007), radio.subscriptionsOf(first.mac))
        assertEquals(listOf(group.id, group.id, 0), listOf(first, second, leaving).map { repository.getDeviceByDeviceId(it.id)!!.devicegroup_id ?: 0 })
        // The kept modes come back in the first member's order, CCT before EFFECT, even though the
        // second member lists EFFECT first.
        assertEquals(listOf("FLM_CCT", "FLM_EFFECT"), configs.getGroupConfig(group.id)!!.flmModeList.map { it.modeName })

        // a 2.4G light cannot join while no transmitter is current
        TransmitterManger.current = null
        GroupConfigDialog(group.id, 0xC007, 5, 3, activity, activity.lifecycleScope)
            .initList(listOf(saved("AA:BB:CC:DD:EE:09", "9").apply { type = 1; isSelected = true })).success { ok++ }.fail { failed++ }
            .startGroupOperate()
        // Checked with no looper pumping, so the fail callback runs during startGroupOperate
        // itself.
        assertEquals(listOf(1, 1), listOf(ok, failed))
    }

    @Test
    fun aNewSceneGetsAFreeCodeAndAMeshAddressAndIsDeletedWithItsFixtures() {
        // The existing scene holds code 1, so the next scene created must take code 2.
        Scene(0, "Old", 0, "", 0, 0, 0, 1, 0xC000).save()
        val results = mutableListOf<Int>()
        SceneOperator(activity, activity.lifecycleScope).success { results.add(it) }.createScene()
        type("Stage"); repeat(3) { run(100) }
        val scene = LitePal.findAll(Scene::class.java).single { it.sceneName == "Stage" }
        assertEquals(2, scene.sceneCode)
        // The new scene's address is checked only as a lower bound.
        assertTrue(scene.sceneAddr >= 0xC000)
        val fixture = saved("AA:BB:CC:DD:EE:0A", "5").apply { sceneId = scene.id; save() }

        SceneOperator(activity, activity.lifecycleScope).initItem(scene).success { results.add(it) }.showDeleteDialog()
        view(R.id.tv_confirm).performClick(); repeat(3) { run(100) }
        // Creation and deletion each report 1 to the success callback.
        assertEquals(listOf(1, 1), results)
        assertNull(LitePal.find(Scene::class.java, scene.id.toLong()))
        // Deleting the scene also deletes the fixture assigned to it.
        assertNull(repository.getDeviceByDeviceId(fixture.id))
    }

    @Test
    fun numberInputKeepsToItsBoundsAndARangeTakesBothEnds() {
        val got = mutableListOf<Int>()
        val creator = InputDialogCreator(activity, 0, 1000)
        creator.inputComplete { got.add(it) }
        // Input is multiplied by 10 and truncated before the 0..1000 bound is checked. So "120"
        // becomes 1200 and is refused with the tip, while "45.5" becomes 455 and is accepted.
        creator.setConvertInput { (it.toFloat() * 10).toInt() }
        creator.showInput(500)
        type("120")
        assertEquals(activity.getString(R.string.seek_tip_input, "0", "1000"), view(R.id.tv_tip).text.toString())
        type("45.5")
        assertEquals(listOf(455), got)

        creator.setOnRangeInputComplete { l, r -> got.addAll(listOf(l, r)) }
        creator.showRangeInput(100, 900)
        // "20" (200) sets the left end. "10" (100) adds nothing and the dialog stays open. "80"
        // (800) completes the range.
        type("20"); type("10"); type("80")
        assertEquals(listOf(455, 200, 800), got)
    }
}
