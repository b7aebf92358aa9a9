package com.mimerex.user.widget.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.user.R

/**
 * Asks to allow running in the background, or, after backgroundRunning(), whether to open the
 * settings where it is already allowed. Confirm closes it and runs the handler.
 */
class BackgroundRunDialog : NormalDialog<BackgroundRunDialog>() {
    private var onConfrim: (() -> Unit)? = null
    private var tip = R.string.background_run_tip

    override fun provideContentLayout(): Int = R.layout.dialog_user_confirm

    fun backgroundRunning(): BackgroundRunDialog {
        tip = R.string.background_running_tip
        return this
    }

    fun setOnConfrim(block: () -> Unit) {
        onConfrim = block
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        contentView.findViewById<TextView>(R.id.tv_title).setText(R.string.background)
        contentView.findViewById<TextView>(R.id.tv_content).setText(tip)
        contentView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onConfrim?.invoke()
        }
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }
}
