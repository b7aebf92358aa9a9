/*
 * Builds one shared Retrofit instance with Gson conversion over an OkHttp client that adds request
 * headers and logs full bodies. initUrl copies BaseModuleInit.baseUrl into BASE_URL and must run
 * before getRetrofit or create is first used. The lazy Retrofit reads the URL only once, and
 * Retrofit rejects an empty base URL. Later initUrl calls change getNowUrl but not the built
 * client.
 */
package com.mimerex.base.http

import com.mimerex.base.base.BaseModuleInit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object NetworkUtil {

    private var BASE_URL = ""

    fun initUrl() {
        BASE_URL = BaseModuleInit.baseUrl
    }

    //获得当前使用的基础地址
    fun getNowUrl(): String = BASE_URL

    private val getOkhttpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        val loggingInterceptor = HttpLoggingInterceptor(HttpLogger())
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY // 设置日志级别
        // The token value is masked in the logged headers.
        loggingInterceptor.redactHeader("token") // 日志中隐藏token

        OkHttpClient.Builder()
            .addInterceptor(TokenInterceptor())
            .addNetworkInterceptor(loggingInterceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    val getRetrofit: Retrofit by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {

        val builder = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(BASE_URL)
            .client(getOkhttpClient)

        builder.build()

    }

    //启用Retrofit框架，访问网络，获取数据
    inline fun <reified T> create(): T {
        return getRetrofit.create(T::class.java)
    }
}
