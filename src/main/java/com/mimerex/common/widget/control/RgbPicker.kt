/*
 * Draws a square picker in which x sets hue across a red-to-red gradient and y sets saturation,
 * with white at the top fading to full colour at the bottom. Touches clamp the selector to the
 * view, derive a fully bright HSV colour from its position, store its red, green and blue bytes,
 * and report the colour with a 0–255 white level that is 255 at the top. The selector bitmap
 * appears after the first touch or showSelector. setRGB and setWhite place the selector from
 * outside and are ignored during a drag.
 */
package com.mimerex.common.widget.control

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import com.mimerex.common.R
import com.mimerex.common.util.getImage

class RgbPicker : View{
    private var mR= 0
    private var mG= 0
    private var mB= 0
    private var mW= 0
    /**
     * False until a touch or showSelector, so no position is marked before one exists.
     */
    private var isSelectorShow = false
    private var paint:Paint

    private var selectX = 0f
    private var selectY = 0f
    private var isScrolling = false

    private lateinit var rgbPaint: Paint
    private lateinit var saturationPaint: Paint

    private val selector:Bitmap
    var onChange: ((color:Int,sat:Int) -> Unit)? = null
    var onColorChange: ((color:Int) -> Unit)? = null
    var onTouchUp: ((color:Int,sat:Int) -> Unit)? = null

    constructor(context: Context?, attrs: AttributeSet?):super(context, attrs){

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 3f

        rgbPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        saturationPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        selector = getImage(resources, TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 38f,
            Resources.getSystem().displayMetrics).toInt(), R.drawable.ic_color_selector)
    }

    override fun onSizeChanged(w:Int, h:Int, old_w:Int, old_h:Int){
        super.onSizeChanged(w, h, old_w, old_h)
        val iw = w - paddingLeft - paddingRight
        val ih = h - paddingTop - paddingBottom
        // Places the selector again from the stored values, since its position depends on the
        // measured size.
        setRGB(mR, mG, mB, mW)

        // The hue order red, yellow, green, cyan, blue, magenta matches hsv[0] rising with x in
        // getColorAtPoint.
        val rgbPaintShader = LinearGradient(
            0f, 0f, iw.toFloat(), 0f,
            intArrayOf(Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
                Color.BLUE, Color.MAGENTA, Color.RED), null, Shader.TileMode.CLAMP
        )
        rgbPaint.shader = rgbPaintShader
        // White at the top fades to transparent white at the bottom, so saturation rises downward.
        val saturationPaintShader = LinearGradient(
            0f, 0f, 0f, ih.toFloat(), Color.WHITE,
            0x00FFFFFF, Shader.TileMode.CLAMP
        )
        saturationPaint.shader = saturationPaintShader
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var w = MeasureSpec.getSize(widthMeasureSpec)
        var h = MeasureSpec.getSize(heightMeasureSpec)
        // Always square on the given width, falling back to the height when the width is zero.
        if (w<=0) w=h
        setMeasuredDimension(w, w)
    }

    override fun onDraw(canvas: Canvas){
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, this.measuredWidth.toFloat(), this.measuredHeight.toFloat(), rgbPaint)
        canvas.drawRect(0f, 0f, this.measuredWidth.toFloat(), this.measuredHeight.toFloat(), saturationPaint)
        if (isSelectorShow) canvas.drawBitmap(selector, selectX-selector.width/2, selectY-selector.height/2, paint)
    }

    override fun onTouchEvent(event: MotionEvent):Boolean{
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN->{
                isScrolling = true
                update(event)
                return true
            }
            MotionEvent.ACTION_MOVE->{
                update(event)
                return true
            }
            MotionEvent.ACTION_UP->{
                update(event)
                callTouchUp()
                isScrolling = false
                return true
            }
            MotionEvent.ACTION_CANCEL->{
                // A cancel only ends the drag; no callback fires.
                isScrolling = false
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }

    fun update(event: MotionEvent) {
        isSelectorShow = true
        val eventX = event.x
        val eventY = event.y
        updateSelector(eventX, eventY)
    }

    private fun updateSelector(eventX:Float, eventY:Float) {
        selectX = eventX
        selectY = eventY
        // Clamped to the measured size so that hue stays within 0..360 and saturation within 0..1.
        if (selectX < 0) selectX = 0f
        if (selectY < 0) selectY = 0f
        if (selectX > measuredWidth) selectX = measuredWidth.toFloat()
        if (selectY > measuredHeight) selectY = measuredHeight.toFloat()
        val color = getColorAtPoint()
        val c = Color.HSVToColor(color)
        // Unpacks the ARGB int: hue 0 at full saturation gives 0xFFFF0000, so 255, 0, 0.
        mR = (c shr 16) and 0xFF
        mG = (c shr 8) and 0xFF
        mB = c and 0xFF
        // The second value is the white level: y at a quarter of the height is saturation 0.25,
        // giving 255 * 0.75 truncated to 191.
        onChange?.invoke(c, (255 * (1-color[1])).toInt())
        invalidate()
    }

    private fun callTouchUp() {
        val color = getColorAtPoint()
        val c = Color.HSVToColor(color)
        onTouchUp?.invoke(c, (255 * (1-color[1])).toInt())
    }

    private fun getColorAtPoint():FloatArray {
        val hsv = FloatArray(3)
        // Example: x 150 on a 300px wide view gives hue 180, cyan.
        hsv[0] = (selectX/measuredWidth)*360
        hsv[1] = selectY/measuredHeight
        hsv[2] = 1f
        return hsv
    }

    fun setRGB(r:Int, g:Int, b:Int, w:Int) {
        if (isScrolling) return //自触模式下不生效
        mR = r
        mG = g
        mB = b
        mW = w
        val c = Color.rgb(r, g, b)
        val hsv = FloatArray(3)
        Color.colorToHSV(c, hsv)

        selectX = (measuredWidth.toFloat() / 360) * hsv[0]
        // This is the inverse of the white level that onChange reports: w 255 puts the selector at
        // the top and w 0 at the bottom. The rgb colour only supplies the hue.
        selectY = (measuredHeight.toFloat() - measuredHeight.toFloat() / 255f * w).toFloat()
        invalidate()
    }

    fun setWhite(w: Int) {
        if (isScrolling) return //自触模式下不生效
        // Moves the selector to the top-left corner, hue 0 at zero saturation, without any
        // callback.
        selectX = 0f
        selectY = 0f
        invalidate()
    }

    fun hideSelector(){
        isSelectorShow = false
        invalidate()
    }

    fun showSelector(){
        isSelectorShow = true
        invalidate()
    }
}
