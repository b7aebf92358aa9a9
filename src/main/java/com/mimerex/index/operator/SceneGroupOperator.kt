/*
 * Menu and dialogs for a scene group: rename, edit remark, delete after confirmation, and create a
 * new group. Edits change the held item and hand it to store, which stamps updateTime, saves the
 * group on Dispatchers.IO and calls success with 1. Deleting also calls success with 1, after the
 * group is removed and before the confirm dialog is dismissed. initItem must run before any method
 * except createGroup.
 */
package com.mimerex.index.operator

import android.app.Activity
import com.mimerex.common.R
import com.mimerex.common.common.DataCenter
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.index.bean.SceneGroup
import com.mimerex.index.repository.SceneRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 场景组（场景的文件夹）的操作：新建、重命名、编辑备注、删除（组里的场景留下，移出该组）。改动后 success(1)。
 */
class SceneGroupOperator(val activity: Activity, val scope: CoroutineScope) {
    private lateinit var item: SceneGroup
    private var onSuccess: ((Int) -> Unit)? = null

    fun initItem(group: SceneGroup) = apply { item = group }

    fun success(block: (Int) -> Unit) = apply { onSuccess = block }

    /**
     * Picks 0, 1 and 2 from the shared option list map to rename, remark and delete; cancel (3)
     * matches no branch.
     */
    fun showOption() = showOptionList(activity, item.groupName, R.string.scene_group_delete) {
        when (it) {
            0 -> showRenameDialog()
            1 -> showRemarkDialog()
            2 -> showDeleteDialog()
        }
    }

    fun showRenameDialog() = showNameInput(activity, R.string.rename, item.groupName, R.string.scene_group_name_empty_tip) {
        item.groupName = it
        store(item)
    }

    fun showRemarkDialog() = showRemarkInput(activity, item.remark) {
        item.remark = it
        store(item)
    }

    fun showDeleteDialog() {
        val helper = OperRequestHelper(activity)
        helper.title(activity.getString(R.string.scene_group_delete)).operMsg(activity.getString(R.string.scene_group_delete_confirm_tip))
            .confirm(activity.getString(R.string.delete)).sceondContent(item.groupName)
            .titleColor(R.color.colorRed).confirmColor(R.color.colorRed)
            .request {
                scope.launch {
                    withContext(Dispatchers.IO) { SceneRepository().delSceneGroup(item) }
                    helper.dismiss()
                    onSuccess?.invoke(1)
                }
            }
    }

    fun createGroup() = showNameInput(activity, R.string.new_group, "", R.string.scene_group_name_empty_tip) {
        val now = System.currentTimeMillis()
        // Built from the typed name, an empty string, the current time twice and the signed-in
        // user's id; store then stamps updateTime again before saving.
        store(SceneGroup(0, it, "", now, now, DataCenter.getUserId()))
    }

    private fun store(group: SceneGroup) {
        scope.launch {
            group.updateTime = System.currentTimeMillis()
            withContext(Dispatchers.IO) { SceneRepository().saveSceneGroup(group) }
            onSuccess?.invoke(1)
        }
    }
}
