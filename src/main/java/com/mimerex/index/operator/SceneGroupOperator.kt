package com.mimerex.index.operator

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import androidx.lifecycle.LifecycleCoroutineScope
import com.mimerex.common.R
import com.mimerex.common.bean.DialogItemBean
import com.mimerex.common.common.DataCenter
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.widget.dialogv2.InputDialog
import com.mimerex.common.widget.dialogv2.ListDialog
import com.mimerex.index.bean.SceneGroup
import com.mimerex.index.repository.SceneRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Creates a scene group (name required) and shows one group's options: rename, edit remark,
 * delete (its scenes stay, in no group). success gets 1 once a change is stored.
 */
class SceneGroupOperator(val activity: Activity, val scope: LifecycleCoroutineScope) {
    private val repository = SceneRepository()
    private lateinit var item: SceneGroup
    private var onSuccess: ((Int) -> Unit)? = null
    private val optionList = mutableListOf(
        DialogItemBean(R.string.rename, 0),
        DialogItemBean(R.string.remark_edit, 1),
        DialogItemBean(R.string.delete, 2, R.color.colorRed),
        DialogItemBean(R.string.cancel, 3)
    )

    fun initItem(group: SceneGroup) = apply { item = group }

    fun success(block: (Int) -> Unit) = apply { onSuccess = block }

    fun showOption() {
        val dialog = ListDialog().list(optionList)
            .dialogWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 219f, Resources.getSystem().displayMetrics).toInt())
            .cancelable(false)
        dialog.setOnItemClick {
            when (optionList[it].action) {
                0 -> showRenameDialog()
                1 -> showRemarkDialog()
                2 -> showDeleteDialog()
            }
        }
        dialog.showInActivity(activity)
        dialog.setTitle(item.groupName)
    }

    fun createGroup() {
        val dialog = InputDialog().title(activity.getString(R.string.new_group))
            .empty(activity.getString(R.string.scene_group_name_empty_tip)).cancelable(false).maxLength(18)
        dialog.setOnConfrim { name ->
            store(dialog) {
                val now = System.currentTimeMillis()
                repository.saveSceneGroup(SceneGroup(groupName = name, createTime = now, updateTime = now, userId = DataCenter.userId))
            }
        }
        dialog.showInActivity(activity)
    }

    fun showRenameDialog() {
        val dialog = InputDialog().title(activity.getString(R.string.rename)).content(item.groupName)
            .confirmText(activity.getString(R.string.rename)).empty(activity.getString(R.string.scene_group_name_empty_tip))
            .cancelable(false).maxLength(18)
        dialog.setOnConfrim { name ->
            store(dialog) {
                item.groupName = name
                item.updateTime = System.currentTimeMillis()
                repository.saveSceneGroup(item)
            }
        }
        dialog.showInActivity(activity)
    }

    fun showRemarkDialog() {
        val dialog = InputDialog().title(activity.getString(R.string.remark_edit)).content(item.remark)
            .confirmText(activity.getString(R.string.confirm)).empty(activity.getString(R.string.remark_empty_tip))
            .cancelable(false)
        dialog.setOnConfrim { remark ->
            store(dialog) {
                item.remark = remark
                item.updateTime = System.currentTimeMillis()
                repository.saveSceneGroup(item)
            }
        }
        dialog.showInActivity(activity)
    }

    fun showDeleteDialog() {
        val helper = OperRequestHelper(activity)
        helper.title(activity.getString(R.string.scene_group_delete))
            .operMsg(activity.getString(R.string.scene_group_delete_confirm_tip))
            .confirm(activity.getString(R.string.delete))
            .sceondContent(item.groupName)
            .titleColor(R.color.colorRed)
            .confirmColor(R.color.colorRed)
            .request {
                scope.launch {
                    withContext(Dispatchers.IO) { repository.delSceneGroup(item) }
                    helper.dismiss()
                    onSuccess?.invoke(1)
                }
            }
    }

    private fun store(dialog: InputDialog, write: () -> Unit) {
        scope.launch {
            withContext(Dispatchers.IO) { write() }
            dialog.dismiss()
            onSuccess?.invoke(1)
        }
    }
}
