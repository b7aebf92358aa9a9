/*
 * Set up through initList, success and fail, then run by startGroupOperate. That method checks the
 * transmitter precondition and shows a non-cancelable progress dialog. On the main dispatcher of
 * the given scope, it subscribes or queues each new member and sends one 2.4G group table for
 * type-1 members. It then writes group ids and the merged group configuration on IO before
 * dismissing and calling success.
 */
package com.mimerex.index.nanhelper

import android.app.Activity
import android.content.ContentValues
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.mimerex.common.R
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.widget.ConfigLoadingDialog
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceSubscribe
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.repository.ConfigRepository
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.repository.SubScribeRepository
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.utils.to1Byte
import com.mimerex.nanlinksdk.utils.to2Byte
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 应用组成员：选中的灯（isSelected）加入组（订阅组地址；离线的灯留下订阅任务，上线后补订阅），未选中的原组员离开；
 * 经发射器的灯写入当前发射器的 2.4G 组表（此时必须有当前发射器，否则失败）；组的配置取各成员共有的一级模式。
 * 期间显示进度。
 */
class GroupConfigDialog(
    val groupId: Int, val groupAddr: Int, val groupCode: Int, val sceneCode: Int,
    val activity: Activity, val scope: CoroutineScope
) {
    private var list: List<MultiItemEntity> = emptyList()
    private var onSuccess: (() -> Unit)? = null
    private var onFail: (() -> Unit)? = null
    private val repository = DeviceRepository()
    private val configRepository = ConfigRepository()

    fun initList(list: List<MultiItemEntity>) = apply { this.list = list }

    fun success(block: () -> Unit) = apply { onSuccess = block }

    fun fail(block: () -> Unit) = apply { onFail = block }

    fun startGroupOperate() {
        val devices = list.filterIsInstance<Device>()
        val members = devices.filter { it.isSelected }
        val box = TransmitterManger.current
        // Any selected device of type 1 needs a current transmitter. Without one, fail is called
        // before any dialog is shown or anything changes.
        if (members.any { it.type == 1 } && box == null) {
            onFail?.invoke()
            return
        }
        val dialog = ConfigLoadingDialog(activity.getString(R.string.connect_scene_config)).cancelable(false)
        dialog.showInActivity(activity)
        scope.launch(Dispatchers.Main) {
            members.forEachIndexed { i, d ->
                if (d.type == 0 && d.deviceType == "feasy" && d.devicegroup_id != groupId) {
                    // Only type-0 feasy members not already in this group get here. Online status
                    // is refreshed first so the offline check below uses it.
                    OnlineStatusManger.refreshOnlineStatus(d)
                    if (d.onlineStatus == Device.STATUS_OFFLINE || d.isQuitMesh != 0) {
                        withContext(Dispatchers.IO) { SubScribeRepository().saveSubscribe(DeviceSubscribe(0, d.id, groupAddr)) }
                    } else {
                        NanBluetoothManger.getInstance().subscribe(d.mac, groupAddr)
                        delay(300)
                    }
                }
                // Progress counts every selected member, including skipped ones, e.g. 3/5 after
                // the third.
                dialog.updProgress("${i + 1}/${members.size}")
            }
            val table = mutableListOf<Byte>()
            members.filter { it.type == 1 }.forEach {
                // The count sent is table.size / 9, so each entry is taken as 9 bytes: the channel
                // via to2Byte, one byte of the hex deviceId minus 0xfffff0, and six zeros. For
                // example, FFFFF3 gives 3.
                table.addAll(it.channel.toInt().to2Byte())
                table.add((it.deviceId.toInt(16) - 0xfffff0).to1Byte())
                table.addAll(listOf(0, 0, 0, 0, 0, 0))
            }
            if (box != null && table.isNotEmpty()) {
                NanCmd.optSet24gGroup(box.mac, box.deviceType, groupCode, table.size / 9, table, sceneCode, box.channel.toInt())
                // Waits 400 ms times (bytes / 8 + 1) before saving, e.g. two entries are 18 bytes,
                // 18 / 8 + 1 = 3, so 1200 ms.
                delay(400L * (table.size / 8 + 1))
            }
            withContext(Dispatchers.IO) { save(devices, members) }
            dialog.dismiss()
            onSuccess?.invoke()
        }
    }

    private fun save(devices: List<Device>, members: List<Device>) {
        devices.forEach {
            // Selected devices get groupId and unselected former members get 0. All others are
            // skipped without a write.
            val id = if (it.isSelected) groupId else if (it.devicegroup_id == groupId) 0 else return@forEach
            repository.updDeviceByCondition(ContentValues().apply { put("devicegroup_id", id) }, "id=${it.id}")
            it.devicegroup_id = id
        }
        // 组的配置：第一个成员的配置，只留所有成员都有的一级模式
        val configs = members.mapNotNull { configRepository.getDeviceConfig(it.id) }
        val merged = configs.firstOrNull()?.clone()
        // No member with a stored configuration leaves nothing to merge, so the group's
        // configuration is deleted.
        if (merged == null) {
            configRepository.deleteGroupConfig(groupId)
            return
        }
        // A mode survives only if every member configuration has a mode of the same name, e.g.
        // members with A,B and B,C leave B.
        merged.flmModeList = merged.flmModeList.filter { m -> configs.all { c -> c.flmModeList.any { it.modeName == m.modeName } } }.toMutableList()
        merged.childIndex = 0
        configRepository.saveToGroupConfig(groupId, Gson().toJson(merged))
    }
}
