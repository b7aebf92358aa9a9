/*
 * Builds a stepper in code with white text: a minus label, an editable number, a unit label and a
 * plus label. Both buttons and the keyboard's Done action go through change, which clamps the
 * value through setValue and notifies the listener. Calls to setValue from outside notify only
 * when asked to. Every write redraws the field from value, so the field always shows the clamped
 * number rather than what was typed.
 */
package com.mimerex.common.widget

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A number with − and + buttons and a unit. The value stays within min..max; the buttons move it
 * by step, and a typed value is taken when editing is done. Each change made here is reported to
 * the value-change listener.
 */
class PlusSubEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val tvSub = TextView(context)
    private val etValue = EditText(context)
    private val tvUnit = TextView(context)
    private val tvAdd = TextView(context)
    private var min = 0
    private var max = 100
    private var step = 1
    private var value = 0
    private var listener: ((Int) -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        for (tv in listOf(tvSub, tvUnit, tvAdd)) tv.setTextColor(Color.WHITE)
        tvSub.text = "−"
        tvAdd.text = "+"
        etValue.setTextColor(Color.WHITE)
        etValue.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
        etValue.imeOptions = EditorInfo.IME_ACTION_DONE
        etValue.isSingleLine = true
        addView(tvSub)
        addView(etValue, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(tvUnit)
        addView(tvAdd)
        tvSub.setOnClickListener { change(value - step) }
        tvAdd.setOnClickListener { change(value + step) }
        // Empty or unparseable text keeps the current value but still redraws and notifies.
        // Returning false lets the default Done handling run.
        etValue.setOnEditorActionListener { _, _, _ ->
            change(etValue.text.toString().toIntOrNull() ?: value)
            false
        }
        showValue()
    }

    private fun change(v: Int) {
        setValue(v, true)
    }

    private fun showValue() {
        etValue.setText(value.toString())
    }

    fun setValueRange(min: Int, max: Int, step: Int) {
        this.min = min
        this.max = max
        // A step of zero or less becomes 1.
        this.step = if (step <= 0) 1 else step
        // maxOf guards coerceIn, which throws when max is below min: with min 10 and max 5, the
        // value is pinned to 10. A range change does not notify.
        value = value.coerceIn(min, maxOf(min, max))
        showValue()
    }

    fun setUnit(unit: String) {
        tvUnit.text = unit
    }

    /**
     * With range 0..100, setValue(150, true) stores and reports 100.
     */
    fun setValue(v: Int, notify: Boolean) {
        value = v.coerceIn(min, maxOf(min, max))
        showValue()
        if (notify) listener?.invoke(value)
    }

    fun getValue(): Int = value

    fun setOnValueChangeListener(block: (Int) -> Unit) {
        listener = block
    }
}
