/*
 * Marks one sort entry in a slide-menu list as checked and reports that entry's action as the sort
 * mode. Both public methods go through setSortIcon, which first resets the end icon of every
 * SlideMenuItemBean to unchecked and then checks only the chosen one.
 */
package com.mimerex.common.util

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean

class MenuSortHelper(var list: List<MultiItemEntity>) {

    /**
     * Positions holding anything other than a SlideMenuItemBean are ignored, so headers or
     * dividers change no icon and never call block. A pos outside the list throws.
     */
    fun setSortCheck(pos: Int, block: (sortMode: Int) -> Unit) {
        val item = list[pos]
        if (item is SlideMenuItemBean) {
            setSortIcon(pos)
            block(item.action)
        }
    }

    /**
     * Matches by action, not by index. If several entries match, each is checked in turn, so the
     * last one stays checked and block runs once per match. If none match, icons and callback are
     * left untouched.
     */
    fun loadOrderConfig(order: Int, block: (sortMode:Int) -> Unit) {
        list.forEachIndexed { index, it ->
            if (it is SlideMenuItemBean) {
                if (it.action == order) {
                    setSortIcon(index)
                    block(it.action)
                }
            }
        }
    }

    private fun setSortIcon(pos: Int) {
        list.forEach {
            if (it is SlideMenuItemBean) {
                it.setIconEnd(R.drawable.ic_sel_uncheck_v2)
            }
        }
        // The caller must pass the index of a SlideMenuItemBean, or this cast throws.
        val item = list[pos] as SlideMenuItemBean

        item.setIconEnd(R.drawable.ic_sel_check_v2)

    }
}
