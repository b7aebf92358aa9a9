/*
 * Debounces taps with timestamps held in this one shared object. The isFastDoubleClick overloads
 * share a last time and a last view id, while isFastOperate keeps a separate time and ignores
 * views. A time is recorded only when a call returns false, so repeated rejected taps are always
 * measured from the last accepted one.
 */
package com.mimerex.common.util

import android.view.View

object XClickUtil {

    private var mLastClickTime: Long = 0
    private var mLastClickViewId: Int = 0

    private var mLastOperateTime: Long = 0


    /**
     * 判断当前点击的View是否重复点击.
     *
     * @param v 当前点击的View.
     * @return true 是重复点击 false 不是重复点击.
     */
    fun isFastDoubleClick(v: View): Boolean {
        val viewId = v.id
        val time = System.currentTimeMillis()
        // A tap on a different view always passes. abs also treats a clock that moved backwards as
        // near. Taps on one view at 0, 150 and 250 ms give false, true, false.
        if (Math.abs(time - mLastClickTime) < 200 && viewId == mLastClickViewId) {
            return true
        }
        mLastClickTime = time
        mLastClickViewId = viewId
        return false
    }

    fun isFastOperate(delayTime: Long = 200): Boolean {
        val time = System.currentTimeMillis()
        if (Math.abs(time - mLastOperateTime) < delayTime) {
            return true
        }
        mLastOperateTime = time
        return false
    }

    fun isFastDoubleClick(v: View, timeFlag: Long): Boolean {
        val viewId = v.id
        val time = System.currentTimeMillis()
        // This works like the check above, but with the caller's window instead of 200 ms.
        if (Math.abs(time - mLastClickTime) < timeFlag && viewId == mLastClickViewId) {
            return true
        }
        mLastClickTime = time
        mLastClickViewId = viewId
        return false
    }
}
