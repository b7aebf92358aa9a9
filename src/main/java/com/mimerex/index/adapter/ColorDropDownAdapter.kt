/*
 * Lists the color controls of one target device and binds each row to a process object, chosen by
 * the row's controlName. That object mounts the device, view holder and control onto the row. Dim
 * and street-light processes are cached per adapter position, so a rebind reuses the same object,
 * and removeDimSync walks both caches. Plain color processes are created fresh on every bind and
 * are not kept.
 */
package com.mimerex.index.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.index.R
import com.mimerex.index.adapter.process.ColorDesProcess
import com.mimerex.index.adapter.process.ColorDimDesProcess
import com.mimerex.index.adapter.process.StreetLightDesProcess
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

class ColorDropDownAdapter(val device:TargetDevice,data:List<Control>): BaseQuickAdapter<Control, BaseViewHolder>(R.layout.item_control_color_dropdown, data) {

    val colorDimDesProcessMap = LinkedHashMap<Int,ColorDimDesProcess>()
    val streetLightDesProcessMap = LinkedHashMap<Int,StreetLightDesProcess>()

    override fun convert(helper: BaseViewHolder, item: Control) {
        // Rows whose controlName matches none of the three names are left unbound.
        if (item.controlName == "OPT_COLOR_DES") {
            val colorDesProcess = ColorDesProcess(helper.absoluteAdapterPosition)
            colorDesProcess.mount(device, helper, item)
        } else if (item.controlName == "OPT_COLOR_DIM_DES") {
            // The entry is created only on the first bind of this position and is never removed
            // here, so later binds at the same position reuse it.
            if (colorDimDesProcessMap[helper.absoluteAdapterPosition] == null) colorDimDesProcessMap[helper.absoluteAdapterPosition] = ColorDimDesProcess(helper.absoluteAdapterPosition)
            colorDimDesProcessMap[helper.absoluteAdapterPosition]?.mount(device, helper, item)
        } else if (item.controlName == "OPT_STREET_LIGHT_DES") {
            if (streetLightDesProcessMap[helper.absoluteAdapterPosition] == null) streetLightDesProcessMap[helper.absoluteAdapterPosition] = StreetLightDesProcess(helper.absoluteAdapterPosition)
            streetLightDesProcessMap[helper.absoluteAdapterPosition]?.mount(device, helper, item)
        }
    }

    /**
     * 让所有已缓存的颜色转换控件移除调光同步
     */
    fun removeDimSync() {
        // Reaches only processes cached by earlier binds, in the LinkedHashMap's first-bind order.
        // Plain color rows have no cached process.
        colorDimDesProcessMap.forEach { (id: Int, colorDimDesProcess: ColorDimDesProcess) -> colorDimDesProcess.removeDimSync()
        }
        streetLightDesProcessMap.forEach { (id: Int, streetLightDesProcess: StreetLightDesProcess) -> streetLightDesProcess.removeDimSync() }
    }
}
