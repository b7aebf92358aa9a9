/*
 * Icon-based IMultiBlock drawer. Each frame it paints a rounded background, then each item's icon
 * centered in its equal-width slot with thin vertical separators between slots. On top it draws
 * the highlight at the animated selectStartX and the selected icon of the showIndex item. Bitmaps
 * are loaded once per resource id and cached. initContext must run before onDraw because context
 * is lateinit and is needed to load bitmaps.
 */
package com.mimerex.common.widget.controlv2

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.TypedValue
import com.mimerex.common.util.getImage

/**
 * 图标绘制
 *
 */
class MultiBlockIconView : IMultiBlock {
    /**
     * 画笔
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.style = Paint.Style.FILL
    }

    /**
     * 选中区背景颜色
     */
    var selectColor = Color.parseColor("#343434")

    /**
     * 背景颜色
     */
    var bgColor = Color.parseColor("#1B1B1B")

    /**
     * 线条颜色
     */
    var lineColor = Color.parseColor("#262626")

    /**
     * The cache is keyed by resource id only, which is enough because every request here uses
     * imageSize.
     */
    private var imgPool = mutableMapOf<Int, Bitmap>()
    private lateinit var context: Context
    private var measuredHeight = 0
    private var measuredWidth = 0
    private val list = mutableListOf<MultiBlockItem>()
    /**
     * 30 dp is converted to pixels once, from the system display metrics, when the drawer is
     * created.
     */
    private var imageSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics).toInt()


    private fun getImage(resId: Int, width: Int): Bitmap? {
        // A resource id of 0 means no icon, so the slot is painted without a bitmap.
        if (resId == 0) return null
        if (imgPool.containsKey(resId)) {
            return imgPool[resId]
        }
        // Loaded only on the first request for this id; later frames reuse the cached bitmap.
        val bitmap = getImage(context.resources, width, resId)
        imgPool[resId] = bitmap
        return bitmap
    }

    override fun initData(ls: List<MultiBlockItem>) {
        list.clear()
        list.addAll(ls)
    }

    override fun initBgColor(bgColor: Int) {
        this.bgColor = bgColor
    }

    /**
     * Stores the context used for bitmap loading, and the view size that sets the slot width and
     * the vertical centering.
     */
    override fun initContext(context: Context, base: BaseMultiBlockView, width: Int, height: Int) {
        this.context = context
        this.measuredWidth = width
        this.measuredHeight = height
    }

    override fun onDraw(canvas: Canvas, selectIndex: Int, selectStartX: Float, showIndex: Int) {
        // With an empty list nothing is painted at all, not even the background.
        if (list.size == 0) return
        canvas.apply {
            paint.color = bgColor
            drawRoundRect(0f, 0f, measuredWidth.toFloat(), measuredHeight.toFloat(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, Resources.getSystem().displayMetrics),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, Resources.getSystem().displayMetrics), paint)
            var px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics)
            val itemWidth = measuredWidth.toFloat() / list.size
            for (i in list.indices) {
                paint.color = bgColor
                getImage(list[i].icon, imageSize)?.let {
                    // Centers the icon in its slot. For slot 1 with itemWidth 100 and an icon 90
                    // px wide, x is 100 + 50 − 45 = 105.
                    canvas.drawBitmap(it, px + itemWidth / 2 - imageSize / 2f, measuredHeight / 2f - imageSize / 2f, paint)
                }
                // Skips the separator on the left edge of the selected slot and the one after the
                // last slot. With 4 items and selectIndex 2, lines are drawn after slots 0 and 2
                // only. selectIndex is used here, so the gap moves to the target slot as soon as
                // the slide starts.
                if (i + 1 == selectIndex || i == list.size - 1) {
                    px += itemWidth
                    continue
                }
                paint.color = lineColor
                paint.strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
                drawLine(px + itemWidth, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().displayMetrics),
                    px + itemWidth, measuredHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7f, Resources.getSystem().displayMetrics), paint)
                px += itemWidth
            }
            //绘制选择背景
            paint.color = selectColor
            // Painted after the icons and lines so the highlight covers them while it slides.
            drawRoundRect(selectStartX, 0f, selectStartX + itemWidth, measuredHeight.toFloat(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, Resources.getSystem().displayMetrics),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, Resources.getSystem().displayMetrics), paint)
            // Uses showIndex, so the selected icon changes only when the slide ends, but it moves
            // with the highlight because it is drawn at selectStartX.
            getImage(list[showIndex].iconSelect, imageSize)?.let {
                canvas.drawBitmap(it, selectStartX + itemWidth / 2f - imageSize / 2f, measuredHeight / 2f - imageSize / 2f, paint)
            }
        }
    }
}
