/*
 * Adds the shared header set to every outgoing request before passing it down the chain. The set
 * is the stored token when it is not empty, a millisecond timestamp, the edition, model, version
 * and language values, and a fixed device type. Values are read on each call, so changes in
 * BaseModuleInit apply to the next request.
 */
package com.mimerex.base.http

import com.mimerex.base.base.BaseModuleInit
import com.mimerex.base.utils.LanguageUtil
import okhttp3.Interceptor
import okhttp3.Response

//请求头信息 http interceptor
class TokenInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        // Reading requestToken may fall back to MMKV when the in-memory token is empty.
        if (BaseModuleInit.requestToken != "") requestBuilder.addHeader("token", BaseModuleInit.requestToken.toString())   //请求token
        requestBuilder.addHeader("time", System.currentTimeMillis().toString())  //请求时间戳
        requestBuilder.addHeader("edition", BaseModuleInit.edition)              //版本类型
        requestBuilder.addHeader("model", BaseModuleInit.model)                  //机器型号
        requestBuilder.addHeader("version", BaseModuleInit.version)              //软件版本号
        requestBuilder.addHeader("os", "Android-Pad")                            //机器类型
        requestBuilder.addHeader("lang", LanguageUtil.getLanguageType())         //系统语言
        return chain.proceed(requestBuilder.build())
    }
}
