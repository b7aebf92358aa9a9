/*
 * Draws a gradient range slider's track and cursors onto a caller-supplied Canvas through the
 * ISeek callbacks. initColorList supplies the colours and stops. init then builds one horizontal
 * LinearGradient across the measured width and paints it into a one-pixel-tall bitmap. onDrawBg
 * paints the whole track with that shader and dims it, and onDrawRangeFront repaints the span
 * between the two cursors with the same shader, so that span shows undimmed with matching colours.
 * onDrawSelector fills each cursor with the bitmap pixel under its x. initColorList must precede
 * init, and init must precede any draw call; sizes and setEnable take effect on the next draw.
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

class RangeSeek : ISeek {
    /**
     * Holds the gradient rendered at one pixel per column of the view, so getPixel(x, 0) gives the
     * track colour under a cursor. Being lateinit, drawing a cursor before init throws.
     */
    private lateinit var colorBitmap: Bitmap
    private var hasInit = false
    private val paintCursor = Paint(Paint.ANTI_ALIAS_FLAG)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Dims the whole track; its alpha is set in init and then overwritten on every onDrawBg.
     */
    private val paintBg = Paint(Paint.ANTI_ALIAS_FLAG)
    private var measuredWidth = 0
    private var measuredHeight = 0
    private var minProgress = 0
    private var maxProgress = 100
    /**
     * Drawn over the track and cursors when disabled; setDisableColor replaces its colour.
     */
    private val paintDisable = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#96000000")
    }

    private var step = 1
    private var isEnable = true
    private var degreeValue = 1f

    private val colorList: MutableList<Int> = arrayListOf()
    private val positionList: MutableList<Float> = arrayListOf()


    /**
     * Appends to any colours and stops already held rather than replacing them. init reads the
     * combined lists, so the stops, when given, must match the colours in count for the gradient
     * to build.
     */
    fun initColorList(colors: List<Int>, position: List<Float>) {
        colorList.addAll(colors)
        positionList.addAll(position)
    }

    /**
     * Must run after initColorList. The gradient needs at least two colours, and w must be
     * positive for createBitmap. Calling it again rebuilds the shader and bitmap for the new
     * width.
     */
    override fun init(min: Int, max: Int, step: Int, w: Int, h: Int) {
        measuredWidth = w
        measuredHeight = h
        minProgress = min
        maxProgress = max
        this.step = step
        // The gradient spans x from 0 to measuredWidth, and CLAMP holds the end colours beyond
        // that. A null stop array spaces the colours evenly.
        val shader = LinearGradient(
            0f, 0f, measuredWidth.toFloat(), 0f,
            colorList.toIntArray(), if (positionList.isNotEmpty()) positionList.toFloatArray() else null, Shader.TileMode.CLAMP
        )
        paint.shader = shader
        // For example, with a width of 300 the bitmap has 300 columns, one gradient colour per
        // track x from 0 to 299.
        colorBitmap = Bitmap.createBitmap(measuredWidth, 1, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(colorBitmap)
        canvas.drawRect(0f, 0f, measuredWidth.toFloat(), 1f, paint)
        paintCursor.style = Paint.Style.FILL

        paintBg.color = Color.argb(180, 0, 0, 0)
        paintBg.style = Paint.Style.FILL

        // Lets callers check hasInit() before drawing, because the draw paths read colorBitmap and
        // the measured size.
        hasInit = true
    }

    override fun hasInit(): Boolean {
        return hasInit
    }

    override fun setDisableColor(color: Int) {
        paintDisable.color = color
    }



    /**
     * Half the unselected cursor width, which is how far that cursor extends on each side of
     * selectX.
     */
    override fun getPadding(): Float {
        return cursorWidth / 2
    }

    /**
     * Only stored here and read at draw time, so this may be called before or after init.
     */
    override fun initProgressSize(progressHeight: Float, rx: Float, ry: Float) {
        this.progressHeight = progressHeight
        this.rx = rx
        this.ry = ry
    }
    /**
     * These defaults are converted from dp with the system display metrics. At density 2.0, 23dp
     * becomes 46px of track height and 3dp becomes a 6px corner.
     */
    private var progressHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, Resources.getSystem().displayMetrics)
    private var rx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
    private var ry = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)


    override fun getProgressHeight(): Float {
        return progressHeight
    }

    override fun onDrawFront(canvas: Canvas, rectF: RectF) {}


    /**
     * Ignores rectF. The track always spans the full view width and is centred vertically; with a
     * height of 100 and a track height of 46, it runs from y 27 to 73.
     */
    override fun onDrawBg(canvas: Canvas, rectF: RectF) {
        canvas.drawRoundRect(
            0f,
            measuredHeight / 2f - getProgressHeight() / 2f,
            measuredWidth.toFloat(),
            measuredHeight / 2f + getProgressHeight() / 2f,
            rx,
            ry, paint
        )
        // Resetting the alpha here makes the dimming layer lighter than the value set in init for
        // every draw.
        paintBg.color = Color.argb(117, 0, 0, 0)
        canvas.drawRoundRect(
            0f,
            measuredHeight / 2f - getProgressHeight() / 2f,
            measuredWidth.toFloat(),
            measuredHeight / 2f + getProgressHeight() / 2f,
            rx, ry, paintBg
        )


        // Disabled adds a third layer over the already dimmed track.
        if (!isEnable)
            canvas.drawRoundRect(
                0f,
                measuredHeight / 2f - getProgressHeight() / 2f,
                measuredWidth.toFloat(),
                measuredHeight / 2f + getProgressHeight() / 2f,
                rx,
                ry, paintDisable
            )
    }

    /**
     * Repaints the stretch between the two cursor x values with the shared shader, covering the
     * dimmed background there. Because the shader is anchored at 0 to measuredWidth, the colours
     * line up with the track below. Nothing is drawn when disabled, so the whole track stays
     * dimmed.
     */
    override fun onDrawRangeFront(canvas: Canvas, startX: Float, endX: Float) {
        if (isEnable) {
            // The corner radius is a fixed 6dp, not rx and ry.
            canvas.drawRoundRect(
                startX,
                measuredHeight / 2f - getProgressHeight() / 2f,
                endX,
                measuredHeight / 2f + getProgressHeight() / 2f,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    Resources.getSystem().displayMetrics
                ),
                paint
            )
        }
    }

    /**
     * Side of the square cursor drawn when not selected; getPadding, getSelectWidth and
     * getSelectHeight all derive from it.
     */
    private var cursorWidth =TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics)
    private var selectCursorWidth =TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics)
    /**
     * Size of the taller cursor drawn while selected; only onDrawSelector reads these.
     */
    private var selectCursorHeight =TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28f, Resources.getSystem().displayMetrics)

    override fun getSelectWidth(): Float {
        return cursorWidth
    }

    /**
     * Returns cursorWidth, as getSelectWidth does, not selectCursorHeight.
     */
    override fun getSelectHeight(): Float {
        return cursorWidth
    }

    /**
     * height is not read. width sizes the unselected square and the padding, while selectWidth and
     * selectHeight size the selected cursor.
     */
    override fun initCursorSize(width: Float, height: Float, selectWidth: Float, selectHeight: Float) {
        cursorWidth = width
        this.selectCursorWidth = selectWidth
        this.selectCursorHeight = selectHeight
    }

    /**
     * Draws one cursor centred at selectX as three nested rounded rects: a dark outer one, a white
     * ring and a fill in the gradient colour under selectX. selectX must lie within 0 up to
     * measuredWidth, or getPixel throws.
     */
    override fun onDrawSelector(canvas: Canvas, selectX: Float, isSelect: Boolean) {
        if (isSelect) {
            // This evaluates to zero pixels, so the clamps below just keep the selected cursor
            // inside the view.
            val spaceSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                0f,
                Resources.getSystem().displayMetrics
            )
            // For example, with selectX 5 and a selected width of 40px, the left edge is -15,
            // which is clamped to 0. The right edge stays at 25, so the cursor is drawn narrower
            // near the ends.
            val left = (selectX - selectCursorWidth / 2).coerceAtLeast(spaceSize)
            val right = (selectX + selectCursorWidth / 2).coerceAtMost(measuredWidth - spaceSize)
            val top = (measuredHeight / 2f - selectCursorHeight / 2).coerceAtLeast(spaceSize)
            val bottom = (measuredHeight / 2f + selectCursorHeight / 2).coerceAtMost(measuredHeight - spaceSize)
            paintCursor.color = Color.parseColor("#151723")
            canvas.drawRoundRect(
                left,
                top,
                right,
                bottom,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    Resources.getSystem().displayMetrics
                ),
                paintCursor
            )
            // The 1dp inset leaves a dark rim around this white layer; the 2dp fill below leaves a
            // 1dp white ring.
            paintCursor.color = Color.WHITE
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
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5.5f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5.5f,
                    Resources.getSystem().displayMetrics
                ),
                paintCursor
            )
            // selectX is truncated, so 150.7 reads column 150 of the gradient bitmap.
            paintCursor.color = colorBitmap.getPixel(selectX.toInt(), 0)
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
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5.1f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5.1f,
                    Resources.getSystem().displayMetrics
                ),
                paintCursor
            )
            // The overlay covers the same clamped rectangle as the outer layer.
            if (!isEnable) {
                canvas.drawRoundRect(
                   left,top,right,bottom,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        6f,
                        Resources.getSystem().displayMetrics
                    ),
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        6f,
                        Resources.getSystem().displayMetrics
                    ),
                    paintDisable
                )
            }
        } else {
            // The unselected cursor is a cursorWidth square centred on the track, with no
            // clamping, so near the ends it can extend past the view by up to half its width.
            paintCursor.color = Color.parseColor("#717378")
            canvas.drawRoundRect(
                selectX - cursorWidth / 2,
                measuredHeight / 2f - cursorWidth / 2,
                selectX + cursorWidth / 2,
                measuredHeight / 2f + cursorWidth / 2,
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    Resources.getSystem().displayMetrics
                ),
                paintCursor
            )
            //画边框
            paintCursor.color = Color.WHITE
            // This 0.3dp inset and the 1.3dp inset of the fill leave a 1dp white ring, thinner in
            // its dark rim than the selected cursor's.
            canvas.drawRoundRect(
                selectX - cursorWidth / 2 + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    0.3f,
                    Resources.getSystem().displayMetrics
                ),
                measuredHeight / 2f - cursorWidth / 2 + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    0.3f,
                    Resources.getSystem().displayMetrics
                ),
                selectX + cursorWidth / 2 - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    0.3f,
                    Resources.getSystem().displayMetrics
                ),
                measuredHeight / 2f + cursorWidth / 2 - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    0.3f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5.5f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5.5f,
                    Resources.getSystem().displayMetrics
                ),
                paintCursor
            )
            //再画颜色
            paintCursor.color = colorBitmap.getPixel(selectX.toInt(), 0)
            canvas.drawRoundRect(
                selectX - cursorWidth / 2 + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1.3f,
                    Resources.getSystem().displayMetrics
                ),
                measuredHeight / 2f - cursorWidth / 2 + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1.3f,
                    Resources.getSystem().displayMetrics
                ),
                selectX + cursorWidth / 2 - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1.3f,
                    Resources.getSystem().displayMetrics
                ),
                measuredHeight / 2f + cursorWidth / 2 - TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    1.3f,
                    Resources.getSystem().displayMetrics
                ),

                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5.1f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5.1f,
                    Resources.getSystem().displayMetrics
                ),
                paintCursor
            )
            // Covers the same cursorWidth square as the unselected cursor, centred on the track.
            if (!isEnable) {
                canvas.drawRoundRect(
                    selectX - cursorWidth / 2,
                    measuredHeight / 2f - cursorWidth / 2,
                    selectX + cursorWidth / 2,
                    measuredHeight / 2f + cursorWidth / 2,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        6f,
                        Resources.getSystem().displayMetrics
                    ),
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        6f,
                        Resources.getSystem().displayMetrics
                    ),
                    paintDisable
                )
            }
        }
    }

    /**
     * Only stores the flag; each draw method reads it when it next runs.
     */
    override fun setEnable(enable: Boolean) {
        isEnable = enable
    }

}
