/*
 * Runs a sync for one group on the main thread behind a loading UI. It can subscribe members to
 * the group address, can push link positions, and then resends the group's stored full data.
 * Callers chain needSubscribe, adapter, linkCompute and complete, then call start; the setters
 * only store fields that start and its coroutine read. The three suspend steps run strictly in
 * order, and each ends with delays sized to its sends so the next step's frames follow them.
 * Progress is reported as 30, 60 and 100, and the completion callback runs only after the dialog
 * is dismissed.
 */
package com.mimerex.index.nanhelper

import android.app.Activity
import com.mimerex.common.R
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.NetrixCmd
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.adapter.ILoadingAdapter
import com.mimerex.index.nanhelper.adapter.ProgressLoadingAdapter
import com.mimerex.index.operator.interfaces.ILinkCompute
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.utils.to1Byte
import com.mimerex.nanlinksdk.utils.to2Byte
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 单个组的同步（场景同步的一个组）：需要时把组员（与发射器）订阅到组地址；给了坐标算法时按连接方式发坐标
 * （并联全 0，串联按 index 顺序逐灯，经发射器的灯写入 2.4G 组表）；最后发组的全数据。期间显示加载界面。
 */
class GroupSyncConnector(val activity: Activity, val scope: CoroutineScope, val group: DeviceGroup, val code: Int) {
    /**
     * Defaults to false, and then the subscribe step is skipped entirely.
     */
    private var subscribe = false
    private var loading: ILoadingAdapter? = null
    private var linkCompute: ILinkCompute? = null
    private var onComplete: (() -> Unit)? = null

    fun needSubscribe(need: Boolean) = apply { subscribe = need }

    fun adapter(adapter: ILoadingAdapter) = apply { loading = adapter }

    fun linkCompute(compute: ILinkCompute) = apply { linkCompute = compute }

    fun complete(block: () -> Unit) = apply { onComplete = block }

    fun start() {
        // Without an adapter the progress dialog with the scene-config text is used; show runs
        // before the coroutine starts.
        val ui = loading ?: ProgressLoadingAdapter(activity.getString(R.string.connect_scene_config))
        ui.show(activity)
        scope.launch(Dispatchers.Main) {
            if (subscribe) subscribeMembers()
            ui.progress(30)
            linkCompute?.let { sendPositions(it) }
            ui.progress(60)
            sendGroupFullCmd()
            ui.progress(100)
            ui.dismiss()
            onComplete?.invoke()
        }
    }

    private suspend fun subscribeMembers() {
        // Only mesh members (type 0, feasy, still in the mesh) are subscribed, one by one and 200
        // ms apart.
        group.devices.filter { it.type == 0 && it.deviceType == "feasy" && it.isQuitMesh == 0 }.forEach {
            NanBluetoothManger.getInstance().subscribe(it.mac, group.groupAddr)
            delay(200)
        }
        // Lights reached through a transmitter (type 1) are covered by subscribing the current
        // transmitter once; with no current transmitter nothing is subscribed for them.
        if (group.devices.any { it.type == 1 }) TransmitterManger.current?.let {
            NanBluetoothManger.getInstance().subscribe(it.mac, group.groupAddr)
        }
    }

    private suspend fun sendPositions(compute: ILinkCompute) {
        // 坐标算法按组内顺序计算，所以组员先按链上的位置排好
        group.devices.sortBy { it.index }
        // devices is the list that was just sorted, so index i below follows the chain order that
        // getPosition is given.
        val devices = group.devices
        val allX = compute.getAllX(group)
        // linkType 0 is treated as parallel: one group-wide frame with six zero position bytes
        // replaces per-light positions.
        if (group.linkType == 0) {
            val zero = arrayListOf<Byte>(0, 0, 0, 0, 0, 0)
            // The light-type argument is 0 if any mesh member exists, and 1 for a group made only
            // of transmitter lights.
            NanCmd.optPosition(group.id.toString(), "feasy", if (devices.any { it.type == 0 }) 0 else 1, zero, group.groupCode)
                .sendGroup(group.groupAddr)
            delay(200)
        } else {
            devices.forEachIndexed { i, t ->
                if (t.type != 0) return@forEachIndexed
                val position = compute.getPosition(allX, i, group)
                if (t.deviceType == "netrix") NetrixCmd.optPositionSet(t.mac, position.toMutableList())
                else NanCmd.optPosition(t.mac, t.deviceType, t.type, position, t.channel.toInt()).send()
                // 600 ms between per-light frames, so 4 mesh lights spend 2.4 s here.
                delay(600)
            }
        }
        // 经发射器的灯：通道(2) + id 偏移(1) + 坐标(6)
        val box = TransmitterManger.current ?: return
        // Each type 1 light adds 9 bytes. With no current transmitter the method has already
        // returned, and these lights get no position.
        val table = mutableListOf<Byte>()
        devices.forEachIndexed { i, t ->
            if (t.type != 1) return@forEachIndexed
            table.addAll(t.channel.toInt().to2Byte())
            // The id offset is the hex deviceId minus 0xfffff0, so "FFFFF3" gives 3, cut to one
            // byte.
            table.add((t.deviceId.toInt(16) - 0xfffff0).to1Byte())
            table.addAll(if (group.linkType == 0) listOf(0, 0, 0, 0, 0, 0) else compute.getPosition(allX, i, group))
        }
        if (table.isNotEmpty()) {
            // The entry count table.size / 9 relies on each position being six bytes.
            NanCmd.optSet24gGroup(box.mac, box.deviceType, group.groupCode, table.size / 9, table, code, box.channel.toInt())
            // The wait grows with the table: 3 lights give 27 bytes, 27 / 8 + 1 = 4, so 1600 ms.
            delay(400L * (table.size / 8 + 1))
        }
    }

    private suspend fun sendGroupFullCmd() {
        val cmdList = group.lastCmdList.split(",").toMutableList()
        // An empty stored list, or one with two or fewer items, means nothing is resent.
        if (group.lastCmdList == "" || cmdList.size <= 2) return
        // Item 1 is overwritten with the group's current dim as four lowercase hex digits,
        // converted to the 0..1000 scale first for LT_1000 groups; 500 becomes "01f4".
        cmdList[1] = String.format("%04x", if (group.luminance == "LT_1000") group.getDim().toLt1000Dim() else group.getDim())
        MessageHelper.sendFullCmd(
            TargetDevice(
                group.id.toString(), "feasy", group.groupCode.toString(), group.groupAddr, isGroup = true,
                lightType = if (group.devices.any { it.type == 1 }) 1 else 0
            ), cmdList
        )
        // Item 0 is read as the hex item count. 0x14 = 20 items gives (20 + 7) / 8 = 3, so 1200
        // ms, and never less than 400 ms. A non-hex item 0 throws NumberFormatException.
        delay(400L * ((cmdList[0].toInt(16) + 7) / 8).coerceAtLeast(1))
    }
}
