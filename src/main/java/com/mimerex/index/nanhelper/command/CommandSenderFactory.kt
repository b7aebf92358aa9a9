/*
 * Sends mode switches as full data and runs link-way changes through a GroupSyncConnector. Every
 * caller gets the same CommandSender. Its switch methods copy the current list from FullCmdUtil,
 * send it with MessageHelper and estimate the send time from item 0.
 */
package com.mimerex.index.nanhelper.command

import android.app.Activity
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.LinkStaStatus
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.GroupSyncConnector
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.nanhelper.adapter.CircleLoadingAdapter
import com.mimerex.index.operator.linkcompute.GroupEffectCompute
import com.mimerex.index.operator.linkcompute.PixelCompute
import kotlinx.coroutines.CoroutineScope

/**
 * 模式切换的发送者。所有协议版本都以全数据切换一级/二级模式（全数据第 0 项为项数，每 8 项约 400ms）。
 */
object CommandSenderFactory {
    private val sender = CommandSender()

    /**
     * protocolVersion does not change the result; the one shared instance is always returned.
     */
    fun create(protocolVersion: Int): CommandSender = sender
}

class CommandSender {
    /** 发送全数据所需的时间（ms），供加载框显示 */
    fun getFullCmdConsumeTime(device: TargetDevice, config: ConfigRoot, cmdList: List<String>): Long {
        // Only item 0 matters: it is read as the hex item count, and a missing or non-hex item
        // gives 0.
        val count = cmdList.firstOrNull()?.toIntOrNull(16) ?: 0
        // 0x20 = 32 items gives (32 + 7) / 8 = 4, so 1600 ms; 0 items still gives 400 ms.
        return 400L * ((count + 7) / 8).coerceAtLeast(1)
    }

    /** 一级模式：发送当前的全数据 */
    fun switchFlm(device: TargetDevice, config: ConfigRoot) {
        // The list is copied before sending.
        MessageHelper.sendFullCmd(device, FullCmdUtil.getCmdList().toMutableList())
    }

    /** 二级模式（效果）：发送所选效果的全数据，返回加载时间 */
    fun switchSlm(device: TargetDevice, control: Control, position: Int): Long {
        val cmdList = FullCmdUtil.getCmdList().toMutableList()
        MessageHelper.sendFullCmd(device, cmdList)
        return getFullCmdConsumeTime(device, FullCmdUtil.configRoot, cmdList)
    }

    /** 组的连接方式（0 并联 / 1 串联）：按效果选坐标算法，重发组员坐标后重启效果 */
    fun switchLinkWay(
        activity: Activity, code: Int, status: Int, scope: CoroutineScope, group: DeviceGroup,
        device: TargetDevice, linkSta: LinkStaStatus
    ) {
        // Set before the sync because sendPositions branches on linkType.
        group.linkType = status
        // Group effects use GroupEffectCompute, and every other mode uses PixelCompute.
        val compute = if (linkSta.flmMode == "FLM_GROUP_EFFECT") GroupEffectCompute() else PixelCompute()
        // needSubscribe is not called, so members are not resubscribed, and the spinner shows no
        // progress.
        GroupSyncConnector(activity, scope, group, code)
            .adapter(CircleLoadingAdapter())
            .linkCompute(compute)
            .complete { NanCmd.reStartEffect(device.sceneAddr, device.sceneCode) }
            .start()
    }
}
