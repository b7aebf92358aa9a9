/*
 * Binds a single-value time-interval seek bar that stores milliseconds while the user sees and
 * types seconds. initView sets the unit, the ms/seconds converters, the fallback range and the
 * label. initListener hands the view and the Control to SeekDelegate.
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

/**
 * 时间间隔
 */
class IntervalsProcess : IControlProcess {
    override fun mount(
        device: TargetDevice,
        helper: BaseViewHolder,
        item: MultiItemEntity
    ) {
        val control = item as Control
        initView(helper, control)
        initListener(device, helper, control)
    }

    companion object {
        /**
         * Shared by every instance and overwritten on each initView with the localized seconds
         * unit.
         */
        private var pUnit: String = ""
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        pUnit = helper.convertView.context.resources.getString(R.string.unit_second)

        val seek = helper.getView<SingleSeekView>(com.mimerex.index.R.id.seekBar)
        // shown value is in seconds, stored value in milliseconds
        seek.setConvertValue {
            // Formats to one decimal in the default locale, e.g. 1500 becomes "1.5", or "1,5"
            // where comma is the decimal separator.
            String.format(
                "%.1f",
                (it / 1000f)
            )
        }
        // Commas and asterisks are turned into dots before parsing, so "1,5" becomes 1500; text
        // that still fails to parse throws NumberFormatException.
        seek.setConvertInput { s ->
            (s.convertStringToDot().toFloat() * 1000).toInt()
        }

        val seek1 = NormalSeek()
        helper.getView<SingleSeekView>(com.mimerex.index.R.id.seekBar)
            .iniIcon(com.mimerex.index.R.drawable.ic_speedtime_e, com.mimerex.index.R.drawable.ic_speedtime_s)
        // The getItem fallbacks span 100 to 10000 ms in 100 ms steps and start at 300 ms, i.e. 0.1
        // s to 10 s with 0.3 s. The ctl_intervals_falsh label is used only when remark equals
        // "时间间隔" exactly.
        SeekDelegate.initView(
            seek, mutableMapOf(
                "max" to getItem(item.elements, "max", 10000),
                "min" to getItem(item.elements, "min", 100),
                "step" to getItem(item.elements, "step", 100),
                "item" to getItem(item.elements, "item", 300)
            ), pUnit,
            if (item.remark == "时间间隔") R.string.ctl_intervals_falsh else R.string.ctl_intervals,
            seek1
        )
        // Decimal number input lets the user type fractional seconds.
        seek.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
    }

    private fun initListener(
        device: TargetDevice,
        helper: BaseViewHolder,
        item: Control
    ) {
        SeekDelegate.initListener(
            helper,
            device,
            helper.getView<SingleSeekView>(com.mimerex.index.R.id.seekBar),
            item
        )
    }

    private fun String.convertStringToDot(): String {
        return replace(Regex("[*,]"), ".")
    }
}
