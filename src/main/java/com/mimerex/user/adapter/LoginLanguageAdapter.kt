/*
 * Binds each language row's text and sets the divider's horizontal margins by position. The first
 * row's divider runs edge to edge, and every later row is inset 15dp at start and end.
 */
package com.mimerex.user.adapter

import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.user.R
import com.mimerex.user.bean.SettingItemBean

class LoginLanguageAdapter(data: MutableList<SettingItemBean>) :
    BaseQuickAdapter<SettingItemBean, BaseViewHolder>(R.layout.item_login_language, data) {
    override fun convert(helper: BaseViewHolder, item: SettingItemBean) {
        helper.setText(R.id.tv_language, item.item)
        val line = helper.getView<View>(R.id.line)
        val lp = line.layoutParams as ConstraintLayout.LayoutParams
        // Both margins are set on every bind, including the zero case, because recycled holders
        // keep their earlier params. 15dp is converted with the system display metrics, so at
        // density 3.0 it becomes 45px.
        lp.marginStart = if (helper.absoluteAdapterPosition == 0) 0 else
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                15f, Resources.getSystem().displayMetrics
            )
                .toInt()
        lp.marginEnd = if (helper.absoluteAdapterPosition != 0) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            15f, Resources.getSystem().displayMetrics
        )
            .toInt() else 0
    }
}
