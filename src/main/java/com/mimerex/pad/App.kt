package com.mimerex.pad

import android.app.Application
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.android.arouter.routes.`ARouter$$Group$$app`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$arouter`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$index`
import com.alibaba.android.arouter.routes.`ARouter$$Group$$user`
import com.mimerex.base.base.BaseModuleInit
import com.mimerex.base.base.interfaces.ISdkInit
import com.mimerex.base.base.sdkinit.UMInit
import com.mimerex.base.http.NetworkUtil
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.ToastUtil
import com.tencent.mmkv.MMKV
import org.litepal.LitePal

/** Sets up, before any screen, what the screens expect: storage, routes, server address, SDKs. */
class App : Application() {

    private val sdkInits: List<ISdkInit> = listOf(UMInit())

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        LitePal.initialize(this)
        ToastUtil.init(this)
        LogUtil.logDir = filesDir
        ARouter.init(this)
        // The route tables an APK build registers through its build plugin.
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$arouter`())
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$app`())
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$index`())
        ARouter.getInstance().addRouteGroup(`ARouter$$Group$$user`())
        // The setting base_url; a run may point it elsewhere on this machine with -Dbase.url.
        BaseModuleInit.baseUrl(System.getProperty("base.url") ?: getString(R.string.base_url))
            .openLog(if (BuildConfig.DEBUG) Log.VERBOSE else Log.INFO)
        NetworkUtil.initUrl()
        sdkInits.forEach { it.init(this) }
    }
}
