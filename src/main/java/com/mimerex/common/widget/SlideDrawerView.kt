/*
 * Builds a vertical drawer in code: a RecyclerView fed from a private list that the adapter
 * shares, with a hidden version line at the bottom. setMenuList swaps the list contents in place
 * and refreshes the adapter. Click callbacks from the adapter look up the tapped row in that same
 * list by position, so the list and the adapter must stay in step. Listeners can be set at any
 * time, and taps that arrive before one is set are dropped.
 */
package com.mimerex.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.common.adapter.SlideMenuAdp
import com.mimerex.common.util.PackageUtil

/**
 * The drawer menu: a list of slide-menu rows (SlideMenuAdp) with the app version under it.
 * Row taps go to the item listener, taps on a row's child (the navi back icon) to the child
 * listener, each with the position and the row's item.
 */
class SlideDrawerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnItemClickListener {
        fun onClick(pos: Int, item: MultiItemEntity)
    }

    interface OnItemChildClickListener {
        fun onChildClick(pos: Int, view: View, item: MultiItemEntity)
    }

    private val list = mutableListOf<MultiItemEntity>()
    /**
     * Built on the same list object, so the in-place edits of setMenuList reach the adapter
     * without handing it a new list.
     */
    val adp = SlideMenuAdp(list)
    private val rv = RecyclerView(context)
    private val tvVersion = TextView(context)
    private var itemClick: OnItemClickListener? = null
    private var childClick: OnItemChildClickListener? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(ContextCompat.getColor(context, R.color.cPrimary))
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adp
        // Height 0 with weight 1 gives the list all the height the version line does not take.
        addView(rv, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        tvVersion.gravity = Gravity.CENTER
        tvVersion.setTextColor(ContextCompat.getColor(context, R.color.colorTextGrey))
        tvVersion.visibility = View.GONE
        addView(tvVersion, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        adp.setOnItemClickListener { _, _, pos -> itemClick?.onClick(pos, list[pos]) }
        adp.setOnItemChildClickListener { _, view, pos -> childClick?.onChildClick(pos, view, list[pos]) }
    }

    fun setMenuList(menus: List<MultiItemEntity>) {
        list.clear()
        list.addAll(menus)
        adp.notifyDataSetChanged()
    }

    fun showVersion() {
        // Prefixes V to the package versionName; a version that cannot be read shows just V.
        tvVersion.text = "V" + PackageUtil.getVersionName(context)
        tvVersion.visibility = View.VISIBLE
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClick = listener
    }

    fun setOnItemChildClickListener(listener: OnItemChildClickListener) {
        childClick = listener
    }
}
