/*
 * Robolectric tests for two base widgets, each created inside a live activity and driven by a
 * click or by synthetic MotionEvents. The first checks that NaviView's back icon finishes the
 * activity passed to bindEvent. The second checks how IndexBar maps a touch's y position to a tag
 * index, clamped to the list, and how it reports the release.
 */
package com.mimerex.base

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.mimerex.base.widget.IndexBar
import com.mimerex.base.widget.NaviView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseWidgetsTest {

    @Test
    fun naviBackFinishesTheBoundActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val navi = NaviView(activity)
        // The activity given here is the one whose finish the back click is expected to trigger.
        navi.bindEvent(activity)
        navi.findViewById<View>(R.id.iv_navi_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun indexBarReportsTheTouchedTagClampedToTheList() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bar = IndexBar(activity, null)
        bar.initIndexBarItemList(listOf("A", "B", "C").mapIndexed { i, t -> IndexBar.IndexBarItem(t, i) })
        // A spec of 0 is UNSPECIFIED with size 0, so the bar takes its own wrapped height, which
        // touch positions are then mapped against.
        bar.measure(0, 0)
        val seen = mutableListOf<String>()
        bar.setOnBarTouchListener(object : IndexBar.OnBarTouchListener {
            override fun onBarMove(touchIndex: Int, title: String) { seen += "$touchIndex$title" }
            override fun onBarUp() { seen += "up" }
        })
        // y 0 hits the first tag, giving "0A". y 10,000 lies far below every row, so the index
        // clamps to the last one, giving "2C". The up event reports "up" whatever its y.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 10_000f, MotionEvent.ACTION_UP to 0f)) {
            bar.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
        }
        assertEquals(listOf("0A", "2C", "up"), seen)
    }
}
