package com.mimerex.index.adapter.process

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.index.R
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.MessageHelper

/**
 * Trigger button: each tap sends the control's cmd once with its "item" value (1 by default),
 * one byte, as a final frame. A trigger leaves nothing to undo.
 */
class TriggerProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        helper.setText(R.id.tv_title, com.mimerex.common.R.string.ctl_trigger)
        helper.getView<android.view.View>(R.id.btn_trigger).setOnClickListener {
            MessageHelper.sendNormalCmd(device, control.cmd, control.elements.getItem("item", 1), 1, isEnd = true)
        }
    }
}
