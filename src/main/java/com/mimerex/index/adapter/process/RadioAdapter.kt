/*
 * Shows a list of Control items as radio-style mode labels, with one position filled and the rest
 * transparent. convert sets the label text and size, then paints the background based on
 * selectIndex. changeSelectTab moves the selection and rebinds every row.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.index.R
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.SlmModeUtil

open class RadioAdapter(data: List<Control>, val textSize: Float) :
    BaseQuickAdapter<Control, BaseViewHolder>(R.layout.item_control_radio_sub, data) {
    /**
     * Starts at 0, so the first row is highlighted before any call to changeSelectTab.
     */
    protected var selectIndex = 0
    /**
     * One drawable builder is shared by all rows; both branches set the same four properties
     * before into(), so each row overwrites the previous row's fill.
     */
    protected val quickDrawable = QuickDrawable()

    override fun convert(helper: BaseViewHolder, item: Control) {
        helper.setText(R.id.tv_mode, SlmModeUtil.getModeName(item.controlName))
        (helper.getView(R.id.tv_mode) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
        // Compared against the absolute adapter position rather than the data index.
        if (helper.absoluteAdapterPosition == selectIndex) {
            quickDrawable
                .border(1)
                .corner(0)
                .color(ContextCompat.getColor(mContext, com.mimerex.common.R.color.colorBaseBlue))
                .borderColor(ContextCompat.getColor(mContext, com.mimerex.common.R.color.colorInputBlack))
                .into(helper.getView(R.id.tv_mode))
        } else {
            quickDrawable
                .border(1)
                .corner(0)
                .color(Color.TRANSPARENT)
                .borderColor(ContextCompat.getColor(mContext, com.mimerex.common.R.color.colorInputBlack))
                .into(helper.getView(R.id.tv_mode))
        }
    }

    fun changeSelectTab(index: Int) {
        this.selectIndex = index
        // Rebinding everything repaints both the old and the new selected row; an index outside
        // the list leaves no row highlighted.
        notifyDataSetChanged()
    }
}
