/*
 * Loads one scene group and its scenes on a background job, then swaps them into list on the main
 * thread. The scenes are ordered by orderAction through the shared sortScenes helper.
 */
package com.mimerex.index.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewModel
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.util.MenuSortHelper
import com.mimerex.index.bean.SceneGroup
import com.mimerex.index.common.MenuListDb
import com.mimerex.index.repository.SceneRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** One scene group (SceneGroupAty) and its scenes, in the order picked in the group's sort list. */
class SceneGroupViewModel : BaseViewModel() {

    private val repository = SceneRepository()

    private val sortHelper = MenuSortHelper(MenuListDb.groupSortList)

    var orderAction = SlideMenuItemBean.SORT_CREATETIME_ASC

    /** The group as last loaded; null once it is deleted. */
    var group: SceneGroup? = null

    var list = mutableListOf<MultiItemEntity>()

    var sceneData = MutableLiveData<List<MultiItemEntity>>()

    fun getSceneList(groupId: Int) {
        sqlLaunch({
            val loaded = repository.getSceneGroupById(groupId)
            // sortScenes sorts the loaded list in place. An action outside the eight sort actions
            // leaves the database order.
            val scenes = sortScenes(repository.getSceneListByGroup(groupId), orderAction)
            withContext(Dispatchers.Main) {
                group = loaded
                list.clear()
                list.addAll(scenes)
                sceneData.value = list
            }
        })
    }

    fun setSortCheck(pos: Int) {
        // Only orderAction changes here. The new order takes effect on the next getSceneList call,
        // and nothing is stored.
        sortHelper.setSortCheck(pos) { orderAction = it }
    }
}
