/*
 * Restores dim-related state from a before or after snapshot when the live config is on the same
 * child index, cloning all modes and copying dim item and delay, then hands the snapshot to
 * doOnApply.
 */
package com.mimerex.index.nanhelper.history

import com.mimerex.base.utils.LogUtil
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.FlmMode

class DimOptionStep : OptionStep() {
    lateinit var beforeConfig: ConfigRoot
    lateinit var afterConfig: ConfigRoot
    var doOnApply: ((ConfigRoot) -> Unit)? = null
    override fun apply(configRoot: ConfigRoot) {
        val from = if (current == 0) beforeConfig else afterConfig
        val flm = from.selectedFlm
        // Nothing happens when the child index differs.
        if (configRoot.childIndex == from.childIndex) {
            val slm = flm.firstControls[0]
            configRoot.flmModeList.clear()
            from.flmModeList.forEach { f ->
                configRoot.flmModeList.add(f.clone() as FlmMode)
            }
            configRoot.dimItem = from.dimItem
            configRoot.dimDelay = from.dimDelay
            LogUtil.d("FullDataOptionStep:apply:slm=${slm.selectIndex}")
            doOnApply?.invoke(from)
        }
    }
}
