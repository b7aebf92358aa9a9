/*
 * Shows the symmetry choice as an icon radio row built on BaseIconRadio, 150dp wide. The row is
 * hidden for groups of fewer than three devices that are in FLM_GROUP_EFFECT mode.
 */
package com.mimerex.index.adapter.process

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.index.adapter.processv2.component.BaseIconRadio
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

class SymmetryProcess : BaseIconRadio(), IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        if (device.deviceCount < 3
            && device.isGroup && device.currentFlmModeName == "FLM_GROUP_EFFECT") {
            // A height of 1 together with GONE collapses the row. The else branch restores both
            // values because a reused holder may still carry the collapsed state.
            helper.convertView.layoutParams.height = 1
            helper.convertView.visibility = View.GONE
        } else {
            helper.convertView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            helper.convertView.visibility = View.VISIBLE
        }
        init(R.string.ctl_symmetry, device, helper, item as Control)
        // initWidth takes pixels, so 150dp is converted with the system display metrics, e.g.
        // density 2.0 gives 300px.
        val density = Resources.getSystem().displayMetrics
        initWidth(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            150F, density))
    }


}
