/*
 * Binds a seek bar that edits a background dimming value stored as an integer in tenths, so the
 * default stored range of 0 to 1000 is shown as 0.0 to 100.0 percent. mount casts the item to
 * Control, then wires the view, the seek listeners and the dim-sync subscription in that order, so
 * seek is assigned before any listener is registered. Incoming sync events and undo/redo write the
 * value into item.elements["item"] and push it to the seek with setProcessUnCall. Values sent to
 * the device pass through toLt1000Dim, and sends from the first progress callback are throttled by
 * the device's commandGapTime.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import android.text.InputType
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.getDimValue
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.ToggleContent
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.utils.toCommandDim
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.common.widget.SingleSeek
import kotlin.math.absoluteValue

/**
 * 背景亮度控制,数值以 0.1 为步长显示
 */
class BgDimLt1000Process : IControlProcess {

    companion object {
        private const val pUnit = "%"
    }

    public lateinit var seek: SingleSeekView
    private var toggleState = true // 默认满亮度状态

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // The unchecked cast throws ClassCastException if the adapter passes anything other than a
        // Control.
        item as Control
        initView(helper, item)
        initListener(device, helper, item)
        initDimSync(item)
    }


    private fun initView(helper: BaseViewHolder, item: Control) {
        seek = helper.getView(R.id.seekBar)

        seek.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val dimMutableStepsMaxDim =
            getDimValue(item.elements,"item")
        // Stored integers are shown in tenths, so 123 becomes "12.3".
        seek.setConvertValue { input ->
            String.format("%.1f", input / 10f)
        }
        // Typed text is parsed back into tenths: "12,5" or "12*5" becomes 12.5 and then 125. Text
        // that is still not a number after the replacement makes toFloat throw
        // NumberFormatException.
        seek.setConvertInput { it ->
            convertStringToDot(it)
                .toFloat()
                .times(10)
                .toInt()
        }
        val seekh = SingleSeek()
        seekh.initColorList(
            mutableListOf(Color.parseColor("#1C1F28"), Color.parseColor("#CECFD1")),
            mutableListOf()
        )
        // If elements has no "max", "min" or "step", the seek covers 0 to 1000 in steps of 1,
        // which displays as 0.0 to 100.0 in steps of 0.1.
        SeekDelegate.initView(
            helper.getView(R.id.seekBar),
            mutableMapOf(
                "max" to getItem(item.elements, "max", 1000),
                "min" to getItem(item.elements, "min", 0),
                "step" to getItem(item.elements, "step", 1),
                "item" to dimMutableStepsMaxDim
            ),
            pUnit,
            com.mimerex.common.R.string.ctl_dim,
            seekh
        )
    }

    // 将输入中的 '*' 和 ',' 统一替换为小数点
    private fun convertStringToDot(input: String): String {
        val regex = "[*,]"
        return input.replace(Regex(regex), ".")

    }

    private fun initDimSync(item: Control) {
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(eventType: Int, data: Any) {
                when (eventType) {
                    // Toggle events only record the new state and reshow the stored value; the
                    // value itself is not changed here.
                    0 -> {
                        data as ToggleContent
                        toggleState = data.toggleState
                        val dimValue = getDimValue(
                            item.elements,
                            "item"
                        )

                        seek.setProcessUnCall(dimValue)
                    }

                    1 -> {
                        data as DimContent
                        if (data.value == 0) { //改变值本身
                            item.elements["item"] = data.value.toString()
                        } else {
                            //根据syncRatio和syncDim重新计算值
                            val syncRatio = getItem(item.elements, "syncRatio", 0)
                            // Example: syncRatio 500, syncDim 100 and an incoming value of 80 give
                            // 500 / 100.0 * 80 = 400. Because syncDim is converted to Float, the
                            // division is not integer division, so a ratio below 1 is not
                            // truncated to 0 before the multiply.
                            val syncDim = getItem(item.elements, "syncDim", 0)
                            LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                            // A missing or zero syncDim stores the incoming value unscaled, so
                            // there is never a division by zero.
                            if (syncDim > 0) {
                                val newDim = (syncRatio / syncDim.toFloat() * data.value).toInt()
                                FullCmdUtil.syncEffectMaxDim(item.uuid, newDim, item)
                                item.elements["item"] = newDim.toString()
                            } else {
                                item.elements["item"] = data.value.toString()
                            }
                        }
                        // The saved string is parsed again, so the seek shows exactly what was
                        // just stored.
                        item.elements["item"]?.let { seek.setProcessUnCall(it.toInt()) }
                    }
                }
            }

        })
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        //每个命令发完之后,更新effectDim和configRoot,同时更新控件
        var lastSendTime = System.currentTimeMillis()
        SeekDelegate.initListener(helper, device, helper.getView(R.id.seekBar), item,
            null,
            { progress ->
                FullCmdUtil.setEffectMaxDim(item.uuid, progress, item)
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                item.elements["item"] = progress.toString()
                FullCmdUtil.setCmdValue(item.controlName, progress.toLt1000Dim())
                // Local state is updated on every call, but a command is sent only when more than
                // commandGapTime ms have passed. With a gap of 100 and lastSendTime 1000, a call
                // at 1050 is skipped, and a call at 1101 sends and moves lastSendTime to 1101.
                if (System.currentTimeMillis() - lastSendTime > device.commandGapTime  ) {
                    lastSendTime = System.currentTimeMillis()
                    MessageHelper.sendNormalCmd(device,
                        item. cmd,
                        progress.toLt1000Dim(), isUp =  2)

                }
                true
            },
            { progress ->
                FullCmdUtil.setEffectMaxDim(item.uuid, progress, item)
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                // Event type 1 with a DimContent matches the branch that initDimSync handles,
                // where listeners rescale the value by syncRatio and syncDim.
                DimSyncManger.callMain(
                    1, DimContent(
                        FullCmdUtil.effectDim
                    )
                )
            }
        ) { progress ->
            val option = FastOptionStep()
            // Undo and redo copy the step's value into the live item and resend it, on the LT_1000
            // scale as the live path does.
            option.doOnApply = { newItem, oldItem ->
                val newDim = getItem(newItem.elements, "item", 0)
                oldItem.elements["item"] = getItem(newItem.elements, "item", 0).toString()
                FullCmdUtil.setEffectMaxDim(
                    item.uuid,
                    newDim, item
                )
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                FullCmdUtil.setCmdValue(oldItem.controlName, newDim.toCommandDim().toLt1000Dim())
                MessageHelper.sendNormalCmd(
                    device, oldItem.cmd, newDim.toCommandDim().toLt1000Dim(),
                    isUp = 0, time = 0,true
                )
                seek.setProcessUnCall(newDim.absoluteValue)
            }

            // When the device has no redoAndUndoManger, both undo-manager calls are skipped, but
            // the command below is still sent.
            device.redoAndUndoManger?.onFastCommand(
                item,
                option
            )
            device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            // This last callback sends its value without the gap check, so the value goes out even
            // if the last throttled call was skipped.
            MessageHelper.sendNormalCmd(
                device,
                item.cmd,
                progress.toLt1000Dim(),
                isUp = 2,
                time = 0,
                true
            )
        }

        // The string argument is ignored; external UI changes only move the seek and leave
        // item.elements untouched.
        item.callUIChange = {str, value ->
            seek.setProcessUnCall(value)
        }
    }
}
