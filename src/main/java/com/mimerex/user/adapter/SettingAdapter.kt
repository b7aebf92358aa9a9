/*
 * Shows the settings list as two row types keyed by itemType: a user header from SettingUserBean
 * and normal rows from SettingItemBean. The init block maps each type to its layout, and convert
 * casts the item by the same key, so an item whose itemType and class disagree throws
 * ClassCastException.
 */
package com.mimerex.user.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.common.DataCenter
import com.mimerex.user.R
import com.mimerex.user.bean.SettingItemBean
import com.mimerex.user.bean.SettingUserBean

class SettingAdapter(data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    companion object {
        const val ITEM_USER = 0
        const val ITEM_NORMAL = 1
    }

    init {
        addItemType(ITEM_USER, R.layout.item_setting_user)
        addItemType(ITEM_NORMAL, R.layout.item_setting)
    }

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            ITEM_USER -> {
                item as SettingUserBean
                helper.setText(R.id.tv_name, item.name)
                helper.setText(R.id.tv_email, item.eMail)
                // For guests the name just bound is overwritten with the guest string, and the
                // email view is hidden.
                if (DataCenter.isGuest()) {
                    helper.setText(R.id.tv_name, R.string.guest)
                    val tvEmail = helper.getView<TextView>(R.id.tv_email)
                    tvEmail.visibility = View.GONE
                }
            }
            ITEM_NORMAL -> {
                item as SettingItemBean
                helper.setText(R.id.tv_item, item.item)
                helper.setImageResource(R.id.iv_right, item.icon)
                // Only actions 3 and 9 make the right icon clickable. Taps on it arrive as child
                // clicks, separate from the row's item click.
                if (item.action == 3 || item.action == 9) {
                    helper.addOnClickListener(R.id.iv_right)
                }
                // The divider is hidden only on the last row, so with five items the row at
                // position 4 has no line.
                helper.setVisible(
                    R.id.line,
                    if (helper.absoluteAdapterPosition == data.size - 1) false else true
                )
            }
        }
    }
}
