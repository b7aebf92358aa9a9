package com.mimerex.index.repository

import android.content.ContentValues
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceConfig
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.Scene
import com.mimerex.index.bean.SceneGroup
import org.litepal.LitePal

/**
 * Scenes and scene groups (folders of scenes, Scene.groupId; 0 = none). The counts shown in the
 * lists (Scene.deviceCount, Scene.groupName, SceneGroup.sceneCount) are filled on load.
 */
class SceneRepository {
    fun getSceneById(id: Int): Scene? = LitePal.find(Scene::class.java, id.toLong())?.also { fill(it) }

    /** The user's scenes, in [order] (an ORDER BY, e.g. "updateTime desc"; empty = by id). */
    fun getSceneList(userId: Long, order: String = ""): MutableList<Scene> =
        LitePal.where("userId=?", userId.toString()).order(order.ifEmpty { "id" }).find(Scene::class.java)
            .onEach { fill(it) }

    fun getSceneListByGroup(groupId: Int, order: String = ""): MutableList<Scene> =
        LitePal.where("groupId=?", groupId.toString()).order(order.ifEmpty { "id" }).find(Scene::class.java)
            .onEach { fill(it) }

    /** The lowest scene code none of the scenes uses yet (codes start at 1). */
    fun getSceneCode(): Int {
        val used = LitePal.findAll(Scene::class.java).map { it.sceneCode }.toSet()
        return generateSequence(1) { it + 1 }.first { it !in used }
    }

    /** Stores a new scene (its new row id is written into [scene]) or updates it. */
    fun saveScene(scene: Scene) {
        scene.save()
    }

    fun renameScene(id: Int, name: String) = updScene(id, "sceneName", name)

    fun updSceneRemark(id: Int, remark: String) = updScene(id, "remark", remark)

    /** Puts the scenes into a scene group (0 takes them out of any). */
    fun setSceneGroup(sceneIds: List<Int>, groupId: Int) {
        val values = ContentValues()
        values.put("groupId", groupId)
        values.put("updateTime", System.currentTimeMillis())
        sceneIds.forEach { LitePal.updateAll(Scene::class.java, values, "id=?", it.toString()) }
    }

    /** Deletes a scene with its fixtures, groups and their stored configs. */
    fun delScene(scene: Scene) {
        val id = scene.id.toString()
        val devices = LitePal.where("sceneId=?", id).find(Device::class.java).map { it.id }
        val groups = LitePal.where("sceneId=?", id).find(DeviceGroup::class.java).map { it.id }
        devices.forEach { LitePal.deleteAll(DeviceConfig::class.java, "configId=? and isGroup=0", it.toString()) }
        groups.forEach { LitePal.deleteAll(DeviceConfig::class.java, "configId=? and isGroup=1", it.toString()) }
        LitePal.deleteAll(Device::class.java, "sceneId=?", id)
        LitePal.deleteAll(DeviceGroup::class.java, "sceneId=?", id)
        scene.delete()
    }

    fun getSceneGroupList(userId: Long, order: String = ""): MutableList<SceneGroup> =
        LitePal.where("userId=?", userId.toString()).order(order.ifEmpty { "id" }).find(SceneGroup::class.java)
            .onEach { it.sceneCount = LitePal.where("groupId=?", it.id.toString()).count(Scene::class.java) }

    fun getSceneGroupById(id: Int): SceneGroup? = LitePal.find(SceneGroup::class.java, id.toLong())

    /** Stores a new scene group (its new row id is written into [group]) or updates it. */
    fun saveSceneGroup(group: SceneGroup) {
        group.save()
    }

    /** Deletes a scene group; its scenes stay, in no group. */
    fun delSceneGroup(group: SceneGroup) {
        val values = ContentValues()
        values.put("groupId", 0)
        LitePal.updateAll(Scene::class.java, values, "groupId=?", group.id.toString())
        group.delete()
    }

    private fun updScene(id: Int, column: String, value: String) {
        val values = ContentValues()
        values.put(column, value)
        values.put("updateTime", System.currentTimeMillis())
        LitePal.updateAll(Scene::class.java, values, "id=?", id.toString())
    }

    private fun fill(scene: Scene) {
        scene.deviceCount = LitePal.where("sceneId=? and isTransmitter=0", scene.id.toString()).count(Device::class.java)
        scene.groupName = if (scene.groupId == 0) "" else getSceneGroupById(scene.groupId)?.groupName ?: ""
    }
}
