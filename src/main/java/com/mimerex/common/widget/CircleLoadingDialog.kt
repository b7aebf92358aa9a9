/*
 * Small loading dialog, 115dp wide, built on NormalDialog, that can close itself after a delay.
 * showAsTime shows it in the given activity, then posts a task to the main looper. That task runs
 * onComplete, dismisses the dialog and then runs the onDismiss callback, in that order.
 */
package com.mimerex.common.widget

import android.app.Activity
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.common.R

class CircleLoadingDialog: NormalDialog<CircleLoadingDialog>() {

    private var onDismiss: (() -> Unit)? = null
    var onComplete: (() -> Unit)? = null

    override fun provideContentLayout(): Int {
        return R.layout.view_cirlce_loading
    }

    override fun provideDialogWidth(): Int {
        // 115dp is converted with system display metrics, for example 345px at density 3.0.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            115f,
            Resources.getSystem().displayMetrics
        ).toInt()
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        super.initView(dialog, contentView)
    }

    /**
     * Only one callback is held, so a later call replaces the earlier one. Returning this allows
     * the call to be chained.
     */
    fun onDismiss(block: ()->Unit):CircleLoadingDialog {
        this.onDismiss = block
        return this
    }

    fun showAsTime(activity: Activity, delay: Long) {
        showInActivity(activity)
        // A main-looper Handler makes the callbacks and dismiss run on the UI thread after delay
        // milliseconds.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            onComplete?.invoke()
            this.dismiss()
            onDismiss?.invoke()
        },delay)
    }

}
