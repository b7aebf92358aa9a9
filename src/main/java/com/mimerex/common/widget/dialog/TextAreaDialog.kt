/*
 * Collects free text in a dialog. Its title, button label, empty-input tip, length limit and
 * whether blank input is allowed come from chained builder calls made before the view is built.
 * initView applies those fields, using string resources for any that are left empty, wires cancel
 * to close the dialog and wires confirm to validate. The dialog closes on confirm only when
 * confrim returns true.
 */
package com.mimerex.common.widget.dialog

import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat

import com.coder.zzq.smartshow.dialog.NormalDialog
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R

class TextAreaDialog: NormalDialog<TextAreaDialog>() {

    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfrim: TextView
    private lateinit var etContent: EditText
    private var quickDrawable = QuickDrawable()
    private lateinit var contentView : View

    var onConfrim:((String)->Unit)? = null

    private var title = ""
    private var content = ""
    private var confimText = ""
    private var emptyTips = ""
    private var canEmpty = false
    /**
     * A value of 0 or less means no length filter is added.
     */
    private var maxLength = 0

    override fun provideContentLayout(): Int=R.layout.view_dialog_textarea

    fun title(tit:String):TextAreaDialog{
        this.title = tit
        return this
    }
    fun content(content:String):TextAreaDialog{
        this.content = content
        return this
    }

    fun confirmText(text:String):TextAreaDialog{
        this.confimText = text
        return this
    }

    fun empty (text:String):TextAreaDialog{
        this.emptyTips = text
        return this
    }

    fun canEmpty():TextAreaDialog{
        this.canEmpty = true
        return this
    }

    fun maxLength(length:Int):TextAreaDialog{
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

        quickDrawable
            .corner(10)
            .color(ContextCompat.getColor(contentView.context, R.color.colorInputBlack))
            .into(etContent)

        title = if(title==""){ contentView.context.resources.getString(R.string.new_scene) }else{title}
        emptyTips = if(emptyTips==""){ contentView.context.resources.getString(R.string.scene_name_empty_tip) }else{emptyTips}
        confimText = if( confimText==""){ contentView.context.resources.getString(R.string.create) }else{confimText}

        if(maxLength>0){
            // Assigning filters replaces any filters already on the field, including ones set in
            // the layout.
            etContent.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
        }

        // The builder content is applied only here; later changes go through setContent.
        etContent.setText(content)
        tvConfrim.text = confimText
        tvTitle.text = title

        tvCancel.setOnClickListener {
            dismiss()
        }

        tvConfrim.setOnClickListener {
            // Blank input without canEmpty makes confrim return false, so the dialog stays open
            // with the tip shown.
            if (confrim()) dismiss()
        }

    }

    override fun dismiss(): Boolean {
        // Empties the field on every dismiss made through this method, including the one after a
        // successful confirm.
        etContent.setText("")
        return super.dismiss()
    }

    private fun confrim(): Boolean {
        // A lone sign or dot is mapped to the placeholder "-1000"
        val content = if(etContent.text.toString().trim()=="-" || etContent.text.toString().trim()=="." || etContent.text.toString().trim()=="+"){
            "-1000"
        }else{
            etContent.text.toString().trim()
        }
        // content is trimmed, so "   " counts as empty. When canEmpty is set, the callback
        // receives "" instead.
        if (content == "" && !canEmpty) {
            ToastUtil.show(emptyTips)
            return false
        }else{
            // A lone "-", "." or "+" is passed on as "-1000"; other input is trimmed first, so "
            // ab " reaches the callback as "ab".
            onConfrim?.invoke(
                if(etContent.text.toString().trim()=="-" || etContent.text.toString().trim()=="." || etContent.text.toString().trim()=="+"){
                    "-1000"
                }else{
                    etContent.text.toString().trim()
                }
            )
        }
        return true
    }

    /**
     * Needs initView to have run, since etContent is lateinit and reading it earlier throws.
     */
    fun setContent(content: String) {
        etContent.setText(content)
    }

}
