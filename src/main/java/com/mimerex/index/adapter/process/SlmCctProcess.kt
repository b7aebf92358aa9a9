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
 * Choice of the CCT sub-mode (SLM_CCT). One choice per child control; the choice sends the control's cmd with the child's cmd.
 */
class SlmCctProcess : BaseIconRadio(), IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        init(R.string.ctl_slm_cct, device, helper, item as Control)
        initWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 319f, Resources.getSystem().displayMetrics))
    }
}
