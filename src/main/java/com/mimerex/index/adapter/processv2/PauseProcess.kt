/*
 * Binds a pause control as a BaseIconRadio; mount only calls the inherited init, with the
 * ctl_pause label and two dark colours, and then initWidth with 173 dp.
 */
package com.mimerex.index.adapter.processv2

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.index.adapter.process.IControlProcess
import com.mimerex.index.adapter.processv2.component.BaseIconRadio
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

class PauseProcess : BaseIconRadio(), IControlProcess {

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        init(
            R.string.ctl_pause, device, helper, item as Control,
            Color.parseColor("#262626"), Color.parseColor("#343434")
        )
        // The width uses the system display density, e.g. 173 dp is about 519 px at density 3.0.
        initWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 173f, Resources.getSystem().displayMetrics
            )
        )
    }
}
