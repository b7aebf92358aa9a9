package com.mimerex.base.bean

/** The account server's reply envelope: code 200 is success, msg the server's message. */
data class BaseResponse<T>(val code: Int, val msg: String, val data: T?) {
    fun isSuccess() = code == 200
}
