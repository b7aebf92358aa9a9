package com.mimerex.pad.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.common.common.DataCenter
import com.mimerex.pad.R

/** The launcher: opens the home screen for a stored user, else the landing page. */
class SplashAty : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (DataCenter.userInfo != null) {
            RouterUtil.getActivity("/index/scene").navigation(this)
            finish()
        }
    }
}
