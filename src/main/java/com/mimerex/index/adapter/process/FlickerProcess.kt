/*
 * Shows a flicker control as an icon radio group labelled with the flicker string. BaseIconRadio's
 * init wires it to the device and item, then the row width is set to 173dp.
 */
package com.mimerex.index.adapter.process

import android.content.res.Resources
import android.util.TypedValue
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.index.adapter.processv2.component.BaseIconRadio
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

class FlickerProcess : BaseIconRadio(), IControlProcess {
    override fun mount( device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        init(com.mimerex.common.R.string.ctl_flicker, device, helper, item as Control)
        // The dp value is converted with the system display metrics, not the view's context.
        initWidth(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 173f, Resources.getSystem().displayMetrics)
        )
    }


}
