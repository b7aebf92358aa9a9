package com.mimerex.index.adapter.process

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.nancomponent.view.NormalSeek

/**
 * Speed-add slider of an effect. Missing element keys default to 0..100, step 1, starting at 0.
 */
class SpeedAddProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        val seek = helper.getView<SingleSeekView>(R.id.seekBar)
        seek.iniIcon(R.drawable.ic_speedtime_e, R.drawable.ic_speedtime_s)
        SeekDelegate.initView(
            seek, mutableMapOf(
                "max" to control.elements.getItem("max", 100),
                "min" to control.elements.getItem("min", 0),
                "step" to control.elements.getItem("step", 1),
                "item" to control.elements.getItem("item", 0),
            ), "", com.mimerex.common.R.string.ctl_speed_add, NormalSeek()
        )
        SeekDelegate.initListener(helper, device, seek, control)
    }
}
