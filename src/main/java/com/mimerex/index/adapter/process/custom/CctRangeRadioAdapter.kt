/*
 * Draws each mode option as a fixed-size cell with a border. A blue fill marks the row at the
 * inherited selectIndex, and every other row stays transparent.
 */
package com.mimerex.index.adapter.process.custom

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.index.R
import com.mimerex.index.adapter.process.RadioAdapter
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.SlmModeUtil

class CctRangeRadioAdapter(data: List<Control>, textSize: Float) : RadioAdapter(data, textSize) {

    override fun convert(helper: BaseViewHolder, item: Control) {
        val view: TextView = helper.getView(R.id.tv_mode)
        helper.setText(R.id.tv_mode, SlmModeUtil.getModeName(item.controlName))
        // The cast assumes tv_mode sits in a ConstraintLayout; a different parent makes it throw.
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        // 更新宽度和高度为像素单位
        params.width =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                65f,
                Resources.getSystem().displayMetrics
            ).toInt()
        params.height =
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                48f,
                Resources.getSystem().displayMetrics
            ).toInt()
        view.layoutParams = params
        // TextView.setTextSize(float) reads the value as sp.
        helper.getView<TextView>(R.id.tv_mode).textSize = textSize

        // Only the holder whose absolute position equals selectIndex gets the blue fill; both
        // branches share the same border width, zero corner and border colour.
        if (helper.absoluteAdapterPosition == selectIndex) {
            quickDrawable.border(1).corner(0)
                .color(ContextCompat.getColor(mContext, com.mimerex.common.R.color.colorBaseBlue))
                .borderColor(
                    ContextCompat.getColor(
                        mContext,
                        com.mimerex.common.R.color.colorInputBlack
                    )
                )
                .into(helper.getView(R.id.tv_mode))
        } else {
            // Unselected cells get a transparent fill so only the border shows.
            quickDrawable.border(1).corner(0).color(Color.TRANSPARENT)
                .borderColor(
                    ContextCompat.getColor(
                        mContext,
                        com.mimerex.common.R.color.colorInputBlack
                    )
                )
                .into(helper.getView(R.id.tv_mode))
        }
    }
}
