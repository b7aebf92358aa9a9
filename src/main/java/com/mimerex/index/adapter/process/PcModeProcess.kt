/*
 * Shows the ctl_pc_mode option as an icon radio. It reuses BaseIconRadio's init and differs only
 * in its label and width.
 */
package com.mimerex.index.adapter.process

import android.content.res.Resources
import android.util.TypedValue
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.index.adapter.processv2.component.BaseIconRadio
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

class PcModeProcess : BaseIconRadio(), IControlProcess {

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        init(R.string.ctl_pc_mode, device, helper, item as Control)
        // Converts 319 dp using the system display metrics, not the view's own, so a density of 2
        // gives 638 px.
        initWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                319f,
                Resources.getSystem().displayMetrics
            )
        )
    }

}
