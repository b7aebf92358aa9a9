/*
 * Horizontal segmented selector that splits its width into equal slots, one per item, and hands
 * all painting to the IMultiBlock drawer. Taps reach onSingleTapUp through the gesture detector,
 * and the tap's x picks a slot. The onClick callback may consume the tap; otherwise the highlight
 * animates to that slot and onChange reports it. selectIndex changes at once, but showIndex only
 * catches up when the slide finishes. The drawer gets its size in onSizeChanged and its items in
 * initData, and both must happen before it can draw.
 */
package com.mimerex.common.widget.controlv2

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.core.view.GestureDetectorCompat

/**
 * 父类的空间
 *
 */
open class BaseMultiBlockView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    protected var selectIndex = 0 //当前人选择的item
    /**
     * Stays on the previous item while a slide runs and is set to selectIndex on the last
     * animation frame.
     */
    protected var showIndex = 0 //当前显示的item
    /**
     * Left edge of the highlight in pixels; the slide animation moves it toward lastStartX.
     */
    protected var selectStartX = 0f //当前X点

    protected var lastStartX = 0f //目标X点

    protected var list = mutableListOf<MultiBlockItem>() //显示的数据
    private val opGesture = OperationGesture()
    private var slideAnimator: ValueAnimator? = null

    /**
     * 绘制工具
     */
    var iMultiBlock: IMultiBlock = MultiBlockTextView()

    /**
     * 点击事件
     */
    var onClick: ((Int) -> Boolean)? = null

    /**
     * 修改完成
     */
    var onChange: ((Int) -> Unit)? = null
    /**
     * The JVM name is changed because the property's own setter already has the signature
     * setOnChange(Function1).
     */
    @JvmName("setOnChangeFn") fun setOnChange(block: ((Int) -> Unit)?) { onChange = block }

    /**
     * 手势
     */
    private val gestureDetector = GestureDetectorCompat(context, opGesture)

    /**
     * The measured size is only known here, so the drawer is sized and the highlight is placed
     * from the new slot width.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        iMultiBlock.initContext(context, this, measuredWidth, measuredHeight)
        initLocation()
    }

    /**
     * The padding is 0 dp, so it converts to 0 px. With width 300 and 3 items, itemWidth is 100,
     * and selectIndex 2 gives selectStartX 200.
     */
    private fun initLocation() {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics)
        val itemWidth = measuredWidth.toFloat() / list.size
        selectStartX = padding + selectIndex * itemWidth
    }

    /**
     * 直接修改选择的下标
     */
    fun changeIndex(index: Int) {
        // Jumps without animation, and both indices change together, so the selected icon shows at
        // once.
        selectIndex = index
        showIndex = index
        initLocation()
        invalidate()
    }

    /**
     * 修改背景颜色
     */
    fun initBgColor(bgColor: Int) {
        iMultiBlock.initBgColor(bgColor)
    }

    /**
     * The view keeps its own copy, and the drawer is given the list separately, so a later change
     * to either list reaches the other only through another initData call.
     */
    fun initData(ls: List<MultiBlockItem>, index: Int) {
        this.list.clear()
        this.list.addAll(ls)
        selectIndex = index
        showIndex = index
        iMultiBlock.initData(ls)
        initLocation()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        iMultiBlock.onDraw(canvas, selectIndex, selectStartX, showIndex)

    }

    /**
     * onDown returns true, so the view keeps getting the rest of each gesture and single taps can
     * be recognized.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }


    private fun onClick(event: MotionEvent) {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics)
        val itemWidth = measuredWidth.toFloat() / list.size
        // With itemWidth 100, a tap at x 250 gives 2.5, and toInt truncates that to slot 2.
        val index = (event.x / itemWidth)
        // A callback that returns true consumes the tap, which leaves the selection, the animation
        // and onChange untouched.
        if (onClick?.invoke(index.toInt()) == true) {
            return
        }
        selectIndex = index.toInt()
        lastStartX = padding + selectIndex * itemWidth
        startAnimal()
        // Fires at tap time, before the slide has finished.
        onChange?.invoke(selectIndex)
    }

    /**
     * Animates to a slot set in code; unlike a tap, it calls neither onClick nor onChange.
     */
    fun selectItem(index: Int) {
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics)
        val itemWidth = measuredWidth.toFloat() / list.size
        selectIndex = index
        lastStartX = padding + selectIndex * itemWidth
        startAnimal()
    }

    private fun startAnimal() {
        // The running slide is cancelled so that two animators don't both write selectStartX. The
        // new slide starts from wherever the highlight currently is.
        slideAnimator?.cancel()
        val ani = ValueAnimator.ofFloat(selectStartX, lastStartX)
        slideAnimator = ani
        ani.interpolator = AccelerateInterpolator()
        ani.duration = 300
        ani.addUpdateListener {
            selectStartX = it.animatedValue as Float
            // The final frame is snapped onto the target, so the selected icon changes when
            // the slide ends.
            if (it.animatedFraction >= 1f) {
                selectStartX = lastStartX
                showIndex = selectIndex
            }
            invalidate()
        }
        ani.start()

    }

    inner class OperationGesture : GestureDetector.OnGestureListener {
        override fun onDown(ev: MotionEvent): Boolean {
            return true
        }

        override fun onShowPress(ev: MotionEvent) {
        }

        override fun onSingleTapUp(ev: MotionEvent): Boolean {
            onClick(ev)
            return false
        }

        /**
         * Scrolls and flings are ignored, so dragging never moves the highlight.
         */
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            return false
        }

        override fun onLongPress(event: MotionEvent) {

        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            return false
        }
    }
}
