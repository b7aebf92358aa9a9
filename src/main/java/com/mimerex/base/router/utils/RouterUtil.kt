package com.mimerex.base.router.utils

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.launcher.ARouter

object RouterUtil {
    /** Opens the screen at path. */
    fun startActivity(path: String) {
        getActivity(path).navigation()
    }

    /** A postcard for path, to add extras before navigation(). The app defines no interceptors. */
    fun getActivity(path: String): Postcard = ARouter.getInstance().build(path).greenChannel()
}
