/*
 * Maps one Control to a two-thumb kelvin slider. mount seeds RangeSeekDelegate with the control's
 * bounds and stored thumbs, then registers four callbacks that all end in sendCmd. The first two
 * send in-progress values for the low and high thumb. The third sends one final value and the
 * fourth sends both bounds, and each of these two also records a FastOptionStep and resets the
 * undo manager's temp copy from FullCmdUtil.getConfigRoot(). sendCmd keeps each thumb in elements,
 * so undo replays can read minItem and maxItem back.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.RangeSeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.common.widget.RangeSeek

/**
 * CCT range slider in kelvin (default 2700..7500, step 100), built like HueRangeProcess. As with
 * the other range pairs (6/7, 0x24/0x25, 0x26/0x27), the low bound goes out under the control's
 * cmd and the high bound under the next id.
 */
class CctRangeProcess : IControlProcess {

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        val seek = RangeSeek()
        seek.initColorList(mutableListOf(Color.parseColor("#FF9A3C"), Color.WHITE, Color.parseColor("#BFD8FF")), mutableListOf())
        // Element values are strings, so the kelvin defaults are strings too; minItem and maxItem
        // may be null when no thumb has been stored yet.
        RangeSeekDelegate.initView(
            helper.getView(R.id.seekBar),
            mutableMapOf(
                "max" to (control.elements["max"] ?: "7500"),
                "min" to (control.elements["min"] ?: "2700"),
                "step" to (control.elements["step"] ?: "100"),
                "minItem" to control.elements["minItem"],
                "maxItem" to control.elements["maxItem"],
            ),
            "K",
            com.mimerex.common.R.string.ctl_cct_range,
            seek
        )
        RangeSeekDelegate.initListener(
            device,
            helper.getView(R.id.seekBar),
            { sendCmd(device, control, it, true) },
            { sendCmd(device, control, it, false) },
            { value, isLeft ->
                sendCmd(device, control, value, isLeft, isEnd = true)
                val operate = FastOptionStep()
                operate.setDoOnApply { it, oldItem ->
                    val key = if (isLeft) "minItem" else "maxItem"
                    // On undo or redo the step's item supplies the stored thumb (0 if absent),
                    // which is re-sent against the live oldItem and also rewrites oldItem's
                    // element.
                    sendCmd(device, oldItem, it.elements.getItem(key, 0), isLeft, isEnd = true)
                }
                device.redoAndUndoManger?.onFastCommand(control, operate)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            },
            { min, max ->
                sendCmd(device, control, min, true, delayTime = (device.commandGapTime * 2).toInt())
                sendCmd(device, control, max, false, delayTime = (device.commandGapTime * 2).toInt())
                val operate = FastOptionStep()
                operate.setDoOnApply { it, oldItem ->
                    sendCmd(device, oldItem, it.elements.getItem("minItem", 0), true, isEnd = true)
                    sendCmd(device, oldItem, it.elements.getItem("maxItem", 0), false, isEnd = true)
                }
                device.redoAndUndoManger?.onFastCommand(control, operate)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            },
        )
    }

    private fun sendCmd(device: TargetDevice, item: Control, value: Int, isLeft: Boolean, delayTime: Int = 0, isEnd: Boolean = false) {
        val key = if (isLeft) "minItem" else "maxItem"
        item.elements[key] = "$value"
        FullCmdUtil.setCmdValue(if (isLeft) "OPT_CCT1" else "OPT_CCT2", value)
        // The high bound's cmd is the low cmd plus one in hex: "24" parses to 36, plus one is 37,
        // written back as "25".
        val cmd = if (isLeft) item.cmd else (item.cmd.toInt(16) + 1).toString(16)
        MessageHelper.sendNormalCmd(device, cmd, value, delayTime = delayTime, isEnd = isEnd)
    }
}
