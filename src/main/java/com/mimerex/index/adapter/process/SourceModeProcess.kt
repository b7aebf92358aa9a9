package com.mimerex.index.adapter.process

import android.content.res.Resources
import android.util.TypedValue
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.index.adapter.processv2.component.BaseIconRadio
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

/**
 * Source choice. Besides sending the choice like every icon radio, it keeps the device's source
 * (the selected index) and tells the rows that depend on it (GmProcess with a "relation").
 */
class SourceModeProcess : BaseIconRadio(), IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        init(R.string.ctl_source_mode, device, helper, control)
        initWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 254f, Resources.getSystem().displayMetrics))
        device.source = control.selectIndex
        val choose = mvMode.onChange
        mvMode.onChange = { i ->
            choose?.invoke(i)
            device.source = i
            device.onSourceChange?.invoke(i)
        }
    }
}
