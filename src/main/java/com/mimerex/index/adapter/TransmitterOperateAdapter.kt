/*
 * Binds devices into an operation list showing each device's name, its MAC written without colons
 * in upper case, and a check icon that follows isSelected. Every row gets the same rounded cDark1
 * background from one shared drawable builder.
 */
package com.mimerex.index.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.index.R
import com.mimerex.index.bean.Device

class TransmitterOperateAdapter(data: MutableList<Device>) : BaseQuickAdapter<Device, BaseViewHolder>(R.layout.item_device_operate, data) {

    private val quickDrawable = QuickDrawable()

    override fun convert(helper: BaseViewHolder, item: Device) {
        helper.setText(R.id.tv_name, item.name);
        // For example, a1:b2 becomes A1B2.
        helper.setText(R.id.tv_ch, item.mac.replace(":", "").uppercase())
        if (item.isSelected) {
            helper.setImageResource(R.id.iv_check, com.mimerex.common.R.drawable.ic_sel_check_v2)
        } else {
            helper.setImageResource(R.id.iv_check, com.mimerex.common.R.drawable.ic_sel_uncheck_v2)
        }
        quickDrawable.color(ContextCompat.getColor(mContext, R.color.cDark1)).corner(9).into(helper.itemView)
    }
}
