/*
 * Binds each list item to a transmitter card showing the device name, its MAC and an online-status
 * label. The MAC is shown with the colons removed and in upper case. One shared QuickDrawable
 * repaints each card's rounded dark background on every bind.
 */
package com.mimerex.index.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.index.R
import com.mimerex.index.bean.Device

/**
 * Transmitter cards: name, MAC, online status (1 online, 2 offline, else unknown) and an option
 * button (child click).
 */
class TransmitterAdapter(data: MutableList<MultiItemEntity>) :
    BaseQuickAdapter<MultiItemEntity, BaseViewHolder>(R.layout.item_transmitter, data) {
    private val quickDrawable = QuickDrawable()

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // This cast throws if the list holds any MultiItemEntity that is not a Device.
        val device = item as Device
        helper.setText(R.id.tv_name, device.name)
        // For example, aa:bb:cc:01:02:03 is shown as AABBCC010203.
        helper.setText(R.id.tv_ch, device.mac.replace(":", "").uppercase())
        helper.setText(
            R.id.tv_status, when (device.onlineStatus) {
                1 -> R.string.transmitter_online
                2 -> R.string.transmitter_offline
                else -> R.string.transmitter_unknown
            }
        )
        // Only status 1 is coloured blue; offline and unknown both use dark grey.
        helper.setTextColor(
            R.id.tv_status,
            ContextCompat.getColor(mContext, if (device.onlineStatus == 1) R.color.colorBaseBlue else R.color.cDark4)
        )
        helper.addOnClickListener(R.id.iv_option)
        quickDrawable.color(ContextCompat.getColor(mContext, R.color.cDark1)).corner(9).into(helper.itemView)
    }
}
