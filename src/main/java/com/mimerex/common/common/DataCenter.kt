package com.mimerex.common.common

import com.google.gson.Gson
import com.mimerex.base.base.BaseModuleInit
import com.mimerex.common.bean.UserInfoBean
import com.tencent.mmkv.MMKV

/**
 * App-wide state: the signed-in user (stored as JSON under "userinfo"), guest state and the
 * Netrix resend count. Members are readable both as properties and as get/is calls.
 */
object DataCenter {
    const val GUEST_ID = 2000000000L
    private const val USER_INFO = "userinfo"

    /** How many times a Netrix command is resent when resending is asked for. */
    var retryTime = 3

    private var user: UserInfoBean? = null

    @get:JvmName("userInfoProperty")
    @set:JvmName("userInfoProperty")
    var userInfo: UserInfoBean?
        get() {
            if (user == null) {
                val json = MMKV.defaultMMKV()?.getString(USER_INFO, "")
                if (!json.isNullOrEmpty()) user = Gson().fromJson(json, UserInfoBean::class.java)
            }
            return user
        }
        set(value) {
            user = value
        }

    fun getUserInfo(): UserInfoBean? = userInfo

    @get:JvmName("userNameProperty")
    val userName: String get() = userInfo?.nickName ?: ""

    fun getUserName(): String = userName

    @get:JvmName("userEmailProperty")
    val userEmail: String get() = userInfo?.email ?: ""

    fun getUserEmail(): String = userEmail

    @get:JvmName("userIdProperty")
    val userId: Long get() = userInfo?.id ?: 0L

    fun getUserId(): Long = userId

    @get:JvmName("isGuestProperty")
    val isGuest: Boolean get() = userId == GUEST_ID

    fun isGuest(): Boolean = isGuest

    /** Stores value as JSON under key. */
    fun setData(key: String, value: Any) {
        MMKV.defaultMMKV()?.putString(key, Gson().toJson(value))
    }

    /** Forgets the user and the token. */
    fun logout() {
        user = null
        MMKV.defaultMMKV()?.putString(USER_INFO, "")
        BaseModuleInit.requestToken = ""
    }

    /** Now, in seconds since the epoch. */
    fun getNowTimeStamp(): Long = System.currentTimeMillis() / 1000
}
