/*
 * Routes OkHttp logging-interceptor lines to LogUtil's debug log under the tag "http".
 */
package com.mimerex.base.http

import com.mimerex.base.utils.LogUtil
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogUtil.d("http", message)
    }
}
