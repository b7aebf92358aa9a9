/*
 * Shows a list of ISelectItem entries in a RecyclerView inside a popup below an anchor view, as
 * wide as the anchor and as tall as the row count allows. createView binds the list and styles the
 * container, and setData fills the list and creates the adapter. setData must run before
 * setSelectItem or any tap, because the adapter is only created there.
 */
package com.mimerex.base.widget.pop

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.R
import com.mimerex.base.adapter.SelectDropDownAdapter
import com.mimerex.base.interfaces.ISelectItem

class SelectDropDownPop(context: Context) : BasePopWindow(context) {

    private val list: MutableList<ISelectItem> = ArrayList()
    private lateinit var adp: SelectDropDownAdapter
    private lateinit var rv: RecyclerView
    var onItemClick: ((Int) -> Unit)? = null
    override fun createView() {
        rv = findViewById(R.id.rv)
        QuickDrawable().corner(8).borderColor(Color.parseColor("#e2e2e2")).into(containView)
        isOutsideTouchable = true
    }

    fun setData(lst: List<ISelectItem>) {
        // Appends rather than replaces, so a second call keeps the earlier items as well.
        list.addAll(lst)
        adp = SelectDropDownAdapter(R.layout.item_select_dropdown, list)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adp
        // On a tap, the adapter's selection moves first, then the position is reported. The full
        // redraw updates both the old and the new highlighted rows.
        adp.setOnItemClickListener { _, _, i ->
            adp.setSelectIndex(i)
            onItemClick?.invoke(i)
            adp.notifyDataSetChanged()
        }
    }

    /**
     * 默认选中某个
     */
    fun setSelectItem(i: Int) {
        // Matches by selectItemId, not by position. If several items share the id, the last match
        // is selected.
        list.forEachIndexed { index, item ->
            if (item.selectItemId == i) {
                adp.setSelectIndex(index)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.view_select_dropdown
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        width = anchor.measuredWidth
        // With more than 6 rows the height caps at 150dp and the list scrolls. Otherwise each row
        // gets 32dp, rounded to pixels before multiplying. At density 2, 4 rows give 4 × 64 =
        // 256px, 7 rows give 300px, and an empty list gives 0.
        height = if (list.size > 6)
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150F, Resources.getSystem().displayMetrics).toInt()
        else list.size * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32F, Resources.getSystem().displayMetrics).toInt()
        super.showAsDropDown(anchor, xoff, yoff)
    }

    override fun mergeWidth(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun mergeHeight(): Int {
        return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
