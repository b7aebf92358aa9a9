/*
 * Title row data with an icon, text as a string or a resource, an exit flag, margins and a
 * background color.
 */
package com.mimerex.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R

data class SlideMenuTitleBean(
        var icon: Int,
        var text: String? = null,
        var textRes: Int = 0,
        var isExit: Boolean = false,
        var titleMarginStart: Int? = null,
        var marginTop: Int? = null,
        var marginBottom: Int? = null,
        var bgColor: Int = R.color.cPrimary
) : MultiItemEntity {

    override fun getItemType(): Int {
        // Type 3, distinct from spacer (2) and navigation (4) rows, lets a multi-type adapter pick
        // this row's layout.
        return 3
    }
}
