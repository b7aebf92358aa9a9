/*
 * Shows a single-line input dialog whose options are set through chained builder calls and applied
 * in init once the base class supplies the layout. A text watcher keeps the clear icon's
 * visibility in step with whether the trimmed input is blank. Confirm rejects blank input with a
 * toast, passes the trimmed text to onConfrim and does not dismiss the dialog. Dismissing empties
 * the field before handing off to the base class. setContent and dismiss touch the EditText
 * directly, so they must only run after initView.
 */
package com.mimerex.common.widget.dialog

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R

/**
 * @Description: 输入弹窗
 */
class InputDialog : NormalDialog<InputDialog>() {
    /**
     * The callback always receives trimmed, non-blank text or the sentinel produced in confrim.
     */
    var onConfrim: ((String) -> Unit)? = null
    @JvmName("setOnConfrimFn") fun setOnConfrim(block: (String) -> Unit) { onConfrim = block }


    private var title: String = ""
    private var content: String = ""
    private var confimText: String = ""
    /**
     * Zero for inputType or maxLength keeps whatever the layout defines, and init applies only
     * values above zero.
     */
    private var inputType: Int = 0
    private var maxLength: Int = 0
    private var emptyTips: String = ""
    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfrim: TextView
    private lateinit var etContent: EditText
    private lateinit var ivClear: ImageView
    private lateinit var tvTip: TextView
    private var contentView: View? = null
    private var quickDrawable = QuickDrawable()

    override fun provideContentLayout(): Int = R.layout.view_dialog_input

    fun title(tit: String): InputDialog {
        this.title = tit;
        return this;
    }

    fun content(content: String): InputDialog {
        this.content = content;
        return this;
    }

    fun confirmText(text: String): InputDialog {
        this.confimText = text;
        return this;
    }

    fun inputType(type: Int): InputDialog {
        this.inputType = type;
        return this;
    }

    fun empty(text: String): InputDialog {
        this.emptyTips = text
        return this
    }

    fun maxLength(length: Int): InputDialog {
        this.maxLength = length
        return this
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        init(contentView)
    }

    private fun init(contentView: View) {
        this.contentView = contentView
        tvTitle = contentView.findViewById(R.id.tv_title)
        tvCancel = contentView.findViewById(R.id.tv_cancel)
        tvConfrim = contentView.findViewById(R.id.tv_confirm)
        etContent = contentView.findViewById(R.id.et_content)
        ivClear = contentView.findViewById(R.id.iv_close)
        tvTip = contentView.findViewById(R.id.tv_tip)
        // Gives the EditText a background with a corner value of 10 in the colorInputBlack color.
        val drawable = quickDrawable.corner(10)
            .color(ContextCompat.getColor(contentView.context, R.color.colorInputBlack))
        drawable.into(etContent)

        if (title == "") title = contentView.context.resources.getString(R.string.new_scene)
        if (emptyTips == "") emptyTips =
            contentView.context.resources.getString(R.string.scene_name_empty_tip)
        if (confimText == "") confimText = contentView.context.resources.getString(R.string.create)
        // For example, maxLength(20) replaces the field's filters with one 20-character limit,
        // while maxLength(0) leaves the layout's filters untouched.
        if (maxLength > 0) etContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        etContent.setText(content)
        // Putting the cursor at the end lets the user continue typing after the prefilled text.
        etContent.setSelection(etContent.length())
        // The watcher is attached only further down, so the clear icon's visibility for the
        // initial text has to be set here by hand.
        if (content.trim() != "") {
            ivClear.visibility = View.VISIBLE
        } else {
            ivClear.visibility = View.INVISIBLE
        }
        if (inputType > 0) etContent.inputType = inputType
        tvTitle.text = title
        tvConfrim.text = confimText

        tvCancel.setOnClickListener {
            dismiss()
        }

        tvConfrim.setOnClickListener {
            confrim()
        }

        ivClear.setOnClickListener {
            clear()
        }

        // Only afterTextChanged does any work: "ab" shows the clear icon, while "" or "   " hides
        // it with INVISIBLE, which keeps its layout space.
        etContent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    if (s.toString().trim() != "") {
                        ivClear.visibility = View.VISIBLE
                    } else {
                        ivClear.visibility = View.INVISIBLE
                    }
                }
            }
        })

    }

    /**
     * 设置输入框内容
     */
    fun setContent(content: String) {
        // Unlike setTip, there is no isInitialized guard, so calling this before initView throws
        // when etContent is read.
        etContent.setText(content)
        if (content.trim() != "") {
            ivClear.visibility = View.VISIBLE
        } else {
            ivClear.visibility = View.INVISIBLE
        }
        etContent.setSelection(etContent.length())
    }

    /**
     * 输入错误提示
     */
    fun setTip(tip: String) {
        // Before initView this silently drops the tip.
        if (::tvTip.isInitialized) {
            tvTip.text = tip
            tvTip.visibility = View.VISIBLE
        }
    }

    /**
     * Clearing the text goes through the watcher, which hides the clear icon before the base
     * dismiss runs.
     */
    override fun dismiss(): Boolean {
        etContent.setText("")
        return super.dismiss()
    }

    private fun confrim() {
        // Input "   " trims to empty and only shows the toast, " 12 " is passed on as "12", and "
        // + " trims to "+" and becomes the sentinel.
        if (etContent.text.toString().trim() == "") {
            ToastUtil.show(emptyTips)
            return
        }
        etContent.clearFocus()
        // a lone sign or dot is passed on as "-1000"
        onConfrim?.invoke(
            if (etContent.text.toString().trim() == "-"
                || etContent.text.toString().trim() == "."
                || etContent.text.toString().trim() == "+"
            ) "-1000" else etContent.text.toString().trim()
        )
    }

    /**
     * The text watcher reacts to this empty text and hides the clear icon.
     */
    private fun clear() {
        etContent.setText("")
    }

}
