/*
 * Shows an input dialog that accepts a whole number from 1 to 512. Once initView has run, init
 * binds the layout's views, styles them with one reused QuickDrawable, and wires the cancel,
 * confirm and clear buttons and a text watcher. The setters need initView to have run first, since
 * the bound views are lateinit or null until then. Confirm checks the input and hands the trimmed
 * text to onConfrim but leaves the dialog open; cancel closes it and then calls onCancel. This
 * dismiss override always empties the field and hides the soft keyboard.
 */
package com.mimerex.common.widget.dialogv2

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat

import com.coder.zzq.smartshow.dialog.NormalDialog
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R

class SetAddrDialog : NormalDialog<SetAddrDialog>() {
    override fun provideContentLayout(): Int {
        return R.layout.view_dialog_set_addr_v2
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        init(contentView)
    }

    private lateinit var contentView: View
    private val quickDrawable = QuickDrawable()

    private var tvTitle: TextView? = null
    private var tvName: TextView? = null
    private lateinit var tvCancel: TextView
    private lateinit var tvConfrim: TextView
    private var ivLight: ImageView? = null
    private lateinit var etContent: EditText
    private lateinit var ivClear: ImageView
    var onCancel: (() -> Unit)? = null
    var onConfrim: ((data: String) -> Unit)? = null
    @JvmName("setOnCancelFn") fun setOnCancel(block: () -> Unit) { onCancel = block }
    @JvmName("setOnConfrimFn") fun setOnConfrim(block: (String) -> Unit) { onConfrim = block }
    private fun init(contentView: View) {
        this.contentView = contentView
        this.tvTitle = contentView.findViewById(R.id.tv_title)
        this.tvName = contentView.findViewById(R.id.tv_name)
        this.tvCancel = contentView.findViewById(R.id.tv_cancel)
        this.tvConfrim = contentView.findViewById(R.id.tv_confirm)
        this.etContent = contentView.findViewById(R.id.et_content)
        this.ivClear = contentView.findViewById(R.id.iv_close)
        this.ivLight = contentView.findViewById(R.id.iv_light)
        // Each chain sets both color and corner before calling into, so no view depends on
        // settings left over from an earlier chain on the shared QuickDrawable.
        quickDrawable.corner(9)
            .color(ContextCompat.getColor(contentView.context, R.color.cDark3))
            .into(etContent)
        // Dismiss runs first, so the field is already empty when onCancel fires.
        tvCancel.setOnClickListener {
            dismiss()
            onCancel?.invoke()
        }
        tvConfrim.setOnClickListener { confrim() }
        ivClear.setOnClickListener { clear() }
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The clear icon shows only while the trimmed text is non-empty, so input made only of
            // spaces keeps it hidden. This also fires when dismiss or clear empty the field.
            override fun afterTextChanged(s: Editable?) {
                s?.toString()?.trim()?.let {
                    if (it != "") {
                        ivClear.visibility = View.VISIBLE
                    } else {
                        ivClear.visibility = View.INVISIBLE
                    }
                }
            }

        })
        quickDrawable.color(ContextCompat.getColor(contentView.context, R.color.cDark3))
            .corner(19)
            .into(tvCancel)
        quickDrawable
            .color(ContextCompat.getColor(contentView.context, R.color.colorBaseBlue))
            .corner(19)
            .into(tvConfrim)
        quickDrawable.color(ContextCompat.getColor(contentView.context, R.color.cDark2))
            .corner(14)
            .into(contentView)
    }

    fun setContent(content: String) {
        etContent.setText(content)
        // Puts the cursor after the last character of the preset text.
        etContent.setSelection(content.length)
    }

    fun setName(name: String) {
        tvName?.text = name
    }

    fun setTitle(title: String) {
        tvTitle?.text = title
    }

    /**
     * GONE removes both views from the layout, so neither keeps its space.
     */
    fun hideName() {
        tvName?.visibility = View.GONE
        ivLight?.visibility = View.GONE
    }
    override fun dismiss(): Boolean {
        // Emptying the field hides the clear icon through the watcher, so a later show starts
        // empty.
        etContent.setText("")
        val inputmanger =
            contentView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputmanger.hideSoftInputFromWindow(etContent.windowToken, 0)
        return super.dismiss()
    }

    /**
     * Only whole numbers from 1 to 512 reach onConfrim. For example, "300" is passed on, while
     * "0", "600", "1.5" or an empty field show the enter tip. The dialog stays open either way.
     */
    private fun confrim() {
        val text = etContent.text.toString().trim()
        val content =
            if (text == "-" || text == "." || text == "+") "-1000" else text // 只有符号时发送-1000
        if (content == "") {
            ToastUtil.show(R.string.ch_enter_tip)
            return
        }
        // The range check parses text, not content, and anything that is not an integer counts as
        // 0, which falls outside 1..512.
        val num = text.toIntOrNull() ?: 0
        if (num in 1..512) {
            onConfrim?.invoke(content)
        } else {
            ToastUtil.show(R.string.ch_enter_tip)
        }

    }

    private fun clear() {
        etContent.setText("")
    }

}
