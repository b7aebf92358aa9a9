package com.mimerex.user.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** The user header row of a settings list. */
class SettingUserBean(val name: String?, val eMail: String?) : MultiItemEntity {
    override fun getItemType(): Int = 0
}
