/*
 * Drives sign-in through account login, fast login, verification-code requests, guest login and a
 * built-in sample user, and reports results through LiveData fields. A successful account or fast
 * login stores the user and the request token in DataCenter, then asks the repository whether
 * guest data exists. When it does, mergeSta prompts the UI to call mergeGuestData. Otherwise,
 * loginSta signals completion, and errorSta carries failure messages.
 */
package com.mimerex.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mimerex.base.base.BaseModuleInit
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.common.bean.UserInfoBean
import com.mimerex.common.common.DataCenter
import com.mimerex.user.R
import com.mimerex.user.bean.SettingItemBean
import com.mimerex.user.repository.UserRepository
import com.tencent.mmkv.MMKV

class LoginViewModel : BaseViewModel() {

    var lstLanguage = mutableListOf(
        SettingItemBean(R.string.chinese, 102),
        SettingItemBean(R.string.chinese_t, 107),
        SettingItemBean(R.string.japanese, 104),
        SettingItemBean(R.string.english, 101),
        SettingItemBean(R.string.spanish, 106),
        SettingItemBean(R.string.french, 103),
        SettingItemBean(R.string.german, 105)
    )

    private val repository = UserRepository()

    var loginSta = OperateMutableLiveData()
    var mergeSta = OperateMutableLiveData()
    var errorSta = MutableLiveData<String>()
    var codeSta = OperateMutableLiveData()

    fun saveTempUser() {
        val userBean =
            UserInfoBean(1L, "Sample", "sample.user@mail.example", "", "", "")
        DataCenter.userInfo = userBean
        DataCenter.setData("userinfo", userBean)
        loginSta.postSuccess()
    }


    /**
     * The user, token and stored copy are all updated before checkHasGuestData, so a later merge
     * reads this account's id.
     */
    fun login(body: Any) {
        launch(block = {
            repository.loginAccount(body)
        }, success = {
            DataCenter.userInfo = it
            BaseModuleInit.requestToken = it.token
            DataCenter.setData("userinfo", it)
            MMKV.defaultMMKV()?.putString("email", it.email)
            // Guest data may need merging into the account before login completes
            checkHasGuestData()
        }, error = {
            errorSta.postValue(it)
        })
    }

    /**
     * Same flow as login, except that userAccount is saved under the "email" key.
     */
    fun fastLogin(body: Any) {
        launch(block = {
            repository.fastLogin(body)
        }, success = {
            DataCenter.userInfo = it
            BaseModuleInit.requestToken = it.token
            DataCenter.setData("userinfo", it)
            MMKV.defaultMMKV()?.putString("email", it.userAccount)
            // Guest data may need merging into the account before login completes
            checkHasGuestData()
        }, error = {
            errorSta.postValue(it)
        })
    }

    fun getMsgCode(email: String) {
        operLaunch(block = {
            val map = mapOf<String,String>("account" to email)
            repository.getMsgCode(map)
        }, success = {
            codeSta.postSuccess()
        }, error = {
            errorSta.postValue(it)
        })
    }

    /**
     * Builds a local guest user without any request, and its token replaces the earlier one.
     */
    fun guestLogin() {
        val userBean =
            UserInfoBean(2000000000L, "GUEST", "guest", "", "", "")
        DataCenter.userInfo = userBean
        BaseModuleInit.requestToken = userBean.token
        DataCenter.setData("userinfo", userBean)
        loginSta.postSuccess()
    }

    /**
     * Posts exactly one of mergeSta or loginSta.
     */
    private fun checkHasGuestData() {
        sqlLaunch({
            if(repository.checkHasGuestData()){
                mergeSta.postSuccess()
            }else{
                loginSta.postSuccess()
            }
        })
    }

    fun mergeGuestData(){
        sqlLaunch({
            // Depends on DataCenter already holding the user set by login or fastLogin.
            val userId = DataCenter.getUserId().toInt()
            repository.mergeGuestData(userId)
            loginSta.postSuccess()

        }, {
            // The second lambda also posts loginSta, so login completes by this path as well.
            loginSta.postSuccess()
        })
    }

}
