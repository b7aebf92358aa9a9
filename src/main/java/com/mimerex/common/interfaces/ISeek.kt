/*
 * Contract for the part of a seek bar that measures and paints it: the init calls set value range
 * and sizes, hasInit reports whether that setup happened, and the onDraw calls paint onto a
 * Canvas.
 */
package com.mimerex.common.interfaces

import android.graphics.Canvas
import android.graphics.RectF

interface ISeek {
    fun getProgressHeight(): Float
    fun getSelectHeight(): Float
    fun getSelectWidth(): Float
    fun getPadding(): Float


    /**
     * Takes the value range min to max moving in steps of step, and the view width w and height h.
     */
    fun init(min: Int, max: Int, step: Int, w: Int, h: Int)

    fun initProgressSize(progressHeight: Float, rx: Float, ry: Float)
    fun initCursorSize(width: Float, height: Float, selectWidth: Float, selectHeight: Float)

    fun hasInit(): Boolean

    fun onDrawBg(canvas: Canvas, rectF: RectF)

    fun onDrawFront(canvas: Canvas, rectF: RectF)

    fun onDrawSelector(canvas: Canvas, selectX: Float, isSelect: Boolean)

    fun onDrawRangeFront(canvas: Canvas, startX: Float, endX: Float)

    fun setDisableColor(color: Int)

    fun setEnable(b: Boolean)
}
