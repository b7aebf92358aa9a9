/*
 * Grid layout manager whose column count is the available width divided by a minimum column width,
 * never below 1. onMeasure stores a changed, non-zero width and recomputes. onLayoutChildren
 * recomputes before every layout pass, so a new column width set through setColumnWidth applies at
 * the next layout.
 */
package com.mimerex.common.widget

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AutoFitGridLayoutManager(context: Context, columnWidth: Int) : GridLayoutManager(context, 1) {

    /**
     * 最小列宽
     */
    private var columnWidth: Int = columnWidth

    private var spanCount = 1

    private var width: Int = 0

    init {
        setColumnWidth(columnWidth)
    }

    fun setColumnWidth(newColumnWidth: Int) {
        // Zero, negative and unchanged values are ignored. Resetting width to 0 means that until
        // the next onMeasure with a positive size, any recompute yields 1 span.
        if (newColumnWidth > 0 && newColumnWidth != columnWidth) {
            columnWidth = newColumnWidth
            width = 0
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        updateSpanCount()
        super.onLayoutChildren(recycler, state)
    }

    override fun onMeasure(
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
        widthSpec: Int,
        heightSpec: Int
    ) {
        val widthSize = View.MeasureSpec.getSize(widthSpec)
        if (widthSize > 0 && width != widthSize) {
            width = widthSize
            updateSpanCount()
        }
        super.onMeasure(recycler, state, widthSpec, heightSpec)
    }

    private fun updateSpanCount() {
        if (columnWidth > 0) {
            // Integer division rounds down, so each column is at least columnWidth wide. For
            // example, 1080px / 300px gives 3 spans, and a width narrower than one column still
            // gives 1.
            spanCount = Math.max(1, width / columnWidth)
            setSpanCount(spanCount)
        }
    }
}
