/*
 * Binds a two-thumb range seek bar for the minimum and maximum flash count. Each value change goes
 * through sendCmd, which writes the Control's "minItem" or "maxItem", updates the FullCmdUtil
 * entry and sends command "26" or "27" with a one-byte value. Callbacks that finish a change also
 * register an undo/redo step with the device's redoAndUndoManger and then reset its temp state
 * against FullCmdUtil.configRoot.
 */
package com.mimerex.index.adapter.process

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.RangeSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.RangeSeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.nancomponent.view.NormalRangeSeek

class FlashTimesProcess : IControlProcess {

    override fun mount( device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val newItem = item as Control
        initView(helper, newItem)
        initListener(device, helper, newItem)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        val seek = NormalRangeSeek()
        helper.getView<RangeSeekView>(R.id.seekBar).iniIcon(R.drawable.ic_flashtime_s, R.drawable.ic_flashtime_e)
        // Element values are passed raw, with no defaults, so a missing key puts null into the
        // map.
        RangeSeekDelegate.initView(
            helper.getView(R.id.seekBar),
            mutableMapOf(
                "max" to item.elements["max"],
                "min" to item.elements["min"],
                "step" to item.elements["step"],
                "minItem" to item.elements["minItem"],
                "maxItem" to item.elements["maxItem"]
            ),
            "",
            com.mimerex.common.R.string.ctl_flash_times,
            seek
        )
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        RangeSeekDelegate.initListener(
            device,
            helper.getView(R.id.seekBar),
            {
                // This callback always routes its value to the minimum side; the next one always
                // routes to the maximum side. Neither sets a delay or resend.
                sendCmd(device, item, it, true)
            },
            {
                sendCmd(device, item, it, false)
            },
            { left, complete ->
                sendCmd(device, item, left, complete, reSend = true)
                //记录
                device.redoAndUndoManger?.onFastCommand(item, FastOptionStep().apply {
                    // On undo or redo, it reads the matching stored value from the given Control
                    // (defaulting to 0) and resends it against oldItem, on the same side chosen
                    // when the step was recorded.
                    doOnApply = { it: Control, oldItem: Control ->
                        if (complete) {
                            sendCmd(device, oldItem, it.elements.getItem("minItem", 0), complete, reSend = true)
                        } else {
                            sendCmd(device, oldItem, it.elements.getItem("maxItem", 0), complete, reSend = true)
                        }
                    }
                })
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            },
            { left, right ->
                //写入去抖
                sendCmd(device, item, left, true, (device.commandGapTime * 2).toInt())
                sendCmd(device, item, right, false, (device.commandGapTime * 2).toInt())
                // 记录
                device.redoAndUndoManger?.onFastCommand(item, FastOptionStep().apply {
                    // Restores both stored ends, minimum first, with reSend.
                    doOnApply = { it: Control, oldItem: Control ->
                        sendCmd(device, oldItem, it.elements.getItem("minItem", 0), true, reSend = true)
                        sendCmd(device, oldItem, it.elements.getItem("maxItem", 0), false, reSend = true)
                    }

                })
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            }
        )
    }

    /**
     * isLeft picks the minimum side (key "minItem", "OPT_FLASH_TIMES_L", command 0x26) or the
     * maximum side ("maxItem", "OPT_FLASH_TIMES_H", 0x27). 0x26.toString(16) yields the text "26".
     * The element string is updated before the command is sent. delayTime 0 and reSend false are
     * the defaults for plain drag updates.
     */
    private fun sendCmd(device: TargetDevice, item: Control, value: Int, isLeft: Boolean, delayTime: Int = 0, reSend: Boolean = false) {
        if (isLeft) {
            item.elements["minItem"] = value.toString()
            FullCmdUtil.setCmdValue("OPT_FLASH_TIMES_L", value)
            MessageHelper.sendNormalCmd(device, 0x26.toString(16), value, 1, delayTime, reSend)
        } else {
            item.elements["maxItem"] = value.toString()
            FullCmdUtil.setCmdValue("OPT_FLASH_TIMES_H", value)
            MessageHelper.sendNormalCmd(device, 0x27.toString(16), value, 1, delayTime, reSend)
        }
    }
}
