/*
 * Binds an interval-range control: a two-thumb seek bar with start and end icons and an "s" unit,
 * whose two sides are written as "minItem" and "maxItem". Four RangeSeekDelegate callbacks route
 * values into sendCmd for one side or into sendCmdMulti for both sides. Each path first checks
 * whether the Control carries an external handler (onElementChange or onRangeChange). If it does,
 * the value goes to that handler and is not stored, mirrored or sent. Otherwise the value goes
 * into elements and FullCmdUtil, a device command is sent, and the last two callbacks register an
 * undo step.
 */
package com.mimerex.index.adapter.processv2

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
import com.mimerex.nancomponent.view.NormalRangeSeek

class IntervalRangeProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        initView(helper, control)
        initListener(device, helper, control)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        val seek = NormalRangeSeek()
        // iniIcon is called on the view before RangeSeekDelegate.initView configures it.
        helper.getView<RangeSeekView>(R.id.seekBar).iniIcon(R.drawable.ic_interval_s, R.drawable.ic_interval_e)
        RangeSeekDelegate.initView(
            helper.getView<RangeSeekView>(R.id.seekBar),
            mutableMapOf(
                "max" to item.elements["max"],
                "min" to item.elements["min"],
                "step" to item.elements["step"],
                "minItem" to item.elements["minItem"],
                "maxItem" to item.elements["maxItem"]
            ),
            "s",
            com.mimerex.common.R.string.ctl_interval_range,
            seek
        )
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        RangeSeekDelegate.initListener(
            device,
            helper.getView<RangeSeekView>(R.id.seekBar),
            {
                // Intermediate updates pass isEnd = false, which becomes reSend = false, or a
                // non-final change when a handler is present.
                sendCmd(device, item, it.toInt(), true, isEnd = false)
            },
            {
                sendCmd(device, item, it.toInt(), false, isEnd = false)
            },
            { it, isLeft ->
                sendCmd(device, item, it.toInt(), isLeft, isEnd = true)
                //  接口类型,无需设置undo操作
                if (item.onElementChange == null) {
                    // Replay targets oldItem, the Control supplied by the manager, and only the
                    // side captured in isLeft; a missing saved value falls back to 0.
                    val step = FastOptionStep()
                    step.doOnApply = { it, oldItem ->
                        if (isLeft) {
                            sendCmd(device, oldItem, getItem(it.elements, "minItem", 0), isLeft, isEnd = true)
                        } else {
                            sendCmd(device, oldItem, getItem(it.elements, "maxItem", 0), isLeft, isEnd = true)
                        }
                    }
                    // The step is registered only when redoAndUndoManger is non-null, and it is
                    // registered before resetTemp.
                    device.redoAndUndoManger?.onFastCommand(item, step)
                    device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
                }
            },
            { minV, maxV ->
                sendCmdMulti(device, item, minV.toInt(), maxV.toInt(), (device.commandGapTime * 2).toInt())
                //  接口类型,无需设置undo操作
                if (item.onRangeChange == null) {
                    // Replay resends both ends from the saved elements with delayTime 0, whereas
                    // the live change waits twice commandGapTime, truncated to Int.
                    val step = FastOptionStep()
                    step.doOnApply = { it, oldItem ->
                        sendCmdMulti(
                            device,
                            oldItem,
                            getItem(it.elements, "minItem", 0),
                            getItem(it.elements, "maxItem", 0),
                            delayTime = 0
                        )
                    }
                    device.redoAndUndoManger?.onFastCommand(item, step)
                    device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
                }
            }
        )
    }

    /**
     * isEnd is forwarded both to setElementChange and as reSend, so only calls made with isEnd
     * true ask for a resend. Command codes are unpadded hex strings: 0x24 gives "24" and 0x25
     * gives "25".
     */
    private fun sendCmd(device: TargetDevice, item: Control, value: Int, isLeftItem: Boolean, isEnd: Boolean) {
        if (isLeftItem) {
            // With a handler present, return early and leave elements, FullCmdUtil and the device
            // untouched.
            if (item.onElementChange != null) {
                item.setElementChange("minItem", value.toString(), isEnd)
                return
            }
            item.elements["minItem"] = value.toString()
            FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_L", value)
            MessageHelper.sendNormalCmd(device, 0x24.toString(16), value, 1, reSend = isEnd)
        } else {
            if (item.onElementChange != null) {
                item.setElementChange("maxItem", value.toString(), isEnd)
                return
            }
            item.elements["maxItem"] = value.toString()
            FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_H", value)
            MessageHelper.sendNormalCmd(device, 0x25.toString(16), value, 1, reSend = isEnd)
        }
    }

    private fun sendCmdMulti(
        device: TargetDevice,
        item: Control,
        value1: Int,
        value2: Int,
        delayTime: Int = 0
    ) {
        // The guard here is onRangeChange, not onElementChange, so a Control that has only an
        // element handler still stores and sends both ends directly.
        if (item.onRangeChange != null) {
            item.setRangeChange(value1.toString(), value2.toString())
            return
        }
        item.elements["minItem"] = value1.toString()
        FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_L", value1)
        // The two ends share the same delayTime and pass no reSend; min is stored and sent before
        // max.
        MessageHelper.sendNormalCmd(device, 0x24.toString(16), value1, 1, delayTime = delayTime)
        item.elements["maxItem"] = value2.toString()
        FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_H", value2)
        MessageHelper.sendNormalCmd(device, 0x25.toString(16), value2, 1, delayTime = delayTime)
    }
}
