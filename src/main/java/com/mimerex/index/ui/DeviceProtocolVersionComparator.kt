/*
 * Orders devices by protocolVersion, ascending; compareValues treats null as smallest.
 */
package com.mimerex.index.ui

import com.mimerex.index.bean.Device

class DeviceProtocolVersionComparator : Comparator<Device> {

    override fun compare(o1: Device, o2: Device): Int = compareValues(o1.protocolVersion, o2.protocolVersion)
}
