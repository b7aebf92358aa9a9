/*
 * Builds a single-line, borderless input in code, with two fixed-size icons to its right. A text
 * watcher keeps the first icon, which empties the field when tapped, visible only while there is
 * text. The second icon's visibility is left to the caller. The field itself is public, so callers
 * can also attach their own listeners to it.
 */
package com.mimerex.common.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * An input box with a right icon that clears the text (shown while there is text) and a second
 * right icon.
 */
class EditPlusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    val editText: EditText = EditText(context)
    private val ivRight = ImageView(context)
    private val ivRight2 = ImageView(context)

    val text: String
        get() = editText.text.toString()

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        editText.background = null
        editText.isSingleLine = true
        // Icons are 24dp square, converted to pixels with the screen density (72px at density 3).
        val icon = (24 * resources.displayMetrics.density).toInt()
        // Zero width with weight 1 lets the field take all the room the two icons leave.
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(ivRight, LayoutParams(icon, icon))
        addView(ivRight2, LayoutParams(icon, icon))
        ivRight.visibility = View.GONE
        // Clearing the text fires the watcher below, which hides this icon again.
        ivRight.setOnClickListener { editText.setText("") }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                ivRight.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
    }

    fun setText(text: String) {
        editText.setText(text)
    }

    /**
     * The clear icon has no image until one is given here.
     */
    fun setIconRightDrawable(drawable: Drawable?) {
        ivRight.setImageDrawable(drawable)
    }

    fun setIconRight2Visiable(visibility: Int) {
        ivRight2.visibility = visibility
    }
}
