/*
 * Shows each item's text in a dropdown row and colors the row at selectIndex with the primary
 * color, all others black. Changing selectIndex does not redraw rows; the new color appears only
 * when rows are bound again.
 */
package com.mimerex.base.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.base.R
import com.mimerex.base.interfaces.ISelectItem

class SelectDropDownAdapter(layout: Int, data: MutableList<ISelectItem>) :
    BaseQuickAdapter<ISelectItem, BaseViewHolder>(layout, data) {

    var selectIndex = 0
    /**
     * JvmName avoids a JVM signature clash with the setter generated for the selectIndex property.
     */
    @JvmName("setSelectIndexFn") fun setSelectIndex(i: Int) { selectIndex = i }

    override fun convert(helper: BaseViewHolder, item: ISelectItem) {
        helper.setText(R.id.tv_title, item.selectItemText)
        if (helper.position == selectIndex) helper.setTextColor(
            R.id.tv_title,
            ContextCompat.getColor(mContext, R.color.colorPrimary)
        )
        else helper.setTextColor(R.id.tv_title, ContextCompat.getColor(mContext, R.color.colorBlack0))
    }
}
