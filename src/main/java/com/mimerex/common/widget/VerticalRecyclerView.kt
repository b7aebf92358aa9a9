/*
 * A RecyclerView that records where each gesture starts and, on each move, declines to intercept
 * unless the vertical travel from that start reaches the horizontal travel plus 50dp. Otherwise
 * RecyclerView's normal interception decides, so sideways and diagonal drags stay with the
 * children.
 */
package com.mimerex.common.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

/**
 * Only intercepts moves that are clearly vertical, so horizontal swipes reach the children.
 */
class VerticalRecyclerView:RecyclerView{
    private var startX = 0f
    private var startY = 0f

    constructor(context: Context):super(context)
    constructor(context: Context, attrs: AttributeSet?):super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int):super(context, attrs, defStyle)

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = e.getY()
                startX = e.getX()
            }
            // Example at density 2: dx 10px and dy 100px give a threshold of 110px, so 100 < 110
            // and the move is not intercepted.
            MotionEvent.ACTION_MOVE -> if (abs(e.getY() - startY) < abs(e.getX() - startX)
                + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, Resources.getSystem().displayMetrics)
            ) {
                return false
            }
        }
        return super.onInterceptTouchEvent(e)
    }

}
