package com.mimerex.base.recylerview

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Sets up a list: its layout manager and adapter; loadSuccess redraws it after its data changed. */
class PagerDelegate {
    private lateinit var rv: RecyclerView
    private lateinit var adapter: RecyclerView.Adapter<*>
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var spanLookup: GridLayoutManager.SpanSizeLookup? = null

    fun <A : RecyclerView.Adapter<*>> with(rv: RecyclerView, adp: A) = apply {
        this.rv = rv
        this.adapter = adp
    }

    fun linerLayoutManger(context: Context) = apply { layoutManager = LinearLayoutManager(context) }

    fun gridLayoutManger(context: Context, span: Int) = apply { layoutManager = GridLayoutManager(context, span) }

    fun spanSizeLookup(lookup: (Int) -> Int) = apply {
        spanLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int) = lookup(position)
        }
    }

    fun init(context: Context) = apply {
        rv.layoutManager = layoutManager ?: LinearLayoutManager(context)
        rv.adapter = adapter
        // Set after the adapter: attaching it puts its own span lookup on the grid.
        spanLookup?.let { (layoutManager as GridLayoutManager).spanSizeLookup = it }
    }

    fun loadSuccess(count: Int) {
        adapter.notifyDataSetChanged()
    }
}
