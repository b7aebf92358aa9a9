package com.mimerex.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Draws one line of text turned 90° (reading bottom to top), centred in the view. */
class VerticalTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    var text: String = ""
        private set

    fun setText(text: String, textSizePx: Float, color: Int) {
        this.text = text
        paint.textSize = textSizePx
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        canvas.rotate(-90f, width / 2f, height / 2f)
        canvas.drawText(text, width / 2f, height / 2f - (paint.descent() + paint.ascent()) / 2, paint)
        canvas.restore()
    }
}
