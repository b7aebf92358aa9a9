/*
 * Replays a fast step, passing the chosen snapshot, the live control found by uuid and the extra
 * map to the callback.
 */
package com.mimerex.index.bean.control


class FastOptionExtraStep : FastOptionStep() {
    var doOnApplyExtra: ((Control, Control, Map<String, String>) -> Unit)? = null
    var extra: MutableMap<String, String> = mutableMapOf()
    override fun apply(configRoot: ConfigRoot) {
        val fc = findControl(configRoot.selectedFlm, beforeControl.uuid)
        if (fc != null) {
            // Only 0 picks the before snapshot; any other value picks the after one.
            if (current == 0) {
                doOnApplyExtra?.invoke(beforeControl, fc, extra)
            } else {
                doOnApplyExtra?.invoke(afterControl, fc, extra)
            }
        }
    }
}
