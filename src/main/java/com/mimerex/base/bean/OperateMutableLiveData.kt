package com.mimerex.base.bean

import androidx.lifecycle.MutableLiveData

/** An operation's outcome: 1 for success, 0 for failure. */
class OperateMutableLiveData : MutableLiveData<Int>() {
    fun postSuccess() = postValue(1)
    fun postFail() = postValue(0)
}
