/*
 * Replays a root configuration change: apply hands doOnApply the stored before or after snapshot,
 * chosen by current, plus the target configuration.
 */
package com.mimerex.index.bean.control

import com.mimerex.nanlinksdk.msg.NanMessage

class RootOptionStep() : OptionStep() {

    lateinit var beforeConfig: ConfigRoot
    lateinit var afterConfig: ConfigRoot

    var msg: NanMessage? = null

    /**
     * 处理步骤
     */
    @set:JvmName("assignDoOnApply")
    var doOnApply: ((ConfigRoot, ConfigRoot) -> Unit)? = null
    fun setDoOnApply(block: ((ConfigRoot, ConfigRoot) -> Unit)?) { doOnApply = block }

    override fun apply(configRoot: ConfigRoot) {
        // Undo sets current to 0, selecting beforeConfig; redo sets it to 1.
        if (current == 0) {
            doOnApply?.invoke(beforeConfig, configRoot)
        } else {
            doOnApply?.invoke(afterConfig, configRoot)
        }
    }

}
