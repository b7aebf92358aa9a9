/*
 * Draws a horizontal seek bar that holds either one value or a left/right range, and converts
 * between touch x coordinates and whole progress units counted in steps. On the first draw after
 * measuring, geometry is copied from an ISeek, and all painting of the track, the filled part and
 * the thumbs is passed to that ISeek. A touch gesture picks a thumb on down, moves it on each move
 * event and reports every change to the OnSeekChangeListener. Programmatic setters use the same
 * clamping methods. Progress is stored as value divided by step and is multiplied back by step in
 * the getters.
 */
package com.mimerex.common.widget.control

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.mimerex.common.interfaces.ISeek
import com.mimerex.common.interfaces.OnSeekChangeListener
import com.mimerex.common.widget.SingleSeek
import kotlin.math.abs
import kotlin.math.roundToInt

class SingleSeekBarView : View {
    companion object{
        const val MODE_SIGNLE = 0
        const val MODE_RANGE = 1
    }
    constructor(context: Context) : super(context, null)
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)
    /**
     * Defaults to SingleSeek. setSeek may replace it at any time; a replacement that is not yet
     * initialised gets the current range and view size in init() on the next draw.
     */
    private var iSeek:ISeek = SingleSeek()

    fun setSeek(s:ISeek){
        iSeek = s
        // Carries the current enabled flag over, so a new ISeek draws in the same state as the old
        // one.
        s.setEnable(isEnable)
    }

    private var lastX = 0f
    private var currentX = 0f

    private var lastY = 0f
    private var currentY = 0f


    /**
     * True when the left thumb is the active one. It also breaks ties in choiceCurrent and decides
     * which thumb is drawn highlighted.
     */
    private var isLeft = false
    /**
     * 模式
     */
    private var mode = MODE_SIGNLE

    /**
     * 范围差
     */
    private var degreeValue = 1f
    private var listener: OnSeekChangeListener? = null

    /**
     * onDraw calls this on every frame. It does nothing until the view has a measured size, and
     * nothing again once iSeek reports it is initialised. Padding and thumb and track sizes come
     * from iSeek, so both paddings become equal.
     */
    fun init(){
        if(measuredWidth>0&&measuredHeight>0&& !iSeek.hasInit()){
            iSeek.init(minProgress,maxProgress,step,measuredWidth,measuredHeight)
            paddingLeft = iSeek.getPadding()
            paddingRight = paddingLeft
            selectorWidth = iSeek.getSelectWidth()
            selectorHeight = iSeek.getSelectHeight()
            progressHeight = iSeek.getProgressHeight()
            // The track is centred vertically and spans the width between the two paddings.
            rectBg = RectF(paddingLeft,(measuredHeight/2f-progressHeight/2),(measuredWidth-paddingRight),(measuredHeight/2f+progressHeight/2))

            // Must run before rectFront is built, because getLeftLocation and getRightLocation
            // scale by degreeValue.
            setDegree()

            rectFront = RectF(getLeftLocation(),(measuredHeight/2f-progressHeight/2),
                getRightLocation(),(measuredHeight/2f+progressHeight/2))
            rectFakeFront = RectF(getLeftLocation(),(measuredHeight/2f-progressHeight/2),
                getRightLocation(),(measuredHeight/2f+progressHeight/2))

            // The hit area reaches half a thumb past each end of the track and 50 px above and
            // below the thumb, so a slightly missed touch still starts a drag.
            touchRect.top = measuredHeight/2f-selectorHeight/2-50f
            touchRect.left = paddingLeft-selectorWidth/2f
            touchRect.right = measuredWidth-paddingRight+selectorWidth/2f
            touchRect.bottom = measuredHeight/ 2f + selectorHeight / 2f+50f
        }
    }


    /**
     * 滑块长宽
     */
    private var selectorWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12f, Resources.getSystem().displayMetrics)
    private var selectorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20f, Resources.getSystem().displayMetrics)
    /**
     * 进度条高度
     */
    private var progressHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f,Resources.getSystem().displayMetrics)

    /**
     * 进度条坐标-背景
     */
    private var rectBg:RectF? = null
    /**
     * 进度条坐标- 前景
     */
    private var rectFront:RectF? = null

    /**
     * The filled part drawn during a single-mode drag. It ends at the raw finger position rather
     * than at the snapped progress.
     */
    private var rectFakeFront:RectF? = null
    /**
     * 手势指向的矩形
     */
    private var touchRect = RectF()

    private var paddingLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8f,Resources.getSystem().displayMetrics)
    private var paddingRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8f,Resources.getSystem().displayMetrics)
    /**
     * The range ends and both progresses are held in step units, not raw values; initRange divides
     * by step.
     */
    private var minProgress = 0
    private var maxProgress = 100
    private var step = 1
    private var progressLeft = 0
    private var progressRight = 0
    /**
     * 判断是否已经滑动
     */
    private var isScrolling = false
    /**
     * 判断是否已经滑动
     */
    private var isMoving = false

    /**
     * 是否可用
     */
    private var isEnable = true



    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        init()
        //绘制背景
        rectBg?.let{ iSeek.onDrawBg(canvas, it) }
        /**
         * 最大值和最小值相等
         */
        if((maxProgress-minProgress)==0){
            rectFront = rectBg
            drawEmptySelector(canvas)
        }

        //控制绘制滑块
        if((rectFront!=null)){
            // During a single-mode drag the bar follows the finger smoothly. Returning here skips
            // drawSelector, which would show the snapped position.
            if(isMoving&& mode == MODE_SIGNLE){
                rectFakeFront?.let{iSeek.onDrawFront(canvas, it)}
                drawFakeSelector(canvas)
                return
            }
            drawSelector(canvas)
        }



    }


    /**
     * 当距离相等时绘制空的滑块
     */
    private fun drawEmptySelector(canvas: Canvas){
        iSeek.onDrawSelector(canvas, measuredWidth - paddingRight,false)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when(event.actionMasked){
            //滑动开始
            MotionEvent.ACTION_DOWN -> {
                // Only a down inside touchRect claims the gesture. Otherwise the event falls
                // through to View.onTouchEvent, and its result decides whether the rest of the
                // gesture reaches this view.
                if(isInTouchRegion(event)){
                    isMoving = true
                    currentX = event.x
                    currentY = event.y
                    // beforeTouchStart reports the chosen thumb before any value changes;
                    // onTouchStart then moves that thumb to the touch point.
                    beforeTouchStart(event)//调用滑动开始前的方法
                    onTouchStart(event)//调用滑动开始时的方法
                    return true
                }

            }
            // Commits the final position from the up event's x. ACTION_CANCEL instead keeps the
            // last position set by a move.
            MotionEvent.ACTION_UP->{
                isMoving = false
                Log.d("seekbar","x=${event.x}")
                onTouchStop(event)//滑动结束时的调用
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                currentX = event.x
                currentY = event.y

                onScrolling(event)
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                isMoving = false
                isScrolling = false
                listener?.onStopTrackingTouch(this, isLeft)
                invalidate()
                return true
            }
            else -> {

            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * 判断点击区域是否在控件区域内
     */
    private fun isInTouchRegion(event:MotionEvent):Boolean{
        if((maxProgress-minProgress)==0)return false
        return touchRect.contains(event.x,event.y)
    }

    /**
     * 当开始触摸前调用
     */
    private fun beforeTouchStart(event: MotionEvent){
        // A tie in choiceCurrent keeps the previous isLeft, so the listener sees the same choice
        // that onTouchStart makes next.
        isLeft = (choiceCurrent(event)==0 )
        listener?.beforeTouchStart(this, isLeft)
    }

    /**
     * 触摸开始时点击
     */
    private fun onTouchStart(event: MotionEvent){
        isScrolling = true
        isLeft = (choiceCurrent(event)==0 )
        if(isLeft){
            setLeftLocation(event.x)
        }else{
            setRightLocation(event.x)
        }
        setProgressRect()
        //回调事件
        listener?.onRangeChanged(this, getProgressLeft(), getProgressRight(), false, isLeft)
        invalidate()
    }

    private fun onScrolling(event: MotionEvent) {
        if(isLeft){
            setLeftLocation(event.x)
        }else
            setRightLocation(event.x)
        // Uses currentX, which onTouchEvent updates before calling this method.
        setFakeRect()
        setProgressRect()
        listener?.onRangeChanged(this, getProgressLeft(), getProgressRight(), false, isLeft)

        invalidate()
    }

    /**
     * 触摸停止时出发的事件
     */
    private fun onTouchStop(event: MotionEvent) {
        if(isLeft){
            setLeftLocation(event.x)
        }else
            setRightLocation(event.x)
        setProgressRect()
        listener?.onRangeChanged(this, getProgressLeft(), getProgressRight(), false, isLeft)
        listener?.onStopTrackingTouch(this, isLeft)
        isScrolling = false
        invalidate()
    }


    private fun setDegree(){
        // Pixels per progress unit. Example: a 200 px track with min 0 and max 100 gives 2 px per
        // unit.
        degreeValue = rectBg!!.width()/(maxProgress - minProgress)
    }

    private  fun getLeftLocation():Float{
        // Converts progress to pixels. With paddingLeft 24, min 0 and degreeValue 2, progress 50
        // sits at 24 + 50*2 = 124.
        return paddingLeft+(progressLeft-minProgress)*degreeValue
    }
    private  fun getRightLocation():Float{
        return paddingLeft+(progressRight-minProgress)*degreeValue
    }


    /**
     * Converts pixels to progress, the inverse of getLeftLocation rounded to the nearest unit.
     * With the numbers above, x = 125 gives (125-24)/2 = 50.5, which rounds to 51. A touch left or
     * right of the track clamps to min or max.
     */
    private fun setLeftLocation(x:Float){
        if(x<paddingLeft){
            setProgressLeft(minProgress)
        }else if(x>(measuredWidth-paddingRight)){
            setProgressLeft(maxProgress)
        }else{
            setProgressLeft((((x-paddingLeft)/degreeValue)).roundToInt()+minProgress)
        }
    }

    private fun setRightLocation(x: Float){
        if(x<paddingLeft){
            setProgressRight(minProgress)
        }else if(x>measuredWidth-paddingRight){
            setProgressRight(maxProgress)
        }else{
            setProgressRight((((x-paddingLeft)/degreeValue)).roundToInt()+minProgress)
        }

    }


    /**
     * 设置左指标
     */
    private fun setProgressLeft(p:Int){
        // In single mode the left progress never moves, so the filled part always starts at
        // progressLeft, which initRange sets to minProgress.
        if(mode == MODE_SIGNLE)return
        // A value beyond progressRight is ignored rather than clamped, so the left thumb cannot
        // cross the right one. A value below min is clamped to min.
        if(p<=progressRight&&minProgress<=p){
            progressLeft = p
        }else if(p<minProgress){
            progressLeft = minProgress
        }

        setProgressRect()

    }

    /**
     * 设置右指标
     */
    private fun setProgressRight(p:Int){
        // Mirrors setProgressLeft: a value below progressLeft is ignored and a value above max is
        // clamped to max.
        if(p<=maxProgress&&progressLeft<=p)
            progressRight = p
        else if(p>maxProgress){
            progressRight = maxProgress
        }
        setProgressRect()

    }

    /**
     * 根据滑块位置，设置显示矩形
     */
    private fun setProgressRect(){
        rectFront = RectF(getLeftLocation(),(measuredHeight/2f-progressHeight/2),
            getRightLocation(),(measuredHeight/2f+progressHeight/2))
    }

    private fun setFakeRect(){
        Log.d("lmdebug","left=${left},right=${currentX}，r=${measuredWidth-paddingRight}")
        // The fake end stays between the left thumb and the track end, so dragging left of the
        // left thumb shows an empty fill.
        val currentShowX = when {
            currentX<=getLeftLocation() -> getLeftLocation()
            currentX>=(measuredWidth-paddingRight) -> (measuredWidth-paddingRight)
            else -> {
                currentX
            }
        }


        rectFakeFront = RectF(getLeftLocation(),(measuredHeight/2f-progressHeight/2),
            currentShowX,(measuredHeight/2f+progressHeight/2))
    }
    /**
     * 判断当前触摸位置跟那个滑块更近
     */
    private fun choiceCurrent(event: MotionEvent):Int{
        // Returns 0 for the left thumb and 1 for the right; single mode always picks the right.
        // Example: with thumbs at 100 and 200, a touch at 140 is 40 and 60 away, so the left thumb
        // is chosen.
        if(this.mode == MODE_SIGNLE){
            return 1
        }
        if(event.x>getRightLocation()){
            return 1
        }else if(event.x<getLeftLocation()){
            return 0
        }else{
            var left = abs(getLeftLocation()-event.x)
            var right = abs(getRightLocation()-event.x)
            if(left==right){
                return if(isLeft){
                    0
                }else{
                    1
                }
            }else if(left<right){
                return 0
            }
            return 1
        }
    }

    /**
     * 绘制滑块
     */
    private fun drawSelector(canvas:Canvas){
        iSeek.onDrawRangeFront(canvas, getLeftLocation(), getRightLocation())
        // In range mode the active thumb is drawn highlighted. In single mode the flag is always
        // false.
        val showAll = (mode==MODE_RANGE)
        iSeek.onDrawSelector(canvas, getRightLocation(), showAll&& !isLeft)
        if(mode==MODE_RANGE) {
            iSeek.onDrawSelector(canvas, getLeftLocation(), showAll&&isLeft)
        }
    }


    /**
     * 绘制临时滑块
     */
    private fun drawFakeSelector(canvas: Canvas){
        // The filled range is drawn from the snapped positions, while the dragged thumb is drawn
        // at the finger.
        iSeek.onDrawRangeFront(canvas, getLeftLocation(), getRightLocation())
        if(isLeft){
            if(mode==MODE_RANGE){
                iSeek.onDrawSelector(canvas,currentX,true)
            }
            iSeek.onDrawSelector(canvas, getRightLocation(),false)
        }else{
            // The dragged right thumb is kept within the track ends.
            val showX = when {
                currentX <= paddingLeft -> {
                    paddingLeft
                }
                currentX > (measuredWidth - paddingRight) -> {
                    (measuredWidth - paddingRight)
                }
                else -> {
                    currentX
                }
            }
            iSeek.onDrawSelector(canvas, showX, true)
            if(mode==MODE_RANGE){
                iSeek.onDrawSelector(canvas,getLeftLocation(),false)
            }

        }

    }

    /**
     * 配置指标
     */
    fun initRange(
        max: Int,
        min: Int,
        step: Int
    ){
        this.step = step
        // Uses integer division. Example: max 100 with step 5 gives 20 units, and getProgress
        // returns 20*5 = 100. A later value of 47 becomes 9 units and reads back as 45.
        maxProgress = max/step
        minProgress = min/step
        progressLeft = minProgress
        progressRight = maxProgress
        // Before the first layout only the fields change, and init() picks them up on the first
        // draw. After that, iSeek and the pixel scale are rebuilt here.
        if(iSeek.hasInit()&&rectBg!=null){
            iSeek.init(minProgress,maxProgress,step,measuredWidth,measuredHeight)
            setDegree()
            setProgressRect()
            invalidate()
        }
    }

    fun initProgress(value:Int){
        // Moves the right value without notifying the listener.
        setProgressRight(value / step)
        invalidate()
    }

    fun initProgress(left: Int,right: Int){
        setProgressLeft(left/step)
        setProgressRight(right/step)
        invalidate()
    }

    fun setProgress(value: Int){
        setProgressRight(value/step)
        invalidate()
        // Unlike setProgressUnCall, reports the new values to the listener.
        listener?.onRangeChanged(this, getProgressLeft(), getProgressRight(), true, isLeft)
    }

    fun setProgressUnCall(value:Int){
        setProgressRight(value/step)
        invalidate()
    }

    fun setProgressLeftUnCall(value: Int){
        setProgressLeft(value/step)
        invalidate()
    }

    fun setProgress(left:Int,right:Int){

        // The order avoids rejection by the crossing checks. With current 50..80, setting 10..20
        // moves left first; with current 10..20, setting 50..80 moves right first, because 50
        // would be refused while right is still 20.
        if((right/step)<progressLeft){
            setProgressLeft(left/step)
            setProgressRight(right/step)
        }else{
            setProgressRight(right/step)
            setProgressLeft(left/step)
        }
        invalidate()
        listener?.onRangeChanged(this, getProgressLeft(), getProgressRight(), true, isLeft)
    }

    fun setSeekEnable(b:Boolean){
        isEnable = b;
        iSeek.setEnable(b)
        invalidate()
    }

    /**
     * Scales step units back to values.
     */
    fun getProgress():Int = progressRight * step
    fun getProgressLeft():Int = progressLeft * step
    fun getProgressRight():Int = progressRight * step

    /**
     * 设置模式
     */
    fun setSeekMode(mode:Int){
        // Any value other than MODE_RANGE selects single mode.
        if(mode== MODE_RANGE){
            this.mode = MODE_RANGE
        }else{
            this.mode = MODE_SIGNLE
        }
        invalidate()
    }

    /**
     * 设置左侧滑块选中
     */
    fun setIsLeftChecked(isleft:Boolean){
        this.isLeft = isleft
        invalidate()
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener){
        this.listener = listener
    }


}
