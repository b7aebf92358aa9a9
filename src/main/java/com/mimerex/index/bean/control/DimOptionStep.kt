/*
 * Applies one of two stored ConfigRoot snapshots to a live ConfigRoot, choosing by the inherited
 * current value: 0 selects beforeConfig, and any other value selects afterConfig.
 */
package com.mimerex.index.bean.control

import com.mimerex.base.utils.LogUtil

class DimOptionStep : OptionStep() {
    lateinit var afterConfig: ConfigRoot
    lateinit var beforeConfig: ConfigRoot

    @set:JvmName("assignDoOnApply")
    var doOnApply: ((ConfigRoot) -> Unit)? = null
    fun setDoOnApply(block: ((ConfigRoot) -> Unit)?) { doOnApply = block }

    override fun apply(configRoot: ConfigRoot) {
        val configRootTemp = if (current == 0) {
            beforeConfig
        } else {
            afterConfig
        }

        val selectedFlm = configRootTemp.selectedFlm
        // Nothing is copied unless the child indexes match. When they do, the selected flm's
        // firstControls must not be empty, each flm mode entry is cloned rather than shared, and
        // doOnApply receives the snapshot, not the target.
        if (configRoot.childIndex == configRootTemp.childIndex) {
            val c = selectedFlm.firstControls[0]
            configRoot.flmModeList.clear()
            configRootTemp.flmModeList.forEach {
                configRoot.flmModeList.add(it.clone()!!)
            }
            configRoot.dimItem = configRootTemp.dimItem
            configRoot.dimDelay = configRootTemp.dimDelay
            LogUtil.d("FullDataOptionStep:apply:slm=${c.selectIndex}")


            doOnApply?.invoke(configRootTemp)
        }
    }

}
