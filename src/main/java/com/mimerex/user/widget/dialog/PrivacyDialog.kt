package com.mimerex.user.widget.dialog

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.user.R

/** The privacy policy (HTML) with Agree / Disagree; the handlers decide whether it closes. */
class PrivacyDialog : NormalDialog<PrivacyDialog>() {
    private var onAgree: (() -> Unit)? = null
    private var onDisagree: (() -> Unit)? = null
    private var content = ""
    private var tvContent: TextView? = null

    override fun provideContentLayout(): Int = R.layout.dialog_user_privacy

    fun setOnAgree(block: () -> Unit) {
        onAgree = block
    }

    fun setOnDisagree(block: () -> Unit) {
        onDisagree = block
    }

    /** The policy as HTML; shown at once when the dialog is up, else when it shows. */
    fun setContent(html: String) {
        content = html
        tvContent?.text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        tvContent = contentView.findViewById(R.id.tv_content)
        setContent(content)
        contentView.findViewById<View>(R.id.tv_agree).setOnClickListener { onAgree?.invoke() }
        contentView.findViewById<View>(R.id.tv_disagree).setOnClickListener { onDisagree?.invoke() }
    }
}
