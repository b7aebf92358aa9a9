/*
 * Shows the action menu for one fixture preset and carries out the picked action: rename with a
 * duplicate-name check, open the preset editor, or delete after confirmation. Callers chain
 * initItem, optionally noEdit and success, then call showOption. Database work runs on
 * Dispatchers.IO inside the given scope. The success callback fires back on the scope's own
 * context once a rename or delete has been stored.
 */
package com.mimerex.index.operator

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R
import com.mimerex.common.bean.DialogItemBean
import com.mimerex.common.router.path.IndexRouterPath
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.widget.dialogv2.InputDialog
import com.mimerex.common.widget.dialogv2.ListDialog
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.repository.DevicePresetRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 预设的操作菜单：重命名（名称不可重复）、编辑（noEdit 时不显示）、删除；改动后回调 success。
 */
class DevicePresetOperator(val activity: Activity, val scope: CoroutineScope) {
    private val repository = DevicePresetRepository()
    /**
     * Set by initItem; showOption and the dialogs read it, so calling them before initItem throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var item: DevicePreset
    private var onSuccess: (() -> Unit)? = null
    /**
     * Actions are 0 rename, 1 edit, 2 delete and 3 cancel. A click is resolved by its list index
     * through this list, so once noEdit removes edit, index 1 maps to delete.
     */
    private val optionList = mutableListOf(
        DialogItemBean(R.string.rename, 0),
        DialogItemBean(R.string.preset_edit, 1),
        DialogItemBean(R.string.delete, 2, R.color.colorRed),
        DialogItemBean(R.string.cancel, 3)
    )

    fun initItem(preset: DevicePreset) = apply { item = preset }

    fun noEdit() = apply { optionList.removeAll { it.action == 1 } }

    fun success(block: () -> Unit) = apply { onSuccess = block }

    fun showOption() {
        val dialog = ListDialog().list(optionList)
            .dialogWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 219f, Resources.getSystem().displayMetrics).toInt())
            .cancelable(false)
        dialog.setOnItemClick {
            when (optionList[it].action) {
                0 -> showRename()
                // Opens the edit screen with the preset id passed as "id"; no success callback
                // follows on this path.
                1 -> RouterUtil.getActivity(IndexRouterPath.FIXTURE_PRESET_EDIT).withInt("id", item.id).navigation(activity)
                2 -> delete()
            }
        }
        dialog.showInActivity(activity)
        dialog.setTitle(item.name)
    }

    private fun showRename() {
        val dialog = InputDialog().title(activity.getString(R.string.rename)).content(item.name)
            .confirmText(activity.getString(R.string.rename)).empty(activity.getString(R.string.preset_name_empty_tip))
            .cancelable(false).maxLength(18)
        dialog.setOnConfrim { name ->
            scope.launch {
                // A name counts as taken only when another preset holds it; keeping the current
                // name finds only this preset's own row, so it passes.
                val taken = withContext(Dispatchers.IO) { repository.getPresetByName(name).any { it.id != item.id } }
                if (taken) {
                    ToastUtil.show(R.string.preset_name_exist)
                } else {
                    item.name = name
                    withContext(Dispatchers.IO) { repository.savePreset(item) }
                    // When the name is taken the dialog stays open for another try; it closes only
                    // after the save.
                    dialog.dismiss()
                    onSuccess?.invoke()
                }
            }
        }
        dialog.showInActivity(activity)
    }

    private fun delete() {
        val helper = OperRequestHelper(activity)
        helper.title(activity.getString(R.string.delete))
            .operMsg(activity.getString(R.string.preset_delete_confirm_tip))
            .confirm(activity.getString(R.string.delete))
            .sceondContent(item.name)
            .titleColor(R.color.colorRed)
            .confirmColor(R.color.colorRed)
            .request {
                scope.launch {
                    withContext(Dispatchers.IO) { repository.delPreset(item) }
                    helper.dismiss()
                    onSuccess?.invoke()
                }
            }
    }
}
