/*
 * Ties a control to the shared gel list. mount paints the stored gel and, on each tap, builds a
 * picker over a copy of ColorPaperManger's list. Selection, apply and cancel all go through send,
 * which writes FullCmdUtil and sends the control's cmd. Only final sends store the DMX number
 * under item, so previews leave the applied gel in place for cancel.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import android.view.Gravity
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.index.R
import com.mimerex.index.bean.control.ColorPaper
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.utils.ColorPaperManger
import com.mimerex.index.widget.GelSelectHorizonPop

/**
 * Gel row: shows the applied gel (its DMX number is kept under "item", name and colour under
 * "name"/"color") and opens the gel picker. A picked gel is previewed on the fixture; "apply"
 * sends it as a final frame with an undo step; "cancel" sends the applied gel again.
 */
class GelProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        helper.setText(R.id.tv_title, com.mimerex.common.R.string.ctl_gel)
        show(helper, control)
        helper.getView<View>(R.id.cl_gel).setOnClickListener { v ->
            val pop = GelSelectHorizonPop(v.context, device.rvHeight)
            pop.paperList = ColorPaperManger.colorPaperList.toMutableList()
            pop.iniUi()
            pop.notifyData()
            // Previews are not final and leave the elements untouched.
            pop.onColorPaperSelected = { send(device, control, it.dmx.toInt(), false) }
            pop.onColorPaperApply = { paper ->
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
                apply(device, control, paper)
                show(helper, control)
                val step = FastOptionStep()
                step.setDoOnApply { newItem, oldItem ->
                    listOf("item", "name", "color").forEach { k -> newItem.elements[k]?.let { oldItem.elements[k] = it } }
                    send(device, oldItem, oldItem.elements.getItem("item", 0), true)
                    show(helper, oldItem)
                }
                device.redoAndUndoManger?.onFastCommand(control, step)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            }
            // Re-sends the stored DMX number (0 if none) as a final frame, replacing the preview.
            pop.onCancel = { send(device, control, control.elements.getItem("item", 0), true) }
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0)
        }
    }

    private fun apply(device: TargetDevice, control: Control, paper: ColorPaper) {
        control.elements["name"] = paper.name
        control.elements["color"] = "${paper.cursorColor}"
        send(device, control, paper.dmx.toInt(), true)
    }

    private fun send(device: TargetDevice, control: Control, dmx: Int, isEnd: Boolean) {
        if (isEnd) control.elements["item"] = "$dmx"
        FullCmdUtil.setCmdValue(control.controlName, dmx)
        MessageHelper.sendNormalCmd(device, control.cmd, dmx, isEnd = isEnd)
    }

    private fun show(helper: BaseViewHolder, control: Control) {
        helper.setText(R.id.tv_gel_name, control.elements["name"] ?: "")
        // Without a stored colour the swatch is white, and without a name the label is blank.
        helper.getView<View>(R.id.v_color).setBackgroundColor(control.elements.getItem("color", Color.WHITE))
    }
}
