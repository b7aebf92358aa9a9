/*
 * Spacer row data with an optional divider line, a margin and a background color resource.
 */
package com.mimerex.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R

data class SlideMenuSpaceBean(
        val id: Int = 0,
        val isShowLine: Boolean = false,
        val margin: Int? = null,
        var bgColor: Int = R.color.cPrimary
) : MultiItemEntity {
    override fun getItemType(): Int {
        // Type 2 sets spacers apart from title and navigation rows.
        return 2
    }
}
