/*
 * Mounts an add-on control by passing the shared icon-radio base the add-on label, the item cast
 * to Control and two dark colors, then fixes the control's width at 254 dp.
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

internal class AddOnProcess : BaseIconRadio(), IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // The cast throws ClassCastException if the adapter passes an item that is not a Control.
        init(R.string.ctl_add_on, device, helper, item as Control,
            Color.parseColor("#262626"),
            Color.parseColor("#343434")
        )
        // The dp-to-pixel conversion uses the system display metrics rather than a view context.
        initWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                254f,
                Resources.getSystem().displayMetrics
            )
        )
    }
}
