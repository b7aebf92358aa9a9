/*
 * Shows a loading dialog with a message, a progress text and a progress bar. The dialog library
 * builds the views through provideContentLayout and initView, and after that updProgress keeps the
 * text and the bar in step.
 */
package com.mimerex.common.widget

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.common.R

/**
 * content is read only when init builds the views, so assigning it later does not change the shown
 * message.
 */
class ConfigLoadingDialog(var content: String) : NormalDialog<ConfigLoadingDialog>() {

    private lateinit var tvContent: TextView
    private lateinit var tvProgress: TextView
    private lateinit var pg: ProgressBar

    override fun provideContentLayout(): Int {
        return R.layout.view_config_loading
    }


    override fun initView(dialog: AppCompatDialog, contentView: View) {
        init(contentView)
    }

    private fun init(contentView: View) {
        tvContent = contentView.findViewById(R.id.tv_content)
        tvProgress = contentView.findViewById(R.id.tv_progress)
        pg = contentView.findViewById(R.id.pg)
        tvContent.text = content
        // The starting text uses the same format as updProgress, where the first number becomes
        // the bar value.
        tvProgress.text = "1/20"
    }

    fun updProgress(value: String) {
        // The views only exist once the dialog has been shown
        if (::tvProgress.isInitialized) {
            tvProgress.text = value
        }
        // Only the first run of digits counts, so "7/20" sets the bar to 7; a value with no digits
        // changes only the text.
        extractNumber(value)?.let { updProgressValue(it.toInt()) }
    }

    fun updProgressValue(value: Int) {
        if (::pg.isInitialized) {
            pg.progress = value
        }
    }

    /**
     * Returns null when input holds no digit.
     */
    fun extractNumber(input: String): String? {
        val regex = "\\d+".toRegex()
        val matchResult = regex.find(input)
        return matchResult?.value
    }



}
