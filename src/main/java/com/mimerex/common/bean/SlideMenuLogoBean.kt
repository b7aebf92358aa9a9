package com.mimerex.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** The logo row at the top of a slide menu (SlideMenuAdp.ITEM_LOGO). */
class SlideMenuLogoBean : MultiItemEntity {
    override fun getItemType(): Int = 0
}
