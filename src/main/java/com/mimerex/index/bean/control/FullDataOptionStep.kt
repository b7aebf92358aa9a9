/*
 * Restores a whole configuration snapshot onto a live ConfigRoot: every mode is cloned from the
 * before or after copy, the dim item and delay are copied, and doOnApply receives the snapshot's
 * child index.
 */
package com.mimerex.index.bean.control

import com.mimerex.base.utils.LogUtil

class FullDataOptionStep(
) : OptionStep() {
    lateinit var beforeConfig: ConfigRoot
    lateinit var afterConfig: ConfigRoot
    @set:JvmName("assignDoOnApply")
    var doOnApply: ((Int) -> Unit)? = null
    fun setDoOnApply(block: ((Int) -> Unit)?) { doOnApply = block }
    override fun apply(configRoot: ConfigRoot) {
        val from = if (current == 0) beforeConfig else afterConfig
        val vm = from.selectedFlm
        if (configRoot.childIndex == from.childIndex) {
            // Requires the snapshot's selected mode to have at least one first control; the value
            // is only logged.
            val slm = vm.firstControls[0]
            configRoot.flmModeList.clear()
            // Cloning keeps later edits to the live list from changing the stored snapshot.
            from.flmModeList.forEach { f ->
                configRoot.flmModeList.add(f.clone() as FlmMode)
            }
            configRoot.dimItem = from.dimItem
            configRoot.dimDelay = from.dimDelay
            LogUtil.d("FullDataOptionStep:apply:slm=${slm.selectIndex}")
            doOnApply?.invoke(from.childIndex)
        } else {
            configRoot.flmModeList.clear()
            from.flmModeList.forEach { f ->
                configRoot.flmModeList.add(f.clone() as FlmMode)
            }
            configRoot.dimItem = from.dimItem
            configRoot.dimDelay = from.dimDelay
            LogUtil.d("FullDataOptionStep:apply:flm=${from.childIndex}")
            doOnApply?.invoke(from.childIndex)
        }
    }
}
