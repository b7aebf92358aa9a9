/*
 * On apply, passes the before or after copy of one control, plus the live control with its uuid in
 * the selected mode, to doOnApply.
 */
package com.mimerex.index.bean.control

import com.mimerex.nanlinksdk.msg.NanMessage

open class FastOptionStep : OptionStep() {
    lateinit var beforeControl: Control
    lateinit var afterControl: Control

    var msg: NanMessage? = null
    /**
     * The JVM name keeps the generated setter from clashing with the explicit setDoOnApply below.
     */
    @set:JvmName("assignDoOnApply")
    var doOnApply: ((Control, Control) -> Unit)? = null
    fun setDoOnApply(block: ((Control, Control) -> Unit)?) { doOnApply = block }
    override fun apply(configRoot: ConfigRoot) {
        val fc = findControl(configRoot.selectedFlm, beforeControl.uuid)
        if (fc != null) {
            if (current == 0) {
                doOnApply?.invoke(beforeControl, fc)
            } else {
                doOnApply?.invoke(afterControl, fc)
            }
        }
    }
}
