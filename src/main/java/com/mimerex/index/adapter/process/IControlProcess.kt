package com.mimerex.index.adapter.process

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.index.bean.control.TargetDevice

/**
 * One control row of a fixture's panel: binds the row's views to the control and sends its
 * command through the fixture.
 */
interface IControlProcess {
    fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity)
}
