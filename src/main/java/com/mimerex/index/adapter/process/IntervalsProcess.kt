/*
 * Binds a single-value slider that holds milliseconds but shows and accepts seconds with one
 * decimal. initView sets the value conversions, the icons and the range. initListener then hands
 * the whole item to SeekDelegate for wiring.
 */
package com.mimerex.index.adapter.process

import android.text.InputType
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.R
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.nancomponent.view.NormalSeek

class IntervalsProcess : IControlProcess {
    companion object {
        /**
         * This value is shared by every instance and is overwritten with the localized seconds
         * unit on each initView.
         */
        private var pUnit = ""
    }

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val item = item as Control
        initView(helper, item)
        initListener(device, helper, item)
    }


    private fun initView(helper: BaseViewHolder, item: Control) {
        pUnit = helper.convertView.context.resources.getString(R.string.unit_second)

        // 小数显示
        val view = helper.getView<SingleSeekView>(com.mimerex.index.R.id.seekBar)

        // Converts milliseconds to seconds, so 300 shows as "0.3". String.format uses the default
        // locale, which may print a comma instead of a dot.
        view.setConvertValue { value -> String.format("%.1f", (value / 1000f)) }
        // Converts typed seconds back to milliseconds: "1,5" becomes "1.5", then 1.5 × 1000 =
        // 1500.
        view.setConvertInput { input ->
            (convertStringToDot(input).toFloat() * 1000).toInt()
        }

        val seek = NormalSeek()
        helper.getView<SingleSeekView>(com.mimerex.index.R.id.seekBar)
            .iniIcon(
                com.mimerex.index.R.drawable.ic_speedtime_e,
                com.mimerex.index.R.drawable.ic_speedtime_s
            )


        // The values 10000, 100, 100 and 300 are passed as getItem's second arguments. The title
        // resource depends on whether remark equals the given literal.
        SeekDelegate.initView(
            view,
            mutableMapOf(
                "max" to item.elements.getItem("max", 10000),
                "min" to item.elements.getItem("min", 100),
                "step" to item.elements.getItem("step", 100),
                "item" to item.elements.getItem("item", 300),
            ),
            pUnit,
            if (item.remark == "时间间隔") R.string.ctl_intervals_falsh else R.string.ctl_intervals,
            seek
        )

        // 小数显示
        view.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        SeekDelegate.initListener(
            helper, device, helper.getView(com.mimerex.index.R.id.seekBar), item
        )
    }

    // 字符串转小数点
    private fun convertStringToDot(input: String): String {
        // Replaces every comma or asterisk with a dot so that the result can be parsed by toFloat.
        return input.replace("[*,]".toRegex(), ".")
    }
}
