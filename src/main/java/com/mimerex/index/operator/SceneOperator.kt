package com.mimerex.index.operator

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import androidx.lifecycle.LifecycleCoroutineScope
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R
import com.mimerex.common.bean.DialogItemBean
import com.mimerex.common.common.DataCenter
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.widget.dialogv2.InputDialog
import com.mimerex.common.widget.dialogv2.ListDialog
import com.mimerex.index.bean.Scene
import com.mimerex.index.repository.SceneRepository
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Creates a scene (name required; it gets a free scene code and its own mesh group address) and
 * shows one scene's options: rename, edit remark, delete. success gets 1 once a change is stored.
 */
class SceneOperator(val activity: Activity, val scope: LifecycleCoroutineScope) {
    private val repository = SceneRepository()
    private lateinit var item: Scene
    private var onSuccess: ((Int) -> Unit)? = null
    private val optionList = mutableListOf(
        DialogItemBean(R.string.rename, 0),
        DialogItemBean(R.string.remark_edit, 1),
        DialogItemBean(R.string.delete, 2, R.color.colorRed),
        DialogItemBean(R.string.cancel, 3)
    )

    fun initItem(scene: Scene) = apply { item = scene }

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
        dialog.setTitle(item.sceneName)
    }

    fun createScene() {
        // InputDialog's defaults are the new-scene title, "Create" and the empty-name tip.
        val dialog = InputDialog().cancelable(false).maxLength(18)
        dialog.setOnConfrim { name ->
            scope.launch {
                val created = withContext(Dispatchers.IO) {
                    val group = NanBluetoothManger.getInstance().createGroup(name) ?: return@withContext false
                    val now = System.currentTimeMillis()
                    repository.saveScene(Scene(0, name, 0, "", now, now, DataCenter.userId,
                        repository.getSceneCode(), group.address))
                    true
                }
                if (created) {
                    dialog.dismiss()
                    onSuccess?.invoke(1)
                } else {
                    ToastUtil.show(R.string.scene_limit)
                }
            }
        }
        dialog.showInActivity(activity)
    }

    fun showRenameDialog() {
        val dialog = InputDialog().title(activity.getString(R.string.rename)).content(item.sceneName)
            .confirmText(activity.getString(R.string.rename)).empty(activity.getString(R.string.scene_name_empty_tip))
            .cancelable(false).maxLength(18)
        dialog.setOnConfrim { name ->
            store(dialog) {
                repository.renameScene(item.id, name)
                item.sceneName = name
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
                repository.updSceneRemark(item.id, remark)
                item.remark = remark
            }
        }
        dialog.showInActivity(activity)
    }

    fun showDeleteDialog() {
        val helper = OperRequestHelper(activity)
        helper.title(activity.getString(R.string.scene_delete))
            .operMsg(activity.getString(R.string.scene_delete_confirm_tip))
            .confirm(activity.getString(R.string.delete))
            .sceondContent(item.sceneName)
            .titleColor(R.color.colorRed)
            .confirmColor(R.color.colorRed)
            .request {
                scope.launch {
                    withContext(Dispatchers.IO) { repository.delScene(item) }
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
