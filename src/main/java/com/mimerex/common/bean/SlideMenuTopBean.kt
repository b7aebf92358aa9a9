package com.mimerex.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** The top spacer row of a slide menu (SlideMenuAdp.ITEM_TOP). */
class SlideMenuTopBean : MultiItemEntity {
    override fun getItemType(): Int = 5
}
