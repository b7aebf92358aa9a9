/*
 * Binds DialogItemBean rows for a dialog list: a main label in the item's color resource, plus an
 * optional second label.
 */
package com.mimerex.common.adapter

import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.common.R
import com.mimerex.common.bean.DialogItemBean

class DialogListAdapter(data: List<DialogItemBean>) : BaseQuickAdapter<DialogItemBean, BaseViewHolder>(R.layout.item_dialog_list, data) {
    override fun convert(helper: BaseViewHolder, item: DialogItemBean) {
        // A non-empty itemText wins; otherwise the item field is shown instead.
        if (item.itemText != "") {
            helper.setText(R.id.tv_item, item.itemText)
        } else {
            helper.setText(R.id.tv_item, item.item)
        }
        helper.setTextColor(R.id.tv_item, ContextCompat.getColor(mContext, item.itemColor))
        // subItem is passed to setText as a string resource id, so 0 or less means there is no
        // second line. Both branches set visibility because rows are recycled.
        if (item.subItem > 0) {
            helper.setText(R.id.tv_subitem, item.subItem)
            helper.setVisible(R.id.tv_subitem, true)
        } else {
            helper.getView<TextView>(R.id.tv_subitem).visibility = View.GONE
        }
    }
}
