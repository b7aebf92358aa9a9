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
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.repository.DeviceRepository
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
    private val radio = NanBluetoothManger.getInstance()
    private val repository = DeviceRepository()
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication())
        radio.reset()
        MessageServer.init()
        MsgLooper.interval = 0
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ToastUtil.init(activity)
    }

    private fun run(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(150)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun view(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    private fun type(text: String) {
        view(R.id.et_content).text = text
        view(R.id.tv_confirm).performClick()
        run()
    }

    /** Picks row `pos` of the list dialog on top. */
    private fun pick(pos: Int) {
        run()
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv)
        rv.measure(0, 0); rv.layout(0, 0, 400, 800)
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        run()
    }

    private fun saved(mac: String, ch: String, name: String = "L") =
        Device(0, "000033", ch, mac, name, "", 1, "feasy", originalName = "Par").also { it.save() }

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
        operator.showOption(); pick(0); type("Key")
        operator.showOption(); pick(1); view(R.id.tv_confirm).performClick()
        assertEquals(listOf("Key", "Par"), names)

        // channel 7 is taken in the scene: refused with a retry tip, nothing sent
        operator.showOption(); pick(2); type("7"); run(100)
        assertEquals(activity.getString(R.string.ch_exist), view(R.id.tv_content).text.toString())
        assertTrue(channels.isEmpty() && setChFrames(item.mac).isEmpty())
        view(R.id.tv_confirm).performClick(); run()
        type("9"); run(500)
        assertEquals(listOf("9"), channels)
        assertEquals(1, setChFrames(item.mac).size)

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
        assertEquals(listOf(57, 58, 59), actions)
        operator.onMenuItemClick(1, SlideMenuItemBean(58, 0), lp)
        assertEquals(listOf(60, 62), menus.last().filterIsInstance<SlideMenuItemBean>().map { it.action })
        operator.onMenuItemClick(2, SlideMenuItemBean(62, 0), lp)
        assertEquals(listOf(2 to 3), fans)

        operator.onMenuItemClick(0, SlideMenuItemBean(57, 0), lp); type("6"); run(100)
        assertEquals(activity.getString(R.string.ch_exist), view(R.id.tv_content).text.toString())
        view(R.id.tv_confirm).performClick(); run()
        type("8"); run(500)
        assertEquals(listOf(57), done)
        assertEquals("8", repository.getDeviceByDeviceId(item.id)!!.channel)

        operator.onMenuItemClick(2, SlideMenuItemBean(59, 0), lp); view(R.id.tv_confirm).performClick()
        run(6000)
        assertEquals(listOf(57, 59), done)
        assertNull(repository.getDeviceByDeviceId(item.id))
    }

    @Test
    fun groupMenuSwitchesTheLinkModeAndDeletesTheGroupKeepingItsFixtures() {
        val group = DeviceGroup(0, "G", 0xC004, 3, 1).also { it.save() }
        val member = saved("AA:BB:CC:DD:EE:05", "5").apply { devicegroup_id = group.id; save() }
        group.devices.add(member)
        val done = mutableListOf<Int>()
        val lp = LightControlMenuPop(activity, 300, 300).apply { init() }
        val target = TargetDevice("${group.id}", "feasy", "3", 0xC004, isGroup = true, id = group.id, group = group)
        val operator = GroupCtrlMenuOperator().apply {
            setOnActionComplete { done.add(it) }
            init(activity, activity.lifecycleScope, emptyList(), false)
            initDevice(target)
            changeMode("FLM_PIXEL_EFFECT")
        }
        run(200)
        val click = { action: Int -> operator.onMenuItemClick(0, SlideMenuItemBean(action, 0), lp); Thread.sleep(250) }
        click(64); click(64); click(65)
        assertEquals(listOf(64, 65), done)

        click(59); pick(1); view(R.id.tv_confirm).performClick(); repeat(5) { run(100) }
        assertEquals(listOf(64, 65, 59), done)
        assertNull(LitePal.find(DeviceGroup::class.java, group.id.toLong()))
        assertEquals(0, repository.getDeviceByDeviceId(member.id)!!.devicegroup_id ?: 0)
    }
}
