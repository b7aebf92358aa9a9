package com.mimerex.index.http

import com.google.gson.JsonElement
import com.mimerex.base.bean.BaseResponse
import com.mimerex.common.bean.DeviceInfoBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The maker's server calls made from the scene list (same base URL as the account server). */
interface SceneApi {
    /** Usage statistics of this install; the reply carries nothing used. */
    @POST("app/stats")
    suspend fun postStats(@Body stats: Map<String, String>): BaseResponse<Any>

    /** The fixture-model catalogue (model code to model name). */
    @GET("app/deviceInfo")
    suspend fun getDeviceInfo(): BaseResponse<List<DeviceInfoBean>>

    /** The gel (colour-paper) catalogue, kept as the server sends it. */
    @GET("app/colorPaper")
    suspend fun getColorPaperInfo(): BaseResponse<JsonElement>
}
