/*
 * Draws a vertical level bar: a rectangle filling the whole view, then a fill rising from the
 * bottom to dim over maxDim of the height, in a color picked by toggleStatus.
 */
package com.mimerex.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.math.abs

class DimView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
    }

    private val colorBg = Color.parseColor("#343434")
    private val colorFront = Color.WHITE

    /**
     * 1 draws the fill in white; any other value uses the grey fill.
     */
    var toggleStatus = 1
    var dim: Int = 50
        set(value) {
            field = value
        }
    var maxDim: Int = 100
        set(value) {
            field = value
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = colorBg
        canvas.drawRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), paint)
        if (toggleStatus == 1) {
            paint.color = colorFront
        } else {
             paint.color = Color.parseColor("#575757")
        }
        // Fill from the bottom in proportion to dim / maxDim
        val startTop: Float = measuredHeight.toFloat() - (abs(dim).toFloat() / maxDim) * measuredHeight
        canvas.drawRect(0f, startTop, measuredWidth.toFloat(), measuredHeight.toFloat(), paint)
    }
}
