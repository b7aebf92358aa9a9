/*
 * Merges a preset configuration (newConfig) into the live one (configRoot) in place. apply first
 * walks every mode's control tree into a uuid map. It then copies the dimming value, the selected
 * mode's link and command lists, the menu and colour-temperature selections, and finally recurses
 * through the preset's controls to merge values into the live controls that share their uuid.
 * Command lists picked along the way go to FullCmdUtil after mount, and an EventBus event with
 * code 550 is posted at the end. ctlMap is shared by every step and grows when count controls are
 * padded with clones.
 */
package com.mimerex.index.nanhelper.preset

import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.utils.getItem
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.Control
import com.mimerex.index.nanhelper.FullCmdUtil
import org.greenrobot.eventbus.EventBus
import kotlin.math.roundToInt

/**
 * Only configRoot and the controls reached through ctlMap are written. newConfig is only read in
 * this class.
 */
class ScenePresetApply(val configRoot: ConfigRoot,
                       val newConfig: ConfigRoot) {

    // Every control of the current config, indexed by uuid
    private val ctlMap: MutableMap<String, Control> = mutableMapOf()

    /**
     * createIndex must run first. Every lookup in startApply and compare reads ctlMap, and with an
     * empty map only the dim, mode and top-level command-list steps would take effect.
     */
    fun apply() {
        createIndex()
        startApply()
    }

    private fun createIndex() {
        configRoot.flmModeList.forEach {
            it.firstControls.forEach { c ->
                exCtl(c)
            }
        }
    }

    /**
     * Depth-first over the whole subtree. If two controls share a uuid, the one visited later
     * replaces the earlier entry.
     */
    private fun exCtl(control: Control) {
        ctlMap[control.uuid] = control
        control.controls.forEach {
            exCtl(it)
        }
    }

    private fun startApply() {
        // Rescales between the two luminance ranges. Live LT_100 with preset 454 gives 45.4, which
        // rounds to 45. Live LT_1000 with preset 45 gives 450. Any other mismatch leaves dimItem
        // unchanged.
        if (configRoot.luminanceLevel == newConfig.luminanceLevel) {
            configRoot.dimItem = newConfig.dimItem
        } else if (configRoot.luminanceLevel == "LT_100") {
            configRoot.dimItem = (newConfig.dimItem / 10.0f).roundToInt()
        } else if (configRoot.luminanceLevel == "LT_1000") {
            configRoot.dimItem = newConfig.dimItem * 10
        }
        configRoot.dimDelay = newConfig.dimDelay
        FullCmdUtil.mount(configRoot)
        // Modes are matched by modeName. If several match, childIndex ends on the last one. If
        // none match, childIndex and all mode lists keep their old values.
        val selectedFlm = newConfig.selectedFlm
        for (i in 0 until configRoot.flmModeList.size) {
            if (configRoot.flmModeList[i].modeName == selectedFlm.modeName) {
                configRoot.flmModeList[i].linkWay = selectedFlm.linkWay
                configRoot.flmModeList[i].cmdList = selectedFlm.cmdList
                configRoot.childIndex = i
            }
        }
        if (newConfig.selectedFlm.cmdList.isNotEmpty()) {
            FullCmdUtil.useCmdList(newConfig.selectedFlm.cmdList)
        }
        // Only the preset's selected mode is walked. Menu and CCT selectors are matched by uuid,
        // and then only their selected child is merged. Every other top-level control is merged
        // whole.
        newConfig.selectedFlm.firstControls.forEach { c ->
            if (c.controlName == "SLM_MENU") {
                if (ctlMap.containsKey(c.uuid)) {
                    val rc = ctlMap[c.uuid]!!
                    for (i in 0 until rc.controls.size) {
                        // The live child is found by controlName, not uuid, so the selection
                        // carries over even when the child uuids differ. The preset's selectIndex
                        // must be a valid index into its controls.
                        if (rc.controls[i].controlName == c.controls[c.selectIndex].controlName) {
                            rc.selectIndex = i
                            rc.controls[i].cmdList = c.controls[c.selectIndex].cmdList
                            FullCmdUtil.useCmdList(c.controls[c.selectIndex].cmdList)
                            c.controls[c.selectIndex].controls.forEach { cc ->
                                if (cc.controlName == "OPT_DIM_RANGE") {
                                    // The preset's minItem is sent as four hex digits to slot 4,
                                    // so minItem 500 becomes 01F4. A missing minItem sends 0000.
                                    val hex = toHexStringWithPadding(cc.elements["minItem"] ?: "0", 4)
                                    FullCmdUtil.updateFCmdList(4, hex)
                                }
                            }
                        }
                    }
                }
                // This is a second path in which the selected child itself is looked up by uuid,
                // and its command list and any OPT_DIM_RANGE minimum are sent again.
                if (ctlMap.containsKey(c.controls[c.selectIndex].uuid)) {
                    val rc = ctlMap[c.controls[c.selectIndex].uuid]!!
                    rc.cmdList = c.controls[c.selectIndex].cmdList
                    FullCmdUtil.useCmdList(c.controls[c.selectIndex].cmdList)
                    c.controls[c.selectIndex].controls.forEach { cc ->
                        if (cc.controlName == "OPT_DIM_RANGE") {
                            val hex = toHexStringWithPadding(cc.elements["minItem"] ?: "0", 4)
                            FullCmdUtil.updateFCmdList(4, hex)
                        }
                    }
                }
                // Unselected children of the preset menu are never merged.
                compare(c.controls[c.selectIndex])
            } else if (c.controlName == "SLM_CCT") {
                // The same name-based selection as the menu branch, but with no dim-range
                // handling.
                if (ctlMap.containsKey(c.uuid)) {
                    val rc = ctlMap[c.uuid]!!
                    for (i in 0 until rc.controls.size) {
                        if (rc.controls[i].controlName == c.controls[c.selectIndex].controlName) {
                            rc.selectIndex = i
                            rc.controls[i].cmdList = c.controls[c.selectIndex].cmdList
                            FullCmdUtil.useCmdList(c.controls[c.selectIndex].cmdList)
                        }
                    }
                }
                compare(c.controls[c.selectIndex])
            } else {
                compare(c)
            }
        }
        // This is posted once, after every command list and value has been applied.
        EventBus.getDefault().post(NormalEventBean(550, 0))
    }

    /**
     * The input must parse as a decimal Int, or toInt throws. Example: "255" gives FF, which is
     * padded to 00FF. Values wider than width are not cut.
     */
    fun toHexStringWithPadding(input: String, width: Int): String {
        return input.toInt().toString(16).uppercase().padStart(width, '0')
    }

    // Copies the values of a preset control onto the matching control of the current config
    private fun compare(control: Control) {
        // A preset control with no live match is skipped, but its children are still visited
        // below. A count check that fails returns at once and skips the whole subtree.
        if (ctlMap.containsKey(control.uuid)) {
            if (control.controlName == "OPT_AMOUNT") {
                if (!compareAmount(control)) return
            } else if (control.controlName == "OPT_STREET_LIGHT_NUM") {
                if (!compareStreetLightNum(control)) return
            }
            val c = ctlMap[control.uuid]!!
            if (c.controlName == "OPT_CCT") {
                // The item is copied only if it lies within the live min..max range, which falls
                // back to 2700..7500. Example: 8000 is dropped, and 4000 is copied.
                val max = getItem(c.elements, "max", 7500)
                val min = getItem(c.elements, "min", 2700)
                val item = getItem(control.elements, "item", 0)
                if (min <= item && item <= max) {
                    c.elements["item"] = getItem(control.elements, "item", 0).toString()
                }
            } else if (c.controlName == "OPT_CCT_RANGE") {
                // Both ends must fall inside the live range, otherwise neither is copied.
                val max = getItem(c.elements, "max", 7500)
                val min = getItem(c.elements, "min", 2700)
                val minItem = getItem(control.elements, "minItem", 0)
                if (min <= minItem && minItem <= max) {
                    val maxItem = getItem(control.elements, "maxItem", 0)
                    if (min <= maxItem && maxItem <= max) {
                        c.elements["minItem"] = getItem(control.elements, "minItem", 0).toString()
                        c.elements["maxItem"] = getItem(control.elements, "maxItem", 0).toString()
                    }
                }
            } else if (c.controlName == "OPT_COLOR") {
                // The preset's selected option decides the live selectIndex by name. If that
                // option's selected C_CCT child has a different number of children than its live
                // twin, nothing more is done for this subtree.
                val tc = control.controls[control.selectIndex]
                if (tc.controls.isNotEmpty()) {
                    val ctc = tc.controls[tc.selectIndex]
                    if (ctc.controlName == "C_CCT" && ctlMap.containsKey(ctc.uuid)) {
                        val c = ctlMap[ctc.uuid]!!
                        if (c.controls.size != ctc.controls.size) return
                    }
                }
                for (i in 0 until c.controls.size) {
                    if (c.controls[i].controlName == tc.controlName) {
                        c.selectIndex = i
                    }
                }
            } else if (c.controlName == "OPT_DIM" || c.controlName == "OPT_BASE_DIM" || c.controlName == "OPT_BG_DIM") {
                // Rescales when the live and preset max differ. With live max 100 and preset 454,
                // the value becomes 45. With live max 1000 and preset 45, it becomes 450. Any
                // other max pair leaves the item untouched.
                val max = getItem(c.elements, "max", 100)
                if (max == getItem(control.elements, "max", 100)) {
                    c.elements["item"] = getItem(control.elements, "item", 0).toString()
                } else if (max == 100) {
                    c.elements["item"] = (getItem(control.elements, "item", 0) / 10.0f).roundToInt().toString()
                } else if (max == 1000) {
                    c.elements["item"] = (getItem(control.elements, "item", 0) * 10).toString()
                }
            } else if (c.controlName == "OPT_DIM_RANGE") {
                // Both ends of the range use the same factor as the single dim value above.
                val max = getItem(c.elements, "max", 100)
                if (max == getItem(control.elements, "max", 100)) {
                    c.elements["maxItem"] = getItem(control.elements, "maxItem", 0).toString()
                    c.elements["minItem"] = getItem(control.elements, "minItem", 0).toString()
                } else if (max == 100) {
                    c.elements["maxItem"] = (getItem(control.elements, "maxItem", 0) / 10.0f).roundToInt().toString()
                    c.elements["minItem"] = (getItem(control.elements, "minItem", 0) / 10.0f).roundToInt().toString()
                } else if (max == 1000) {
                    c.elements["maxItem"] = (getItem(control.elements, "maxItem", 0) * 10).toString()
                    c.elements["minItem"] = (getItem(control.elements, "minItem", 0) * 10).toString()
                }
            } else {
                // Any other control takes the preset's selection and its whole elements map, not
                // single keys.
                c.selectIndex = control.selectIndex
                c.elements = control.elements
            }
        }
        // Recursion follows the preset tree, so live controls with no preset counterpart are never
        // touched.
        control.controls.forEach {
            compare(it)
        }
    }

    /**
     * Returns true only if the item is within the live min..max range, which falls back to 1..4. A
     * missing item reads as 0 and so fails.
     */
    private fun compareAmount(control: Control): Boolean {
        if (ctlMap.containsKey(control.uuid)) {
            val c = ctlMap[control.uuid]!!
            val max = getItem(c.elements, "max", 4)
            val min = getItem(c.elements, "min", 1)
            val item = getItem(control.elements, "item", 0)
            if (min <= item && item <= max) {
                c.elements["item"] = getItem(control.elements, "item", 0).toString()
                // Fill up to four child controls by cloning the first one
                if (c.controls.size < 4) {
                    val l = 4 - c.controls.size
                    for (i in 0 until l) {
                        // This needs at least one existing child. With one child, three clones are
                        // made using i = 0, 1 and 2, and each is indexed so that later uuid
                        // lookups can reach it.
                        val k = c.controls[0].clone(i)
                        c.controls.add(k)
                        exCtl(k)
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * This follows the same range check and padding to four children as compareAmount, but for
     * street-light counts.
     */
    private fun compareStreetLightNum(control: Control): Boolean {
        if (ctlMap.containsKey(control.uuid)) {
            val c = ctlMap[control.uuid]!!
            val max = getItem(c.elements, "max", 4)
            val min = getItem(c.elements, "min", 1)
            val item = getItem(control.elements, "item", 0)
            if (min <= item && item <= max) {
                c.elements["item"] = getItem(control.elements, "item", 0).toString()
                if (c.controls.size < 4) {
                    val l = 4 - c.controls.size
                    for (i in 0 until l) {
                        val k = c.controls[0].clone(i)
                        c.controls.add(k)
                        exCtl(k)
                    }
                }
                return true
            }
        }
        return false
    }

}
