/*
 * Binds each child Control to a tab labelled with the mode string resource from SlmModeUtil. When
 * that lookup returns 0, the raw controlName is shown instead. Every bind repaints the label
 * through one shared QuickDrawable, giving it a bordered, square-cornered background. That
 * background is filled blue only at selectIndex and is transparent elsewhere.
 */
package com.mimerex.index.adapter

import android.content.res.Resources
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

/**
 * Tab strip of a 2.4G control's children: each tab shows the child's mode name, the tab at
 * selectIndex is filled. setItemWidth gives every tab a fixed width in dp (otherwise tabs fill
 * their grid cell).
 */
class LightType24GAdapter(data: MutableList<Control>) :
    BaseQuickAdapter<Control, BaseViewHolder>(R.layout.item_control_radio_sub, data) {
    var selectIndex = 0
    private var itemWidthDp = 0f
    private val quickDrawable = QuickDrawable()

    /**
     * JvmName avoids a JVM signature clash with the setter generated for the selectIndex property.
     */
    @JvmName("setSelectIndexFn")
    fun setSelectIndex(index: Int) {
        // Only stores the index; rows are redrawn only when the caller notifies the adapter.
        selectIndex = index
    }

    fun setItemWidth(dp: Float) {
        itemWidthDp = dp
    }

    override fun convert(helper: BaseViewHolder, item: Control) {
        val tv = helper.getView<TextView>(R.id.tv_mode)
        val name = SlmModeUtil.getModeName(item.controlName)
        if (name != 0) tv.setText(name) else tv.text = item.controlName
        // While no width is set (0), the item's layout params are left as the layout defines them.
        if (itemWidthDp > 0) {
            helper.itemView.layoutParams = helper.itemView.layoutParams.apply {
                // The dp value is converted with the system display metrics; for example, 80 dp at
                // density 2.0 gives 160 px.
                width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemWidthDp, Resources.getSystem().displayMetrics).toInt()
            }
        }
        quickDrawable.border(1).corner(0)
            .color(if (helper.absoluteAdapterPosition == selectIndex) ContextCompat.getColor(mContext, com.mimerex.common.R.color.colorBaseBlue) else Color.TRANSPARENT)
            .borderColor(ContextCompat.getColor(mContext, com.mimerex.common.R.color.colorInputBlack))
            .into(tv)
    }
}
