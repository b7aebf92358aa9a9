package com.mimerex.index.repository

import android.content.ContentValues
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.Scene
import org.litepal.LitePal

/**
 * Fixtures, transmitter boxes and mesh groups of the scenes (LitePal tables device and devicegroup;
 * a device's group is its devicegroup_id, 0 or null when it stands alone).
 */
class DeviceRepository {
    companion object {
        /** Group codes are 1..MAX_GROUP_CODE (one byte on the 2.4G link). */
        const val MAX_GROUP_CODE = 255
    }

    /** The scene's fixtures that stand alone (in no group, not transmitters). */
    fun getDevice(sceneId: Int): MutableList<Device> =
        LitePal.where("sceneId=? and isTransmitter=0 and (devicegroup_id is null or devicegroup_id=0)", sceneId.toString())
            .order("id").find(Device::class.java)

    /** The scene's groups, each with its member fixtures. */
    fun getDeviceGroup(sceneId: Int): MutableList<DeviceGroup> =
        LitePal.where("sceneId=?", sceneId.toString()).order("id").find(DeviceGroup::class.java)
            .onEach { fillDevices(it) }

    fun getTransmitter(): List<Device> =
        LitePal.where("isTransmitter=1").order("id").find(Device::class.java)

    /** A fixture by its row id. */
    fun getDeviceByDeviceId(id: Int): Device? = LitePal.find(Device::class.java, id.toLong())

    fun getDeviceGroupByGroupId(groupId: Int): DeviceGroup? =
        LitePal.find(DeviceGroup::class.java, groupId.toLong())?.also { fillDevices(it) }

    /** The scene's fixtures that may be members of this group: its members and those in no group. */
    fun getGroupDevice(groupId: Int, sceneId: Int): MutableList<Device> =
        LitePal.where(
            "sceneId=? and isTransmitter=0 and (devicegroup_id is null or devicegroup_id=0 or devicegroup_id=?)",
            sceneId.toString(), groupId.toString()
        ).order("id").find(Device::class.java)

    fun getDeviceByGroupId(groupId: Int): List<Device> =
        LitePal.where("devicegroup_id=?", groupId.toString()).order("id").find(Device::class.java)

    /** conditions: [0] the WHERE clause, the rest its arguments; order may be empty. */
    fun getDeviceList(conditions: Array<String>, order: String): List<Device> =
        LitePal.where(*conditions).order(order).find(Device::class.java)

    fun updDevice(device: Device) {
        device.save()
    }

    fun updDeviceByCondition(values: ContentValues, condition: String) {
        LitePal.updateAll(Device::class.java, values, condition)
    }

    fun updAllDevice(values: ContentValues, condition: String) {
        LitePal.updateAll(Device::class.java, values, condition)
    }

    fun saveDevice(device: Device) {
        device.save()
    }

    fun delDevice(device: Device) {
        device.delete()
    }

    fun updGroup(group: DeviceGroup) {
        group.save()
    }

    fun updGroupByCondition(values: ContentValues, condition: String) {
        LitePal.updateAll(DeviceGroup::class.java, values, condition)
    }

    /**
     * Deletes a group and its stored config; its members are deleted too when [withDevices],
     * otherwise they stay in the scene on their own.
     */
    fun delGroup(group: DeviceGroup, withDevices: Boolean) {
        if (withDevices) {
            LitePal.deleteAll(Device::class.java, "devicegroup_id=?", group.id.toString())
        } else {
            val values = ContentValues()
            values.put("devicegroup_id", 0)
            LitePal.updateAll(Device::class.java, values, "devicegroup_id=?", group.id.toString())
        }
        ConfigRepository().deleteGroupConfig(group.id)
        group.delete()
    }

    /** Stores a new group; its new row id is written into [group]. */
    fun createGroup(group: DeviceGroup) {
        group.save()
    }

    /** The lowest group code no group uses yet, or 0 when all are taken. */
    fun getGroupCode(): Int {
        val used = LitePal.findAll(DeviceGroup::class.java).map { it.groupCode }.toSet()
        return (1..MAX_GROUP_CODE).firstOrNull { it !in used } ?: 0
    }

    fun updSceneLastTime(sceneId: Int) {
        val values = ContentValues()
        values.put("updateTime", System.currentTimeMillis())
        LitePal.updateAll(Scene::class.java, values, "id=?", sceneId.toString())
    }

    /** Stores a group's last state; toggleStatus is left as it is when not given. */
    fun updGroupLastCmdList(
        id: Int, lightDim: Int, lightDimL: String?, linkType: Int, lightDimDelay: String?,
        lastCmdList: String, toggleStatus: Int? = null
    ) {
        val values = ContentValues()
        values.put("lightDim", lightDim)
        values.put("lightDimL", lightDimL)
        values.put("linkType", linkType)
        values.put("lightDimDelay", lightDimDelay)
        values.put("lastCmdList", lastCmdList)
        toggleStatus?.let { values.put("toggleStatus", it) }
        LitePal.updateAll(DeviceGroup::class.java, values, "id=?", id.toString())
    }

    /** Stores a fixture's last state; toggleStatus is left as it is when not given. */
    fun updDeviceLastCmdList(
        id: Int, lightDim: Int, lightDimL: String?, lightDimDelay: String?, lastCmdList: String,
        toggleStatus: Int? = null
    ) {
        val values = ContentValues()
        values.put("lightDim", lightDim)
        values.put("lightDimL", lightDimL)
        values.put("lightDimDelay", lightDimDelay)
        values.put("lastCmdList", lastCmdList)
        toggleStatus?.let { values.put("toggleStatus", it) }
        LitePal.updateAll(Device::class.java, values, "id=?", id.toString())
    }

    private fun fillDevices(group: DeviceGroup) {
        group.devices = ArrayList(getDeviceByGroupId(group.id))
    }
}
