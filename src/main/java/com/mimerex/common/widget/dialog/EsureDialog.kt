/*
 * Builds a confirmation dialog from settings gathered through chained builder calls and applies
 * them to the views only once the base class hands over the inflated layout in initView. Until
 * that happens every setting lives only in the private fields, and init copies them into the views
 * a single time. After that, only setConetent, setSceondContent, setSubContent and hideTitle
 * change what is shown, and each of them does nothing if the views are not yet bound. The cancel
 * tap dismisses the dialog and then calls onCancel, while the confirm tap calls onConfrim and
 * leaves the dialog open.
 */
package com.mimerex.common.widget.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.common.R

/**
 * @Description: 确认对话框
 */
class EsureDialog : NormalDialog<EsureDialog>() {
    /**
     * onCancel runs after the dialog has been dismissed, while onConfrim runs with the dialog
     * still showing.
     */
    var onCancel: (() -> Unit)? = null
    var onConfrim: (() -> Unit)? = null
    /**
     * The property setters for onCancel and onConfrim already compile to setOnCancel(Function0)
     * and setOnConfrim(Function0), so JvmName renames these functions to avoid a clashing JVM
     * signature, and Java callers see them as setOnCancelFn and setOnConfrimFn.
     */
    @JvmName("setOnCancelFn") fun setOnCancel(block: () -> Unit) { onCancel = block }
    @JvmName("setOnConfrimFn") fun setOnConfrim(block: () -> Unit) { onConfrim = block }

    /**
     * An empty string means "not set": init swaps in resource defaults for title and confirm text,
     * and only applies cancel, second and sub texts that are non-empty.
     */
    private var title: String = ""
    private var content: String = ""
    private var confimText: String = ""
    private var sceondContent: String = ""
    private var subContent: String = ""
    private var cancelText: String = ""
    /**
     * These hold color resource ids, not ARGB values, because init resolves them with
     * ContextCompat.getColor, so callers must pass R.color ids to the color builders.
     */
    private var titleColor: Int = R.color.colorBaseBlue1
    private var confirmColor: Int = R.color.colorBaseBlue1
    private var subColor: Int = R.color.colorWhite

    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfrim: TextView
    private lateinit var tvContent: TextView
    private lateinit var tvSubContent: TextView
    private lateinit var tvSceondContent: TextView

    private var contentView: View? = null

    override fun provideContentLayout(): Int = R.layout.view_dialog_ensure

    fun title(tit: String): EsureDialog {
        this.title = tit;
        return this;
    }

    fun titleColor(titleColor: Int): EsureDialog {
        this.titleColor = titleColor
        return this;
    }

    fun content(text: String): EsureDialog {
        this.content = text;
        return this;
    }

    fun confirmText(text: String): EsureDialog {
        this.confimText = text;
        return this;
    }

    fun confirmColor(confirmColor: Int): EsureDialog {
        this.confirmColor = confirmColor;
        return this;
    }

    fun sceondContent(content: String): EsureDialog {
        this.sceondContent = content;
        return this;
    }

    fun subContent(content: String): EsureDialog {
        this.subContent = content;
        return this;
    }

    fun subColor(subColor: Int): EsureDialog {
        this.subColor = subColor;
        return this;
    }

    fun cancel(text: String): EsureDialog {
        this.cancelText = text
        return this;
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        init(contentView)
    }

    private fun init(contentView: View) {
        this.contentView = contentView
        tvTitle = contentView.findViewById(R.id.tv_title)
        tvCancel = contentView.findViewById(R.id.tv_cancel)
        tvConfrim = contentView.findViewById(R.id.tv_confirm)
        tvContent = contentView.findViewById(R.id.tv_content)
        tvSubContent = contentView.findViewById(R.id.tv_subcontent)
        tvSceondContent = contentView.findViewById(R.id.tv_sceondcontent)
        // For example, with no confirmText call the confirm button reads R.string.ok, and with
        // title("") the title falls back to R.string.tip.
        if (confimText == "") confimText = contentView.context.resources.getString(R.string.ok)
        if (title == "") title = contentView.context.resources.getString(R.string.tip)
        if (subContent != "") {
            tvSubContent.visibility = View.VISIBLE
            tvSubContent.text = subContent
        }
        if (sceondContent != "") {
            tvSceondContent.visibility = View.VISIBLE
            tvSceondContent.text = sceondContent
        }
       if (cancelText !="")  tvCancel.text=cancelText
        tvTitle.text = title
        tvContent.text = content
        tvConfrim.text = confimText
        tvTitle.setTextColor(ContextCompat.getColor(contentView.context, titleColor))
        tvConfrim.setTextColor(ContextCompat.getColor(contentView.context, confirmColor))
        tvSubContent.setTextColor(ContextCompat.getColor(contentView.context, subColor))

        // Dismissing comes before the callback, so onCancel sees the dialog already closed.
        tvCancel.setOnClickListener {
            dismiss()
            onCancel?.invoke()
        }

        // This tap only forwards to onConfrim, so closing the dialog is up to the callback.
        tvConfrim.setOnClickListener {
            confrim()
        }
    }


    private fun confrim() {
        onConfrim?.invoke()
    }

    /**
     * The isInitialized guard makes this a silent no-op before initView, so text meant for first
     * display must go through content() instead.
     */
    fun setConetent(content: String) {
        if (::tvContent.isInitialized)
            tvContent.text = content
    }

    fun setSceondContent(content: String) {
        if (::tvSceondContent.isInitialized)
            tvSceondContent.text = content
    }

    fun setSubContent(content: String) {
        if (::tvSubContent.isInitialized) {
            tvSubContent.text = content
            tvSubContent.visibility = View.VISIBLE
        }
    }

    fun hideTitle() {
        if (::tvTitle.isInitialized)
            tvTitle.visibility = View.GONE
    }
}
