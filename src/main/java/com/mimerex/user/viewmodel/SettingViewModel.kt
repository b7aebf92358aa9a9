/*
 * Holds the settings screen's rows as MultiItemEntity items, all of item type 1, in display order.
 */
package com.mimerex.user.viewmodel

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewModel
import com.mimerex.user.R
import com.mimerex.user.bean.SettingItemBean

/**
 * Because both list and each row's icon are mutable, a row's icon, such as the switch's, can be
 * swapped in place.
 */
class SettingViewModel : BaseViewModel() {

    /** Rows by action: 0 account, 1 language, 2 feedback, 3 keep-screen-on switch. */
    var list = mutableListOf<MultiItemEntity>(
        SettingItemBean(R.string.account_setup, 0),
        SettingItemBean(R.string.language, 1),
        SettingItemBean(R.string.feedback, 2),
        SettingItemBean(R.string.keep_screen_on, 3, R.drawable.ic_switch_off_v2)
    )
}
