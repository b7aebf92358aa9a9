/*
 * Runs the scene screen, the add-fixture screens (Bluetooth, 2.4G form, NFC and transmitter),
 * group management and their view models as Robolectric activities. They work against LitePal and
 * the shared test radio, which is given declared nodes and records frames and subscriptions. The
 * test class subscribes itself to EventBus, so the NormalEventBean results the screens post land
 * in events. Most tests wait with settle(), which pumps the main looper until a condition holds.
 * setUp and tearDown clear state that outlives a test: the radio, the scanner's job, the current
 * transmitter and the DeviceAty controllers.
 */
package com.mimerex.index.ui

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.index.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.index.common.MenuListDb
import com.mimerex.index.viewmodel.DeviceViewModel
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.Scene
import com.mimerex.index.nanhelper.ScannerHelper
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.ui.fragment.LightControlFragment
import com.mimerex.index.adapter.LightControlAdapter
import kotlinx.coroutines.Job
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.viewmodel.TransmitterViewModel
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

/** A scene's fixtures: the scene screen, adding by Bluetooth and 2.4G, transmitter boxes. */
@RunWith(RobolectricTestRunner::class)
class FixturesTest {

    /**
     * A getter, so the application is read only once Robolectric has created it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val radio = NanBluetoothManger.getInstance()
    private val repository = DeviceRepository()
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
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
        // Messages go out through the radio once a scene screen has started the message server.
        com.mimerex.common.nancmd.MessageServer.init()
        // The public @Subscribe method above receives events only while this registration lasts;
        // tearDown removes it.
        EventBus.getDefault().register(this)
        // Puts the application into ARouter's private static context field by reflection, so
        // routing calls made by the screens have a context.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        TransmitterManger.current = null
        scenes.forEach { it.pause().stop().destroy() } // else they keep taking the events of later tests
    }

    /**
     * Up to 200 rounds. Each round advances the looper by 100 ms, checks done, then sleeps 10 ms
     * of real time for background threads. If done never holds it returns without failing, and the
     * assertions that follow report the problem.
     */
    private fun settle(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(10)
        }
    }

    /**
     * Reads ScannerHelper's private job by reflection; it is null when no scan has been started.
     */
    private fun scanJob() = ScannerHelper::class.java.getDeclaredField("job").apply { isAccessible = true }.get(ScannerHelper) as Job?

    private fun node(name: String, mac: String) = NanBluetoothDevice(name, mac, "feasy", "uuid-$mac", 0, false)

    /**
     * Used for any text typed into the input dialog, not just channels, since it only fills
     * et_content and confirms.
     */
    private fun enterChannel(ch: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(com.mimerex.common.R.id.et_content).setText(ch)
        dialog.findViewById<View>(com.mimerex.common.R.id.tv_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The holder is null until the list has laid the row out, and !! then throws.
     */
    private fun row(rv: RecyclerView, at: Int) = rv.findViewHolderForAdapterPosition(at)!!.itemView

    /**
     * The sceneAddr extra is the address the added fixtures are subscribed to, as the Bluetooth
     * test asserts.
     */
    private fun bluetoothScreen(scene: Int) = Robolectric.buildActivity(
        ViaBluetoothAty::class.java,
        Intent(app, ViaBluetoothAty::class.java).putExtra("id", scene).putExtra("code", 3).putExtra("sceneAddr", 0xD001)
    ).setup().get()

    @Test
    fun bluetoothAddPicksTwoResolvesAChannelClashAndSavesBoth() {
        // "Old" is already saved in scene 10, so its node, though declared, should not be listed.
        runBlocking { repository.saveDevice(Device(0, "", "5", "AA:00", "Old", "u0", 10, "feasy")) }
        radio.declareNode(node("Spot", "AA:01"))
        radio.declareNode(node("Wash", "AA:02"))
        radio.declareNode(node("Old", "AA:00"))
        val screen = bluetoothScreen(10)
        settle { screen.viewModel.list.size == 2 }
        assertEquals(listOf("AA:01", "AA:02"), screen.viewModel.list.map { it.mac })

        screen.viewModel.list.forEach { it.isSelected = true }
        screen.binding.btnDone.performClick()
        // The picks are given channels one after another; each refused channel keeps the dialog
        // open for another entry.
        enterChannel("5") // used by the scene's fixture
        assertEquals(app.getString(R.string.channel_used), ShadowToast.getTextOfLatestToast())
        enterChannel("7")
        enterChannel("7") // given to the first pick
        assertEquals(app.getString(R.string.channel_used), ShadowToast.getTextOfLatestToast())
        enterChannel("8")
        // Event 511 carries the added devices; the screen finishes once it posts.
        settle { events.any { it.type == 511 } }

        assertTrue(screen.isFinishing)
        @Suppress("UNCHECKED_CAST")
        val posted = events.first { it.type == 511 }.data as List<Device>
        assertEquals(listOf("7", "8"), posted.map { it.newAddr })
        val saved = runBlocking { repository.getDevice(10) }.filter { it.mac != "AA:00" }
        assertEquals(listOf("AA:01" to "7", "AA:02" to "8"), saved.map { it.mac to it.newAddr })
        assertEquals(setOf(0xD001), radio.subscriptionsOf("AA:01"))
    }

    @Test
    fun bluetoothScreenOpenedDuringARunningScanListsTheNodesItFoundAlready() {
        radio.declareNode(node("Spot", "AA:21"))
        radio.declareNode(node("Wash", "AA:22"))
        ScannerHelper.startScan() // as the home screen starts it
        shadowOf(Looper.getMainLooper()).idle() // its first round finds both
        val screen = bluetoothScreen(16)
        // The screen lists nodes from the scan already running, without starting its own.
        settle { screen.viewModel.list.size == 2 }
        assertEquals(listOf("AA:21", "AA:22"), screen.viewModel.list.map { it.mac })
    }

    @Test
    fun anEmptyScanAddsNothing() {
        val screen = bluetoothScreen(11)
        // Waits until the scan job is running before its window is shortened.
        settle { scanJob()?.isActive == true }
        // Ends the scan window now rather than after 20 s of wall-clock time.
        ScannerHelper::class.java.getDeclaredField("startTime").apply { isAccessible = true }.setLong(ScannerHelper, 0L)
        // scanSta 1 marks the end of the scan; with nothing found, a scan_none toast is shown.
        settle { screen.viewModel.scanSta.value == 1 }
        assertEquals(app.getString(R.string.scan_none), ShadowToast.getTextOfLatestToast())
        screen.binding.btnDone.performClick()
        // Done with nothing selected only shows a toast and leaves the screen open.
        assertEquals(app.getString(R.string.select_fixture), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertTrue(runBlocking { repository.getDevice(11) }.isEmpty())
    }

    @Test
    fun via24gFormAddsFixturesAndRefusesAChannelInUse() {
        runBlocking { repository.saveDevice(Device(0, "", "4", "AA:10", "Old", "u", 12, "feasy")) }
        val form = Via24GViewModel()
        form.getDevice(12)
        // settle { false } never ends early: it spends all 200 rounds so the existing fixture has
        // time to load.
        settle { false }
        // Each addAnother adds one input control, giving the two channel inputs below.
        form.addAnother()
        form.addAnother()
        val inputs = form.db.list.filterIsInstance<Control>().filter { it.itemType == Via24GViewModel.TYPE_INPUT }
        inputs[0].setElementChange("item", "4", true)
        inputs[1].setElementChange("item", "9", true)
        assertTrue(form.checkForm())
        var ok = false
        form.checkChannelIsExist(app, 12, 3) { ok = true }
        // The form is valid, but channel 4 is used in the scene, so the callback is not called.
        assertFalse(ok) // 4 is in use
        inputs[0].setElementChange("item", "9", true)
        assertFalse(form.checkForm()) // 9 typed twice
        inputs[0].setElementChange("item", "6", true)
        form.checkChannelIsExist(app, 12, 3) { ok = true }
        // Channels 6 and 9 are free and distinct, so the callback runs and adding may start.
        assertTrue(ok)
        form.startAdd(app, 12, 3)
        settle { form.sta.value == 1 }
        val added = runBlocking { repository.getDevice(12) }.filter { it.type == 1 }
        // Form-added fixtures are stored with type 1, in channel order 6 then 9.
        assertEquals(listOf("6", "9"), added.map { it.channel })
    }

    @Test
    fun a24gFixtureAddedThroughTheFormOpensItsPanelWithItsControls() {
        val id = newScene()
        // The form needs a current transmitter; the box is saved so it has a row.
        TransmitterManger.current = Device(0, "", "0", "BB:24", "Box", "u-bb24", 0, "feasy", isTransmitter = 1).apply { save() }
        val form = Robolectric.buildActivity(Via24GAty::class.java, Intent(app, Via24GAty::class.java).putExtra("id", id)).setup().get()
        // The first form row holds the mode tabs in a nested list, and the second holds the
        // channel input.
        val tabs = row(form.binding.rv, 0).findViewById<RecyclerView>(R.id.rv)
        assertEquals(listOf("CCT", "RGBCW", "Dim"), (0..2).map { row(tabs, it).findViewById<TextView>(R.id.tv_mode).text.toString() })
        row(tabs, 1).performClick() // RGBCW
        row(form.binding.rv, 1).findViewById<EditText>(R.id.et_input).setText("12")
        form.binding.btnDone.performClick()
        settle { form.isFinishing }

        // Opened as the scene screen opens a 2.4G fixture's panel: addressed through the current box.
        val added = runBlocking { repository.getDevice(id) }.single()
        assertEquals("FFFFF6", added.deviceId) // RGBCW, 2700K-6500K, no G/M: the model code the connectors send the box
        val panel = LightControlFragment().apply {
            arguments = Bundle().apply {
                // The arguments mirror those the scene screen passes. "address" is the box's mac,
                // not the fixture's, so commands go through the box.
                putInt("id", added.id); putString("name", added.name); putString("address", "BB:24"); putString("deviceType", added.deviceType)
                putString("ch", added.channel); putInt("lightType", added.type); putInt("sceneId", id); putString("identifyId", added.identify)
            }
        }
        // commitNow attaches the fragment synchronously, so its binding exists before settle polls
        // it.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, panel).commitNow()
        settle { (panel.binding.rv.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("FLM_CCT", "FLM_HSI"), panel.viewModel.config!!.flmModeList.map { it.modeName })
        // The panel's rows are the dim and CCT controls of the selected mode.
        assertEquals(listOf("OPT_DIM", "OPT_CCT"), (panel.binding.rv.adapter as LightControlAdapter).data.map { (it as Control).controlName })
    }

    @Test
    fun transmitterIsAddedViaBluetoothAndDeleted() {
        radio.declareNode(node("Box", "BB:01"))
        val screen = Robolectric.buildActivity(TransmitterBluetoothAty::class.java).setup().get()
        settle { screen.viewModel.list.size == 1 }
        screen.viewModel.list[0].isSelected = true
        screen.binding.btnDone.performClick()
        // Event 513 is what the transmitter screen posts once the box is added.
        settle { events.any { it.type == 513 } }
        val boxes = runBlocking { repository.getTransmitter() }
        assertEquals(listOf("BB:01"), boxes.map { it.mac })

        val list = TransmitterViewModel()
        list.getTransmitter()
        settle { list.list.size == 1 }
        list.delDevice(list.list[0] as Device)
        // sta 1 marks the end of the delete; the transmitter list is then empty.
        settle { list.sta.value == 1 }
        assertTrue(runBlocking { repository.getTransmitter() }.isEmpty())
    }

    @Test
    fun nfcTagReadAddsAFixtureAsTheCodeDoes() {
        val controller = Robolectric.buildActivity(ViaNfcAty::class.java, Intent(app, ViaNfcAty::class.java).putExtra("id", 13)).setup()
        val screen = controller.get()
        // A tag-discovered intent is enough to make the screen add a fixture. The test expects
        // channel 2 for it.
        controller.newIntent(Intent(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED))
        settle { runBlocking { repository.getDevice(13) }.isNotEmpty() }
        screen.binding.btnDone.performClick()
        settle { events.any { it.type == 511 } }
        assertEquals(listOf("2"), runBlocking { repository.getDevice(13) }.map { it.channel })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun nfcAddressChangeForASecondClashingTagGoesToThatFixture() {
        val id = newScene()
        runBlocking { listOf(fixture("Spot", "1", "DD:11", id), fixture("Wash", "2", "DD:12", id)).forEach { repository.saveDevice(it) } }
        val controller = Robolectric.buildActivity(ViaNfcAty::class.java, Intent(app, ViaNfcAty::class.java).putExtra("id", id)).setup()
        val screen = controller.get()
        // Both saved fixtures must be loaded before tags are read, so the clash check can see
        // them.
        settle { screen.viewModel.pairedMap.size == 2 }
        // each tag read clashes (channels 2, then 1) and is given a new address in the change dialog
        listOf("5", "6").forEach { address ->
            controller.newIntent(Intent(android.nfc.NfcAdapter.ACTION_TAG_DISCOVERED))
            // Each tag read opens the change-address dialog.
            settle { screen.mNfcChangeAddressDialog?.isShowing == true }
            screen.mNfcChangeAddressDialog!!.editAddress.setText(address)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_confirm).performClick()
        }
        settle { runBlocking { repository.getDevice(id) }.size == 4 }
        // The view model's list holds only the two fixtures added here, with their new channels.
        assertEquals(listOf("5", "6"), screen.viewModel.list.map { it.channel })
        // The stored scene holds the two original fixtures and the two added ones.
        assertEquals(listOf("1", "2", "5", "6"), runBlocking { repository.getDevice(id) }.map { it.channel })
    }

    @Test
    fun addFixtureNeedsATransmitterFor24gAndClosesWhenFixturesAreAdded() {
        val screen = Robolectric.buildActivity(AddDeviceAty::class.java, Intent(app, AddDeviceAty::class.java).putExtra("id", 14)).setup().get()
        // The screen takes its scene id from the "id" extra.
        assertEquals(14, screen.id)
        com.mimerex.index.nanhelper.TransmitterManger.current = null
        screen.binding.cl24g.performClick()
        // With no current transmitter, tapping the 2.4G entry opens a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        EventBus.getDefault().post(NormalEventBean(511, mutableListOf<Device>()))
        // Any event of type 511 closes the screen, even one carrying an empty list.
        assertTrue(screen.isFinishing)
    }

    /** Group management of a saved group of the scene it belongs to. */
    private fun groupScreen(group: DeviceGroup) = Robolectric.buildActivity(
        GroupMangeAty::class.java,
        Intent(app, GroupMangeAty::class.java).putExtra("id", group.id).putExtra("sceneId", group.sceneId)
            .putExtra("meshAddr", group.groupAddr).putExtra("groupCode", group.groupCode).putExtra("code", 3).putExtra("title", group.name)
    ).setup().get()

    @Test
    fun groupMembersArePickedAndJoinTheMeshGroup() {
        // hasGroupMode is set on both fixtures, so both are offered for the group.
        val spot = Device(0, "", "1", "EE:01", "Spot", "u-e1", 15, "feasy", hasGroupMode = true)
        val wash = Device(0, "", "2", "EE:02", "Wash", "u-e2", 15, "feasy", hasGroupMode = true)
        val group = DeviceGroup(0, "Front", 0xC002, 4, 15)
        runBlocking {
            repository.saveDevice(spot)
            repository.saveDevice(wash)
            repository.createGroup(group)
        }
        val screen = groupScreen(group)
        settle { screen.viewModel.list.size == 2 }
        screen.viewModel.list.forEach { (it as Device).isSelected = true }
        screen.binding.btnDone.performClick()
        // Event 515 is what group management posts once membership is applied.
        settle { events.any { it.type == 515 } }

        assertTrue(screen.isFinishing)
        assertEquals(setOf("EE:01", "EE:02"), runBlocking { repository.getDeviceGroupByGroupId(group.id) }!!.devices.map { it.mac }.toSet())
        // A picked member is subscribed to the group's address.
        assertEquals(setOf(0xC002), radio.subscriptionsOf("EE:01"))
    }

    @Test
    fun groupManagementTakesAMemberOutAndPutsAnotherFixtureIn() {
        val group = DeviceGroup(0, "Front", 0xC003, 5, 16)
        runBlocking { repository.createGroup(group) }
        val spot = fixture("Spot", "1", "EE:11", 16).apply { devicegroup_id = group.id }
        val key = fixture("Key light", "2", "EE:12", 16).apply { devicegroup_id = group.id }
        val wash = fixture("Wash", "3", "EE:13", 16)
        runBlocking { listOf(spot, key, wash).forEach { repository.saveDevice(it) } }
        val screen = groupScreen(group)
        // Waits until the third row exists, so all three fixtures are laid out before tapping.
        settle { screen.binding.rv.findViewHolderForAdapterPosition(2) != null }
        fun tap(mac: String) {
            // The row index is looked up afresh for each tap, in case the list order changed after
            // the previous tap.
            row(screen.binding.rv, screen.viewModel.list.indexOfFirst { (it as Device).mac == mac }).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // the rows are laid out again
        }
        // Tapping a member takes it out; tapping a non-member puts it in.
        tap("EE:12")
        tap("EE:13")
        screen.binding.btnDone.performClick()
        settle { events.any { it.type == 515 } }

        assertEquals(setOf("EE:11", "EE:13"), runBlocking { repository.getDeviceGroupByGroupId(group.id) }!!.devices.map { it.mac }.toSet())
        // The newly added member is subscribed to the group address.
        assertEquals(setOf(0xC003), radio.subscriptionsOf("EE:13"))
    }

    @Test
    fun theSceneListTheAdapterHoldsChangesOnlyAsItIsHandedOnOnTheMainThread() {
        val id = newScene()
        val spot = fixture("Spot", "1", "DD:05", id)
        runBlocking { listOf(spot, fixture("Wash", "2", "DD:06", id)).forEach { repository.saveDevice(it) } }
        val vm = DeviceViewModel()
        vm.getDevice(id)
        settle { vm.deviceData.value != null }
        fun names() = vm.list.filterIsInstance<Device>().map { it.name }
        runBlocking { repository.delDevice(spot) }

        vm.getDevice(id)
        val main = shadowOf(Looper.getMainLooper())
        // Spins for up to 5 s while the main looper has nothing queued, so the loop ends once the
        // background load posts its result.
        repeat(500) { if (main.isIdle) Thread.sleep(10) } // until the background work hands over
        // Until that posted task runs, the list still holds both names.
        assertEquals(listOf("Spot", "Wash"), names())
        main.idle()
        // Only after the main looper runs the handover does the deleted fixture disappear.
        assertEquals(listOf("Wash"), names())
    }

    private fun fixture(name: String, ch: String, mac: String, scene: Int) = Device(0, "", ch, mac, name, "u-$mac", scene, "feasy")

    /** A saved scene named "Stage"; its id. */
    private fun newScene(): Int = Scene(0, "Stage", 0, "", 0, 0, 0, 3, 0xD001).run { save(); id }

    /**
     * The controllers are kept so tearDown can pause, stop and destroy each scene screen.
     */
    private val scenes = mutableListOf<org.robolectric.android.controller.ActivityController<DeviceAty>>()

    /**
     * Each scene screen built here is recorded for tearDown.
     */
    private fun sceneScreen(scene: Int) = Robolectric.buildActivity(
        DeviceAty::class.java,
        Intent(app, DeviceAty::class.java).putExtra("id", scene).putExtra("title", "Stage").putExtra("code", 3).putExtra("sceneAddr", 0xD001)
    ).setup().also { scenes.add(it) }.get()

    /** The scene's first fixture row, once the list has laid it out. */
    private fun fixtureRow(scene: DeviceAty) =
        scene.binding.rv.findViewHolderForAdapterPosition(scene.viewModel.list.indexOfFirst { it is Device })?.itemView

    @Test
    fun sceneOpensWithItsFixturesOrAnEmptyViewAndCreate() {
        val empty = sceneScreen(newScene())
        settle { empty.viewModel.deviceData.value != null }
        // A scene without fixtures shows the create view and the title from the extra.
        assertEquals(View.VISIBLE, empty.binding.tvCreate.visibility)
        assertEquals("Stage", empty.binding.tvNaviTitle.text.toString())

        val id = newScene()
        runBlocking { repository.saveDevice(fixture("Spot", "1", "DD:01", id)) }
        val scene = sceneScreen(id)
        settle { scene.viewModel.deviceData.value != null }
        assertEquals(listOf("Spot"), scene.viewModel.list.filterIsInstance<Device>().map { it.name })
        // With a fixture, the create view is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, scene.binding.tvCreate.visibility)
    }

    @Test
    fun leavingTheSceneAsksFirst() {
        val scene = sceneScreen(newScene())
        // Exit first asks for confirmation; the screen finishes only after confirm.
        scene.binding.tvNaviExit.performClick()
        assertFalse(scene.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(com.mimerex.common.R.id.tv_confirm).performClick()
        assertTrue(scene.isFinishing)
    }

    @Test
    fun renamingAFixtureFromItsOptionsStoresTheName() {
        val id = newScene()
        runBlocking { repository.saveDevice(fixture("Spot", "1", "DD:02", id)) }
        val scene = sceneScreen(id)
        settle { fixtureRow(scene) != null }
        fixtureRow(scene)!!.findViewById<View>(R.id.iv_option).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Row 0 of the options list opens the input dialog for the name.
        row(ShadowDialog.getLatestDialog().findViewById(com.mimerex.common.R.id.rv), 0).performClick() // "Rename"
        shadowOf(Looper.getMainLooper()).idle()
        enterChannel("Key light") // the same input dialog
        settle { runBlocking { repository.getDevice(id) }[0].name == "Key light" }
        assertEquals("Key light", runBlocking { repository.getDevice(id) }[0].name)
    }

    @Test
    fun aFixtureWithoutAStoredConfigOpensWithItsControls() {
        val id = newScene()
        runBlocking { repository.saveDevice(fixture("Spot", "1", "DD:03", id).apply { deviceId = "000001"; deviceType = "netrix" }) } // no config stored
        val scene = sceneScreen(id)
        settle { fixtureRow(scene) != null }
        // Tapping the row opens the light panel in R.id.fragment, even though the fixture has no
        // stored config.
        fixtureRow(scene)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val panel = scene.supportFragmentManager.findFragmentById(R.id.fragment) as com.mimerex.index.ui.fragment.LightControlFragment
        val row = scene.viewModel.list.first { it is Device } as Device
        // Waits for both the panel's controls and the row's lastCmdList.
        settle { (panel.binding.rv.adapter?.itemCount ?: 0) > 0 && row.lastCmdList.isNotEmpty() }
        assertTrue(panel.binding.rv.adapter!!.itemCount > 0)
        assertTrue(row.lastCmdList.isNotEmpty()) // the mode's commands reach the list row
    }

    @Test
    fun sortingTheFixtureListTakesEffect() {
        runBlocking {
            // Names and channels are set apart on purpose: B is on 3, C on 1 and A on 2.
            listOf(fixture("B", "3", "CC:02", 20), fixture("C", "1", "CC:03", 20), fixture("A", "2", "CC:01", 20))
                .forEach { repository.saveDevice(it) }
        }
        val vm = DeviceViewModel()
        vm.getDevice(20)
        settle { vm.deviceData.value != null }
        fun names() = vm.list.filterIsInstance<Device>().map { it.name }
        fun sortBy(action: Int) {
            // Looks up the sort item by its action, so the test does not depend on the row order
            // of the sort menu.
            vm.setSortCheck(MenuListDb.deviceSortList.indexOfFirst { it is SlideMenuItemBean && it.action == action })
            vm.sortList()
        }
        sortBy(27)
        // Action 27 gives C, B, A, the names in reverse order.
        assertEquals(listOf("C", "B", "A"), names())
        sortBy(28)
        // Action 28 gives C, A, B, which is ascending channel order 1, 2, 3.
        assertEquals(listOf("C", "A", "B"), names())
    }

    @Test
    fun togglingAFixtureAndAGroupSendsToTheRadio() {
        val vm = DeviceViewModel()
        val device = fixture("A", "1", "CC:09", 21).apply { turnOffLight() }
        // The fixture is turned off first, then passed to setDeviceDim; the test expects a
        // "single" frame to its mac.
        vm.setDeviceDim(device)
        settle { radio.sent.any { it.kind == "single" && it.target == "CC:09" } }
        assertTrue(radio.sent.any { it.kind == "single" && it.target == "CC:09" })
        val group = DeviceGroup(0, "G", 0xC001, 3, 21).apply { turnOffLight() }
        vm.setGroupDim(group)
        settle { radio.sent.any { it.kind == "group" } }
        // A group frame's target is the group address written as a decimal string.
        assertTrue(radio.sent.any { it.kind == "group" && it.target == 0xC001.toString() })
    }

    @Test
    fun noFreeGroupCodeCreatesNoGroup() {
        runBlocking {
            (1..DeviceRepository.MAX_GROUP_CODE).forEach { repository.createGroup(DeviceGroup(0, "G$it", 0xC100 + it, it, 22)) }
        }
        val vm = DeviceViewModel()
        var posted = false
        // observeForever fires on any post, including a null one, so settle ends even when no
        // group is made.
        vm.groupSta.observeForever { posted = true }
        vm.createGroup(22, "One more")
        settle { posted }
        // With every code taken, createGroup posts null instead of a group.
        assertEquals(null, vm.groupSta.value)
    }
}
