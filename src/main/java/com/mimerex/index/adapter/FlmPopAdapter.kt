/*
 * Binds a popup list of modes whose name and icon are looked up from each item's selection text.
 * The row at selectIndex gets a blue frame and white text, while the others get cDark4 text.
 */
package com.mimerex.index.adapter

import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.interfaces.ISelectItem
import com.mimerex.index.R
import com.mimerex.index.bean.control.FlmModeUtil

class FlmPopAdapter(data: MutableList<ISelectItem>) :
    BaseQuickAdapter<ISelectItem, BaseViewHolder>(R.layout.item_pop_flm, data) {

    private val quickDrawable = QuickDrawable()

    var selectIndex = -1

    override fun convert(helper: BaseViewHolder, item: ISelectItem) {
        // When the lookup returns null, the view keeps whatever text or image it already had.
        FlmModeUtil.getModeName(item.getSelectItemText())?.let {
            helper.setText(R.id.tv_mode, mContext.resources.getString(it))
        }
        FlmModeUtil.getModeIcon(item.getSelectItemText())?.let {
            helper.setImageResource(R.id.iv_flm_icon, it)
        }

        // A TextView scrolls a marquee-ellipsized label only while it is selected, so every label
        // is kept selected.
        helper.getView<TextView>(R.id.tv_mode).isSelected = true

        quickDrawable
            .color(ContextCompat.getColor(mContext, R.color.cDark2))
            .corner(9)
            .into(helper.getView(R.id.iv_flm_icon))

        // selectIndex is matched against absoluteAdapterPosition, so -1 leaves every row unframed.
        // The shared builder gets its colour, border and corner set again before the frame is
        // drawn.
        if (selectIndex == helper.absoluteAdapterPosition) {
            helper.setVisible(R.id.v_select, true)
            quickDrawable
                .color(Color.TRANSPARENT)
                .border(1)
                .borderColor(ContextCompat.getColor(mContext, R.color.colorBaseBlue))
                .corner(9)
                .into(helper.getView(R.id.v_select))
            helper.setTextColor(R.id.tv_mode, ContextCompat.getColor(mContext,R.color.colorWhite))
        } else {
            helper.setVisible(R.id.v_select, false)
            helper.setTextColor(R.id.tv_mode, ContextCompat.getColor(mContext,R.color.cDark4))
        }
    }


}
