/*
 * Lets the list claim a gesture from its ancestors: while intercept is on, each touch-down asks
 * the parent chain not to intercept that gesture.
 */
package com.mimerex.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that, with intercept set, keeps its gestures from the scrolling parents.
 */
class NanRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    private var intercept = false

    fun setIntercept(b: Boolean) {
        intercept = b
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN is checked, because the framework resets the disallow flag at the start
        // of each gesture, so one request per down covers the whole gesture.
        if (intercept && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            parent?.requestDisallowInterceptTouchEvent(true)
        }
        return super.dispatchTouchEvent(ev)
    }
}
