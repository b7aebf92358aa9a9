/*
 * Draws a blurred, partly transparent black circle at the centre of the view, with a radius of
 * half its height.
 */
package com.mimerex.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class PickerTipView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // The blur radius of 80 makes the circle's edge fade out instead of ending sharply.
        maskFilter = BlurMaskFilter(80f, BlurMaskFilter.Blur.NORMAL)

    }


    /**
     * Converted from dp with the system display metrics; at density 2, 144dp gives 288px.
     */
    var cx = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        144f, Resources.getSystem().displayMetrics
    )
    var radius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        140f, Resources.getSystem().displayMetrics
    )


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // An alpha of 200 out of 255 leaves the black partly see-through.
        paint.color = Color.argb(200, 0, 0, 0)//配置画笔

    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(
            measuredWidth / 2f,
            measuredHeight / 2f, measuredHeight / 2f, paint
        )
    }
}
