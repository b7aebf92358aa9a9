/*
 * Binds mode items into a selection list, with an SlmModeUtil icon on every row and a mode name
 * label only while isEffect is true. Separator lines depend on each row's position compared with
 * the data size.
 */
package com.mimerex.index.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.base.interfaces.ISelectItem
import com.mimerex.index.R
import com.mimerex.index.bean.control.SlmModeUtil

class SlmSelectAdapter(data: MutableList<ISelectItem>) : BaseQuickAdapter<ISelectItem, BaseViewHolder>(R.layout.item_slm_select, data) {

    /**
     * When false, the label is GONE and takes no space. Rows pick up a change only after they are
     * rebound.
     */
    var isEffect: Boolean = false

    /**
     * The separator is decided from data.size at bind time. With three items, positions 0 and 1
     * show the line and position 2 hides it. If items are appended later, the old last row stays
     * without a line until it is rebound.
     */
    override fun convert(helper: BaseViewHolder, item: ISelectItem) {
        // An icon id of 0 means no icon, and the image is cleared.
        val slmModeIcon: Int = SlmModeUtil.getSlmModeIcon(item.getSelectItemText())
        if (slmModeIcon != 0) {
            helper.setImageResource(R.id.iv_slm, slmModeIcon)
        } else {
            helper.getView<ImageView>(R.id.iv_slm).setImageDrawable(null)
        }
        helper.getView<TextView>(R.id.tv_slm).setSelected(true)
        if (this.isEffect) {
            helper.setText(R.id.tv_slm, SlmModeUtil.getModeName(item.getSelectItemText()))
            helper.getView<TextView>(R.id.tv_slm).setVisibility(View.VISIBLE)
        } else {
            helper.getView<TextView>(R.id.tv_slm).setVisibility(View.GONE)
        }
        // No separator line after the last item
        helper.setVisible(R.id.line, helper.absoluteAdapterPosition != data.size - 1)
    }
}
