/*
 * Chooses the first real screen at launch from whether DataCenter holds user info, then closes
 * itself.
 */
package com.mimerex.pad.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.common.common.DataCenter
import com.mimerex.pad.R
import com.mimerex.user.ui.PreLoginAty

/** The launcher: opens the home screen for a stored user, else the landing page. */
class SplashAty : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (DataCenter.userInfo != null) {
            RouterUtil.getActivity("/index/scene").navigation(this)
        } else {
            startActivity(Intent(this, PreLoginAty::class.java))
        }
        // Finishing right after starting the next screen keeps the splash out of the back stack,
        // so Back from the next screen does not show it again.
        finish()
    }
}
