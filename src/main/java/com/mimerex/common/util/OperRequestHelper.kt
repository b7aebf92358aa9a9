package com.mimerex.common.util

import android.app.Activity
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.common.widget.dialog.EsureDialog

/**
 * Runs an operation behind a dialog. With a title set, request shows a confirm dialog built from
 * the values given and runs the block when it is confirmed (showing the loading spinner); without
 * a title it shows the spinner and runs the block at once. The values apply to one request.
 * dismiss() closes whichever dialog is up.
 */
class OperRequestHelper(private val activity: Activity) {
    private var title = ""
    private var operMsg = ""
    private var confirm = ""
    private var sceondContent = ""
    private var subContent = ""
    private var subColor = 0
    private var titleColor = 0
    private var confirmColor = 0
    private var ensureDialog: EsureDialog? = null
    private var loadingDialog: CircleLoadingDialog? = null

    fun title(title: String): OperRequestHelper { this.title = title; return this }
    fun operMsg(msg: String): OperRequestHelper { this.operMsg = msg; return this }
    fun confirm(text: String): OperRequestHelper { this.confirm = text; return this }
    fun sceondContent(text: String): OperRequestHelper { this.sceondContent = text; return this }
    fun subContent(text: String): OperRequestHelper { this.subContent = text; return this }
    fun subColor(color: Int): OperRequestHelper { this.subColor = color; return this }
    fun titleColor(color: Int): OperRequestHelper { this.titleColor = color; return this }
    fun confirmColor(color: Int): OperRequestHelper { this.confirmColor = color; return this }

    fun request(block: () -> Unit) {
        if (title == "") {
            showLoading()
            block.invoke()
            return
        }
        val dialog = EsureDialog().title(title).content(operMsg).confirmText(confirm)
            .sceondContent(sceondContent).subContent(subContent)
        if (subColor != 0) dialog.subColor(subColor)
        if (titleColor != 0) dialog.titleColor(titleColor)
        if (confirmColor != 0) dialog.confirmColor(confirmColor)
        dialog.onConfrim = {
            dialog.dismiss()
            showLoading()
            block.invoke()
        }
        title = ""; operMsg = ""; confirm = ""; sceondContent = ""; subContent = ""
        subColor = 0; titleColor = 0; confirmColor = 0
        ensureDialog?.dismiss()
        ensureDialog = dialog
        dialog.showInActivity(activity)
    }

    private fun showLoading() {
        val loading = loadingDialog ?: CircleLoadingDialog().cancelable(false).also { loadingDialog = it }
        loading.showInActivity(activity)
    }

    fun dismiss() {
        ensureDialog?.dismiss()
        loadingDialog?.dismiss()
    }
}
