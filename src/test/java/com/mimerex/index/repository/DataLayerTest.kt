/*
 * Runs the repositories directly against LitePal under Robolectric: scenes and scene folders,
 * fixtures, device groups and their codes, per-device and per-group configs, configs built from
 * bundled assets, and presets. The scene() and device() helpers save through the repository
 * straight away. Each test builds its rows that way and then reads them back through the query
 * methods. Scene codes, group codes, user ids and the transmitter flag decide which rows each
 * query returns.
 */
package com.mimerex.index.repository

import android.app.Activity
import android.content.ContentValues
import com.google.gson.Gson
import com.mimerex.common.common.DataCenter
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.bean.HsiColorPreset
import com.mimerex.index.bean.Scene
import com.mimerex.index.bean.SceneGroup
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.FlmMode
import com.mimerex.index.nanhelper.ConfigHelper
import com.mimerex.index.nanhelper.config.ConfigRepair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * A getter, so the application is fetched when it is used, after the runner has created it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val devices = DeviceRepository()
    private val scenes = SceneRepository()
    private val configs = ConfigRepository()

    /**
     * The scene code is taken from getSceneCode before saving, so scenes made one after another
     * get consecutive codes.
     */
    private fun scene(name: String, userId: Long = 1) =
        Scene(0, name, 0, "", 1, 1, userId, scenes.getSceneCode(), 0).also { scenes.saveScene(it) }

    /**
     * The mac ends in the channel text, so macs stay distinct only while channels differ within a
     * test.
     */
    private fun device(sceneId: Int, ch: String, model: String = "000033", transmitter: Int = 0) =
        Device(0, model, ch, "AA:BB:CC:00:00:$ch", "Light $ch", "u$ch", sceneId, "feasy", isTransmitter = transmitter)
            .also { devices.saveDevice(it) }

    @Test
    fun scenesAndSceneGroupsAreCreatedListedRenamedGroupedSortedAndDeleted() {
        val b = scene("B")
        val a = scene("A")
        scene("Other user", userId = 2)
        // B is saved first and takes code 1; A takes 2. The scene for user 2 is left out of user
        // 1's lists below.
        assertEquals(listOf(1, 2), listOf(b.sceneCode, a.sceneCode))
        device(b.id, "1")
        val folder = SceneGroup(groupName = "Stage", userId = 1).also { scenes.saveSceneGroup(it) }
        scenes.setSceneGroup(listOf(b.id), folder.id)
        scenes.renameScene(b.id, "C")
        val list = scenes.getSceneList(1, "sceneName asc")
        assertEquals(listOf("A", "C"), list.map { it.sceneName })
        // Sorted by name, A comes before C, the renamed B; only C holds a fixture.
        assertEquals(listOf(0, 1), list.map { it.deviceCount })
        assertEquals("Stage", list[1].groupName)
        assertEquals(1, scenes.getSceneGroupList(1).single().sceneCount)

        scenes.delSceneGroup(folder)
        // Deleting the folder keeps its scene and only sets the scene's groupId back to 0.
        assertEquals(0, scenes.getSceneById(b.id)!!.groupId)
        scenes.delScene(scenes.getSceneById(b.id)!!)
        assertEquals(listOf("A"), scenes.getSceneList(1).map { it.sceneName })
        // Deleting the scene also deletes its fixtures.
        assertTrue(devices.getDevice(b.id).isEmpty())
    }

    @Test
    fun fixturesOfASceneAreSavedListedUpdatedAndDeleted() {
        val s = scene("S")
        val d1 = device(s.id, "1")
        device(s.id, "2")
        device(s.id, "9", transmitter = 1)
        assertEquals(listOf("1", "2"), devices.getDevice(s.id).map { it.channel })
        // The transmitter is left out of the scene's fixture list and returned only by
        // getTransmitter.
        assertEquals(listOf("9"), devices.getTransmitter().map { it.channel })

        val values = ContentValues().apply { put("name", "Key"); put("channel", "7") }
        // The condition is a raw SQL where-clause, so the values are written into it as text.
        devices.updDeviceByCondition(values, "id=${d1.id}")
        devices.updDeviceLastCmdList(d1.id, -40, "10", "3", "05,0028,01")
        var read = devices.getDeviceByDeviceId(d1.id)!!
        assertEquals(listOf("Key", "7", "05,0028,01"), listOf(read.name, read.channel, read.lastCmdList))
        assertEquals(0, read.getDim())
        // With no final argument the light counts as on; passing 0 as the sixth argument turns it
        // off. getDim reads 0 in both cases.
        assertTrue(read.isLightOnStatus())
        devices.updDeviceLastCmdList(d1.id, -40, "10", "3", "05,0028,01", 0)
        read = devices.getDeviceByDeviceId(d1.id)!!
        assertFalse(read.isLightOnStatus())
        // The mac is untouched by these updates.
        assertEquals("AA:BB:CC:00:00:1", read.mac)

        devices.delDevice(read)
        assertEquals(listOf("2"), devices.getDevice(s.id).map { it.channel })
    }

    @Test
    fun groupTakesNextFreeCodeGainsAndLosesMembersAndIsDeleted() {
        val s = scene("S")
        val d1 = device(s.id, "1")
        val d2 = device(s.id, "2")
        val g = DeviceGroup(0, "G", 0xC001, devices.getGroupCode(), s.id).also { devices.createGroup(it) }
        assertEquals(1, g.groupCode)
        // Creating the group with code 1 moves the next free code to 2.
        assertEquals(2, devices.getGroupCode())

        val join = ContentValues().apply { put("devicegroup_id", g.id) }
        devices.updDeviceByCondition(join, "id=${d1.id}")
        devices.updDeviceByCondition(join, "id=${d2.id}")
        assertEquals(listOf(d1.id, d2.id), devices.getDeviceGroup(s.id).single().devices.map { it.id })
        // Grouped fixtures drop out of getDevice, so the scene's plain fixture list is empty.
        assertTrue(devices.getDevice(s.id).isEmpty())

        devices.updDeviceByCondition(ContentValues().apply { put("devicegroup_id", 0) }, "id=${d2.id}")
        val group = devices.getDeviceGroupByGroupId(g.id)!!
        assertEquals(listOf(d1.id), group.devices.map { it.id })
        // d2 has left the group, yet getGroupDevice still returns both: the remaining member and
        // the ungrouped d2.
        assertEquals(listOf(d1.id, d2.id), devices.getGroupDevice(g.id, s.id).map { it.id })
        group.name = "G2"
        assertTrue(group.save())
        assertEquals("G2", devices.getDeviceGroupByGroupId(g.id)!!.name)
        devices.updDeviceByCondition(ContentValues().apply { put("accessoryList", "3") }, "id=${d1.id}")
        val withLens = devices.getDeviceGroupByGroupId(g.id)!!
        // A member whose accessoryList is "3" shows as "3," in the group's lensAccessoryList.
        assertEquals(listOf("3,", "3,"), listOf(withLens.lensAccessoryList, withLens.lensAccessoryList))

        devices.delGroup(group, withDevices = false)
        assertNull(devices.getDeviceGroupByGroupId(g.id))
        // withDevices = false keeps both fixtures, which reappear as ungrouped in the scene.
        assertEquals(2, devices.getDevice(s.id).size)
    }

    @Test
    fun noGroupCodeLeftGivesZero() {
        (1..DeviceRepository.MAX_GROUP_CODE).forEach { devices.createGroup(DeviceGroup(0, "G$it", it, it, 1)) }
        assertEquals(0, devices.getGroupCode())
    }

    @Test
    fun channelAlreadyUsedInTheSceneIsFound() {
        val s = scene("S")
        device(s.id, "005")
        device(scene("T").id, "006")
        // The where-clause casts channel to int, so the stored "005" matches "5". The scene filter
        // keeps out "006", which belongs to scene T.
        val used = { ch: String -> devices.getDeviceList(arrayOf(" cast(channel as int)=? and sceneId=?", ch, s.id.toString()), "") }
        assertEquals(1, used("5").size)
        assertTrue(used("6").isEmpty())
    }

    @Test
    fun fixtureConfigIsStoredOnAddingAndReadBackForItsPanel() {
        val d = device(scene("S").id, "1")
        // Model "000033" has a bundled config, so initConfig stores it and returns true.
        assertTrue(ConfigHelper(app, d).initConfig())
        val config = configs.getDeviceConfig(d.id)!!
        assertEquals(listOf("FLM_CCT", "FLM_HSI", "FLM_EFFECT"), config.flmModeList.map { it.modeName })
        // The first control of the selected mode has itemType 61, and the third mode is an effect.
        assertEquals(61, config.selectedFlm.firstControls[0].itemType)
        assertTrue(config.flmModeList[2].isEffect)
    }

    @Test
    fun deviceAndGroupConfigsAreStoredApartAndReadBack() {
        val config = ConfigRoot().apply { flmModeList.add(FlmMode().apply { modeName = "FLM_CCT" }) }
        configs.updDeviceConfig(7, Gson().toJson(config))
        // The group copy is cloned before childIndex is set, so the device config keeps childIndex
        // 0.
        configs.saveToGroupConfig(7, Gson().toJson(config.clone().apply { childIndex = 2 }))
        configs.updDeviceConfig(7, Gson().toJson(config.apply { dimItem = 80 }))
        // The later device update changes only the device config; the group config stored under
        // the same id keeps childIndex 2.
        assertEquals(listOf(80, 0), listOf(configs.getDeviceConfig(7)!!.dimItem, configs.getDeviceConfig(7)!!.childIndex))
        assertEquals(2, configs.getGroupConfig(7)!!.childIndex)
        configs.deleteDeviceConfig(7)
        assertNull(configs.getDeviceConfig(7))
    }

    @Test
    fun repairBuildsMissingConfigs() {
        val d = device(scene("S").id, "1")
        // The Unconfined dispatcher runs the repair in the calling thread, so its results can be
        // checked on the next line.
        ConfigRepair(Robolectric.buildActivity(Activity::class.java).get(), CoroutineScope(Dispatchers.Unconfined)).repairNow()
        // The repaired device gets configVersion 1 and a config with three modes.
        assertEquals(1, devices.getDeviceByDeviceId(d.id)!!.configVersion)
        assertEquals(3, configs.getDeviceConfig(d.id)!!.flmModeList.size)
    }

    @Test
    fun modelWithoutConfigStoresNone() {
        val d = device(scene("S").id, "1", model = "FFFFFF")
        // A model with no bundled config makes initConfig return false and store nothing.
        assertFalse(ConfigHelper(app, d).initConfig())
        assertNull(configs.getDeviceConfig(d.id))
    }

    @Test
    fun presetsAndHsiColorPresetsAreSavedAndRead() {
        val presets = DevicePresetRepository()
        presets.savePreset(DevicePreset(0, "Warm", "", 1, 1, "FLM_CCT", 80, 0, "{}", "04,0050,01", userId = 1))
        assertEquals(listOf(80), presets.getPresetByName("Warm").map { it.dimItem })
        assertTrue(presets.getPresetByName("Cold").isEmpty())
        // The stored command string "04,0050,01" is read back split into a list.
        assertEquals(listOf("04", "0050", "01"), presets.getAllPreset().single().cmdList)

        val red = HsiColorPreset(0, 0, 100, DataCenter.userId).also { configs.saveHsiColorPreset(it) }
        red.hue = 10
        // Saving the same object again updates its row instead of adding one, so the list shows
        // hue 10 and no 0.
        configs.saveHsiColorPreset(red)
        configs.saveHsiColorPreset(HsiColorPreset(0, 60, 100, DataCenter.userId))
        configs.saveHsiColorPreset(HsiColorPreset(0, 120, 100, DataCenter.userId + 1))
        // The preset saved for another user id is left out.
        assertEquals(listOf(10, 60), configs.getHsiColorPreset().map { it.hue })
    }
}
