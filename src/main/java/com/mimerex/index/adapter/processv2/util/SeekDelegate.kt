package com.mimerex.index.adapter.processv2.util

import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.common.interfaces.ISeek
import com.mimerex.common.widget.controlv2.SingleSeekView
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.adapter.process.util.SeekDelegate as SeekDelegateV1

/**
 * The v2 processes' seek wiring. controlv2.SingleSeekView is the same row as control.SingleSeekView,
 * so the work is done by process.util.SeekDelegate; this object only takes the v2 callers' forms
 * (values of any number type, the doOnProgress / doOnFastStop / decimal labels).
 */
object SeekDelegate {
    fun initView(seek: SingleSeekView, values: Map<String, Any>, unit: String, titleId: Int, iSeek: ISeek) {
        SeekDelegateV1.initView(seek, values.mapValues { (_, v) -> (v as Number).toInt() }, unit, titleId, iSeek)
    }

    /**
     * doOnProgress: runs on each move; true means it took the value (nothing stored or sent).
     * doOnFastStop: runs on release instead of the default undo step.
     * decimal: byte count of the value sent.
     */
    fun initListener(
        helper: BaseViewHolder,
        device: TargetDevice,
        seek: SingleSeekView,
        item: Control?,
        key: String? = "item",
        doOnProgress: (Int) -> Boolean = { false },
        doOnFastStop: ((Int) -> Unit)? = null,
        decimal: Int = 2
    ) {
        SeekDelegateV1.initListener(
            helper, device, seek, item,
            key = key ?: "item",
            block = doOnProgress,
            byteCount = decimal,
            onEnd = doOnFastStop
        )
    }
}
