/*
 * Walks a mode's first control, resetting lsCmd per child group, but routes certain named controls
 * to the color and street-light description writers instead of plain value setting.
 */
package com.mimerex.index.nanhelper.fullcmd

import com.mimerex.base.utils.getItem
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FlmMode

class PixelEffectInflater(val flm: FlmMode) : BaseInflater(), IFullCmdInflater {
    private val skipList = mutableListOf("OPT_AMOUNT", "OPT_STREET_LIGHT_NUM", "OPT_AMBIENT_LIGHT", "OPT_BG", "OPT_FRONT")
    override fun inflater() {
        val optSubs = flm.firstControls[0]
        optSubs.controls.forEach {
            lsCmd.clear();
            lsCmd.addAll(it.cmdList)
            it.controls.forEach { ctl ->
                exCtl(ctl)
            }
        }
    }

    private fun exCtl(ctl: Control) {
        // An amount control writes its own value, then fills slots 0 to 3 from its children.
        if (ctl.controlName == "OPT_AMOUNT" || ctl.controlName == "OPT_STREET_LIGHT_NUM") {
            setCmdValue(ctl.controlName, getItem(ctl.elements, "item", 0))
            // Always fills four slots; missing children fall back to the first one
            for (i in 0..3) {
                // Example: with two children, slots 0 and 1 use children 0 and 1, and slots 2 and
                // 3 reuse child 0. With no children, the index 0 lookup fails.
                val position: Int = if (i < (ctl.controls.size)) i else 0
                // A child with any other name leaves that slot unwritten.
                when {
                    ctl.controls[position].controlName == "OPT_COLOR_DES" -> {
                        OptColorDes.optColorDes(lsCmd, ctl.controls[position], i)
                    }
                    ctl.controls[position].controlName == "OPT_COLOR_DIM_DES" -> {
                        OptColorDimDes.optColorDes(lsCmd, ctl.controls[position], i)
                    }
                    ctl.controls[position].controlName == "OPT_STREET_LIGHT_DES" -> {
                        OptStreetLightDes.optColorDes(lsCmd, ctl.controls[position], i)
                    }
                }
            }
        } else if (ctl.controlName == "OPT_COLOR_DES1") {
            OptColorDes.optColorDes(lsCmd, ctl, 0)
        } else if (ctl.controlName == "OPT_COLOR_DES2") {
            OptColorDes.optColorDes(lsCmd, ctl, 1)
        } else {
            if (!checkSpecial(ctl)) {
                setCmdValue(ctl.controlName, getItem(ctl.elements, "item", 0))
            }
            ctl.controls.forEach {
                exCtl(it)
            }
        }
    }
}
