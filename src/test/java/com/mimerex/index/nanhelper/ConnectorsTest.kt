/*
 * Exercises MessageHelper sends, the single-device and scene connectors, a group link switch, and
 * HostManger with TransmitterSwitcher, all against the NanBluetoothManger singleton, which records
 * frames and can be fed replies. Robolectric's main looper is paused, so run() advances its clock
 * in 500 ms steps, and short real sleeps let the send queue work between steps. setUp clears the
 * radio record, sets the message queue interval to 0 and initialises LitePal for save(). It also
 * registers with EventBus, so each NormalEventBean posted during a test is collected and its type
 * codes can be checked. Tests that set the global TransmitterManger.current or TransmitterSwitcher
 * id clear them again at the end.
 */
package com.mimerex.index.nanhelper

import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.LinkStaStatus
import com.mimerex.index.nanhelper.command.CommandSenderFactory
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.queue.MsgLooper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Duration

/** The connectors and the host manager against the radio stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectorsTest {
    private val radio = NanBluetoothManger.getInstance()
    private lateinit var activity: AppCompatActivity
    /**
     * JUnit makes a new instance for each test, so this list holds only the events of the current
     * test.
     */
    private val events = mutableListOf<NormalEventBean>()

    @Before
    fun setUp() {
        LitePal.initialize(RuntimeEnvironment.getApplication())
        radio.reset()
        MessageServer.init()
        // With no gap between queued messages, frames are sent within the steps run() gives.
        MsgLooper.interval = 0
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // EventBus requires a @Subscribe method, which onEvent provides; tearDown unregisters it
        // so old instances stop collecting.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    @Subscribe
    fun onEvent(event: NormalEventBean) {
        events.add(event)
    }

    private fun light(mac: String, cmd: String = "") = Device(0, "000033", "5", mac, "L", "", 1, "feasy", lastCmdList = cmd)

    /** Runs the main looper for ms of clock time, letting the send queue drain in between. */
    private fun run(ms: Long) {
        // ms / 500 is integer division: run(500) is one step, run(6000) twelve, and anything under
        // 500 only sleeps and idles once.
        repeat((ms / 500).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(5)
        }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A reply frame for the time option, with value 7.
     */
    private fun timeReply() = NanMessage().cmdType(NanCmd.REPLY).option(NanCmd.OPT_TIME).valueInt(7).build()

    @Test
    fun normalCommandsCarryTheirByteCountAndReachAGroupAndItsTransmitter() {
        MessageHelper.sendNormalCmd(TargetDevice("AA:BB:CC:DD:EE:07", "feasy", "5"), "02", 80)
        // With delayMillis 2000 this frame misses the first check and only appears after
        // run(2000).
        MessageHelper.sendNormalCmd(TargetDevice("AA:BB:CC:DD:EE:07", "feasy", "5"), "20", 1, 1, delayMillis = 2000)
        // A current transmitter makes the group command also go out to the transmitter's address.
        TransmitterManger.current = light("AA:00:00:00:00:0C").apply { type = 1; isTransmitter = 1 }
        MessageHelper.sendNormalCmd(TargetDevice("4", "feasy", "3", 0xC003, isGroup = true, lightType = 1), "02", 10)
        run(500)
        // Each frame becomes its target, option, unsigned byte 4, byte 5 and payload bytes: dim 80
        // with the default count goes out as 0, 80, while value 1 with count 1 goes out as a
        // single 1.
        val frames = { radio.sent.map { listOf(it.target, it.msg[2].toInt(), it.msg[4].toInt() and 0xFF, it.msg[5].toInt()) + it.msg.slice(8 until 8 + it.msg[7]).map { b -> b.toInt() } } }
        // A group target is its mesh address as a decimal string, and byte 5 follows the
        // TargetDevice's third argument ("5" or "3").
        assertEquals(listOf(listOf("AA:BB:CC:DD:EE:07", 2, 0, 5, 0, 80), listOf("${0xC003}", 2, 0x80, 3, 0, 10), listOf("AA:00:00:00:00:0C", 2, 0x80, 3, 0, 10)), frames())
        run(2000)
        assertEquals(listOf("AA:BB:CC:DD:EE:07", 0x20, 0, 5, 1), frames().last())
        TransmitterManger.current = null
    }

    @Test
    fun aFixtureOpensWhenItAnswersItsHeartbeatAndFailsWhenSilent() {
        HostManger.bindHostDevice(light("AA:00:00:00:00:09"))
        var done = 0
        var failed = 0
        SingleDeviceSyncConnector(activity, activity.lifecycleScope, light("AA:BB:CC:DD:EE:01"))
            .complete { done++ }.fail { failed++ }.start()
        run(500)
        assertTrue(radio.sent.any { it.kind == "heartbeat" && it.target == "AA:BB:CC:DD:EE:01" })
        // Only the first light gets a time reply, which arrives from its address in dashed form.
        radio.receive("AA-BB-CC-DD-EE-01-01", timeReply())
        run(6000)
        assertEquals(listOf(1, 0), listOf(done, failed))

        SingleDeviceSyncConnector(activity, activity.lifecycleScope, light("AA:BB:CC:DD:EE:02"))
            .complete { done++ }.fail { failed++ }.start()
        run(6000)
        assertEquals(listOf(1, 1), listOf(done, failed))
        // The light that never answers gets exactly three frames in the six seconds before the
        // connector fails.
        assertEquals(3, radio.sent.count { it.target == "AA:BB:CC:DD:EE:02" })
    }

    @Test
    fun openingASceneSendsEverySavedStateAndCompletesOnce() {
        HostManger.bindHostDevice(light("AA:00:00:00:00:09"))
        // The group's saved command list is sent as the group's state when the scene opens.
        val group = DeviceGroup(4, "G", 0xC003, 2, 1, arrayListOf(light("AA:BB:CC:DD:EE:05")), lastCmdList = "04,0032,02,0078,64")
        var done = 0
        SyncSceneConnector2(activity, activity.lifecycleScope, 3, 0xC000)
            .initList(listOf(light("AA:BB:CC:DD:EE:03", "04,0032,01,15e0,00").apply { lightDim = 80 }, group))
            .complete { done++ }.start()
        run(8000)
        assertEquals(1, done)
        // single fails unless exactly one frame went to this light.
        val single = radio.sent.single { it.target == "AA:BB:CC:DD:EE:03" }
        // full command (0x70) with the saved dim written into its dim field
        assertEquals(listOf(MessageHelper.OPT_FULL_CMD, 0x04, 0x00, 0x50, 0x01), listOf(single.msg[2].toInt()) + single.msg.slice(8..11).map { it.toInt() and 0xFF })
        assertTrue(radio.sent.any { it.kind == "group" && it.target == "${0xC003}" && it.msg[2].toInt() == MessageHelper.OPT_FULL_CMD })

        // a scene with nothing to send completes once as well
        SyncSceneConnector2(activity, activity.lifecycleScope, 3, 0xC000).initList(emptyList()).complete { done++ }.start()
        run(3000)
        assertEquals(2, done)
    }

    @Test
    fun switchingAGroupToSerialPositionsEachLightAlongTheChainAndRestartsTheEffect() {
        // Sort order places b first with one pixel, then a with pixelsLengthX 2, for a chain of 3.
        val a = light("AA:BB:CC:DD:EE:0A").apply { sort = 1; pixelsLengthX = 2 }
        val b = light("AA:BB:CC:DD:EE:0B").apply { sort = 0 }
        val group = DeviceGroup(6, "G", 0xC006, 4, 1, arrayListOf(a, b))
        CommandSenderFactory.create(1).switchLinkWay(
            activity, 3, 1, activity.lifecycleScope, group, TargetDevice("6", "feasy", "4", sceneAddr = 0xC000, sceneCode = 3),
            LinkStaStatus(1, "FLM_PIXEL_EFFECT")
        )
        run(3000)
        // The position payload reads as three big-endian 16-bit numbers: start, end and chain
        // length.
        val position = { mac: String -> radio.sent.single { it.target == mac && it.msg[2].toInt() == NanCmd.OPT_POSITION }.msg.slice(8..13).map { it.toInt() } }
        // chain order by sort: b is x 0, a takes x 1..2 of 3
        assertEquals(listOf(0, 0, 0, 0, 0, 3), position(b.mac))
        assertEquals(listOf(0, 1, 0, 2, 0, 3), position(a.mac))
        // The restart goes to the scene address 0xC000, not to each light.
        assertTrue(radio.sent.any { it.target == "${0xC000}" && it.msg[2].toInt() == NanCmd.OPT_RESTART_EFFECT })
    }

    @Test
    fun theFirstListedTransmitterToAnswerBecomesCurrentAndTakesTheScenesLights() {
        // Saved through LitePal so that HostManger.init can find it as a listed transmitter.
        val box = light("AA:00:00:00:00:0D").apply { isTransmitter = 1; type = 1; sceneId = 0 }.also { it.save() }
        light("AA:BB:CC:DD:EE:0E").apply { type = 1; deviceId = "FFFFF3"; channel = "12" }.save()
        TransmitterSwitcher.setCode(3); TransmitterSwitcher.setId(1); TransmitterSwitcher.setSceneMeshAddr(0xC000)
        HostManger.init(activity.lifecycleScope)
        run(500)
        radio.receive("AA-00-00-00-00-0D-01", timeReply())
        // Waits up to ten more half-second steps for event 521.
        repeat(10) { if (events.none { it.type == 521 }) run(500) }
        assertEquals(box.mac, TransmitterManger.current?.mac)
        val add = radio.sent.single { it.target == box.mac && it.msg[2].toInt() == 0x5e }
        // Byte 5 carries the light's channel 12, and the payload carries 3, 3.
        assertEquals(listOf(12, 3, 3), listOf(add.msg[5].toInt()) + add.msg.slice(8..9).map { it.toInt() })
        // The new transmitter ends subscribed only to the scene address.
        assertEquals(setOf(0xC000), radio.subscriptionsOf(box.mac))
        // Event 520 must come before 521.
        assertEquals(listOf(520, 521), events.map { it.type }.filter { it == 520 || it == 521 })
        TransmitterManger.current = null
        TransmitterSwitcher.setId(0)
    }

    @Test
    fun theHostManagerConnectsTheFirstProxyTicksAndReportsItOffline() {
        // The proxy is flagged true with a current timestamp; the first device given to
        // autoConnect is flagged false with timestamp 0.
        val proxy = NanBluetoothDevice("P", "AA:00:00:00:00:0A", "feasy", "", System.currentTimeMillis(), true)
        radio.declareNode(proxy)
        HostManger.reConnect()
        HostManger.init(activity.lifecycleScope)
        HostManger.autoConnect(NanBluetoothDevice("N", "AA:00:00:00:00:0B", "feasy", "", 0, false))
        HostManger.autoConnect(proxy)
        run(1000)
        assertTrue(HostManger.checkConnected())
        assertTrue(HostManger.isHost(proxy.address))
        // answered heartbeats keep it; silence past four ticks posts 514
        repeat(3) { run(10000); radio.receive("AA-00-00-00-00-0A-01", timeReply()) }
        assertTrue(events.none { it.type == 514 })
        // Fifty seconds with no reply follow.
        run(50000)
        assertTrue(radio.sent.any { it.target == "broad" })
        assertTrue(radio.sent.count { it.kind == "heartbeat" && it.target == proxy.address } >= 7)
        // The 514 event's data is the dropped proxy's address.
        assertEquals(listOf(proxy.address), events.filter { it.type == 514 }.map { it.data })
        assertFalse(HostManger.checkConnected())
    }

    @Test
    fun aFailedConnectSkipsTheJustDroppedHostQueuedBehindItWithoutCrashing() {
        val old = NanBluetoothDevice("P", "AA:00:00:00:00:1A", "feasy", "", System.currentTimeMillis(), true)
        radio.declareNode(old)
        HostManger.reConnect()
        HostManger.autoConnect(old)
        run(500)
        assertTrue(HostManger.isHost(old.address))
        // Drops the host, leaving old free to be queued again behind a new attempt.
        HostManger.callHostOffline()
        // the looper only prints a crash in a connect callback; keep it instead
        val crashes = mutableListOf<Throwable>()
        // Any exception thrown on this thread while the queued connects run is stored in crashes.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        // a proxy out of range fails to connect while the dropped host waits in the queue behind it
        HostManger.autoConnect(NanBluetoothDevice("Q", "AA:00:00:00:00:1B", "feasy", "", System.currentTimeMillis(), true))
        HostManger.autoConnect(old)
        run(500)
        // Setting null puts back the thread's default handling.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
