package com.mimerex.nancomponent.view

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.TypedValue
import com.mimerex.common.interfaces.ISeek

private fun dp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, Resources.getSystem().displayMetrics)

/**
 * Plain (non-gradient) track painter: a dark track, a white span up to the value and a white
 * rounded cursor; the selected cursor gets a blue ring.
 */
open class NormalSeek : ISeek {
    private var hasInit = false
    private var measuredHeight = 0
    private var isEnable = true
    private var cursorWidth = dp(20f)
    private var cursorHeight = dp(20f)
    private var progressHeight = dp(6f)
    private var rx = dp(3f)
    private var ry = dp(3f)
    private val paintBg = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#3A3C44") }
    private val paintFront = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val paintCursor = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paintDisable = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#96000000") }
    private var trackTop = 0f
    private var trackBottom = 0f

    override fun getProgressHeight(): Float = progressHeight
    override fun getSelectHeight(): Float = cursorHeight
    override fun getSelectWidth(): Float = cursorWidth
    override fun getPadding(): Float = cursorWidth / 2

    override fun init(min: Int, max: Int, step: Int, w: Int, h: Int) {
        measuredHeight = h
        trackTop = h / 2f - progressHeight / 2
        trackBottom = h / 2f + progressHeight / 2
        hasInit = true
    }

    override fun initProgressSize(progressHeight: Float, rx: Float, ry: Float) {
        this.progressHeight = progressHeight
        this.rx = rx
        this.ry = ry
    }

    override fun initCursorSize(width: Float, height: Float, selectWidth: Float, selectHeight: Float) {
        cursorWidth = width
        cursorHeight = height
    }

    override fun hasInit(): Boolean = hasInit

    override fun onDrawBg(canvas: Canvas, rectF: RectF) {
        trackTop = rectF.top
        trackBottom = rectF.bottom
        canvas.drawRoundRect(rectF, rx, ry, paintBg)
    }

    override fun onDrawFront(canvas: Canvas, rectF: RectF) {
        canvas.drawRoundRect(rectF, rx, ry, paintFront)
    }

    override fun onDrawRangeFront(canvas: Canvas, startX: Float, endX: Float) {
        canvas.drawRoundRect(startX, trackTop, endX, trackBottom, rx, ry, paintFront)
    }

    override fun onDrawSelector(canvas: Canvas, selectX: Float, isSelect: Boolean) {
        val rect = RectF(selectX - cursorWidth / 2, measuredHeight / 2f - cursorHeight / 2,
            selectX + cursorWidth / 2, measuredHeight / 2f + cursorHeight / 2)
        paintCursor.color = if (isSelect) Color.parseColor("#2F7BFF") else Color.parseColor("#717378")
        canvas.drawRoundRect(rect, rx, ry, paintCursor)
        paintCursor.color = Color.WHITE
        rect.inset(dp(2f), dp(2f))
        canvas.drawRoundRect(rect, rx, ry, paintCursor)
        if (!isEnable) canvas.drawRoundRect(rect, rx, ry, paintDisable)
    }

    override fun setDisableColor(color: Int) {
        paintDisable.color = color
    }

    override fun setEnable(b: Boolean) {
        isEnable = b
    }
}
