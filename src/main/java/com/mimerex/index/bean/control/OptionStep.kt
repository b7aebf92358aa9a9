/*
 * Base step type; apply does nothing here, and findControl searches control trees by uuid.
 */
package com.mimerex.index.bean.control


open class OptionStep {
    var current =1

    /**
     * Depth-first preorder search that returns the first control in the tree whose uuid matches,
     * or null.
     */
    protected fun findControl(control: Control, uuid: String): Control? {
        if (control.uuid == uuid) {
            return control
        }
        control.controls.forEach {
            val fc = findControl(it, uuid)
            if (fc != null) {
                return fc
            }
        }
        return null
    }

    /**
     * Searches each top-level control's tree in order; the first match wins.
     */
    protected fun findControl(flmMode: FlmMode, uuid: String): Control? {
        flmMode.firstControls.forEach {
            val fc = findControl(it, uuid)
            if (fc != null) {
                return fc
            }
        }
        return null
    }

    open fun apply(configRoot: ConfigRoot) {

    }
}
