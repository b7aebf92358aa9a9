/*
 * Binds tab title strings. The row whose adapter position equals selectIndex gets white text and a
 * visible indicator, and every other row gets dark text with no indicator.
 */
package com.mimerex.index.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.index.R

/**
 * Tab titles with an indicator line under the tab at selectIndex.
 */
class IndicateTabAdapter(data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_indicate_tab, data) {
    /**
     * Starts on the first tab. Changing it does not redraw any rows, so the caller must notify the
     * adapter.
     */
    var selectIndex = 0

    override fun convert(helper: BaseViewHolder, item: String) {
        val selected = helper.absoluteAdapterPosition == selectIndex
        helper.setText(R.id.tv_tab, item)
        helper.setTextColor(
            R.id.tv_tab,
            ContextCompat.getColor(mContext, if (selected) R.color.colorWhite else R.color.cDark4)
        )
        helper.setVisible(R.id.v_indicator, selected)
    }
}
