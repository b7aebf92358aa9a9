package com.mimerex.index.adapter.processv2.util

import com.mimerex.common.interfaces.ISeek
import com.mimerex.common.widget.controlv2.RangeSeekView
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.adapter.process.util.RangeSeekDelegate as RangeSeekDelegateV1

/**
 * The v2 processes' range-seek wiring. controlv2.RangeSeekView is the same row as
 * control.RangeSeekView, so the work is done by process.util.RangeSeekDelegate; absent values take
 * its defaults.
 */
object RangeSeekDelegate {
    fun initView(seek: RangeSeekView, values: Map<String, String?>, unit: String, titleId: Int, iSeek: ISeek) {
        val given = LinkedHashMap<String, String>()
        values.forEach { (k, v) -> if (v != null) given[k] = v }
        RangeSeekDelegateV1.initView(seek, given, unit, titleId, iSeek)
    }

    fun initListener(
        device: TargetDevice,
        seek: RangeSeekView,
        leftChange: (Int) -> Unit,
        rightChange: (Int) -> Unit,
        stopTouch: (position: Int, isTouchUp: Boolean) -> Unit,
        changeByUser: (min: Int, max: Int) -> Unit
    ) {
        RangeSeekDelegateV1.initListener(device, seek, leftChange, rightChange, stopTouch, changeByUser)
    }
}
