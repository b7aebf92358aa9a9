package com.mimerex.index.adapter.process.custom

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.index.R
import com.mimerex.index.adapter.process.IControlProcess
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

/**
 * 2.4G "add another" button row. The tap reaches the screen through the adapter's child-click
 * listener (R.id.cl_add).
 */
class ButtonProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        if (control.remark.isNotEmpty()) helper.setText(R.id.tv_title, control.remark)
        helper.addOnClickListener(R.id.cl_add)
    }
}
