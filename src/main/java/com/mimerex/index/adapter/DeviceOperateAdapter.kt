/*
 * Binds a list of devices, showing name, channel, a check icon and a rounded cDark1 background,
 * and marks channels that need attention in a warm highlight colour.
 */
package com.mimerex.index.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.common.common.BaseConfig
import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.index.R
import com.mimerex.index.bean.Device

class DeviceOperateAdapter(data: MutableList<Device>) :
    BaseQuickAdapter<Device, BaseViewHolder>(R.layout.item_device_operate, data) {


    private val quickDrawable = QuickDrawable()

    override fun convert(helper: BaseViewHolder, item: Device) {
        // In test mode, the name gets a (主) suffix when the device's MAC matches the host MAC,
        // followed by the last six characters of the MAC with its colons removed. For example,
        // AA:BB:CC:DD:EE:FF gives DDEEFF.
        if (BaseConfig.isTest) {
            val nameInfo =
                if (item.mac == NetrixHostManger.getHostMac()) "${item.name}(主)" else item.name
            helper.setText(
                R.id.tv_name,
                "$nameInfo:${item.mac.replace(":", "").takeLast(6)}"
            )
        } else {
            helper.setText(R.id.tv_name, item.name)
        }

        // The literal TBD is replaced with the localized tbd string; any other channel text is
        // shown as is.
        if (item.getChannelText() == "TBD") {
            helper.setText(R.id.tv_ch, "CH: " + mContext.resources.getString(R.string.tbd))
        } else {
            helper.setText(R.id.tv_ch, "CH: " + item.getChannelText())
        }


        if (item.isSelected) {
            helper.setImageResource(R.id.iv_check, com.mimerex.common.R.drawable.ic_sel_check_v2)
        } else {
            helper.setImageResource(R.id.iv_check, com.mimerex.common.R.drawable.ic_sel_uncheck_v2)
        }

        // The channel is highlighted when an address exists but newAddr is empty, or when the
        // channel is still TBD; otherwise it gets the normal cDark4 colour.
        if (
            (item.isAddrExist && item.newAddr == "") || item.getChannelText() == "TBD"
        ) {
            helper.setTextColor(R.id.tv_ch, Color.parseColor("#FFBD78"))
        } else {
            helper.setTextColor(R.id.tv_ch, ContextCompat.getColor(mContext, R.color.cDark4))
        }

        quickDrawable.color(ContextCompat.getColor(mContext, R.color.cDark1)).corner(9).into(helper.itemView)
    }


}
