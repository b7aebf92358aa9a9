/*
 * Binds a two-thumb hue slider in a list row and turns thumb changes into device commands. mount
 * casts the item to Control and runs initView before initListener. Every change goes through
 * sendCmd, which updates the element, the FullCmdUtil value and the device, in that order. The
 * final-change callbacks also record an undo step, and replaying that step calls sendCmd again
 * with the stored minItem or maxItem.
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

class HueRangeProcess : IControlProcess {

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val item = item as Control
        initView(helper, item)
        initListener(device, helper,  item)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        // The track has seven stops at hues 0 to 360 in steps of 60, with saturation 0.6 and full
        // value. Hues 0 and 360 give the same red, so the gradient starts and ends on one colour.
        // The second list is left empty.
        val seek = RangeSeek()
        seek.initColorList(mutableListOf<Int>().apply {
            add(Color.HSVToColor(floatArrayOf(0f,0.6f,1f)))
            add(Color.HSVToColor(floatArrayOf(60f,0.6f,1f)))
            add(Color.HSVToColor(floatArrayOf(120f,0.6f,1f)))
            add(Color.HSVToColor(floatArrayOf(180f,0.6f,1f)))
            add(Color.HSVToColor(floatArrayOf(240f,0.6f,1f)))
            add(Color.HSVToColor(floatArrayOf(300f,0.6f,1f)))
            add(Color.HSVToColor(floatArrayOf(360f,0.6f,1f)))
        }, mutableListOf())
        // The keys are read straight from item.elements, so a missing key is passed on as null.
        RangeSeekDelegate.initView(
            helper.getView(R.id.seekBar),
            mutableMapOf(
                "max" to item.elements["max"],
                "min" to item.elements["min"],
                "step" to item.elements["step"],
                "minItem" to item.elements["minItem"],
                "maxItem" to item.elements["maxItem"],
            ),
            "",
            com.mimerex.common.R.string.ctl_hue_range,
            seek
        )
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        RangeSeekDelegate.initListener(
            device,
            helper.getView(R.id.seekBar),
            {
                sendCmd(device, item, it, true)
            },
            {
                sendCmd(device, item, it, false)
            },
            { value, isLeft ->
                sendCmd(device, item, value, isLeft, reSend = true)

                // On apply, the step reads minItem or maxItem from the snapshot it is given,
                // passing 0 as getItem's second argument. It then resends that value on oldItem
                // with reSend true.
                val operate = FastOptionStep()
                operate.setDoOnApply { it, oldItem ->
                    if (isLeft) {
                        sendCmd(device, oldItem, it.elements.getItem("minItem", 0), isLeft, reSend = true)
                    } else {
                        sendCmd(device, oldItem, it.elements.getItem("maxItem", 0), isLeft, reSend = true)
                    }
                }
                // Both calls are skipped when the device has no redoAndUndoManger. resetTemp runs
                // after sendCmd has already written the new value through setCmdValue.
                device.redoAndUndoManger?.onFastCommand(item, operate)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())

            },
            { min, max ->
                sendCmd(device, item, min, true, delayTime = (device.commandGapTime * 2).toInt())
                // Both bounds go out with a delay of twice commandGapTime, so a gap of 50 gives
                // 100. reSend stays false here, while the recorded step replays both bounds with
                // reSend true.
                sendCmd(device, item, max, false, delayTime = (device.commandGapTime * 2).toInt())


                val operate = FastOptionStep()
                operate.setDoOnApply { it, oldItem ->

                    sendCmd(device, oldItem, it.elements.getItem("minItem", 0), true, reSend = true)
                    sendCmd(device, oldItem, it.elements.getItem("maxItem", 0), false, reSend = true)

                }
                device.redoAndUndoManger?.onFastCommand(item, operate)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())

            },
        )
    }

    /**
     * isLeft picks minItem and OPT_HUE1 or maxItem and OPT_HUE2, and reSend is forwarded as isEnd.
     * The element is stored as a decimal string, and the id is sent in hex form, which is the same
     * digit for 6 and 7.
     */
    private fun sendCmd(
        device: TargetDevice,
        item: Control,
        value: Int,
        isLeft: Boolean,
        delayTime: Int = 0,
        reSend: Boolean = false
    ) {
        // command id 6 sets the lower hue bound, 7 the upper one
        if (isLeft) {
            item.elements["minItem"] = "$value"
            FullCmdUtil.setCmdValue("OPT_HUE1", value)
            MessageHelper.sendNormalCmd(device, 6.toString(16), value, delayTime = delayTime, isEnd = reSend)
        } else {
            item.elements["maxItem"] = "$value"
            FullCmdUtil.setCmdValue("OPT_HUE2", value)
            MessageHelper.sendNormalCmd(device, 7.toString(16), value, delayTime = delayTime, isEnd = reSend)
        }
    }


}
