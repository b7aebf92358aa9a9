/*
 * Holds request settings shared by the network layer: base URL, token and header values. When the
 * in-memory base URL or token is empty, the getter falls back to MMKV storage, so both survive
 * restarts. baseUrl(url) and the token setter write through to storage, and the chainable setters
 * return the object.
 */
package com.mimerex.base.base

import com.mimerex.base.utils.LogUtil
import com.tencent.mmkv.MMKV

object BaseModuleInit {

    private const val BASE_URL = "baseurl"
    private const val TOKEN = "token"

    //请求服务器接口需要
    var edition = ""            //版本类型
    var model = ""              //机器型号

    var baseUrl = ""
        get() {
            return when {
                // A missing default MMKV instance or an absent stored key both yield an empty
                // string.
                field == "" -> MMKV.defaultMMKV()?.getString(BASE_URL, "") ?: ""
                else -> field
            }
        }
    var requestToken = ""
        get() {
            return when {
                field == "" -> MMKV.defaultMMKV()?.getString(TOKEN, "") ?: ""
                else -> field
            }
        }
        set(value) {
            field = value
            MMKV.defaultMMKV()?.putString(TOKEN, value)
        }

    var version = "1.4.0"       //软件版本号

    //设置基础请求地址
    fun baseUrl(url: String): BaseModuleInit {
        this.baseUrl = url
        MMKV.defaultMMKV()?.putString(BASE_URL, url)
        return this
    }

    fun openLog(debugLevel: Int): BaseModuleInit {
        LogUtil.setDebugLevel(debugLevel)
        return this
    }
}
