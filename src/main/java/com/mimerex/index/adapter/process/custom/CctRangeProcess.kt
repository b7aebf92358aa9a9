/*
 * Binds a control item into a row with a title, a grid of tabs built from the item's child
 * controls, and a list below that shows the chosen tab's own sub-controls. mount stores the item
 * and device and then wires the views. Both the initial setup and each tab click go through
 * onSelectTab. That method writes the chosen index back onto the item, so it persists there for
 * later binds, and refills the list that the lower adapter reads.
 */
package com.mimerex.index.adapter.process.custom

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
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

class CctRangeProcess : IControlProcess {

    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice
    private lateinit var tvTitle: TextView
    private lateinit var rv: RecyclerView
    private lateinit var rvChild: RecyclerView
    private lateinit var adp: LightType24GAdapter
    private lateinit var adpChild: LightControlAdapter
    /**
     * Owned here and handed to adpChild once; onSelectTab refills it in place, so the adapter
     * keeps reading the same reference.
     */
    private val list: MutableList<MultiItemEntity> = mutableListOf()

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // The cast throws ClassCastException for a non-Control item, and both fields must be set
        // before init reads them.
        mItem = item as Control
        mDevice = device
        init(helper)
    }

    private fun init(helper: BaseViewHolder) {
        tvTitle = helper.getView(R.id.tv_title)
        rv = helper.getView(R.id.rv)
        rvChild = helper.getView(R.id.rvControl)
        tvTitle.text = tvTitle.context.getText(com.mimerex.common.R.string.ctl_nan_range)
        adp = LightType24GAdapter(mItem.controls)
        // The span count equals the number of tabs, so all tabs share one row; with no child
        // controls the span would be 0, which GridLayoutManager rejects.
        rv.layoutManager = GridLayoutManager(
            tvTitle.context,
            mItem.controls.size
        )
        adp.setSelectIndex(mItem.selectIndex)
        rv.adapter = adp
        adp.setOnItemClickListener { _, _, i ->
            adp.setSelectIndex(i)
            adp.notifyDataSetChanged()
            onSelectTab(i)
        }

        // Must exist before the onSelectTab call below, since that method notifies adpChild.
        adpChild = LightControlAdapter(mDevice, list)
        rvChild.layoutManager = LinearLayoutManager(tvTitle.context)
        rvChild.adapter = adpChild
        onSelectTab(mItem.selectIndex)
    }

    protected fun onSelectTab(pos: Int) {
        mItem.selectIndex = pos
        // pos must index into mItem.controls or this throws. If the chosen tab has null or no
        // sub-controls, list keeps its earlier entries and only the view is hidden.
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
