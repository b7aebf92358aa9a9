/*
 * Row data with an icon, a text resource and an optional start margin.
 */
package com.mimerex.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SlideMenuNaviBean(
        var icon: Int,
        var textRes: Int = 0,
        var iconMarginStart: Int? = null
) : MultiItemEntity {
    override fun getItemType(): Int {
        // Type 4 selects this row's layout.
        return 4
    }
}
