/*
 * Binds a two-thumb interval slider with start and end icons and maps its changes to the lower and
 * upper interval commands. mount runs initView, then initListener. A Control that carries
 * onElementChange or onRangeChange is routed to setElementChange or setRangeChange instead. In
 * that case no element, FullCmdUtil value or device message is written, and no undo step is
 * recorded. Otherwise sendCmd handles one bound and sendCmdMulti handles both, each updating the
 * element, the stored command value and the device, in that order.
 */
package com.mimerex.index.adapter.process

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.RangeSeekView
import com.mimerex.index.adapter.process.util.RangeSeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.nancomponent.view.NormalRangeSeek

class IntervalRangeProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val item = item as Control
        initView(helper, item)
        initListener(device, helper, item)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        val seek = NormalRangeSeek()
        helper.getView<RangeSeekView>(com.mimerex.index.R.id.seekBar)
            .iniIcon(
                com.mimerex.index.R.drawable.ic_interval_s,
                com.mimerex.index.R.drawable.ic_interval_e
            )
        // The keys are copied from item.elements unchanged, so a missing key arrives as null.
        RangeSeekDelegate.initView(
            helper.getView(com.mimerex.index.R.id.seekBar),
            mutableMapOf(
                "max" to item.elements["max"],
                "min" to item.elements["min"],
                "step" to item.elements["step"],
                "minItem" to item.elements["minItem"],
                "maxItem" to item.elements["maxItem"],
            ),
            "s",
            com.mimerex.common.R.string.ctl_interval_range,
            seek,
        )
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        RangeSeekDelegate.initListener(
            device,
            helper.getView(com.mimerex.index.R.id.seekBar),
            {
                // The first two callbacks send with isEnd false, so their values are not marked
                // final. Only the third and fourth callbacks record undo steps.
                sendCmd(device, item, it, true, false)
            },
            {
                sendCmd(device, item, it, false, false)
            },
            { value, isLeft ->
                sendCmd(device, item, value, isLeft, true)
                // When the item forwards element changes, sendCmd has already handed the value to
                // setElementChange, so no undo step is built.
                if (item.onElementChange != null) {
                    return@initListener
                }
                val operate = FastOptionStep()
                // Replay reads the stored bound from the snapshot passed to apply, with 0 as
                // getItem's second argument. It resends that value as final on oldItem.
                operate.setDoOnApply { it, oldItem ->
                    if (isLeft) {
                        sendCmd(
                            device,
                            oldItem,
                            it.elements.getItem("minItem", 0),
                            isLeft,
                            true
                        )
                    } else {
                        sendCmd(
                            device,
                            oldItem,
                            it.elements.getItem("maxItem", 0),
                            isLeft,
                            true
                        )
                    }
                }
                // Both calls need a redoAndUndoManger. resetTemp follows once setCmdValue has
                // written the new bound.
                device.redoAndUndoManger?.onFastCommand(item, operate)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            },
            { min, max ->
                sendCmdMulti(device, item, min, max, delayTime = (device.commandGapTime * 2).toInt())
                // Both bounds were sent with twice commandGapTime as delay, so 40 becomes 80. The
                // same early return applies when range changes are forwarded.
                if (item.onRangeChange != null) {
                    return@initListener
                }
                val operate = FastOptionStep()
                // The replay sends both stored bounds with no delay, because delayTime defaults to
                // 0.
                operate.setDoOnApply { it, oldItem ->
                    sendCmdMulti(
                        device,
                        oldItem,
                        it.elements.getItem("minItem", 0),
                        it.elements.getItem("maxItem", 0)
                    )
                }
                device.redoAndUndoManger?.onFastCommand(item, operate)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            },
        )
    }

    /**
     * isEnd goes either to setElementChange or to sendNormalCmd. 36.toString(16) is "24" and
     * 37.toString(16) is "25", so the hex form is what reaches MessageHelper. Both branches pass 1
     * as the fourth argument.
     */
    private fun sendCmd(
        device: TargetDevice,
        item: Control,
        value: Int,
        isLeft: Boolean,
        isEnd: Boolean
    ) {
        // command id 36 sets the lower interval bound, 37 the upper one
        if (isLeft) {
            if (item.onElementChange != null) {
                item.setElementChange("minItem", value.toString(), isEnd)
                return
            }
            item.elements["minItem"] = "$value"
            FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_L", value)
            MessageHelper.sendNormalCmd(
                device,
                36.toString(16),
                value,
                1,
                isEnd = isEnd
            )
        } else {
            if (item.onElementChange != null) {
                item.setElementChange("maxItem", value.toString(), isEnd)
                return
            }
            item.elements["maxItem"] = "$value"
            FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_H", value)
            MessageHelper.sendNormalCmd(
                device,
                37.toString(16),
                value,
                1,
                isEnd = isEnd
            )
        }
    }

    private fun sendCmdMulti(
        device: TargetDevice,
        item: Control,
        vMin: Int,
        vMax: Int,
        delayTime: Int = 0
    ) {
        // The range callback receives both values as strings. The early return means neither bound
        // is stored or sent here.
        if (item.onRangeChange != null) {
            item.setRangeChange(vMin.toString(), vMax.toString())
            return
        }
        item.elements["minItem"] = "$vMin"
        FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_L", vMin)
        MessageHelper.sendNormalCmd(
            device,
            36.toString(16),
            vMin,
            1,
            delayTime = delayTime
        )

        // The upper bound is written only after the lower bound's call, with the same delayTime.
        // isEnd is left at sendNormalCmd's default.
        item.elements["maxItem"] = "$vMax"
        FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_H", vMax)
        MessageHelper.sendNormalCmd(
            device,
            37.toString(16),
            vMax,
            1,
            delayTime = delayTime
        )
    }
}
