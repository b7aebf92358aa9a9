package com.mimerex.nancomponent.view

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.mimerex.index.bean.control.ColorPaper

/**
 * Index strip beside the gel list: one swatch per entry of cursorList (its cursorColor), top to
 * bottom, with a ring around the cursor. Touching or dragging picks the entry under the finger and
 * reports it through onCursorIndexChange; changeCursorIndex moves the ring without reporting.
 */
class ColorIndexV2Bar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val cursorList: MutableList<ColorPaper> = mutableListOf()
    var onCursorIndexChange: ((Int) -> Unit)? = null
    private var cursorIndex = 0
    private val ring = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintRing = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = ring
        color = Color.WHITE
    }

    fun changeCursorIndex(index: Int) {
        if (index == cursorIndex) return
        cursorIndex = index
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (cursorList.isEmpty()) return
        val cell = height.toFloat() / cursorList.size
        val r = minOf(width.toFloat(), cell) / 2 - ring
        cursorList.forEachIndexed { i, paper ->
            paint.color = paper.cursorColor
            val cy = cell * i + cell / 2
            canvas.drawCircle(width / 2f, cy, r, paint)
            if (i == cursorIndex) canvas.drawCircle(width / 2f, cy, r, paintRing)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (cursorList.isEmpty()) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val i = (event.y / (height.toFloat() / cursorList.size)).toInt().coerceIn(0, cursorList.size - 1)
                if (i != cursorIndex) {
                    cursorIndex = i
                    invalidate()
                    onCursorIndexChange?.invoke(i)
                } else if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    onCursorIndexChange?.invoke(i)
                }
            }
        }
        return true
    }
}
