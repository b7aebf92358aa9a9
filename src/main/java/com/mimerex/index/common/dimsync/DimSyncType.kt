/*
 * Integer codes that tag dim-sync events so a receiver can tell which kind of change arrived.
 * Values run from 0x00 to 0x12, each used once. The codes from 0x07 onward belong to the step
 * variant.
 */
package com.mimerex.index.common.dimsync

object DimSyncType {
    /**
     * 综合亮度/渐变 开关
     */
    const val TYPE_TOGGLE = 0x00
    /**
     * 综合亮度
     */
    const val TYPE_DIM_CHANGE = 0x01
    /**
     * 渐变亮度
     */
    const val TYPE_DIM_L_CHANGE = 0x02

    /**
     * 设备/系统模式改变
     */
    const val TYPE_MODE_CHANGE = 0x03

    /**
     * 拖动结束，请求协议
     */
    const val TYPE_CHANGE_END = 0x04

    /**
     * 混光拖动结束，请求协议，交由fragment处理协议，vm处理数据
     */
    const val TYPE_RANGE_CHANGE_END = 0x05

    /**
     * This code is separate from TYPE_DIALOG_SAVE_RATIO (0x0F), so matching on one never catches
     * the other.
     */
    const val TYPE_SAVE_RATIO = 0x06


    /*********************************step重制版专有命令**********************************************/
    const val TYPE_STEP_DO = 0x07

    const val TYPE_STEP_DO_TOGGLE = 0x08

    const val TYPE_STEP_DO_RANGE = 0x09

    const val TYPE_STEP_CHANGE = 0x0A

    const val TYPE_DIM_DELAY_CHANGE = 0x0B

    //混光
    const val TYPE_DIM_RANGE_CHANGE = 0x0C

    const val TYPE_DIM_RANGE_DIRECTION_CHANGE = 0x0D

    const val TYPE_DIM_MODE_CHANGE = 0x0E

    const val TYPE_DIALOG_SAVE_RATIO = 0x0F
    const val TYPE_DIALOG_RESET_RATIO = 0x10
    const val TYPE_DIALOG_RESET_LAST_RATIO = 0x11
    const val TYPE_PRESET_DIM_CHANGE = 0x12
}
