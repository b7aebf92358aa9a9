/*
 * A suspending DeviceAty extension, so it must be called from a coroutine. It saves the child's
 * channel and waits for that to finish, then refreshes the group's link state. It posts event 515
 * with false only for the group DimSyncManger tracks, and then rebuilds positions.
 */
package com.mimerex.index.ui

import com.mimerex.base.bean.NormalEventBean
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.viewmodel.DeviceViewModel

import org.greenrobot.eventbus.EventBus

// Saves the child's channel, then refreshes the group's link state and position
internal suspend fun DeviceAty.updateGroupChild(viewModel: DeviceViewModel, child: Device, group: DeviceGroup) {
    viewModel.updDeviceChannelSync(child)
    updLinkSta(group.linkType, group)
    if (group.identify == DimSyncManger.deviceIden) {
        EventBus.getDefault().post(NormalEventBean(515, false))
    }
    rebuildGroupPosition(group)
}
