/*
 * Draws a circular hue-saturation wheel with a draggable selector bitmap and reports the chosen
 * colour at full brightness. A size change sets the radius and centre, builds the sweep and radial
 * shaders and places the selector from the stored hue and saturation. Touches move the selector,
 * clamped to the rim, and recompute hue and saturation from the touch point. Hue is kept in
 * degrees and saturation as a 0–100 percentage, and every callback converts them with value fixed
 * at 1. The setters move the selector from outside but are ignored during a drag.
 */
package com.mimerex.common.widget.control

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R
import com.mimerex.common.util.getImage

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

open class ColorPicker : View{

    private lateinit var paint: Paint
    private lateinit var huePaint: Paint
    private lateinit var saturationPaint: Paint

    private var selectX = 0f
    private var selectY = 0f
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    /**
     * True from ACTION_DOWN until UP or CANCEL, and blocks setSatPoint and setHuePoint so outside
     * updates cannot move the selector mid-drag.
     */
    private var isScrolling = false
    /**
     * Hue in degrees, counterclockwise from the right-hand side of the wheel; saturation in
     * percent, 0 at the centre and 100 at the rim.
     */
    private var mHue= 0
    private var mSat= 0

    private val selector:Bitmap
    var onChange: ((color:Int,hue:Int,sat:Int) -> Unit)? = null
    var onColorChange: ((color:Int) -> Unit)? = null
    var onTouchUp: ((color:Int,hue:Int,sat:Int) -> Unit)? = null

    constructor(context: Context?, attrs: AttributeSet?):super(context, attrs){
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        huePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        saturationPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        selector = getImage(resources, TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 38f,
            Resources.getSystem().displayMetrics).toInt(), R.drawable.ic_color_selector)
    }

    override fun onSizeChanged(w:Int, h:Int, old_w:Int, old_h:Int){
        super.onSizeChanged(w, h, old_w, old_h)
        LogUtil.d("onSizeChanged:$w,$h,$old_w,$old_h")
        // Radius is half the smaller padded dimension: a 300x300 view with 10px padding all round
        // gives 140. The centre below uses the full size, not the padded area.
        radius = min(w - paddingLeft - paddingRight, h - paddingTop - paddingBottom) * 0.5F
        if (radius <= 0) return
        centerX = w * 0.5F
        centerY = h * 0.5F
        selectX = centerX
        selectY = centerY
        initHsi()
        // The sweep runs clockwise from the right on screen, so red, magenta, blue matches hues
        // that rise counterclockwise, as getColorAtPoint computes them.
        var huePaintShader = SweepGradient(
            centerX, centerY,
            intArrayOf(Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
                Color.GREEN, Color.YELLOW, Color.RED
            ),
            null
        )
        huePaint.shader = huePaintShader
        // Opaque white at the centre fades to transparent at the rim and is drawn over the hue
        // sweep, so saturation grows with distance.
        var saturationPaintShader = RadialGradient(
            centerX, centerY, radius, Color.WHITE,
            0x00FFFFFF, Shader.TileMode.CLAMP
        )
        saturationPaint.shader = saturationPaintShader
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var w = MeasureSpec.getSize(widthMeasureSpec)
        var h = MeasureSpec.getSize(heightMeasureSpec)
        // Always measures square on the given width, falling back to the height when the width is
        // zero.
        if (w<=0) w=h
        setMeasuredDimension(w, w)
    }

    override fun onDraw(canvas: Canvas){
        // The shaders exist only after onSizeChanged has found a positive radius.
        if (radius<=0) return
        canvas.drawCircle(centerX, centerY, radius, huePaint)
        canvas.drawCircle(centerX, centerY, radius, saturationPaint)
        canvas.drawBitmap(selector, selectX-selector.width/2, selectY-selector.height/2, paint)
    }

    override fun dispatchTouchEvent(event: MotionEvent):Boolean{
        return super.dispatchTouchEvent(event)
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
                // A cancel reports through onTouchUp only if a drag was active.
                if (isScrolling) callTouchUp()
                isScrolling = false
                return true
            }
            else -> return super.onTouchEvent(event)
        }
    }

    fun update(event: MotionEvent) {
        val eventX = event.x
        val eventY = event.y
        updateSelector(eventX, eventY)
    }

    private fun updateSelector(eventX:Float, eventY:Float) {
        var selectX0 = eventX-centerX
        var selectY0 = eventY-centerY
        // Points beyond the rim are scaled back onto it along the same direction: with radius 100,
        // offset (120, 160) has distance 200 and becomes (60, 80).
        val dist = sqrt((selectX0*selectX0 + selectY0*selectY0).toDouble())
        if (dist > radius) {
            selectX0 *= (radius / dist).toFloat()
            selectY0 *= (radius / dist).toFloat()
        }
        selectX = selectX0 + centerX
        selectY = selectY0 + centerY
        // Colour is read from the raw touch point; getColorAtPoint clamps saturation, so it still
        // matches the clamped selector.
        val color = getColorAtPoint(eventX,eventY)
        mHue = color[0].toInt()
        mSat = (color[1] * 100).toInt()
        callChange()
        invalidate()
    }
    private fun getColorAtPoint(x:Float,y:Float): FloatArray {
        val selectX0 = x - centerX
        val selectY0 = y - centerY
        val dist = sqrt((selectX0 * selectX0 + selectY0 * selectY0).toDouble())
        val hsv = FloatArray(3)
        // Negating x makes atan2 give 0 on the left; adding 180 maps right to 360, up to 90, left
        // to 180 and down to 270.
        hsv[0] = ((atan2(selectY0.toDouble(), -selectX0.toDouble()) / Math.PI)* 180.0f).toFloat()  + 180
        // Distance over radius, clamped to 0..1: 75px from the centre with radius 150 gives 0.5,
        // stored as 50.
        hsv[1] = max(0f,min(1f,(dist / radius).toFloat()))
        hsv[2] = 1f
        return hsv
    }

    fun setSatPoint(sat:Int){ //饱和度
        if (isScrolling) return //自触模式下不生效
        mSat = sat
        // Places the selector at sat percent of the radius along the current hue; the angle 360 -
        // hue accounts for screen y growing downward.
        val s = radius * (sat / 100f)
        selectX = (s * cos(Math.toRadians(360.toDouble() - mHue))).toFloat() + centerX
        selectY = (s * sin(Math.toRadians(360.toDouble() - mHue))).toFloat() + centerY
        invalidate()
        callColorChange()
    }

    fun setHuePoint(hue:Int){ //色相
        if (isScrolling) return //自触模式下不生效
        mHue = hue
        // Keeps the selector's current distance from the centre and rotates it to the new hue, so
        // saturation stays the same.
        val c = sqrt((selectX - centerX) * (selectX - centerX) + (selectY - centerY) * (selectY - centerY).toDouble())
        selectY = (c * sin(Math.toRadians((360 - mHue).toDouble()))).toFloat() + centerY
        selectX = (c * cos(Math.toRadians((360 - mHue).toDouble()))).toFloat() + centerX
        invalidate()
        callColorChange()
    }

    /**
     * Only stores the values. onSizeChanged applies them through initHsi; after layout, initHsi
     * must be called to move the selector.
     */
    fun initHsiValue(hue:Int, sat:Int) {
        mSat = sat
        mHue = hue
    }

    fun initHsi() {
        val s = radius * (mSat / 100f)
        selectX = (s * cos(Math.toRadians(360.toDouble() - mHue))).toFloat() + centerX
        selectY = (s * sin(Math.toRadians(360.toDouble() - mHue))).toFloat() + centerY
        invalidate()
    }

    private fun callChange() {
        val color = Color.HSVToColor(floatArrayOf(mHue.toFloat(), mSat/100f, 1f))
        onChange?.invoke(color, mHue, mSat)
    }

    private fun callTouchUp() {
        val color = Color.HSVToColor(floatArrayOf(mHue.toFloat(), mSat/100f, 1f))
        onTouchUp?.invoke(color, mHue, mSat)
    }

    private fun callColorChange() {
        val color = Color.HSVToColor(floatArrayOf(mHue.toFloat(), mSat/100f, 1f))
        onColorChange?.invoke(color)
    }

}
