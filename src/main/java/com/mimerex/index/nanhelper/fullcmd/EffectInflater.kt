/*
 * Fills command values from a mode's first control: for each child group, lsCmd is reset to that
 * group's commands, then every nested control is walked.
 */
package com.mimerex.index.nanhelper.fullcmd

import com.mimerex.base.utils.getItem
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FlmMode

class EffectInflater(val flm: FlmMode) : BaseInflater(), IFullCmdInflater {

    override fun inflater() {
        val syncSub = flm.firstControls[0]
        syncSub.controls.forEach {
            lsCmd.clear();
            lsCmd.addAll(it.cmdList)
            it.controls.forEach { ctl ->
                exCtl(ctl)
            }
        }
    }

    private fun exCtl(ctl: Control) {
        // When checkSpecial returns false, the control's first item element is set under its name.
        if (!checkSpecial(ctl)) {
            setCmdValue(ctl.controlName, getItem(ctl.elements, "item", 0))
        }
        ctl.controls.forEach {
            exCtl(it)
        }
    }
}
