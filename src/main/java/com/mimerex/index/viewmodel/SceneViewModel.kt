package com.mimerex.index.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.http.NetworkUtil
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.common.DataCenter
import com.mimerex.common.repository.LocalConfigRepository
import com.mimerex.common.util.MenuSortHelper
import com.mimerex.index.bean.Scene
import com.mimerex.index.bean.SceneDividerBean
import com.mimerex.index.bean.SceneGroup
import com.mimerex.index.common.DeviceInfoDb
import com.mimerex.index.common.MenuListDb
import com.mimerex.index.http.SceneApi
import com.mimerex.index.repository.SceneRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Scenes and scene groups of the scene list (SceneAty), in the order picked in the drawer's sort
 * list, and the start-up requests to the maker's server.
 */
class SceneViewModel : BaseViewModel() {

    private val repository = SceneRepository()

    private val configRepository = LocalConfigRepository()

    private val sortHelper = MenuSortHelper(MenuListDb.sceneSortList)

    private val api: SceneApi by lazy { NetworkUtil.create<SceneApi>() }

    /** One of the sort actions 20..27 of MenuListDb.sceneSortList. */
    var orderAction = SlideMenuItemBean.SORT_CREATETIME_ASC

    private var orderLoaded = false

    /** Backing list of the scene adapter: group header, groups, scene header, scenes, end divider. */
    var list = mutableListOf<MultiItemEntity>()

    var sceneData = MutableLiveData<List<MultiItemEntity>>()

    fun getSceneList() {
        sqlLaunch({
            if (!orderLoaded) loadOrder()
            val groups = sortScenes(repository.getSceneGroupList(DataCenter.userId), orderAction)
            val scenes = sortScenes(repository.getSceneList(DataCenter.userId), orderAction)
            val items = mutableListOf<MultiItemEntity>()
            if (groups.isNotEmpty()) {
                items.add(SceneDividerBean(title = R.string.scene_group))
                items.addAll(groups)
            }
            if (scenes.isNotEmpty()) {
                items.add(SceneDividerBean(title = R.string.scene))
                items.addAll(scenes)
            }
            if (items.isNotEmpty()) items.add(SceneDividerBean())
            // The adapter reads list on the main thread, so it changes there.
            withContext(Dispatchers.Main) {
                list.clear()
                list.addAll(items)
                sceneData.value = list
            }
        })
    }

    /** Checks the drawer's sort item at pos and keeps its order for the next loads. */
    fun setSortCheck(pos: Int) {
        sortHelper.setSortCheck(pos) {
            orderAction = it
            orderLoaded = true
            sqlLaunch({
                configRepository.getOrder()?.let { order ->
                    order.sceneOrderStr = it.toString()
                    configRepository.addConfig(order)
                }
            })
        }
    }

    /** Reads the saved scene order and checks its item in the drawer's sort list. */
    fun getOrderConfig() {
        sqlLaunch({ loadOrder() })
    }

    private suspend fun loadOrder() {
        configRepository.getOrder()?.let {
            val saved = it.sceneOrderStr.toIntOrNull() ?: return@let
            withContext(Dispatchers.Main) {
                sortHelper.loadOrderConfig(saved) { action -> orderAction = action }
            }
        }
        orderLoaded = true
    }

    /** Refreshes the fixture-model catalogue from the server; on failure the known list stays. */
    fun getDeviceInfo() {
        launch({ api.getDeviceInfo() }, {
            DeviceInfoDb.list = it.toMutableList()
        }, {
            LogUtil.e("getDeviceInfo: $it")
        })
    }

    /** Fetches the gel catalogue from the server and keeps it under "colorPaper". */
    fun getColorPaperInfo() {
        launch({ api.getColorPaperInfo() }, {
            DataCenter.setData("colorPaper", it)
        }, {
            LogUtil.e("getColorPaperInfo: $it")
        })
    }

    /** Sends the usage statistics of this install; the result changes nothing here. */
    fun postStats(userEmail: String, versionName: String, osVersion: String, phoneId: String, phoneMac: String, phoneModel: String) {
        val stats = mapOf(
            "userEmail" to userEmail,
            "versionName" to versionName,
            "osVersion" to osVersion,
            "phoneId" to phoneId,
            "phoneMac" to phoneMac,
            "phoneModel" to phoneModel
        )
        operLaunch({ api.postStats(stats) }, {}, {
            LogUtil.e("postStats: $it")
        })
    }
}

/** Orders scenes or scene groups by one of the sort actions 20..27; another action keeps the order. */
internal fun <T : MultiItemEntity> sortScenes(items: MutableList<T>, action: Int): MutableList<T> {
    when (action) {
        SlideMenuItemBean.SORT_CREATETIME_ASC -> items.sortBy { createTime(it) }
        SlideMenuItemBean.SORT_CREATETIME_DESC -> items.sortByDescending { createTime(it) }
        SlideMenuItemBean.SORT_UPDATE_ASC -> items.sortBy { updateTime(it) }
        SlideMenuItemBean.SORT_UPDATE_DESC -> items.sortByDescending { updateTime(it) }
        SlideMenuItemBean.SORT_DEVICE_NUM_ASC -> items.sortBy { count(it) }
        SlideMenuItemBean.SORT_DEVICE_NUM_DESC -> items.sortByDescending { count(it) }
        SlideMenuItemBean.SORT_NAME_ASC -> items.sortBy { name(it) }
        SlideMenuItemBean.SORT_NAME_DESC -> items.sortByDescending { name(it) }
    }
    return items
}

private fun createTime(it: MultiItemEntity) = if (it is Scene) it.createTime else (it as SceneGroup).createTime
private fun updateTime(it: MultiItemEntity) = if (it is Scene) it.updateTime else (it as SceneGroup).updateTime
private fun count(it: MultiItemEntity) = if (it is Scene) it.deviceCount else (it as SceneGroup).sceneCount
private fun name(it: MultiItemEntity) = if (it is Scene) it.sceneName else (it as SceneGroup).groupName
