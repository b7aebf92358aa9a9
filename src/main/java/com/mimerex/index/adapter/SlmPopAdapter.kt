/*
 * Binds mode choices for a popup list, turning each item's select text into a mode name resource
 * and an icon through SlmModeUtil. The row whose adapter position equals selectIndex shows a frame
 * with a colorBaseBlue border and white text. Every other row hides the frame and uses cDark4
 * text.
 */
package com.mimerex.index.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.interfaces.ISelectItem
import com.mimerex.index.R
import com.mimerex.index.bean.control.SlmModeUtil

class SlmPopAdapter(data: MutableList<ISelectItem>) : BaseQuickAdapter<ISelectItem, BaseViewHolder>(R.layout.item_pop_slm, data) {

    private val quickDrawable = QuickDrawable()
    /**
     * -1 matches no row, because adapter positions start at 0. Rows follow a changed value only
     * after they are rebound.
     */
    var selectIndex: Int = -1

    override fun convert(helper: BaseViewHolder, item: ISelectItem) {
        // getModeName must return a valid string resource id, because its result goes straight to
        // getString.
        helper.setText(R.id.tv_mode, mContext.resources.getString(SlmModeUtil.getModeName(item.getSelectItemText())))
        val slmModeIcon: Int = SlmModeUtil.getSlmModeIcon(item.getSelectItemText())
        // An icon id of 0 means no icon, and the image is cleared.
        if (slmModeIcon != 0) {
            helper.setImageResource(R.id.iv_slm_icon, slmModeIcon)
        } else {
            helper.getView<ImageView>(R.id.iv_slm_icon).setImageDrawable(null)
        }
        quickDrawable.color(ContextCompat.getColor(mContext, R.color.cDark2)).corner(9).into(helper.getView<View>(R.id.iv_slm_icon))
        helper.getView<TextView>(R.id.tv_mode).setSelected(true)
        if (selectIndex == helper.absoluteAdapterPosition) {
            helper.setVisible(R.id.v_select, true)
            // color(0) leaves the frame without fill, so only the border marks the choice. For
            // example, with selectIndex 2 only the third row gets it.
            quickDrawable.color(0).border(1).borderColor(ContextCompat.getColor(mContext, R.color.colorBaseBlue)).corner(9).into(helper.getView<View>(R.id.v_select))
            helper.setTextColor(R.id.tv_mode, ContextCompat.getColor(mContext, R.color.colorWhite))
        } else {
            helper.setVisible(R.id.v_select, false)
            helper.setTextColor(R.id.tv_mode, ContextCompat.getColor(mContext, R.color.cDark4))
        }
    }
}
