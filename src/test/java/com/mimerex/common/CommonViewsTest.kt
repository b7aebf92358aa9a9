/*
 * Robolectric tests for the shared views. Each view is hosted in a plain activity, laid out at a
 * fixed width, drawn once and driven by touch events. host attaches the view and runs the first
 * layout. layout re-measures, lays out and draws again after data changes, so rows and sizes exist
 * before the test reads them. touch and drag send events through dispatchTouchEvent, so the views'
 * own touch handling runs as on a device. Callbacks are captured in local variables and compared
 * with the values expected at the touched spots.
 */
package com.mimerex.common

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.bean.SelectItemBean
import com.mimerex.base.utils.ToastUtil
import com.mimerex.base.widget.pop.SelectDropDownPop
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.bean.SlideMenuNaviBean
import com.mimerex.common.bean.SlideMenuSpaceBean
import com.mimerex.common.bean.SlideMenuTitleBean
import com.mimerex.common.widget.SlideDrawerView
import com.mimerex.common.widget.control.ColorPicker
import com.mimerex.common.widget.control.RangeSeekView
import com.mimerex.common.widget.control.RgbPicker
import com.mimerex.common.widget.control.SingleSeekBarView
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.nancomponent.view.NormalRangeSeek
import com.mimerex.nancomponent.view.NormalSeek
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The shared views, hosted in a plain activity, laid out, drawn and touched. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonViewsTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ToastUtil.init(activity)
    }

    /**
     * Gives the view a fixed width and a wrap_content height inside a FrameLayout that becomes the
     * content view, then runs one layout pass.
     */
    private fun <T : View> host(view: T, w: Int, h: Int): T {
        val frame = FrameLayout(activity)
        frame.addView(view, FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT))
        activity.setContentView(frame)
        layout(frame, w, h)
        return view
    }

    private fun layout(v: View, w: Int, h: Int) {
        // The width is EXACTLY w and the height is AT_MOST h, so the view takes its own height up
        // to h.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST))
        v.layout(0, 0, w, v.measuredHeight)
        // Drawing runs onDraw once. The bitmap height is at least 1, because createBitmap rejects
        // a zero height.
        v.draw(Canvas(Bitmap.createBitmap(w, maxOf(1, v.measuredHeight), Bitmap.Config.ARGB_8888)))
    }

    private fun touch(v: View, action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // Down time and event time are equal, so each event stands alone.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    private fun drag(v: View, fromX: Float, toX: Float) {
        val y = v.height / 2f
        touch(v, MotionEvent.ACTION_DOWN, fromX, y)
        // A single midpoint move between down and up gives the view one drag step before release.
        touch(v, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y)
        touch(v, MotionEvent.ACTION_UP, toX, y)
    }

    @Test
    fun slideDrawerShowsRowsAndReportsClicks() {
        val drawer = host(SlideDrawerView(activity), 600, 1200)
        val clicked = mutableListOf<Int>()
        var child = -1
        drawer.setOnItemClickListener(object : SlideDrawerView.OnItemClickListener {
            override fun onClick(pos: Int, item: MultiItemEntity) { clicked.add((item as SlideMenuItemBean).action) }
        })
        drawer.setOnItemChildClickListener(object : SlideDrawerView.OnItemChildClickListener {
            override fun onChildClick(pos: Int, view: View, item: MultiItemEntity) { child = pos }
        })
        drawer.setMenuList(listOf(
            SlideMenuNaviBean(R.drawable.ic_return, R.string.setting, null),
            SlideMenuTitleBean(0, null, R.string.tip, false, null, 30, null),
            SlideMenuItemBean(SlideMenuItemBean.ACTION_SORT, R.drawable.ic_add, "Sort"),
            SlideMenuSpaceBean(1, true, 40),
            SlideMenuItemBean(SlideMenuItemBean.ACTION_ABOUT, 0, null, R.string.ok)))
        // Laid out again after setMenuList, because the first pass happened with an empty list.
        layout(drawer, 600, 1200)
        val rv = drawer.getChildAt(0) as RecyclerView
        // All five beans fit in 1200 px: navi, title, item, space, item, in that order.
        assertEquals(5, rv.childCount)
        val title = rv.getChildAt(1).findViewById<TextView>(R.id.tv_menu)
        assertEquals("Tip", title.text.toString())
        // The title's top margin of 30 comes from the 30 passed to SlideMenuTitleBean. The space
        // row's line takes its start margin of 40 the same way.
        assertEquals(30, (title.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        assertEquals("Sort", rv.getChildAt(2).findViewById<TextView>(R.id.tv_menu).text.toString())
        assertEquals(40, (rv.getChildAt(3).findViewById<View>(R.id.line).layoutParams as ViewGroup.MarginLayoutParams).marginStart)
        rv.getChildAt(4).performClick()
        rv.getChildAt(2).performClick()
        // Clicks report each item bean's action, in click order.
        assertEquals(listOf(SlideMenuItemBean.ACTION_ABOUT, SlideMenuItemBean.ACTION_SORT), clicked)
        rv.getChildAt(0).findViewById<View>(R.id.iv_left).performClick()
        // The child click on the navi row's left icon reports position 0.
        assertEquals(0, child)
    }

    @Test
    fun dropDownPopMarksAndReportsThePick() {
        val anchor = host(TextView(activity), 300, 100)
        val pop = SelectDropDownPop(activity)
        pop.setData(listOf(SelectItemBean(10, "Red"), SelectItemBean(20, "Green"), SelectItemBean(30, "Blue")))
        // Selects by item id, so 20 marks "Green" at index 1.
        pop.setSelectItem(20)
        var picked = -1
        pop.onItemClick = { picked = it }
        pop.showAsDropDown(anchor, 0, 0)
        assertTrue(pop.isShowing)
        val rv = pop.contentView.findViewById<RecyclerView>(R.id.rv)
        layout(rv, 300, 600)
        val green = rv.getChildAt(1).findViewById<TextView>(R.id.tv_title)
        assertEquals(activity.getColor(R.color.colorPrimary), green.currentTextColor)
        rv.getChildAt(2).performClick()
        // The click reports the row position, 2, not Blue's id of 30.
        assertEquals(2, picked)
        // Re-laid out so rows rebind. The highlight moves to row 2, and row 1 returns to
        // colorBlack0.
        layout(rv, 300, 600)
        assertEquals(activity.getColor(R.color.colorPrimary), rv.getChildAt(2).findViewById<TextView>(R.id.tv_title).currentTextColor)
        assertEquals(activity.getColor(R.color.colorBlack0), rv.getChildAt(1).findViewById<TextView>(R.id.tv_title).currentTextColor)
    }

    @Test
    fun rangeSeekViewDragMovesTheEndAndCallsBack() {
        val view = host(RangeSeekView(activity), 800, 400)
        view.initData(100, 0, 20, 80, 1, "%", NormalRangeSeek())
        layout(view, 800, 400)
        val seek = view.findViewById<SingleSeekBarView>(R.id.seek)
        val moves = mutableListOf<Int>()
        var stopped = -1
        view.setSeekChange { _, r, _ -> moves.add(r) }
        view.setStopTouch { v, _ -> stopped = v }
        // The drag starts at 80% of the bar's width and ends at its right edge. The test expects
        // this to move the right end to 100, leave the left end at 20, and label the end "100%".
        drag(seek, seek.width * 0.8f, seek.width.toFloat())
        assertEquals(100, stopped)
        assertEquals(100, view.processRight)
        assertEquals(20, view.processLeft)
        assertTrue(moves.isNotEmpty())
        assertEquals("100%", view.findViewById<TextView>(R.id.tv_value_e).text.toString())
    }

    @Test
    fun singleSeekViewDragAndStepsCallBack() {
        val view = host(SingleSeekView(activity), 800, 400)
        view.initData(100, 0, 50, 1, "%", NormalSeek())
        layout(view, 800, 400)
        val seek = view.findViewById<SingleSeekBarView>(R.id.seek)
        val moves = mutableListOf<Int>()
        val ends = mutableListOf<Int>()
        view.setSeekListener({ moves.add(it) }, { ends.add(it) })
        // Dragging from the middle to x 0 sets the value to 0. The end callback fires once, with
        // 0.
        drag(seek, seek.width / 2f, 0f)
        assertEquals(0, view.process)
        assertEquals(listOf(0), ends)
        assertTrue(moves.isNotEmpty())
        // The plus step also reports through the end callback, adding 1 and updating the label to
        // "1%".
        view.findViewById<View>(R.id.iv_add).performClick()
        assertEquals(listOf(0, 1), ends)
        assertEquals("1%", view.findViewById<TextView>(R.id.tv_value).text.toString())
    }

    @Test
    fun colourPickersGiveTheColourUnderTheFinger() {
        val wheel = host(ColorPicker(activity, null), 400, 400)
        layout(wheel, 400, 400)
        var got = Triple(0, -1, -1)
        wheel.onChange = { c, h, s -> got = Triple(c, h, s) }
        // The wheel's leftmost point at mid height is expected to give cyan, hue 180 and
        // saturation 100.
        touch(wheel, MotionEvent.ACTION_DOWN, 0f, wheel.height / 2f)
        assertEquals(Triple(Color.CYAN, 180, 100), got)

        val rect = host(RgbPicker(activity, null), 360, 200)
        layout(rect, 360, 200)
        var up = Pair(0, -1)
        rect.onTouchUp = { c, w -> up = Pair(c, w) }
        // The release at the bottom edge, in the horizontal middle, is expected to report cyan
        // with 0 as its second value.
        touch(rect, MotionEvent.ACTION_DOWN, rect.width / 2f, rect.height.toFloat())
        touch(rect, MotionEvent.ACTION_UP, rect.width / 2f, rect.height.toFloat())
        assertEquals(Pair(Color.CYAN, 0), up)
    }
}
