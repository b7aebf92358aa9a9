package com.mimerex.user.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.user.R

/** A settings row: label (string id), what it does (action) and its right-hand icon. */
class SettingItemBean(val item: Int, val action: Int, var icon: Int = R.drawable.ic_arrow_right) : MultiItemEntity {
    override fun getItemType(): Int = 1
}
