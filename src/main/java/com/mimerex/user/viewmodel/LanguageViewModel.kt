/*
 * Holds a fixed list of language entries, each pairing a string resource with a numeric code.
 * LoginViewModel builds the same pairs in a different order.
 */
package com.mimerex.user.viewmodel

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewModel
import com.mimerex.user.R
import com.mimerex.user.bean.SettingItemBean

class LanguageViewModel : BaseViewModel() {

    var list = mutableListOf<MultiItemEntity>(
        SettingItemBean(R.string.english, 101),
        SettingItemBean(R.string.chinese, 102),
        SettingItemBean(R.string.french, 103),
        SettingItemBean(R.string.japanese, 104),
        SettingItemBean(R.string.german, 105),
        SettingItemBean(R.string.spanish, 106),
        SettingItemBean(R.string.chinese_t, 107)

    )
}
