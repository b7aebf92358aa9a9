package com.mimerex.index.widget.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.index.R

/**
 * NFC tip with a title, a text and OK/Cancel. OK closes it and runs the done action; cancel only
 * closes. Title and text may be set before or after it is shown.
 */
class NfcCommonTipDialog : NormalDialog<NfcCommonTipDialog>() {
    private var title = ""
    private var content = ""
    private var tvTitle: TextView? = null
    private var tvContent: TextView? = null
    private var onDone: (() -> Unit)? = null

    override fun provideContentLayout(): Int = R.layout.view_dialog_nfc_common_tip

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        tvTitle = contentView.findViewById<TextView>(R.id.tv_title).apply { text = title }
        tvContent = contentView.findViewById<TextView>(R.id.tv_content).apply { text = content }
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        contentView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onDone?.invoke()
        }
    }

    fun setTitle(text: String) {
        title = text
        tvTitle?.text = text
    }

    fun setContent(text: String) {
        content = text
        tvContent?.text = text
    }

    fun setOnDone(block: () -> Unit) {
        onDone = block
    }
}
