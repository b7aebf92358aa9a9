/*
 * Places fixtures end to end, each taking its pixel length, with a minimum of 1.
 */
package com.mimerex.index.operator.linkcompute

import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.operator.interfaces.ILinkCompute
import com.mimerex.index.operator.interfaces.positionBytes

/** 像素效果：每个灯按其像素长度 pixelsLengthX 依次排开 */
class PixelCompute : ILinkCompute {
    override fun getAllX(group: DeviceGroup): Int = group.devices.sumOf { maxOf(it.pixelsLengthX, 1) }

    override fun getPosition(allX: Int, idx: Int, group: DeviceGroup): List<Byte> {
        // With lengths 3, 0 and 2, allX is 6, and idx 2 starts at 4 and ends at 5; an idx past the
        // end gets length 1.
        val start = group.devices.take(idx).sumOf { maxOf(it.pixelsLengthX, 1) }
        val length = group.devices.getOrNull(idx)?.pixelsLengthX?.coerceAtLeast(1) ?: 1
        return positionBytes(start, start + length - 1, allX)
    }
}
