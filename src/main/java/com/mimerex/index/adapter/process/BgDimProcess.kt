/*
 * Binds a seek bar for background dimming on the plain scale, 0 to 100 by default, and ties it to
 * the shared FullCmdUtil dim state, DimSyncManger events and the device undo manager. mount reads
 * the device toggle status first, then wires the view, the seek listeners and the dim-sync
 * subscription. While the toggle is off, the seek shows 0, but the stored value is kept. In this
 * class, sendNormalCmd is called only from the final seek callback and from undo/redo.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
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
import com.mimerex.common.widget.SingleSeek
import kotlin.math.absoluteValue

/**
 * 背景亮度控制
 */
class BgDimProcess : IControlProcess {

    companion object {
        private const val pUnit = "%"
    }

    public lateinit var seek: SingleSeekView
    private var toggleState = true // 默认满亮度状态

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // This is read before initDimSync, so toggleState reflects the device until the first
        // toggle event arrives; toggleStatus 1 means on, and any other value means off.
        toggleState = device.toggleStatus == 1
        item as Control
        initView(helper, item)
        initListener(device, helper,item)
        initDimSync(item)
    }

    private fun initDimSync(item: Control) {
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(eventType: Int, data: Any) {
                when (eventType) {
                    0 -> {
                        data as ToggleContent
                        toggleState = data.toggleState
                        // With the toggle off, the seek shows 0 while elements["item"] keeps the
                        // old value, so turning the toggle back on shows that value again.
                        val dimValue = if (toggleState) getDimValue(item.elements, "item") else 0

                        seek.setProcessUnCall(dimValue)
                    }

                    1 -> {
                        data as DimContent
                        if (data.value == 0) { //改变值本身
                            item.elements["item"] = data.value.toString()
                        } else {
                            //根据syncRatio和syncDim重新计算值
                            val syncRatio = getItem(item.elements, "syncRatio", 0)
                            val syncDim = getItem(item.elements, "syncDim", 0)
                            LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                            // A zero or missing syncDim stores the incoming value unscaled instead
                            // of dividing by it.
                            if (syncDim > 0) {
                                // Example: syncRatio 30, syncDim 60 and an incoming value of 80
                                // give 30 / 60.0 * 80 = 40; toInt drops any fraction.
                                val newDim = (syncRatio / syncDim.toFloat() * data.value).toInt()
                                FullCmdUtil.syncEffectMaxDim(item.uuid, newDim, item)
                                item.elements["item"] = newDim.toString()
                            } else {
                                item.elements["item"] = data.value.toString()
                            }
                        }
                        item.elements["item"]?.let { seek.setProcessUnCall(it.toInt()) }
                    }
                }
            }

        })
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        seek = helper.getView(R.id.seekBar)
        val dimMutableStepsMaxDim =
            getDimValue(
                item.elements,
                "item"
            )
        val seekh = SingleSeek()
        seekh.initColorList(
            mutableListOf(Color.parseColor("#1C1F28"), Color.parseColor("#CECFD1")),
            mutableListOf()
        )
        // The defaults give a range of 0 to 100 in steps of 1, and values in elements override
        // each bound.
        SeekDelegate.initView(
            helper.getView(R.id.seekBar),
            mutableMapOf(
                "max" to getItem(item.elements, "max", 100),
                "min" to getItem(item.elements, "min", 0),
                "step" to getItem(item.elements, "step", 1),
                "item" to dimMutableStepsMaxDim
            ),
            pUnit,
            com.mimerex.common.R.string.ctl_dim,
            seekh
        )
    }


    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        //每个命令发完之后,更新effectDim和configRoot,同时更新控件
        SeekDelegate.initListener(helper, device, helper.getView(R.id.seekBar), item,
            null,
            { progress ->
                FullCmdUtil.setEffectMaxDim(item.uuid, progress, item)
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                // This callback only updates the shared effective dim and returns false; it
                // neither stores the value in elements nor sends a command.
                false
            },
            { progress ->
                FullCmdUtil.setEffectMaxDim(item.uuid, progress, item)
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                // The effective dim is broadcast as event type 1, the DimContent case that
                // initDimSync handles.
                DimSyncManger.callMain(
                    1, DimContent(
                        FullCmdUtil.effectDim
                    )
                )
            }
        ) { progress ->
            val option = FastOptionStep()
            // Undo and redo copy the step's "item" value into the live item, reapply it to
            // FullCmdUtil, and resend it after toCommandDim. The seek then shows its absolute
            // value.
            option.doOnApply = { newItem, oldItem ->
                val newDim = getItem(newItem.elements, "item", 0)
                oldItem.elements["item"] = getItem(newItem.elements, "item", 0).toString()
                FullCmdUtil.setEffectMaxDim(
                    item.uuid,
                    newDim, item
                )
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                FullCmdUtil.setCmdValue(oldItem.controlName, newDim.toCommandDim())
                MessageHelper.sendNormalCmd(device,
                    oldItem. cmd, newDim.toCommandDim(), isUp =  0, 0,true)
                seek.setProcessUnCall(newDim.absoluteValue)
            }

            // When the device has no redoAndUndoManger, both calls are skipped, but the command
            // below is still sent.
            device.redoAndUndoManger?.onFastCommand(
                item,
                option
            )
            device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            // The progress value is sent unconverted here, while undo/redo sends
            // newDim.toCommandDim().
            MessageHelper.sendNormalCmd(device,
                item. cmd, progress, isUp =  0, 0, true)

        }
        // The string argument is ignored; only the seek moves, and elements["item"] is left
        // unchanged.
        item.callUIChange = {str, value ->
            seek.setProcessUnCall(value)
        }
    }
}
