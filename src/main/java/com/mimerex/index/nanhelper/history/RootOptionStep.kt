package com.mimerex.index.nanhelper.history

import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.nanlinksdk.msg.NanMessage

class RootOptionStep() : OptionStep() {

    lateinit var beforeConfig: ConfigRoot
    lateinit var afterConfig: ConfigRoot

    var msg: NanMessage? = null

    /**
     * 处理步骤
     */
    var doOnApply: ((ConfigRoot, ConfigRoot) -> Unit)? = null

    /**
     * Undone steps (current 0) pass beforeConfig and applied steps pass afterConfig to doOnApply.
     * Nothing happens when doOnApply is null.
     */
    override fun apply(configRoot: ConfigRoot) {
        if (current == 0) {
            doOnApply?.invoke(beforeConfig, configRoot)
        } else {
            doOnApply?.invoke(afterConfig, configRoot)
        }
    }

}
