/*
 * Shows an input dialog for an integer that must lie between a lower bound and max, or two dialogs
 * in a row for a range. The setters only store settings. Each show builds a fresh InputDialog from
 * the stored settings. On confirm, the text goes back through convertInput and is checked before
 * the done callback runs. The context must be an Activity, because the dialog is shown in it
 * through a cast.
 */
package com.mimerex.index.utils

import android.app.Activity
import android.content.Context
import android.text.InputType
import com.mimerex.common.R
import com.mimerex.common.widget.dialogv2.InputDialog

/**
 * 数值输入框：输入值须在 min..max 之内（超出时提示，不关闭）。范围输入依次输入左值和右值，右值不小于左值。
 * convertValue 把值转成显示的文本，convertInput 把输入的文本转回值。
 */
class InputDialogCreator(private val context: Context, private val min: Int, private val max: Int) {
    private var inputType = InputType.TYPE_CLASS_NUMBER
    private var emptyTip = ""
    private var title = ""
    private var onInputComplete: ((Int) -> Unit)? = null
    private var onRangeInputComplete: ((Int, Int) -> Unit)? = null
    private var convertValue: (Int) -> String = { it.toString() }
    private var convertInput: (String) -> Int = { it.toFloat().toInt() }

    fun inputType(type: Int) = apply { inputType = type }

    fun emptyTip(tip: String) = apply { emptyTip = tip }

    fun title(title: String) = apply { this.title = title }

    fun inputComplete(block: (Int) -> Unit) { onInputComplete = block }

    fun setOnRangeInputComplete(block: (Int, Int) -> Unit) { onRangeInputComplete = block }

    fun setConvertValue(block: (Int) -> String) { convertValue = block }

    fun setConvertInput(block: (String) -> Int) { convertInput = block }

    fun showInput(current: Int) = show(current, min) { onInputComplete?.invoke(it) }

    /**
     * The left dialog accepts min..max. The right dialog then starts at the larger of right and
     * the chosen left, and accepts only that left..max. Example with min 0 and max 100: left 30
     * and right 20 open at 30; confirming 40 opens the right dialog at 40 with 40..100 allowed.
     */
    fun showRangeInput(left: Int, right: Int) = show(left, min) { l ->
        show(maxOf(right, l), l) { r -> onRangeInputComplete?.invoke(l, r) }
    }

    private fun show(current: Int, low: Int, done: (Int) -> Unit) {
        val dialog = InputDialog().title(title).content(convertValue(current)).inputType(inputType).empty(emptyTip)
            .confirmText(context.getString(R.string.confirm))
        dialog.setOnConfrim { text ->
            val value = runCatching { convertInput(text) }.getOrNull()
            if (value == null || value < low || value > max) {
                // The dialog stays open and shows the bounds through convertValue, so the tip uses
                // the same units as the text.
                dialog.setTip(context.getString(R.string.seek_tip_input, convertValue(low), convertValue(max)))
            } else {
                dialog.dismiss()
                done(value)
            }
        }
        dialog.showInActivity(context as Activity)
    }
}
