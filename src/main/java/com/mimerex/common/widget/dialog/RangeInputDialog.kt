package com.mimerex.common.widget.dialog

import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R

/**
 * Two-field (start, end) numeric input. Confirm passes both trimmed texts to onConfrim; an empty
 * field shows the empty tip instead. The range check is the caller's.
 */
class RangeInputDialog : NormalDialog<RangeInputDialog>() {
    var onConfrim: ((String, String) -> Unit)? = null

    private var title: String = ""
    private var emptyTips: String = ""
    private var confimText: String = ""
    private var inputType: Int = 0
    private var maxLength: Int = 0
    private lateinit var tvTitle: TextView
    private lateinit var tvTip: TextView
    private lateinit var etStart: EditText
    private lateinit var etEnd: EditText

    override fun provideContentLayout(): Int = R.layout.view_dialog_range_input

    fun title(tit: String): RangeInputDialog {
        this.title = tit
        return this
    }

    fun empty(text: String): RangeInputDialog {
        this.emptyTips = text
        return this
    }

    fun inputType(type: Int): RangeInputDialog {
        this.inputType = type
        return this
    }

    fun maxLength(length: Int): RangeInputDialog {
        this.maxLength = length
        return this
    }

    fun confirmText(text: String): RangeInputDialog {
        this.confimText = text
        return this
    }

    @JvmName("setOnConfrimFn")
    fun setOnConfrim(block: (String, String) -> Unit) {
        onConfrim = block
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        tvTitle = contentView.findViewById(R.id.tv_title)
        tvTip = contentView.findViewById(R.id.tv_tip)
        etStart = contentView.findViewById(R.id.et_start)
        etEnd = contentView.findViewById(R.id.et_end)
        val tvCancel = contentView.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = contentView.findViewById<TextView>(R.id.tv_confirm)
        if (confimText == "") confimText = contentView.context.resources.getString(R.string.confirm)
        tvTitle.text = title
        tvConfirm.text = confimText
        if (maxLength > 0) {
            etStart.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            etEnd.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }
        if (inputType > 0) {
            etStart.inputType = inputType
            etEnd.inputType = inputType
        }
        tvCancel.setOnClickListener { dismiss() }
        tvConfirm.setOnClickListener {
            val s = etStart.text.toString().trim()
            val e = etEnd.text.toString().trim()
            if (s == "" || e == "") {
                ToastUtil.show(emptyTips)
                return@setOnClickListener
            }
            onConfrim?.invoke(s, e)
        }
    }

    fun setContentS(text: String) {
        if (::etStart.isInitialized) {
            etStart.setText(text)
            etStart.setSelection(etStart.length())
        }
    }

    fun setContentE(text: String) {
        if (::etEnd.isInitialized) {
            etEnd.setText(text)
            etEnd.setSelection(etEnd.length())
        }
    }

    fun setTip(tip: String) {
        if (::tvTip.isInitialized) {
            tvTip.text = tip
            tvTip.visibility = View.VISIBLE
        }
    }
}
