package com.mimerex.index.adapter

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.index.R
import com.mimerex.index.bean.Device

/**
 * Devices read over NFC: name and channel; a channel whose address is already taken shows in
 * orange until a new address is set.
 */
class NfcDeviceOperateAdapter(data: MutableList<Device>) :
    BaseQuickAdapter<Device, BaseViewHolder>(R.layout.item_device_operate, data) {
    private val quickDrawable = QuickDrawable()

    override fun convert(helper: BaseViewHolder, item: Device) {
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_ch, "CH: " + item.getChannelText())
        if (item.isAddrExist) {
            helper.setTextColor(R.id.tv_ch, Color.parseColor("#FFBD78"))
        } else {
            helper.setTextColor(R.id.tv_ch, ContextCompat.getColor(mContext, R.color.cDark4))
        }
        helper.getView<View>(R.id.iv_check).visibility = View.GONE
        quickDrawable.color(ContextCompat.getColor(mContext, R.color.cDark1)).corner(9).into(helper.itemView)
    }
}
