package com.mimerex.index.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.index.bean.Scene
import com.mimerex.index.repository.SceneRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Which scenes belong to one scene group (SceneMangerAty): the scenes that are in no group or in
 * this one; a checked scene has the group's id as groupId.
 */
class SceneMangerViewModel : BaseViewModel() {

    private val repository = SceneRepository()

    var list = mutableListOf<Scene>()

    var sceneData = MutableLiveData<List<Scene>>()

    /** Posts 1 when the choice is saved. */
    var sta = OperateMutableLiveData()

    fun getScene(groupId: Int) {
        sqlLaunch({
            val scenes = repository.getScene().filter { it.groupId == 0 || it.groupId == groupId }
            withContext(Dispatchers.Main) {
                list.clear()
                list.addAll(scenes)
                sceneData.value = list
            }
        })
    }

    /** Puts the scene at pos into the group, or takes it out again. */
    fun toggle(pos: Int, groupId: Int) {
        val scene = list[pos]
        scene.groupId = if (scene.groupId == groupId) 0 else groupId
    }

    fun save() {
        val scenes = list.toList()
        sqlLaunch({
            scenes.forEach { repository.updSceneGroupId(it.id, it.groupId) }
            sta.postSuccess()
        })
    }
}
