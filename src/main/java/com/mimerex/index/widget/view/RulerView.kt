package com.mimerex.index.widget.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * Horizontal angle ruler: one tick per degree from minValue to maxValue (long ticks every 5), the
 * current value under a centre marker. Dragging moves the ruler and reports each new angle.
 */
class RulerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface OnAngleValueChangeListener {
        fun onAngleValueChange(value: Int)
    }

    var minValue = 0
        set(v) { field = v; invalidate() }
    var maxValue = 0
        set(v) { field = v; invalidate() }
    var value = 0
        set(v) { field = v; invalidate() }
    var listener: OnAngleValueChangeListener? = null

    private val gap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics)
    private val paintTick = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#7A7A7A"); strokeWidth = 2f }
    private val paintMark = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2F7BFF"); strokeWidth = 4f }
    private val paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, Resources.getSystem().displayMetrics)
    }
    private var downX = 0f
    private var downValue = 0

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val h = height.toFloat()
        for (v in minValue..maxValue) {
            val x = cx + (v - value) * gap
            if (x < 0 || x > width) continue
            val long = v % 5 == 0
            canvas.drawLine(x, 0f, x, if (long) h / 2 else h / 4, paintTick)
            if (v % 10 == 0) canvas.drawText("$v°", x, h - paintText.descent(), paintText)
        }
        canvas.drawLine(cx, 0f, cx, h * 0.6f, paintMark)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downValue = value
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val v = (downValue + Math.round((downX - event.x) / gap)).coerceIn(minValue, maxOf(minValue, maxValue))
                if (v != value) {
                    value = v
                    listener?.onAngleValueChange(v)
                }
            }
        }
        return true
    }
}
