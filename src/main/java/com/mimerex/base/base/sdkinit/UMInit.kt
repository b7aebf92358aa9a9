/*
 * Starts the Umeng analytics SDK based on the stored readAgreement flag. Until that flag equals 1,
 * only pre-initialization runs; initConfig performs the full init once the user agrees.
 */
package com.mimerex.base.base.sdkinit

import android.app.Application
import com.mimerex.base.base.interfaces.ISdkInit
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class UMInit : ISdkInit {
    companion object {
        const val APP_KEY = "YOUR_UMENG_APP_KEY" //友盟appkey

        /**
         * 用同意协议后进行初始化
         */
        fun initConfig(application: Application) {
            UMConfigure.init(application, APP_KEY, "umeng", 1, "")
        }

    }

    override fun init(application: Application) {
        // A null MMKV instance gives null here, which is treated the same as not having agreed.
        val isAppraiser = MMKV.defaultMMKV()?.getInt("readAgreement", 0)
        if (isAppraiser == null || isAppraiser != 1) UMConfigure.preInit(application, APP_KEY, "umeng") // 用户未同意隐私协议, 进入预初始化模式
         else UMConfigure.init(application, APP_KEY, "umeng", UMConfigure.DEVICE_TYPE_PHONE, "") //用户同意了隐私协议, 进入初始化

        // Page collection mode is set in both branches.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO) //开启AUTO模式
    }
}
