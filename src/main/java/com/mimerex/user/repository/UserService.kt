package com.mimerex.user.repository

import com.mimerex.base.bean.BaseResponse
import com.mimerex.common.bean.UserInfoBean
import retrofit2.http.Body
import retrofit2.http.POST

/** The account server's calls (JSON bodies, replies in the BaseResponse envelope). */
interface UserService {
    /** {email, password} */
    @POST("user/login")
    suspend fun login(@Body body: Any): BaseResponse<UserInfoBean>

    /** {account, code}: account is a phone number or an e-mail. */
    @POST("user/login/code")
    suspend fun fastLogin(@Body body: Any): BaseResponse<UserInfoBean>

    /** {account}: sends a login code. */
    @POST("user/code")
    suspend fun getMsgCode(@Body body: Any): BaseResponse<Any>

    /** {email}: sends a registration code. */
    @POST("user/register/code")
    suspend fun getRegisterCode(@Body body: Any): BaseResponse<Any>

    /** {email, nickName, password, code} */
    @POST("user/register")
    suspend fun register(@Body body: Any): BaseResponse<Any>

    /** {email}: sends a password-reset code. */
    @POST("user/password/code")
    suspend fun getResetCode(@Body body: Any): BaseResponse<Any>

    /** {email, code}: checks a password-reset code. */
    @POST("user/password/verify")
    suspend fun verifyCode(@Body body: Any): BaseResponse<Any>
}
