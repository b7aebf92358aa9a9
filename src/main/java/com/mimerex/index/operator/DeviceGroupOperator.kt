/*
 * Drives the group menu dialogs and group deletion. Callers set the group with initItem and
 * register callbacks, then call showOption, deleteGroup or createGroup. Each dialog action leads
 * to a callback or to confirmDelete, which removes fixtures and the group on the IO dispatcher
 * before reporting back. Renaming only changes the name in memory and passes the group to the
 * rename callback, and creating only collects a name.
 */
package com.mimerex.index.operator

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import com.mimerex.common.R
import com.mimerex.common.bean.DialogItemBean
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.widget.dialogv2.InputDialog
import com.mimerex.common.widget.dialogv2.ListDialog
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 组的操作菜单：重命名、组管理、删除（31 连同组内的灯一起删除：灯退出网络；32 只删除组：灯留在场景里），
 * 以及新建组时的名称输入。context 须为 Activity。
 */
class DeviceGroupOperator(val context: Context, val scope: CoroutineScope) {
    /**
     * Each access casts context, so a context that is not an Activity throws ClassCastException.
     */
    private val activity get() = context as Activity
    private val repository = DeviceRepository()
    /**
     * Every dialog reads item, so initItem must be called first; otherwise reading it throws.
     */
    private lateinit var item: DeviceGroup
    /**
     * Scene code passed to Netrix when members leave the network.
     */
    private var sceneCode = 0
    private var onRename: ((DeviceGroup) -> Unit)? = null
    private var onMange: ((DeviceGroup) -> Unit)? = null
    private var onDelete: ((OperRequestHelper, DeviceGroup, Int) -> Unit)? = null
    private var onCreate: ((String) -> Unit)? = null
    /**
     * 219 dp converted with the system display metrics, recomputed on each use.
     */
    private val width get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 219f, Resources.getSystem().displayMetrics).toInt()

    fun initItem(group: DeviceGroup, sceneCode: Int) = apply {
        item = group
        this.sceneCode = sceneCode
    }

    fun rename(block: (DeviceGroup) -> Unit) = apply { onRename = block }

    fun mangeGroup(block: (DeviceGroup) -> Unit) = apply { onMange = block }

    fun delete(block: (OperRequestHelper, DeviceGroup, Int) -> Unit) = apply { onDelete = block }

    fun create(block: (name: String) -> Unit) = apply { onCreate = block }

    fun showOption() {
        val options = listOf(
            DialogItemBean(R.string.rename, 0), DialogItemBean(R.string.group_manger, 1),
            DialogItemBean(R.string.delete, 2, R.color.colorRed), DialogItemBean(R.string.cancel, 3)
        )
        val dialog = ListDialog().list(options).dialogWidth(width).cancelable(false)
        dialog.setOnItemClick {
            // Cancel (action 3) matches no branch, so nothing else happens.
            when (options[it].action) {
                0 -> showRename()
                1 -> onMange?.invoke(item)
                2 -> deleteGroup()
            }
        }
        dialog.showInActivity(activity)
        dialog.setTitle(item.name)
    }

    /** 选择删除方式，确认后删除 */
    fun deleteGroup() {
        val options = listOf(
            DialogItemBean(R.string.group_delete_with_fixtures, 31, R.color.colorRed),
            DialogItemBean(R.string.group_delete_only, 32, R.color.colorRed), DialogItemBean(R.string.cancel, 3)
        )
        val dialog = ListDialog().list(options).dialogWidth(width).cancelable(false)
        dialog.setOnItemClick {
            val action = options[it].action
            // Only the two delete actions go on to confirmation.
            if (action == 31 || action == 32) confirmDelete(action)
        }
        dialog.showInActivity(activity)
        dialog.setTitle(item.name)
    }

    private fun confirmDelete(action: Int) {
        // The same helper is later handed to the delete callback along with the group and the
        // action.
        val helper = OperRequestHelper(activity)
        helper.title(context.getString(R.string.delete))
            .operMsg(context.getString(if (action == 31) R.string.group_delete_with_fixtures else R.string.group_delete_only))
            .confirm(context.getString(R.string.delete))
            .sceondContent(item.name)
            .titleColor(R.color.colorRed)
            .confirmColor(R.color.colorRed)
            .request {
                scope.launch {
                    // Radio and database work runs on the IO dispatcher; the callback runs on the
                    // scope's dispatcher only after deletion has finished.
                    withContext(Dispatchers.IO) { delete(action) }
                    onDelete?.invoke(helper, item, action)
                }
            }
    }

    private fun delete(action: Int) {
        // Only action 31 touches members; 32 leaves them in place and only removes the group.
        if (action == 31) item.devices.forEach {
            // Netrix members leave with the scene code and type 0 mesh members quit the mesh;
            // other members get no leave command.
            if (it.deviceType == "netrix") NetrixLightSdk.netrixManger.quitNet(it.mac, sceneCode)
            else if (it.type == 0) NanBluetoothManger.getInstance().quitMesh(it.mac)
            // Every member, whatever its type, is dropped from online tracking and has its config
            // deleted.
            OnlineStatusManger.removeDevice(it)
            ConfigRepository().deleteDeviceConfig(it.id)
        }
        // The boolean tells the repository whether members go with the group.
        repository.delGroup(item, action == 31)
    }

    private fun showRename() {
        val dialog = InputDialog().title(context.getString(R.string.rename)).content(item.name)
            .confirmText(context.getString(R.string.rename)).empty(context.getString(R.string.group_name_empty_tip))
            .cancelable(false).maxLength(18)
        dialog.setOnConfrim {
            // item is changed in place, so the group object the caller holds sees the new name.
            item.name = it
            onRename?.invoke(item)
            dialog.dismiss()
        }
        dialog.showInActivity(activity)
    }

    /** 新建组：输入组名 */
    fun createGroup(sceneId: Int) {
        val dialog = InputDialog().title(context.getString(R.string.dialog_new_fixture_group))
            .confirmText(context.getString(R.string.create)).empty(context.getString(R.string.group_name_empty_tip))
            .cancelable(false).maxLength(18)
        dialog.setOnConfrim {
            dialog.dismiss()
            onCreate?.invoke(it)
        }
        dialog.showInActivity(activity)
    }
}
