package com.mimerex.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.user.repository.UserRepository

class ChangePwdViewModel : BaseViewModel() {

    private val repository = UserRepository()

    /** 1 once the code was verified. Sending a code does not touch it. */
    var codeSta = OperateMutableLiveData()
    var errorSta = MutableLiveData<String>()

    /** Has the server send a password-reset code to the account's e-mail. */
    fun getEmailCode(email: String) {
        operLaunch(block = {
            repository.getResetCode(email)
        }, success = {
        }, error = {
            errorSta.postValue(it)
        })
    }

    fun verifyCode(email: String, code: String) {
        operLaunch(block = {
            repository.verifyCode(email, code)
        }, success = {
            codeSta.postSuccess()
        }, error = {
            errorSta.postValue(it)
        })
    }
}
