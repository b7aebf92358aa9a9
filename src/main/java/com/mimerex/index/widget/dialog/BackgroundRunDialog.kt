package com.mimerex.index.widget.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.index.R

/**
 * Asks to let the app run in the background. backgroundRunning() switches the text to the case
 * where it already may (confirming then opens the settings). Confirm runs the given action and
 * closes; cancel only closes.
 */
class BackgroundRunDialog : NormalDialog<BackgroundRunDialog>() {
    private var running = false
    private var onConfirm: (() -> Unit)? = null

    override fun provideContentLayout(): Int = R.layout.view_dialog_background_run

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        contentView.findViewById<TextView>(R.id.tv_content).setText(
            if (running) R.string.background_run_allowed else R.string.background_run_ask
        )
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onConfirm?.invoke()
        }
    }

    fun backgroundRunning(): BackgroundRunDialog {
        running = true
        return this
    }

    fun setOnConfrim(block: () -> Unit) {
        onConfirm = block
    }
}
