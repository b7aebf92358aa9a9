/*
 * Runs the sign-up server calls through operLaunch: asking for an e-mail code and registering.
 * Failures are posted to errorSta as messages, and a successful registration is signalled on
 * registerSta.
 */
package com.mimerex.user.viewmodel

import androidx.lifecycle.MutableLiveData
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.user.repository.UserRepository

class RegisterViewModel : BaseViewModel() {

    private val repository = UserRepository()

    var registerSta = OperateMutableLiveData()
    var errorSta = MutableLiveData<String>()

    /** Has the server send a registration code to the e-mail. */
    fun getEmailCode(email: String) {
        operLaunch(block = {
            repository.getRegisterCode(email)
        }, success = {
        }, error = {
            errorSta.postValue(it)
        })
    }

    /**
     * onError gets the same message as errorSta but is called directly, so the caller learns of
     * this failure without observing the LiveData.
     */
    fun registerAccount(email: String, nickName: String, password: String, code: String, onError: (String) -> Unit) {
        operLaunch(block = {
            repository.register(email, nickName, password, code)
        }, success = {
            registerSta.postSuccess()
        }, error = {
            errorSta.postValue(it)
            onError(it)
        })
    }
}
