/*
 * Binds a hue-range control: a two-thumb seek bar painted with a full hue gradient, where the left
 * side (isLeftItem true) writes "minItem" and the right side writes "maxItem". mount casts the
 * item to Control, builds the bar through RangeSeekDelegate, then wires four callbacks that all
 * end in sendCmd. sendCmd is the single write path: it stores the value in the Control's elements,
 * mirrors it into FullCmdUtil and sends a device command. The last two callbacks also register a
 * FastOptionStep with the device's undo/redo manager, and that step's replay reads the saved
 * values back from elements.
 */
package com.mimerex.index.adapter.processv2

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.controlv2.RangeSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.IControlProcess
import com.mimerex.index.adapter.processv2.util.RangeSeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.common.widget.RangeSeek

class HueRangeProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // mount relies on the item being a Control, and any other MultiItemEntity throws
        // ClassCastException here.
        val control = item as Control
        initView(helper, control)
        initListener(device, helper, control)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        val seek = RangeSeek()
        // Seven stops at 60° hue steps, with saturation 0.6 and full value; the 0° and 360° stops
        // are the same red, so the gradient wraps back to its starting colour at the right end.
        seek.initColorList(
            mutableListOf(
                Color.HSVToColor(floatArrayOf(0f, 0.6f, 1f)),
                Color.HSVToColor(floatArrayOf(60f, 0.6f, 1f)),
                Color.HSVToColor(floatArrayOf(120f, 0.6f, 1f)),
                Color.HSVToColor(floatArrayOf(180f, 0.6f, 1f)),
                Color.HSVToColor(floatArrayOf(240f, 0.6f, 1f)),
                Color.HSVToColor(floatArrayOf(300f, 0.6f, 1f)),
                Color.HSVToColor(floatArrayOf(360f, 0.6f, 1f))
            ),
            ArrayList()
        )
        // All four cursor sizes are 23 dp, converted with the system display density rather than
        // the view's context; at density 3.0 each becomes 69 px.
        seek.initCursorSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 23f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 23f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 23f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 23f, Resources.getSystem().displayMetrics
            )
        )
        // The progress sizes are 14 dp and then two of 2 dp, e.g. 42, 6 and 6 px at density 3.0.
        seek.initProgressSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics
            )
        )

        // Raw element strings are passed without defaults, so a missing key arrives as null, and
        // hue gets an empty unit string.
        RangeSeekDelegate.initView(
            helper.getView<RangeSeekView>(R.id.seekBar),
            mutableMapOf(
                "max" to item.elements["max"],
                "min" to item.elements["min"],
                "step" to item.elements["step"],
                "minItem" to item.elements["minItem"],
                "maxItem" to item.elements["maxItem"]
            ),
            "",
            com.mimerex.common.R.string.ctl_hue_range,
            seek
        )
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        RangeSeekDelegate.initListener(
            device,
            helper.getView<RangeSeekView>(R.id.seekBar),
            {
                // Plain left and right updates send without reSend and add no undo entry.
                sendCmd(device, item, it.toInt(), true)
            },
            {
                sendCmd(device, item, it.toInt(), false)
            },
            { it, isLeft ->
                sendCmd(device, item, it.toInt(), isLeft, reSend = true)
                // This callback has already sent the side named by isLeft with reSend set; it now
                // records an undo step for that side only.
                val step = FastOptionStep()
                // The lambda's item parameter shadows the outer Control, so replay writes to
                // whatever Control the manager passes in; a missing saved value falls back to 0.
                step.doOnApply = { it, item ->
                    if (isLeft) {
                        sendCmd(device, item, getItem(it.elements, "minItem", 0), isLeft)
                    } else {
                        sendCmd(device, item, getItem(it.elements, "maxItem", 0), isLeft)
                    }
                }
                // Both manager calls are skipped when redoAndUndoManger is null; the step is
                // registered before resetTemp receives the current config root.
                device.redoAndUndoManger?.onFastCommand(item, step)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            },
            { minV, maxV ->
                val min = minV.toInt()
                val max = maxV.toInt()
                // Both ends are sent without reSend and with a delay of twice commandGapTime
                // truncated to Int, e.g. 50 gives 100.
                sendCmd(device, item, min, true, (device.commandGapTime * 2).toInt(), false)
                sendCmd(device, item, max, false, (device.commandGapTime * 2).toInt(), false)

                val step = FastOptionStep()
                // Replay sends minItem and then maxItem with no delay.
                step.doOnApply = { it, item ->
                    sendCmd(device, item, getItem(it.elements, "minItem", 0), true, reSend = false)
                    sendCmd(device, item, getItem(it.elements, "maxItem", 0), false, reSend = false)
                }
                device.redoAndUndoManger?.onFastCommand(item, step)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            }
        )
    }

    /**
     * The element is written before the command goes out, so anything that reads elements
     * afterwards, undo replay included, sees the new value. Command codes are unpadded hex
     * strings: 0x06 becomes "6" and 0x07 becomes "7".
     */
    private fun sendCmd(device: TargetDevice, item: Control, value: Int, isLeftItem: Boolean, delayTime: Int = 0, reSend: Boolean = false) {
        if (isLeftItem) {
            item.elements["minItem"] = value.toString()
            FullCmdUtil.setCmdValue("OPT_HUE1", value)
            MessageHelper.sendNormalCmd(device, 0x06.toString(16), value, delayTime = delayTime, reSend = reSend)
        } else {
            item.elements["maxItem"] = value.toString()
            FullCmdUtil.setCmdValue("OPT_HUE2", value)
            MessageHelper.sendNormalCmd(device, 0x07.toString(16), value, delayTime = delayTime, reSend = reSend)
        }
    }
}
