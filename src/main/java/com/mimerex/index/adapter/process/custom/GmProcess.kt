/*
 * Binds a control item into a title, a horizontally scrolling strip of tabs made from the item's
 * child controls, and a vertical list of the chosen tab's sub-controls. mount must run first,
 * because it casts and stores the item and device that init reads. Both the initial selection
 * taken from the item and later tab clicks go through onSelectTab. It stores the index on the item
 * and refills the list shared with the lower adapter.
 */
package com.mimerex.index.adapter.process.custom

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.index.R
import com.mimerex.index.adapter.LightControlAdapter
import com.mimerex.index.adapter.LightType24GAdapter
import com.mimerex.index.adapter.process.IControlProcess
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

class GmProcess : IControlProcess {

    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice
    private lateinit var tvTitle: TextView
    private lateinit var rv: RecyclerView
    private lateinit var rvChild: RecyclerView
    private lateinit var adp: LightType24GAdapter
    private lateinit var adpChild: LightControlAdapter
    /**
     * Shared with adpChild by reference; only its contents ever change.
     */
    private val list: MutableList<MultiItemEntity> = mutableListOf()

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mItem = item as Control
        mDevice = device
        init(helper)
    }

    private fun init(helper: BaseViewHolder) {
        tvTitle = helper.getView(R.id.tv_title)
        rv = helper.getView(R.id.rv)
        rvChild = helper.getView(R.id.rvControl)
        tvTitle.text = tvTitle.context.getText(com.mimerex.common.R.string.ctl_nan_gm)
        adp = LightType24GAdapter(mItem.controls)
        // Tabs get a fixed width, so in the horizontal layout a row wider than the screen scrolls
        // instead of squeezing.
        adp.setItemWidth(98.0f)
        rv.layoutManager = LinearLayoutManager(tvTitle.context, LinearLayoutManager.HORIZONTAL, false)
        adp.setSelectIndex(mItem.selectIndex)
        rv.adapter = adp
        // A click updates the tab highlight right away, then onSelectTab swaps the sub-control
        // list and notifies adp again.
        adp.setOnItemClickListener { _, _, i ->
            adp.setSelectIndex(i)
            adp.notifyDataSetChanged()
            onSelectTab(i)
        }

        adpChild = LightControlAdapter(mDevice, list)
        rvChild.layoutManager = LinearLayoutManager(tvTitle.context)
        rvChild.adapter = adpChild
        // The starting tab comes from the item, so a rebound row reopens the tab chosen last.
        onSelectTab(mItem.selectIndex)
    }

    protected fun onSelectTab(pos: Int) {
        mItem.selectIndex = pos
        // This throws if pos is outside mItem.controls. A tab with three sub-controls clears list,
        // adds those three and shows rvChild; a tab with null or empty sub-controls leaves list
        // untouched and hides rvChild.
        val controls = mItem.controls[pos].controls
        if (controls?.isNotEmpty() == true) {
            list.clear()
            controls.forEach {
                list.add(it)
            }
            adpChild.notifyDataSetChanged()
            rvChild.visibility = View.VISIBLE
        } else {
            rvChild.visibility = View.GONE
        }
        adp.notifyDataSetChanged()
    }
}
