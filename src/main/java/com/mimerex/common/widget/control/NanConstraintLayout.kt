package com.mimerex.common.widget.control

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * While isIntercept is set, stops the parent from intercepting touches that start in this layout.
  */
class NanConstraintLayout: ConstraintLayout{
    var isIntercept = false

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs){

    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val bol =  super.dispatchTouchEvent(ev)
        // Acts only on a consumed ACTION_DOWN, so the parent cannot take over the rest of that
        // gesture. The request ends with the gesture.
        if (bol && ev.actionMasked == MotionEvent.ACTION_DOWN && isIntercept)
            parent.requestDisallowInterceptTouchEvent(true)
        return bol
    }

}
