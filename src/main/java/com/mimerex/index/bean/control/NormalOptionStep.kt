/*
 * Restores a before or after snapshot only when the live config shows the same child index,
 * cloning every mode and copying the dim settings, then passes the matching saved control to
 * doOnApply.
 */
package com.mimerex.index.bean.control

import com.mimerex.base.utils.LogUtil

class NormalOptionStep : OptionStep() {
    lateinit var beforeConfig: ConfigRoot
    lateinit var beforeControl: Control
    lateinit var afterConfig: ConfigRoot
    lateinit var afterControl: Control

    @set:JvmName("assignDoOnApply")
    var doOnApply: ((Control) -> Unit)? = null
    fun setDoOnApply(block: ((Control) -> Unit)?) { doOnApply = block }
    override fun apply(configRoot: ConfigRoot) {
        val from = if (current == 0) beforeConfig else afterConfig
        val fc = if (current == 0) beforeControl else afterControl
        val vm = from.selectedFlm
        // With a differing child index nothing changes and the callback does not run.
        if (configRoot.childIndex == from.childIndex) {
            val slm = vm.firstControls[0]
            configRoot.flmModeList.clear()
            // Cloned so the stored snapshot stays unchanged by later edits.
            from.flmModeList.forEach { f ->
                configRoot.flmModeList.add(f.clone() as FlmMode)
            }
            configRoot.dimItem = from.dimItem
            configRoot.dimDelay = from.dimDelay
            LogUtil.d("FullDataOptionStep:apply:slm=${slm.selectIndex}")
            doOnApply?.invoke(fc)
        }
    }
}
