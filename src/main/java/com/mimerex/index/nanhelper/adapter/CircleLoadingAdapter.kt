package com.mimerex.index.nanhelper.adapter

import android.app.Activity
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.common.widget.ConfigLoadingDialog

/** How a group sync shows that it is working: shown at the start, given the progress (0..100), dismissed at the end. */
interface ILoadingAdapter {
    fun show(activity: Activity)
    fun progress(value: Int)
    fun dismiss()
}

/** A plain spinning circle; the progress is not shown. */
class CircleLoadingAdapter : ILoadingAdapter {
    private val dialog = CircleLoadingDialog().cancelable(false)

    override fun show(activity: Activity) {
        dialog.showInActivity(activity)
    }

    override fun progress(value: Int) {}

    override fun dismiss() {
        dialog.dismiss()
    }
}

/** The config-loading dialog with its progress bar (the default of a group sync). */
class ProgressLoadingAdapter(content: String) : ILoadingAdapter {
    private val dialog = ConfigLoadingDialog(content).cancelable(false)

    override fun show(activity: Activity) {
        dialog.showInActivity(activity)
    }

    override fun progress(value: Int) {
        dialog.updProgressValue(value)
    }

    override fun dismiss() {
        dialog.dismiss()
    }
}
