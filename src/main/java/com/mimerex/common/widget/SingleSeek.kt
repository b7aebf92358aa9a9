/*
 * Draws a single-value gradient slider track and one cursor onto a caller-supplied Canvas through
 * the ISeek callbacks. initColorList replaces the colours and stops. init builds a horizontal
 * LinearGradient across the measured width, when colours exist, and paints it into a
 * one-pixel-tall bitmap. onDrawBg draws the track over the caller's rect, widened by half a cursor
 * on each side. onDrawSelector draws a square cursor filled with the bitmap pixel under its x.
 * Range drawing is a no-op here. Cursor drawing waits for init because the bitmap starts null.
 */
package com.mimerex.common.widget

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.TypedValue

import com.mimerex.common.interfaces.ISeek

class SingleSeek : ISeek {
    /**
     * Nullable, so onDrawSelector draws nothing until init has created it.
     */
    private var colorBitmap: Bitmap? = null
    private val paintCursor = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var measuredWidth = 0
    private var measuredHeight = 0
    private var minProgress = 0
    private var maxProgress = 100
    private val paintDisable = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#96000000")
    }
    private var isEnable = true

    private var step = 1

    private val colorList: MutableList<Int> = arrayListOf()
    private val positionList: MutableList<Float> = arrayListOf()

    /**
     * A value of zero means unset; init then applies a 20dp default.
     */
    private var cursorWidth :Float = 0f

    private var hasInit = false

    /**
     * Clearing first means each call replaces the previous colours and stops. They take effect
     * only at the next init.
     */
    fun initColorList(colors: List<Int>, position: List<Float>) {
        colorList.clear()
        colorList.addAll(colors)
        positionList.clear()
        positionList.addAll(position)
    }

    /**
     * w must be positive for createBitmap. A cursor width given by initCursorSize before init is
     * kept; otherwise init sets 20dp, converted with the system display metrics (40px at density
     * 2.0).
     */
    override fun init(min: Int, max: Int, step: Int, w: Int, h: Int) {
        measuredWidth = w
        measuredHeight = h
        minProgress = min
        maxProgress = max
        this.step = step
        if(cursorWidth == 0f)cursorWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics)
        // With no colours the paint keeps no shader, so the bitmap and track are filled with the
        // paint's plain colour and every cursor samples that colour.
        if(colorList.isNotEmpty()) {
            val shader = LinearGradient(
                0f, 0f, measuredWidth.toFloat(), 0f,
                colorList.toIntArray(), if (positionList.isNotEmpty()) positionList.toFloatArray() else null, Shader.TileMode.CLAMP
            )
            paint.shader = shader
        }

        colorBitmap = Bitmap.createBitmap(measuredWidth, 1, Bitmap.Config.ARGB_8888)
        colorBitmap?.let {
            val canvas = Canvas(it)
            canvas.drawRect(0f, 0f, measuredWidth.toFloat(), 1f, paint)
        }

        hasInit = true
    }

    override fun hasInit(): Boolean {
        return hasInit
    }

    /**
     * Half the cursor width, which is how far the cursor extends on each side of selectX.
     */
    override fun getPadding(): Float {
        return cursorWidth / 2
    }

    override fun getProgressHeight(): Float {
        return progressHeight
    }
    /**
     * These defaults use dp converted with the system display metrics; initProgressSize overwrites
     * them. progressHeight is not used by the drawing in this class.
     */
    private var progressHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, Resources.getSystem().displayMetrics)
    private var rx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
    private var ry = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)


    /**
     * Both size getters return cursorWidth, because the cursor is drawn as a square.
     */
    override fun getSelectWidth(): Float {
        return cursorWidth
    }

    override fun getSelectHeight(): Float {
        return cursorWidth
    }

    /**
     * Only width is used; the selected and unselected cursors share this one size.
     */
    override fun initCursorSize(width : Float,height : Float,selectWidth: Float, selectHeight: Float) {
        cursorWidth = width
    }

    override fun initProgressSize(progressHeight: Float, rx: Float, ry: Float) {
        this.progressHeight = progressHeight
        this.rx = rx
        this.ry = ry
    }

    override fun onDrawFront(canvas: Canvas, rectF: RectF) {}


    override fun onDrawRangeFront(canvas: Canvas, startX: Float, endX: Float) {}

    override fun setDisableColor(color: Int) {
        paintDisable.color = color
    }

    /**
     * Widens the caller's rect by half a cursor on each side so the track reaches the cursor's
     * outer edges. For example, with rectF.left 20 and a 40px cursor, the track starts at 0.
     * Unlike RangeSeek, the vertical extent comes from rectF.
     */
    override fun onDrawBg(canvas: Canvas, rectF: RectF) {
        canvas.drawRoundRect(
            rectF.left - cursorWidth / 2,
            rectF.top,
            rectF.right + cursorWidth / 2,
            rectF.bottom,
            rx,
            ry,
            paint
        )

        if (!isEnable)
            canvas.drawRoundRect(rectF.left - cursorWidth / 2, rectF.top,rectF.right + cursorWidth / 2,rectF.bottom, rx, ry, paintDisable)
    }


    /**
     * The selected and unselected cursors share one clamped square; only the outer colour and the
     * ring insets differ. selectX must lie within 0 up to measuredWidth, or getPixel throws.
     */
    override fun onDrawSelector(canvas: Canvas, selectX: Float, isSelect: Boolean) {
        // This evaluates to zero pixels, so the clamps keep the cursor inside the view.
        val spaceSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            0f,
            Resources.getSystem().displayMetrics
        )
        // For example, with selectX 8 and a 40px cursor, the left edge goes from -12 to 0 while
        // the right edge stays at 28.
        val left = (selectX - cursorWidth / 2).coerceAtLeast(spaceSize)
        val right = (selectX + cursorWidth / 2).coerceAtMost(measuredWidth - spaceSize)
        val top = (measuredHeight / 2f - cursorWidth / 2).coerceAtLeast(spaceSize)
        val bottom = (measuredHeight / 2f + cursorWidth / 2).coerceAtMost(measuredHeight - spaceSize)

        colorBitmap?.let {
            if (isSelect) {
                paintCursor.color = Color.parseColor("#151723")
                canvas.drawRoundRect(
                    left,
                    top,
                    right,
                    bottom,
                    rx,
                    ry,
                    paintCursor
                )
                //画边框

                paintCursor.color = Color.WHITE
                // The 1dp inset here and the 2dp fill inset below leave a 1dp white ring inside a
                // 1dp dark rim.
                canvas.drawRoundRect(
                    left + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1f,
                        Resources.getSystem().displayMetrics
                    ),
                    top + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1f,
                        Resources.getSystem().displayMetrics
                    ),
                    right - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1f,
                        Resources.getSystem().displayMetrics
                    ),
                    bottom - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1f,
                        Resources.getSystem().displayMetrics
                    ),
                    rx,
                    ry,
                    paintCursor
                )
                //再画颜色

                paintCursor.color = it.getPixel(selectX.toInt(), 0)
                // The fill colour is the gradient bitmap pixel at the truncated selectX.
                canvas.drawRoundRect(
                    left + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        Resources.getSystem().displayMetrics
                    ),
                    top + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        Resources.getSystem().displayMetrics
                    ),
                    right - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        Resources.getSystem().displayMetrics
                    ),
                    bottom - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        2f,
                        Resources.getSystem().displayMetrics
                    ),
                    rx,
                    ry,
                    paintCursor
                )

            } else {
                paintCursor.color = Color.parseColor("#717378")
                canvas.drawRoundRect(
                    left,
                    top,
                    right,
                    bottom,
                    rx,
                    ry,
                    paintCursor
                )
                //画边框
                paintCursor.color = Color.WHITE
                // The 0.3dp inset and the 1.3dp fill inset give the unselected cursor a thinner
                // dark rim than the selected one.
                canvas.drawRoundRect(
                    left + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        0.3f,
                        Resources.getSystem().displayMetrics
                    ),
                    top + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        0.3f,
                        Resources.getSystem().displayMetrics
                    ),
                    right - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        0.3f,
                        Resources.getSystem().displayMetrics
                    ),
                    bottom - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        0.3f,
                        Resources.getSystem().displayMetrics
                    ),
                    rx,
                    ry,
                    paintCursor
                )
                //再画颜色
                paintCursor.color = it.getPixel(selectX.toInt(), 0)
                canvas.drawRoundRect(
                    left + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1.3f,
                        Resources.getSystem().displayMetrics
                    ),
                    top + TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1.3f,
                        Resources.getSystem().displayMetrics
                    ),
                    right - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1.3f,
                        Resources.getSystem().displayMetrics
                    ),
                    bottom - TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        1.3f,
                        Resources.getSystem().displayMetrics
                    ),

                    rx,
                    ry,
                    paintCursor
                )

            }
            // Applies to both cursor states; it is drawn last so it tints the cursor's layers too.
            if (!isEnable)
                canvas.drawRoundRect(
                    left,
                    top,
                    right,
                    bottom,
                    rx,
                    ry,
                    paintDisable
                )
        }
    }


    /**
     * Only stores the flag; onDrawBg and onDrawSelector read it on their next call.
     */
    override fun setEnable(enable: Boolean) {
        isEnable = enable
    }

}
