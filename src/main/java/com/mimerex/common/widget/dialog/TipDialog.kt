/*
 * Builds a one-button tip dialog. The fluent setters title, titleColor, content and confirmText
 * only store values, and initView later copies them into the view_dialog_tip layout. They
 * therefore take effect only if called before the dialog's views are built. An empty title or
 * button text falls back to the tip and ok strings when the views are bound.
 */
package com.mimerex.common.widget.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.common.R

/**
 * Single-button message dialog. Confirm runs onConfrim (which closes the dialog itself if it
 * wants); with no handler set, confirm just closes it.
 */
class TipDialog : NormalDialog<TipDialog>() {
    var onConfrim: (() -> Unit)? = null

    private var title: String = ""
    private var content: String = ""
    private var confimText: String = ""
    /**
     * Holds a colour resource id, not an ARGB value, because initView resolves it through
     * ContextCompat.getColor.
     */
    private var titleColor: Int = R.color.colorBaseBlue1

    override fun provideContentLayout(): Int = R.layout.view_dialog_tip

    fun title(tit: String): TipDialog {
        this.title = tit
        return this
    }

    fun titleColor(titleColor: Int): TipDialog {
        this.titleColor = titleColor
        return this
    }

    fun content(text: String): TipDialog {
        this.content = text
        return this
    }

    fun confirmText(text: String): TipDialog {
        this.confimText = text
        return this
    }

    /**
     * JvmName stops this method clashing on the JVM with the setOnConfrim setter generated for the
     * onConfrim property.
     */
    @JvmName("setOnConfrimFn")
    fun setOnConfrim(block: () -> Unit) {
        onConfrim = block
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        val tvTitle = contentView.findViewById<TextView>(R.id.tv_title)
        val tvContent = contentView.findViewById<TextView>(R.id.tv_content)
        val tvConfirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        // An empty string means unset, so the default is read from resources here and written back
        // into the field.
        if (title == "") title = contentView.context.resources.getString(R.string.tip)
        if (confimText == "") confimText = contentView.context.resources.getString(R.string.ok)
        tvTitle.text = title
        tvTitle.setTextColor(ContextCompat.getColor(contentView.context, titleColor))
        tvContent.text = content
        tvConfirm.text = confimText
        tvConfirm.setOnClickListener {
            // Copying the handler to a local makes the null check and the call use the same value
            // even though the property is mutable.
            val block = onConfrim
            if (block != null) block.invoke() else dismiss()
        }
    }
}
