package com.mimerex.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

object Util {
    private val EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    private val PHONE = Regex("^\\+?[0-9]{6,15}$")

    /** True when the app is exempt from battery optimisation, so it keeps running in the background. */
    fun checkCanRunInBackground(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /** Opens the system list of battery-optimisation settings. */
    fun backgroundRunSetting(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
    }

    /** Asks the system to exempt this app from battery optimisation. */
    fun runInBackground(activity: Activity) {
        val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
        intent.data = Uri.parse("package:" + activity.packageName)
        activity.startActivity(intent)
    }

    fun isEmailEnable(email: String): Boolean = EMAIL.matches(email)

    fun isPhoneEnable(phone: String): Boolean = PHONE.matches(phone)
}
