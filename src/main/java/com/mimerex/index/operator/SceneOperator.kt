/*
 * Menu and dialogs for one scene (rename, edit remark, delete) and for creating a new scene, plus
 * the dialog helpers that the scene-group operator reuses. showOptionList reports the picked
 * action number, while showNameInput and showRemarkInput close their dialog and pass the typed
 * text on. Edits change the held Scene, and store saves it on Dispatchers.IO and calls success
 * with 1. Deletion runs through confirmDelete, whose block removes the scene and reports success
 * before the confirm dialog closes.
 */
package com.mimerex.index.operator

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R
import com.mimerex.common.bean.DialogItemBean
import com.mimerex.common.common.DataCenter
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.widget.dialog.TextAreaDialog
import com.mimerex.common.widget.dialogv2.InputDialog
import com.mimerex.common.widget.dialogv2.ListDialog
import com.mimerex.index.bean.Scene
import com.mimerex.index.repository.SceneRepository
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 场景的操作：新建（取最小的空闲场景码，至多 255，与一个网格组地址）、重命名、编辑备注、删除（连同场景里的灯、组与其配置）。
 * 改动后 success(1)。
 */
class SceneOperator(val activity: Activity, val scope: CoroutineScope) {
    private lateinit var item: Scene
    private var onSuccess: ((Int) -> Unit)? = null

    fun initItem(scene: Scene) = apply { item = scene }

    fun success(block: (Int) -> Unit) = apply { onSuccess = block }

    fun showOption() = showOptionList(activity, item.sceneName, R.string.scene_delete) {
        when (it) {
            0 -> showRenameDialog()
            1 -> showRemarkDialog()
            2 -> showDeleteDialog()
        }
    }

    fun showRenameDialog() = showNameInput(activity, R.string.rename, item.sceneName, R.string.scene_name_empty_tip) {
        item.sceneName = it
        store()
    }

    fun showRemarkDialog() = showRemarkInput(activity, item.remark) {
        item.remark = it
        store()
    }

    fun showDeleteDialog() = confirmDelete(activity, R.string.scene_delete, item.sceneName) {
        withContext(Dispatchers.IO) { SceneRepository().delScene(item) }
        onSuccess?.invoke(1)
    }

    fun createScene(groupId: Int = 0) = showNameInput(activity, R.string.new_scene, "", R.string.scene_name_empty_tip) { name ->
        scope.launch {
            // getSceneCode gives the lowest code no scene uses, counting from 1. With codes 1, 2
            // and 4 in use it returns 3, and a mesh group named "scene3" is then requested.
            val code = withContext(Dispatchers.IO) { SceneRepository().getSceneCode() }
            // Above 255 no mesh group is requested at all. A null group or a null address also
            // ends here, with the scene-code-full toast, and nothing is saved.
            val address = if (code > 255) null else NanBluetoothManger.getInstance().createGroup("scene$code")?.address
            if (code > 255 || address == null) {
                ToastUtil.show(R.string.scene_code_full)
                return@launch
            }
            val now = System.currentTimeMillis()
            // Row id 0, with the scene code and the mesh address kept on the scene; groupId (0 by
            // default, meaning none) puts it in a scene group.
            val scene = Scene(0, name, 0, "", now, now, DataCenter.getUserId(), code, address, groupId)
            withContext(Dispatchers.IO) { SceneRepository().saveScene(scene) }
            onSuccess?.invoke(1)
        }
    }

    private fun store() {
        scope.launch {
            item.updateTime = System.currentTimeMillis()
            withContext(Dispatchers.IO) { SceneRepository().saveScene(item) }
            onSuccess?.invoke(1)
        }
    }

    /**
     * Runs block in scope when the user confirms, then dismisses the dialog; the title comes from
     * the caller, while the message is always the scene-delete tip.
     */
    private fun confirmDelete(activity: Activity, title: Int, name: String, block: suspend () -> Unit) {
        val helper = OperRequestHelper(activity)
        helper.title(activity.getString(title)).operMsg(activity.getString(R.string.scene_delete_confirm_tip))
            .confirm(activity.getString(R.string.delete)).sceondContent(name)
            .titleColor(R.color.colorRed).confirmColor(R.color.colorRed)
            .request {
                scope.launch {
                    block()
                    helper.dismiss()
                }
            }
    }
}

/** Rename / edit remark / delete / cancel, titled with the item's name; picks report 0, 1, 2. */
internal fun showOptionList(activity: Activity, title: String, deleteText: Int, pick: (Int) -> Unit) {
    // The same list backs both the dialog and the click lookup, so a clicked index yields its
    // action number; the caller supplies the delete label.
    val options = listOf(
        DialogItemBean(R.string.rename, 0), DialogItemBean(R.string.remark_edit, 1),
        DialogItemBean(deleteText, 2, R.color.colorRed), DialogItemBean(R.string.cancel, 3)
    )
    val dialog = ListDialog().list(options)
        .dialogWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 219f, Resources.getSystem().displayMetrics).toInt())
        .cancelable(false)
    dialog.setOnItemClick { pick(options[it].action) }
    dialog.showInActivity(activity)
    dialog.setTitle(title)
}

internal fun showNameInput(activity: Activity, title: Int, current: String, emptyTip: Int, done: (String) -> Unit) {
    val dialog = InputDialog().title(activity.getString(title)).content(current)
        .confirmText(activity.getString(R.string.confirm)).empty(activity.getString(emptyTip))
        .cancelable(false).maxLength(18)
    // The dialog is closed before done runs, so done cannot keep it open to reject a name; input
    // is limited to 18 characters.
    dialog.setOnConfrim {
        dialog.dismiss()
        done(it)
    }
    dialog.showInActivity(activity)
}

internal fun showRemarkInput(activity: Activity, current: String, done: (String) -> Unit) {
    val dialog = TextAreaDialog().title(activity.getString(R.string.remark_edit)).content(current)
        .confirmText(activity.getString(R.string.confirm))
    // Follows the same close-then-hand-over order as showNameInput, with no length limit or
    // empty-text tip set here.
    dialog.onConfrim = {
        dialog.dismiss()
        done(it)
    }
    dialog.showInActivity(activity)
}
