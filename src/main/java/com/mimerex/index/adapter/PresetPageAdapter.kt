/*
 * Serves a fixed list of prebuilt views to a ViewPager, and each page's key object is the view
 * itself.
 */
package com.mimerex.index.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pager over ready-made page views (one preset list per tab).
 */
class PresetPageAdapter(private val pages: List<View>) : PagerAdapter() {
    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    /**
     * A view can have only one parent, so the page is detached from any previous parent before
     * addView.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        (page.parent as? ViewGroup)?.removeView(page)
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping the existing
     * ones.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
