/*
 * Asks for a number from 1 to 512 in a text field and passes the trimmed text to onConfrim when it
 * is in range; any other input shows a toast and keeps the dialog open. initView binds the views,
 * rounds and tints the field, and wires cancel, confirm and the clear icon. A text watcher shows
 * the clear icon only while the field holds non-blank text. This class's dismiss empties the field
 * first.
 */
package com.mimerex.common.widget.dialog

import android.text.Editable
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

class SetAddrDialog : NormalDialog<SetAddrDialog>() {
    override fun provideContentLayout(): Int = R.layout.view_dialog_set_addr

    private lateinit var tvTitle: TextView
    private lateinit var tvName: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvConfrim: TextView
    private lateinit var etContent: EditText
    private lateinit var ivClear: ImageView
    private lateinit var ivLight : ImageView
    /**
     * Applied to etContent in init to give it a corner of 10 and the input background color.
     */
    private var quickDrawable = QuickDrawable()

    var onCancel: (() -> Unit)? = null
    var onConfrim: ((String) -> Unit)? = null

    /**
     * Kept so getContainView can return the root view; reading it before initView runs throws,
     * because it is lateinit.
     */
    private lateinit var contentView : View

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        init(contentView)
    }

    private fun init(contentView: View) {
        this.contentView = contentView
        tvTitle = contentView.findViewById(R.id.tv_title)
        tvName = contentView.findViewById(R.id.tv_name)
        tvCancel = contentView.findViewById(R.id.tv_cancel)
        tvConfrim = contentView.findViewById(R.id.tv_confirm)
        etContent = contentView.findViewById(R.id.et_content)
        ivClear = contentView.findViewById(R.id.iv_close)
        ivLight = contentView.findViewById(R.id.iv_light)

        quickDrawable
            .corner(10)
            .color(ContextCompat.getColor(contentView.context, R.color.colorInputBlack))
            .into(etContent)


        tvCancel.setOnClickListener {
            // onCancel fires before dismiss, so the field still holds the typed text while the
            // callback runs.
            onCancel?.invoke()
            dismiss()
        }

        tvConfrim.setOnClickListener {
            confrim()
        }

        ivClear.setOnClickListener {
            clear()
        }

        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Whitespace-only text counts as empty, so the clear icon hides for it;
                    // INVISIBLE keeps the icon's space in the layout.
                    if (it.toString().trim() == "") {
                        ivClear.visibility = View.INVISIBLE
                    } else {
                        ivClear.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int, count: Int
            ) {
            }
        })

    }

    fun setContent(content:String){
        etContent.setText(content)
        // Puts the cursor after the inserted text. The whole method needs initView to have run,
        // since etContent is lateinit.
        etContent.setSelection(content.length)
    }

    fun setName(name:String){
        if(::tvName.isInitialized){
            tvName.text = name
        }
    }

    fun setTitle(title:String){
        if(::tvTitle.isInitialized){
            tvTitle.text = title
        }
    }

    /**
     * Each view is checked separately, so calling this before the view is built does nothing.
     */
    fun hideName(){
        if(::tvName.isInitialized){
            tvName.visibility = View.GONE
        }
        if(::ivLight.isInitialized){
            ivLight.visibility = View.GONE
        }
    }

    fun getContainView():View{
        return contentView
    }

    override fun dismiss(): Boolean {
        // Clears the field before the base dismiss, so text from one use is not shown the next
        // time.
        etContent.setText("")
        return super.dismiss()
    }

    private fun confrim() {
        // A lone sign or dot is mapped to the out-of-range placeholder "-1000"
        val content = if(etContent.text.toString().trim()=="-" || etContent.text.toString().trim()=="." || etContent.text.toString().trim()=="+"){
            "-1000"
        }else{
            etContent.text.toString().trim()
        }
        if (content == "") {
            ToastUtil.show(R.string.ch_enter_tip)
            return
        }else{
            // addr is parsed from the raw trimmed text, not from content. A "-" gives null from
            // toIntOrNull and so 0, which fails the range check and shows the toast. "12" passes;
            // "0" or "600" do not.
            val addr : Int =  if(etContent.text.toString().trim()==""){
                0
            }else{
                etContent.text.toString().trim().toIntOrNull() ?: 0
            }

            if(addr in 1..512){
                onConfrim?.invoke(
                    if(etContent.text.toString().trim()=="-" || etContent.text.toString().trim()=="." || etContent.text.toString().trim()=="+"){
                        "-1000"
                    }else{
                        etContent.text.toString().trim()
                    }
                )
            }else{
                ToastUtil.show(R.string.ch_enter_tip)
                return
            }
        }
    }

    private fun clear() {
        etContent.setText("")
    }
}
