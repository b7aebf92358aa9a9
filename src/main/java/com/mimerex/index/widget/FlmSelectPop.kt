/*
 * Drop-down popup that shows selectable items in an auto-fitting grid, appends one preset entry
 * after the caller's items and reports taps by position through onItemClick. setData must run
 * before changeSelectIndex, since the adapter is created there. Every showAsDropDown sizes the
 * popup to the height given at construction.
 */
package com.mimerex.index.widget

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.bean.SelectItemBean
import com.mimerex.base.interfaces.ISelectItem
import com.mimerex.base.widget.pop.BasePopWindow
import com.mimerex.common.widget.AutoFitGridLayoutManager
import com.mimerex.index.R
import com.mimerex.index.adapter.FlmPopAdapter

class FlmSelectPop : BasePopWindow {
    val rvHeight: Int

    /**
     * flm popWindow ui
     *
     * @param context
     * @param rvHeight height applied to the popup when shown
     */
    constructor(context: Context, rvHeight: Int) : super(context) {
        this.rvHeight = rvHeight
    }

    private val list: MutableList<ISelectItem> = ArrayList()
    private lateinit var adp: FlmPopAdapter
    private lateinit var rv: RecyclerView
    var onItemClick: ((position: Int) -> Unit)? = null
    /**
     * Focusable plus outside-touchable lets a touch outside the popup dismiss it; a tap on the
     * container view dismisses it too, and animation style 0 shows it without animation.
     */
    override fun createView() {
        rv = findViewById(R.id.rv)
        isFocusable = true
        isOutsideTouchable = true
        containView.setOnClickListener { dismiss() }
        setAnimationStyle(0)
        QuickDrawable()
            .corner(0, 0, 8, 8)
            .color(ContextCompat.getColor(context, R.color.cDark1))
            .into(rv)
    }

    fun setData(lst: List<ISelectItem>) {
        list.clear()
        list.addAll(lst)
        // The preset goes after the caller's items, so with 3 items, position 3 in onItemClick
        // means the preset.
        addPreset()
        adp = FlmPopAdapter(list)
        // 86dp is converted to pixels with the system display metrics, e.g. 172 px at a density of
        // 2.0.
        rv.layoutManager = AutoFitGridLayoutManager(
            context, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                86f,
                Resources.getSystem().displayMetrics
            ).toInt()
        )
        rv.adapter = adp
        adp.setOnItemClickListener { adapter, view, position -> onItemClick?.invoke(position) }
    }

    fun changeSelectIndex(idx: Int) {
        adp.selectIndex = idx
        // Rebinds every row so both the old and the new selection redraw.
        adp.notifyDataSetChanged()
    }

    private fun addPreset() {
        list.add(SelectItemBean(0, "FLM_PRESET"))
    }

    override fun getLayoutId(): Int {
        return R.layout.view_flm_bg
    }

    override fun mergeHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun mergeWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        // Height is set before the superclass call so the popup opens at rvHeight.
        height = rvHeight
        super.showAsDropDown(anchor, xoff, yoff)
    }
}
