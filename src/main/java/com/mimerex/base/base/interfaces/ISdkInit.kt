package com.mimerex.base.base.interfaces

import android.app.Application

/** A third-party SDK set up when the application starts. */
interface ISdkInit {
    fun init(application: Application)
}
