package com.mimerex.index.adapter.process

import androidx.annotation.StringRes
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
 * A plain effect slider: its control's elements give max, min, step and item (defaulting to
 * min..max, step 1, starting at item), shown with its unit and title; a drag sends the control's cmd.
 */
open class SliderProcess(
    @StringRes private val title: Int,
    private val unit: String,
    private val item: Int,
    private val min: Int = 0,
    private val max: Int = 100,
    private val speedIcons: Boolean = false
) : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        val seek = helper.getView<SingleSeekView>(R.id.seekBar)
        if (speedIcons) seek.iniIcon(R.drawable.ic_speedtime_e, R.drawable.ic_speedtime_s)
        SeekDelegate.initView(
            seek, mutableMapOf(
                "max" to control.elements.getItem("max", max),
                "min" to control.elements.getItem("min", min),
                "step" to control.elements.getItem("step", 1),
                "item" to control.elements.getItem("item", this.item),
            ), unit, title, NormalSeek()
        )
        SeekDelegate.initListener(helper, device, seek, control)
    }
}
