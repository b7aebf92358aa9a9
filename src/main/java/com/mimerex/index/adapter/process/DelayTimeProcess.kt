/*
 * Binds a delay control's single-value seek bar, where the stored integer counts tenths of a
 * second and is shown and typed as seconds with one decimal. mount casts the item to Control and
 * then runs initView and initListener in that order. initView sets the display and input
 * conversions, icons, range and unit. initListener hands value sending to SeekDelegate with a
 * one-byte payload.
 */
package com.mimerex.index.adapter.process

import android.text.InputType
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.nancomponent.view.NormalSeek

class DelayTimeProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val newItem = item as Control
        initView(helper, newItem)
        initListener(device, helper, newItem)
    }

    companion object {
        /**
         * Lives in the companion, so every instance shares it; each initView overwrites it with
         * the localized seconds unit before passing it to SeekDelegate.
         */
        private var pUnit = ""
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        pUnit = helper.itemView.context.resources.getString(com.mimerex.common.R.string.unit_second)
        // Shows the raw value as seconds, e.g. 15 becomes "1.5".
        helper.getView<SingleSeekView>(R.id.seekBar).setConvertValue {
            return@setConvertValue String.format("%.1f", it / 10.0f)
        }
        // Parses typed seconds back to the raw value: "1,5" becomes "1.5", then 15.0, then 15.
        // Extra decimals are truncated, so "2.35" gives 23. Text that is not a number makes
        // toFloat throw.
        helper.getView<SingleSeekView>(R.id.seekBar).setConvertInput {
            return@setConvertInput (convertStringToDot(it).toFloat() * 10).toInt()
        }
        val seek = NormalSeek()
        helper.getView<SingleSeekView>(R.id.seekBar).iniIcon(R.drawable.ic_speedtime_e, R.drawable.ic_speedtime_s)
        // When the element keys are missing, the defaults give a range of 1 to 20 raw, shown as
        // 0.1 to 2.0 seconds, starting at 1.
        SeekDelegate.initView(
            helper.getView(R.id.seekBar),
            mutableMapOf(
                "max" to item.elements.getItem("max", 20),
                "min" to item.elements.getItem("min", 1),
                "step" to item.elements.getItem("step", 1),
                "item" to item.elements.getItem("item", 1)

            ),
            pUnit,
            com.mimerex.common.R.string.ctl_delay,
            seek
        )
        // The decimal flag lets the user type fractional seconds for the input converter above.
        helper.getView<SingleSeekView>(R.id.seekBar).inputType = (InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_DECIMAL))
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        SeekDelegate.initListener(
            helper,
            device,
            helper.getView(R.id.seekBar),
            item,
            byteCount = 1,
        )
    }

    private fun convertStringToDot(input: String): String {
        var out = input
        // Replaces each '*' or ',' with '.', so comma-decimal input can be parsed by toFloat.
        out = out.replace("[*,]".toRegex(), ".")
        return out
    }
}
