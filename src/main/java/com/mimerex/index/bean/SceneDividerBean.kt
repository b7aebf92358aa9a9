package com.mimerex.index.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A section header row of the scene and device lists (title string res, 0 = blank). */
data class SceneDividerBean(var title: Int = 0) : MultiItemEntity {
    override fun getItemType(): Int = 12
}
