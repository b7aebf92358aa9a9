package com.mimerex.index.adapter.process

import android.graphics.Color
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.RgbPicker
import com.mimerex.index.R
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.nanlinksdk.utils.to1Byte

/**
 * RGBW picker: the picked colour gives r, g, b and the picker's white share gives w (0..255),
 * kept under "r","g","b","w" and sent as the control's cmd with one byte each. Drags are
 * throttled to twice the command gap; the release is a final frame and an undo step. The device
 * hears of each colour through onRgbwChange.
 */
class RgbwProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        helper.setText(R.id.tv_title, com.mimerex.common.R.string.ctl_rgbw)
        val picker = helper.getView<RgbPicker>(R.id.picker_rgbw)
        val e = control.elements
        picker.post { picker.setRGB(e.getItem("r", 255), e.getItem("g", 255), e.getItem("b", 255), e.getItem("w", 0)) }
        var time = 0L
        picker.onChange = { color, w ->
            val now = System.currentTimeMillis()
            if (now - time > device.commandGapTime * 2) {
                time = now
                send(device, control, color, w, false)
            }
        }
        picker.onTouchUp = { color, w ->
            send(device, control, color, w, true)
            val step = FastOptionStep()
            step.setDoOnApply { newItem, oldItem ->
                val n = newItem.elements
                send(device, oldItem, Color.rgb(n.getItem("r", 0), n.getItem("g", 0), n.getItem("b", 0)), n.getItem("w", 0), true)
                picker.setRGB(n.getItem("r", 0), n.getItem("g", 0), n.getItem("b", 0), n.getItem("w", 0))
            }
            device.redoAndUndoManger?.onFastCommand(control, step)
            device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
        }
    }

    private fun send(device: TargetDevice, control: Control, color: Int, w: Int, isEnd: Boolean) {
        val rgbw = listOf(Color.red(color), Color.green(color), Color.blue(color), w.coerceIn(0, 255))
        listOf("r", "g", "b", "w").forEachIndexed { i, k -> control.elements[k] = "${rgbw[i]}" }
        MessageHelper.sendNormalCmd(device, control.cmd, rgbw.map { to1Byte(it) }, isEnd = isEnd)
        device.onRgbwChange?.invoke(color)
    }
}
