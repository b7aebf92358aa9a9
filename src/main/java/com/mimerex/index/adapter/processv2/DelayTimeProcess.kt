/*
 * Binds a delay-time control row: mount casts the item to Control, sets up the seek view's display
 * and input conversion, range, icons and input type, then hands listener wiring to SeekDelegate.
 * The seek holds integer tenths of a second, shown with one decimal place.
 */
package com.mimerex.index.adapter.processv2

import android.text.InputType
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.R
import com.mimerex.common.widget.controlv2.SingleSeekView
import com.mimerex.index.adapter.process.IControlProcess
import com.mimerex.index.adapter.processv2.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.nancomponent.view.NormalSeek

class DelayTimeProcess : IControlProcess {

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // The cast throws if the item is not a Control, before any view is touched.
        item as Control
        initView(helper, item)
        initListener(device, helper, item)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        pUnit = helper.convertView.context.resources.getString(R.string.unit_second)
        val seekBar = helper.getView<SingleSeekView>(com.mimerex.index.R.id.seekBar)
        // The seek value is kept in tenths of a second
        seekBar.convertValue = { value -> String.format("%.1f", value.toInt() / 10.0f) }
        // Typed text has '*' or ',' turned into '.', then is scaled to tenths, so "1,5" becomes
        // 1.5 and then 15.
        seekBar.convertInput = { value -> (convertStringToDot(value).toFloat() * 10.0f).toInt() }
        helper.getView<SingleSeekView>(com.mimerex.index.R.id.seekBar)
            .iniIcon(com.mimerex.index.R.drawable.ic_speedtime_e, com.mimerex.index.R.drawable.ic_speedtime_s)
        // With no "max" or "min" in the elements, the range is 1 to 20 tenths, shown as 0.1 to 2.0
        // seconds.
        SeekDelegate.initView(helper.getView(com.mimerex.index.R.id.seekBar), mutableMapOf<String, Any>(
            "max" to getItem<Int>(item.elements, "max", 20),
            "min" to getItem<Int>(item.elements, "min", 1),
            "step" to getItem<Int>(item.elements, "step", 1),
            "item" to getItem<Int>(item.elements, "item", 1)
        ), pUnit, R.string.ctl_delay, NormalSeek())

        seekBar.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        SeekDelegate.initListener(helper, device, helper.getView(com.mimerex.index.R.id.seekBar), item, decimal = 1)
    }

    companion object {
        /**
         * This is shared by every instance and rewritten on each initView.
         */
        private var pUnit = ""
    }

    private fun convertStringToDot(str: String): String {
        return str.replace(Regex("[*,]"), ".")
    }
}
