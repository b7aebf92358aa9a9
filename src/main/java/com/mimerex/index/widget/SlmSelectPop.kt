/*
 * Shows a drop-down popup with a grid of selectable items and reports the tapped position and the
 * dismissal through optional lambdas. createView binds rv and gives it a rounded cDark1
 * background. setData must then run before changeSelectIndex, because setData creates the lateinit
 * adp. selectPos stores the last tapped or externally set position, while changeSelectIndex pushes
 * a separate selectIndex into the adapter and redraws it.
 */
package com.mimerex.index.widget

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.interfaces.ISelectItem
import com.mimerex.base.widget.pop.BasePopWindow
import com.mimerex.common.widget.AutoFitGridLayoutManager
import com.mimerex.index.R
import com.mimerex.index.adapter.SlmPopAdapter

class SlmSelectPop(context: Context, val rvHeight: Int) : BasePopWindow(context) {


    private lateinit var rv: RecyclerView
    private val list: MutableList<ISelectItem> = mutableListOf()
    private lateinit var adp: SlmPopAdapter
    var onItemClick: ((Int) -> Unit)? = null
    var onDismiss: (() -> Unit)? = null
    var selectPos: Int = 0

    override fun createView() {
        rv = findViewById(R.id.rv)
        setFocusable(true)
        setOutsideTouchable(true)
        getContainView().setOnClickListener { dismiss() }
        setAnimationStyle(0)
        val drawable = QuickDrawable()
            .corner(0, 0, 8, 8)
            .color(ContextCompat.getColor(context, R.color.cDark1))
        drawable.into(rv)
    }

    fun setData(lst: List<ISelectItem>) {
        list.clear()
        list.addAll(lst)
        // A new adapter is built on every call, so the click listener below is attached again each
        // time.
        adp = SlmPopAdapter(list)
        // 86dp is converted to pixels with the system display metrics and truncated (for example,
        // 172 px at density 2.0), then passed to AutoFitGridLayoutManager.
        val w = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86f, Resources.getSystem().displayMetrics).toInt()
        rv.layoutManager = AutoFitGridLayoutManager(context, w)
        rv.adapter = adp
        adp.setOnItemClickListener { adapter, view, selectPos ->
            this.selectPos = selectPos
            onItemClick?.invoke(selectPos)
        }
    }

    fun setSelectPosition(pos: Int) {
        selectPos = pos
    }

    fun changeSelectIndex(idx: Int) {
        adp.selectIndex = idx
        adp.notifyDataSetChanged()
    }

    override fun getLayoutId() = R.layout.view_slm_bg

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        //动态设置高
        setHeight(rvHeight)
        super.showAsDropDown(anchor, xoff, yoff)
    }

    /**
     * onDismiss runs before the window closes. It also runs when a click on the container view
     * calls this override.
     */
    override fun dismiss() {
        onDismiss?.invoke()
        super.dismiss()
    }

    override fun mergeWidth() = MATCH_PARENT
    override fun mergeHeight() = WRAP_CONTENT
}
