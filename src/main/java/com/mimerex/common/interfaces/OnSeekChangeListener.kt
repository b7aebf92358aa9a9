/*
 * Callbacks from a SingleSeekBarView: a value change that carries left and right values and
 * whether the user caused it, and the touch phases, each flagged by which end is involved.
 */
package com.mimerex.common.interfaces

import com.mimerex.common.widget.control.SingleSeekBarView

interface OnSeekChangeListener {
    fun onRangeChanged(view: SingleSeekBarView, leftValue: Int, rightValue: Int, isFromUser: Boolean, isLeft: Boolean)

    fun beforeTouchStart(view: SingleSeekBarView, isLeft: Boolean)
    fun onStartTrackingTouch(view: SingleSeekBarView, isLeft: Boolean)
    fun onStopTrackingTouch(view: SingleSeekBarView, isLeft: Boolean)
}
