/*
 * Draws a vertical column of text tags and reports which tag a finger is over. XML attributes set
 * the margin, text size and gap before the paint is built. The host then supplies items through
 * initIndexBarItemList, and onMeasure sizes the view from the widest tag and the summed tag
 * heights. That measure pass also sets blockHeight, the slot height that onTouchEvent divides the
 * touch y by to pick an item, so items must be set before the view is measured and touched.
 */
package com.mimerex.base.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.mimerex.base.R
import kotlin.math.abs

class IndexBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Tags in top-to-bottom order; list position decides the touch slot, while each item's own
     * index is what the listener receives.
     */
    private val indexBarItemList = mutableListOf<IndexBarItem>()
    /**
     * Width in pixels from the last measure pass, readable by hosts; it is 0 while the list is
     * empty.
     */
    var viewWidth: Int = 0
        private set

    private lateinit var measureRect: Rect
    private var textSize = 13f
    private lateinit var paint: Paint
    private var textAverageHeight = 0f
    /**
     * Vertical space between tags: 10dp converted with the system display metrics, unless
     * ib_indexTextGap overrides it.
     */
    private var textGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt()
    private var halfTextGap = 0

    /**
     * Average tag height plus one gap; it is set only during measurement and used as the height of
     * each touch slot.
     */
    private var blockHeight = 0f

    private var downY = 0f

    private var leftAndRightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt()

    private var textY = 0

    private var onBarTouchListener: OnBarTouchListener? = null

    init {
        // Attributes are read first, so the paint gets the XML text size and halfTextGap is half
        // of the XML gap.
        initAttrs(context, attrs)
        initIndexBar()
    }

    private fun initIndexBar() {
        halfTextGap = textGap / 2
        measureRect = Rect()
        paint = Paint()
        paint.color = ContextCompat.getColor(context, R.color.colorBlackNormal)
        paint.isAntiAlias = true
        paint.textSize = textSize
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndexBar)

        val attrsCount = typedArray.indexCount
        for (i in 0 until attrsCount) {
            val index = typedArray.getIndex(i)

            when(index) {
                R.styleable.IndexBar_ib_leftAndRightMargin ->
                    leftAndRightMargin = typedArray.getDimensionPixelOffset(index, leftAndRightMargin)
                R.styleable.IndexBar_ib_indexTextSize ->
                    textSize = typedArray.getDimension(index, textSize)
                R.styleable.IndexBar_ib_indexTextGap ->
                    textGap = typedArray.getDimensionPixelOffset(index, textGap)
            }
        }

        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = getIndexBarWidth()
        val height = getIndexBarHeight()
        setMeasuredDimension(width, height)
    }

    /**
     * Widest tag, rounded, plus the margin on both sides; e.g. tags measuring 7.4 and 9.6 px with
     * a 10 px margin give 10 + 20 = 30.
     */
    private fun getIndexBarWidth(): Int {
        var maxWidth = 0
        if (indexBarItemList.isNotEmpty()) {
            for (i in 0 until indexBarItemList.size) {
                val indexTag = indexBarItemList[i].indexTag
                val tagWidth = paint.measureText(indexTag, 0, indexTag.length)
                if (tagWidth > maxWidth) {
                    maxWidth = Math.round(tagWidth)
                }
            }
            maxWidth += leftAndRightMargin * 2
        }
        this.viewWidth = maxWidth
        return viewWidth
    }

    /**
     * Sums each tag's text-bound height and adds one gap per tag; e.g. three 10 px tags with a 10
     * px gap give 30 + 2*10 + 10 = 60 and blockHeight = 10 + 10 = 20.
     */
    private fun getIndexBarHeight(): Int {
        var height = 0
        if (indexBarItemList.isNotEmpty()) {
            for (i in 0 until indexBarItemList.size) {
                val indexTag = indexBarItemList[i].indexTag
                paint.getTextBounds(indexTag, 0, indexTag.length, measureRect)
                height += measureRect.height()
            }
            textAverageHeight = height.toFloat() / indexBarItemList.size
            blockHeight = textAverageHeight + textGap
            height += (indexBarItemList.size - 1) * textGap + textGap
        }

        return height
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> {
                downY = event.y
                // abs folds a drag above the top back into the bar, so y = -25 is treated like y =
                // 25.
                val indexBarItem = indexBarItemList[getTouchIndex(abs(downY))]
                // Highlight the bar while it is being touched
                setBackgroundColor(0xAABEBEBE.toInt())
                // Fires on every down and move event, even when the finger stays within the same
                // slot.
                onBarTouchListener?.onBarMove(indexBarItem.index, indexBarItem.indexTag)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                setBackgroundColor(0x00FFFFFF.toInt())
                onBarTouchListener?.onBarUp()
            }
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true
    }

    // Maps a touch position to an item index, clamped to the list bounds
    private fun getTouchIndex(downY: Float): Int {
        // Floors to the containing slot: with 30px blocks, y = 44 and y = 46 both give 1.
        val index = (downY / blockHeight).toInt()
        return when {
            index >= indexBarItemList.size -> indexBarItemList.size - 1
            index < 0 -> 0
            else -> index
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (indexBarItemList.isNotEmpty()) {
            // Baselines accumulate from the top: the first sits half a gap below its own height,
            // each later one a full gap below the previous; 10 px tags with a 10 px gap land at
            // 15, 35 and 55.
            textY = 0
            for (i in 0 until indexBarItemList.size) {
                val indexTag = indexBarItemList[i].indexTag
                paint.getTextBounds(indexTag, 0, indexTag.length, measureRect)
                textY += measureRect.height() + if (i == 0) halfTextGap else textGap
                canvas.drawText(indexTag, leftAndRightMargin + 3f, textY.toFloat(), paint)
            }
        }
    }

    /**
     * Replaces the items; sizes and blockHeight change only at the next measure pass.
     */
    fun initIndexBarItemList(barItemList: List<IndexBarItem>) {
        indexBarItemList.clear()
        indexBarItemList.addAll(barItemList)
    }

    fun setOnBarTouchListener(onBarTouchListener: OnBarTouchListener?) {
        this.onBarTouchListener = onBarTouchListener
    }

    interface OnBarTouchListener {
        fun onBarMove(touchIndex: Int, title: String)
        fun onBarUp()
    }

    class IndexBarItem (val indexTag: String, val index: Int)
}
