/*
 * Defines how a linked group's fixtures get their coordinates, which are encoded with
 * positionBytes.
 */
package com.mimerex.index.operator.interfaces

import com.mimerex.index.bean.DeviceGroup

/**
 * 串联组的坐标算法。坐标 6 字节：[起始X(2)][结束X(2)][组最大X(2)]，大端。
 */
interface ILinkCompute {
    /** 组最大的 X（并不是灯的数目） */
    fun getAllX(group: DeviceGroup): Int

    /** 第 idx 个灯的坐标 */
    fun getPosition(allX: Int, idx: Int, group: DeviceGroup): List<Byte>
}

/**
 * Writes each value as its high byte then its low byte: 3, 5 and 300 give 0, 3, 0, 5, 1, 44.
 */
internal fun positionBytes(start: Int, end: Int, allX: Int): List<Byte> =
    listOf(start, end, allX).flatMap { listOf((it shr 8).toByte(), it.toByte()) }
