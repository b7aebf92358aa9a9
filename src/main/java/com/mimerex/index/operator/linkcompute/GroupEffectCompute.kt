/*
 * Places each fixture on one unit of a line that is as long as the member count.
 */
package com.mimerex.index.operator.linkcompute

import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.operator.interfaces.ILinkCompute
import com.mimerex.index.operator.interfaces.positionBytes

/** 组合效果：每个灯占一个单位 */
class GroupEffectCompute : ILinkCompute {
    override fun getAllX(group: DeviceGroup): Int = group.devices.size

    /**
     * With 4 fixtures, idx 2 spans from 2 to 2 out of 4.
     */
    override fun getPosition(allX: Int, idx: Int, group: DeviceGroup): List<Byte> = positionBytes(idx, idx, allX)
}
