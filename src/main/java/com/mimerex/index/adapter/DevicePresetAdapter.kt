package com.mimerex.index.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.index.R
import com.mimerex.index.bean.DevicePreset

/**
 * Preset rows: name and parameter text, an option button (child click) and a frame around the row
 * at selectIndex (-1 = none).
 */
class DevicePresetAdapter(data: MutableList<DevicePreset>) :
    BaseQuickAdapter<DevicePreset, BaseViewHolder>(R.layout.item_device_preset, data) {
    var selectIndex = -1
    private val quickDrawable = QuickDrawable()

    override fun convert(helper: BaseViewHolder, item: DevicePreset) {
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_params, item.paramsText)
        helper.addOnClickListener(R.id.iv_option)
        if (helper.absoluteAdapterPosition == selectIndex) {
            quickDrawable.corner(8)
                .borderColor(ContextCompat.getColor(mContext, R.color.colorBaseBlue))
                .color(Color.TRANSPARENT)
                .into(helper.getView(R.id.v_select))
            helper.setVisible(R.id.v_select, true)
        } else {
            helper.setVisible(R.id.v_select, false)
        }
    }

    /** Drops the selection and redraws the row that had it. */
    fun clearSelect() {
        val old = selectIndex
        selectIndex = -1
        if (old in data.indices) notifyItemChanged(old)
    }
}
