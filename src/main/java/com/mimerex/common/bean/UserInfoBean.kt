package com.mimerex.common.bean

/** The signed-in user, as the account server returns it and as stored under "userinfo". */
class UserInfoBean(
    val id: Long,
    var nickName: String,
    val userAccount: String,
    val email: String,
    val token: String,
    val phone: String
) {
    /** True when the account was signed in with a phone number rather than an e-mail. */
    var isPhoneLogin: Boolean = false
}
