/*
 * Binds a saturation slider to a control row. mount casts the item to Control, so any other
 * MultiItemEntity throws ClassCastException. It then builds the view and wires the listener, both
 * through SeekDelegate. The view step creates a SingleSeek with a two-color track and passes the
 * limits taken from the control's elements.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.common.widget.SingleSeek

class SatProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        initView(helper, control)
        initListener(device, helper, control)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        val mSeek = SingleSeek()
        mSeek.initColorList(
            mutableListOf(Color.parseColor("#1C1F28"), Color.parseColor("#CECFD1")),
            arrayListOf()
        )
        // The max, min, step and item values come from elements through getItem, with 100, 0, 1
        // and 100 supplied as the fallbacks.
        SeekDelegate.initView(
            helper.getView(R.id.seekBar), mutableMapOf(
                "max" to item.elements.getItem("max", 100),
                "min" to item.elements.getItem("min", 0),
                "step" to item.elements.getItem("step", 1),
                "item" to item.elements.getItem("item", 100),
            ), pUnit, com.mimerex.common.R.string.ctl_sat, mSeek
        )
    }

    private fun initListener(
        device: TargetDevice,
        helper: BaseViewHolder,
        item: Control
    ) {
        // byteCount is 1; the default 0 to 100 range fits within one byte's 0 to 255.
        SeekDelegate.initListener(
            helper,
            device,
            helper.getView(R.id.seekBar),
            item,
            byteCount = 1
        )
    }

    companion object {
        /**
         * Unit text passed to SeekDelegate along with the ctl_sat label.
         */
        private const val pUnit = "%"
    }
}
