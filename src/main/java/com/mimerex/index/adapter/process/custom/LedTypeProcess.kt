/*
 * Binds a tabbed light-type control row: a grid of tabs built from the Control's sub-controls, and
 * a vertical list that shows the selected tab's own controls. mount must run first, since it
 * stores the item and device that init reads. Tab clicks and the first bind both go through
 * onSelectTab. It writes the choice back to the Control and refills the list that the child
 * adapter holds.
 */
package com.mimerex.index.adapter.process.custom

import android.annotation.SuppressLint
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

class LedTypeProcess : IControlProcess {

    private lateinit var tvTitle: TextView
    private lateinit var rv: RecyclerView
    private lateinit var rvChild: RecyclerView
    private lateinit var adp: LightType24GAdapter
    private lateinit var adpChild: LightControlAdapter
    private lateinit var bottomLine: View
    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice
    /**
     * Backing list passed to adpChild; onSelectTab clears and refills it in place, so the child
     * adapter keeps the same list object.
     */
    private val list = mutableListOf<MultiItemEntity>()

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // Throws ClassCastException if the item is not a Control.
        mItem = item as Control
        mDevice = device
        init(helper)
    }

    private fun init(helper: BaseViewHolder) {
        tvTitle = helper.getView(R.id.tv_title)
        rv = helper.getView(R.id.rv)
        rvChild = helper.getView(R.id.rvControl)
        bottomLine = helper.getView(R.id.bottom_line)
        tvTitle.text = tvTitle.context.getText(com.mimerex.common.R.string.ctl_nan_type)

        adp = LightType24GAdapter(mItem.controls)
        // One grid column per tab, so all tabs sit in a single row; for example, three
        // sub-controls give three columns.
        rv.layoutManager = GridLayoutManager(tvTitle.context, mItem.controls.size)
        adp.selectIndex = mItem.selectIndex
        rv.adapter = adp
        adp.setOnItemClickListener { _, _, i ->
            adp.selectIndex = i
            adp.notifyDataSetChanged()
            onSelectTab(i)
        }

        adpChild = LightControlAdapter(device = mDevice, list)
        rvChild.layoutManager = LinearLayoutManager(tvTitle.context)
        rvChild.adapter = adpChild

        // Runs only after both adapters exist, because onSelectTab can notify either one; it
        // restores the tab stored in the Control.
        onSelectTab(mItem.selectIndex)
    }

    @SuppressLint("NotifyDataSetChanged")
    protected fun onSelectTab(pos: Int) {
        // The divider shows only for the tabs at index 0 and 1.
        bottomLine.visibility = if (pos == 0 || pos == 1) View.VISIBLE else View.GONE
        // Stored on the Control so the choice survives when this row is bound again.
        mItem.selectIndex = pos
        // A tab with no sub-controls hides the child list, but the tabs are still refreshed to
        // show the new selection.
        if (mItem.controls[pos].controls.isNullOrEmpty()) {
            rvChild.visibility = View.GONE
            adp.notifyDataSetChanged()
            return
        }
        list.clear()
        for (ctl in mItem.controls[pos].controls) {
            list.add(ctl)
        }
        adpChild.notifyDataSetChanged()
        rvChild.visibility = View.VISIBLE
        adp.notifyDataSetChanged()
    }

}
