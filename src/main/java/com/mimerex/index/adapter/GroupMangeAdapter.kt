/*
 * Backs the group management list with two row kinds, chosen by each item's itemType: divider rows
 * are only inflated, with no binding, and device rows show the name, channel and type icon. A
 * device row's check icon shows disabled when canJoinGroup is false, and otherwise checked or
 * unchecked by isSelected.
 */
package com.mimerex.index.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.index.R
import com.mimerex.index.bean.Device

/**
 * 分组详情 分组管理
 */
class GroupMangeAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Items must report these values as itemType, or no layout is registered for them.
     */
    companion object {
        const val ITEM_DIVIDER = 12
        const val ITEM_DEVICE = 20
    }

    private val quickDrawable = QuickDrawable()

    init {
        addItemType(ITEM_DEVICE, R.layout.item_device_operate)
        addItemType(ITEM_DIVIDER, R.layout.item_scene_divider)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        if (item.itemType == ITEM_DEVICE) {
            // Assumes every ITEM_DEVICE item is a Device; anything else throws ClassCastException.
            val device = item as Device
            helper.setText(R.id.tv_name, device.name)
            // A non-empty newAddr wins over channel, padded to three digits, e.g. "12" becomes
            // "CH: 012".
            if (device.newAddr != "") {
                helper.setText(R.id.tv_ch, "CH: ${String.format("%03d", device.newAddr.toInt())}")
            } else {
                helper.setText(R.id.tv_ch, "CH: ${String.format("%03d", device.channel.toInt())}")
            }

            helper.setImageResource(R.id.iv_type, device.getTypeIcon())
            // Devices that can't join a group get the disabled icon whatever their isSelected
            // value.
            if (device.canJoinGroup()) {
                if (device.isSelected) {
                    helper.setImageResource(R.id.iv_check, com.mimerex.common.R.drawable.ic_sel_check_v2)
                } else {
                    helper.setImageResource(R.id.iv_check, com.mimerex.common.R.drawable.ic_sel_uncheck_v2)
                }
            } else {
                helper.setImageResource(R.id.iv_check, com.mimerex.common.R.drawable.ic_sel_disable)
            }
            // The shared builder paints a cDark1 background with corner 9 onto the whole row on
            // each bind.
            quickDrawable.color(ContextCompat.getColor(mContext, R.color.cDark1)).corner(9).into(helper.itemView)
        }
    }
}
