/*
 * Supplies the account settings menu, returning a guest menu or a signed-in menu by DataCenter's
 * guest flag, and passes logout on to DataCenter.
 */
package com.mimerex.user.viewmodel

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewModel
import com.mimerex.common.common.DataCenter
import com.mimerex.user.R
import com.mimerex.user.bean.SettingItemBean
import com.mimerex.user.bean.SettingUserBean

class AccountSettingViewModel : BaseViewModel() {

    private var list = mutableListOf<MultiItemEntity>(
        SettingItemBean(R.string.edit_profile, 4),
        SettingItemBean(R.string.modify_password, 5)
    )

    /**
     * Name and email are read from DataCenter once, when this view model is built.
     */
    private var guestList = mutableListOf<MultiItemEntity>(SettingUserBean(DataCenter.userName,DataCenter.userEmail),SettingItemBean(R.string.register,7),
        SettingItemBean(R.string.login,8))

    /**
     * Checked on every access, so the menu follows the current guest state.
     */
    val menu: MutableList<MultiItemEntity> get() {
        if(DataCenter.isGuest){
            return guestList
        }
        return list
    }

    fun logout(){
        DataCenter.logout()
    }

}
