/*
 * Registers the dim controls of a chosen effect into FullCmdUtil.dimList. The two objects share
 * this code and differ only in the ceiling, 100 or 1000.
 */
package com.mimerex.index.nanhelper.dynamicdim

import com.mimerex.base.utils.getItem
import com.mimerex.index.bean.control.Control
import com.mimerex.index.nanhelper.FullCmdUtil

/**
 * 效果的动态亮度：切换效果后，把所选二级效果里的各个亮度控件登记到 FullCmdUtil 的亮度列表，
 * 效果亮度取其中最大的一个。亮度按 0..100 计。
 */
object DynamicDimHelper : EffectDimRegister(100)

/** 同上，亮度按 0..1000 计 */
object DynamicDimLt1000Helper : EffectDimRegister(1000)

open class EffectDimRegister(private val full: Int) {
    fun setEffectMaxDim(slmControl: Control) {
        // The list is cleared first, so only the new effect's controls remain.
        FullCmdUtil.dimList.clear()
        register(slmControl)
    }

    private fun register(control: Control) {
        // Values are clamped to 0..full: with full 100, a maxItem of 150 registers 100. A missing
        // item registers 0, and a missing maxItem registers the ceiling.
        when (control.controlName) {
            "OPT_DIM", "OPT_BASE_DIM", "OPT_BG_DIM" ->
                FullCmdUtil.initEffectMaxDim(control.uuid, control.elements.getItem("item", 0).coerceIn(0, full), control)
            "OPT_DIM_RANGE" ->
                FullCmdUtil.initEffectMaxDim(control.uuid, control.elements.getItem("maxItem", full).coerceIn(0, full), control)
        }
        // Children are walked depth-first after their parent, so nested dim controls are
        // registered too.
        control.controls.forEach { register(it) }
    }
}
