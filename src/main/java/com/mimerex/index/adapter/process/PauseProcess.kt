/*
 * Shows the pause option as an icon radio. mount passes the label, device, row and item to
 * BaseIconRadio's init, then sets a fixed width.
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

class PauseProcess : BaseIconRadio(), IControlProcess {

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        init(R.string.ctl_pause, device, helper, item as Control)
        // Converts 173 dp with the system display metrics, so a density of 2 gives 346 px.
        initWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                173f,
                Resources.getSystem().displayMetrics
            )
        )
    }
}
