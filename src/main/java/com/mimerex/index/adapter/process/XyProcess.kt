package com.mimerex.index.adapter.process

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.index.R
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.nanlinksdk.utils.to2Byte

/**
 * CIE-xy picker over the xy chart. The touch point gives x (left to right) and y (bottom to top)
 * on the control's 0..max scale (default 10000, i.e. 0.0000..1.0000), kept under "x"/"y" and sent
 * as the control's cmd with x and y as two bytes each. Moves are throttled to twice the command
 * gap; the release is a final frame and an undo step.
 */
class XyProcess : IControlProcess {
    private lateinit var tvValue: TextView

    @SuppressLint("ClickableViewAccessibility")
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        val max = control.elements.getItem("max", 10000)
        tvValue = helper.getView(R.id.tv_value)
        helper.setText(R.id.tv_title, com.mimerex.common.R.string.ctl_xy)
        show(control, max)
        var time = 0L
        helper.getView<View>(R.id.iv_xy).setOnTouchListener { v, e ->
            if (e.action == MotionEvent.ACTION_DOWN) device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            val x = (e.x / v.width * max).toInt().coerceIn(0, max)
            val y = ((1 - e.y / v.height) * max).toInt().coerceIn(0, max)
            val end = e.action == MotionEvent.ACTION_UP
            val now = System.currentTimeMillis()
            if (end || now - time > device.commandGapTime * 2) {
                time = now
                send(device, control, x, y, end)
                show(control, max)
            }
            if (end) {
                val step = FastOptionStep()
                step.setDoOnApply { newItem, oldItem ->
                    send(device, oldItem, newItem.elements.getItem("x", 0), newItem.elements.getItem("y", 0), true)
                    show(oldItem, max)
                }
                device.redoAndUndoManger?.onFastCommand(control, step)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            }
            true
        }
    }

    private fun show(control: Control, max: Int) {
        val x = control.elements.getItem("x", 0) / max.toFloat()
        val y = control.elements.getItem("y", 0) / max.toFloat()
        tvValue.text = String.format("x:%.4f  y:%.4f", x, y)
    }

    private fun send(device: TargetDevice, control: Control, x: Int, y: Int, isEnd: Boolean) {
        control.elements["x"] = "$x"
        control.elements["y"] = "$y"
        MessageHelper.sendNormalCmd(device, control.cmd, x.to2Byte() + y.to2Byte(), isEnd = isEnd)
    }
}
