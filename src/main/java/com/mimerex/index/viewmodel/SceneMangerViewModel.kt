package com.mimerex.index.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.common.common.DataCenter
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

    /** Ids of the scenes that were in the group when loaded. */
    private val loadedIn = mutableSetOf<Int>()

    /** Posts 1 when the choice is saved. */
    var sta = OperateMutableLiveData()

    fun getScene(groupId: Int) {
        sqlLaunch({
            val scenes = repository.getSceneList(DataCenter.userId).filter { it.groupId == 0 || it.groupId == groupId }
            withContext(Dispatchers.Main) {
                list.clear()
                list.addAll(scenes)
                loadedIn.clear()
                loadedIn.addAll(scenes.filter { it.groupId == groupId }.map { it.id })
                sceneData.value = list
            }
        })
    }

    /** Puts the scene at pos into the group, or takes it out again. */
    fun toggle(pos: Int, groupId: Int) {
        val scene = list[pos]
        scene.groupId = if (scene.groupId == groupId) 0 else groupId
    }

    fun save(groupId: Int) {
        val scenes = list.toList()
        sqlLaunch({
            val (inGroup, out) = scenes.partition { it.groupId == groupId }
            repository.setSceneGroup(inGroup.filter { it.id !in loadedIn }.map { it.id }, groupId)
            repository.setSceneGroup(out.filter { it.id in loadedIn }.map { it.id }, 0)
            sta.postSuccess()
        })
    }
}
