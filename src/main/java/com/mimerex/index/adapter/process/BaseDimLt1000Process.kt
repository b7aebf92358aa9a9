/*
 * Binds a brightness slider whose progress is in tenths (default 0–1000, shown as 0.0–100.0 %) to
 * a Control item and its TargetDevice. mount must run first: it stores the device and item, then
 * initView builds the slider and subscribes to DimSyncManger, and initListener wires the slider
 * callbacks. Slider input flows into FullCmdUtil's effect dimming, the item's "item" element and
 * throttled device commands, and one callback also records an undo/redo step. DimSyncManger events
 * flow back the other way, rewriting "item" and moving the slider through setProcessUnCall.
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
import kotlin.math.abs

/**
 * 具备基础亮度的进程处理器 <1000
 */
class BaseDimLt1000Process : IControlProcess {

    /**
     * Assigned in mount before initView reads its toggleStatus; being lateinit, any use before
     * mount throws.
     */
    private lateinit var mDevice: TargetDevice
    private var mItem: Control? = null
    /**
     * Cleared in initView when the "toggle" element equals 1; nothing here sets it back to true.
     */
    private var isInEffect = true//是否受效果器调色影响
    private lateinit var seek: SingleSeekView
    /**
     * Seeded from device.toggleStatus (1 means on), then replaced by each toggle event; decides
     * whether the slider shows the stored level or 0.
     */
    private var toggleState = true// 开关状态
    /**
     * The item must be a Control or the cast throws ClassCastException; mDevice is assigned before
     * initView because initView reads it.
     */
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val itemControl = item as Control
        mItem = itemControl
        mDevice = device
        initView(helper, itemControl)
        initListener(device, helper, itemControl)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        // getItem is given 0 as the fallback, so only an explicit 1 marks the item as filtered.
        val isFilter = getItem(item.elements, "toggle", 0) == 1
        if (isFilter) {
            isInEffect = false
        }
        toggleState = mDevice.toggleStatus == 1

        seek = helper.getView(R.id.seekBar)
        // Decimal entry is allowed because typed values are percentages with one decimal place,
        // turned into tenths by setConvertInput.
        seek.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)

        val integerValue = getDimValue(item.elements, "item")
        // 显示值为进度的十分之一，保留一位小数
        seek.setConvertValue {
            // Progress 537 displays as "53.7", and 1000 as "100.0".
            String.format("%.1f", it / 10.0f)
        }

        // Inverse of the display conversion: "53,7" becomes "53.7", then 53.7 × 10 truncates to an
        // Int; text that is not a number makes toFloat throw NumberFormatException.
        seek.setConvertInput {
            (convertStringToDot(it).toFloat() * 10.0f).toInt()
        }

        val singleSeek = SingleSeek()
        singleSeek.initColorList(
            mutableListOf(
                Color.parseColor("#161616"),
                Color.parseColor("#C4CCDB")
            ), mutableListOf()
        )

        // When the elements lack max, min or step, the range is 0–1000 with step 1; the starting
        // position is the stored "item" value.
        SeekDelegate.initView(seek, mutableMapOf(
            "max" to getItem(item.elements, "max", 1000),
            "min" to getItem(item.elements, "min", 0),
            "step" to getItem(item.elements, "step", 1),
            "item" to integerValue
        ), pUnit, com.mimerex.common.R.string.ctl_dim, singleSeek)

        //亮度联动处理
        initDimSync(item)
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        // Starts at bind time, so a change within commandGapTime of mount is not sent by the
        // throttled path below.
        var lastSendTime: Long = System.currentTimeMillis()
        // Three positional callbacks follow the named arguments: the first updates state and sends
        // throttled commands, the second publishes the level as DimSyncManger event 1, and the
        // third records an undo/redo step and sends a final command.
        SeekDelegate.initListener(
            helper = helper,
            device = device,
            seek =  helper.getView(R.id.seekBar),
            item = item,
            key = null,
            { progress: Int ->
                FullCmdUtil.setEffectMaxDim(item.uuid, progress, item)
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                // Keeps the stored level current, so toggle events show the latest progress when
                // switching back on.
                item.elements["item"] = progress.toString()
                FullCmdUtil.setCmdValue(item.controlName, toLt1000Dim(progress))
                //指令防抖
                if (System.currentTimeMillis() - lastSendTime > device.commandGapTime) {
                    // Sends at most once per commandGapTime ms: with a 100 ms gap, changes at 30
                    // ms and 80 ms after the last send are dropped, and one at 120 ms goes out.
                    lastSendTime = System.currentTimeMillis()
                    MessageHelper.sendNormalCmd(device, item.cmd, toLt1000Dim(progress), 2)

                }

                return@initListener true
            },
            { progress: Int ->
                FullCmdUtil.setEffectMaxDim(item.uuid, progress, item)
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                // The type-1 handler in initDimSync turns this effect level into "item", scaled by
                // syncRatio/syncDim.
                DimSyncManger.callMain(
                    1,
                    DimContent(FullCmdUtil.effectDim)
                )
            },
            null,
            0,
            { progress: Int ->
                val fastOption = FastOptionStep()
                // Replayed on undo or redo: copies "item" from the snapshot, resends the level to
                // FullCmdUtil and the device, sets the slider to abs(value) and broadcasts event
                // 10 with flag 1 for positive values.
                fastOption.setDoOnApply { srcItem, currentItem ->
                    //redo or undo后的处理逻辑
                    val value = getItem(srcItem.elements, "item", 0)
                    currentItem.elements["item"] = getItem(srcItem.elements, "item", 0).toString()
                    FullCmdUtil.setEffectMaxDim(item.uuid, value, item)
                    FullCmdUtil.setDim(FullCmdUtil.effectDim)
                    FullCmdUtil.setCmdValue(currentItem.controlName, toLt1000Dim(value.toCommandDim()))
                    MessageHelper.sendNormalCmd(
                        device,
                        currentItem.cmd,
                        toLt1000Dim(value.toCommandDim()),
                        0,
                        0,
                        true
                    )
                    //UI operation
                    this.seek.setProcessUnCall(abs(value))
                    DimSyncManger.callMain(
                        10,
                        DimContent(
                            value,
                            FullCmdUtil.dimDelay,
                            if (value > 0) 1 else 0
                        )
                    )
                }
                // Both calls are skipped when the device has no redo/undo manager; temp state is
                // reset to FullCmdUtil.configRoot after the step is registered.
                device.redoAndUndoManger?.onFastCommand(item, fastOption)
                device.redoAndUndoManger?.resetTemp(
                    FullCmdUtil.configRoot
                )
                // Unthrottled, so the last progress reaches the device even if the throttle above
                // dropped it.
                MessageHelper.sendNormalCmd(
                    device, item.cmd, toLt1000Dim(progress), 0, 0, true
                )
            }
        )

        //更新亮度值，所有状态都要更新
        item.setCallUIChange { item, value ->
            this@BaseDimLt1000Process.seek.setProcessUnCall(value.toInt())
        }
    }

    private fun initDimSync(item: Control) {
        // Registered under item.uuid; the listener captures this item and this processor's seek.
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(eventType: Int, data: Any) {
                when (eventType) {
                    // Off shows 0 without touching "item", so switching back on restores the
                    // previous level.
                    0 -> {//开关变化
                        val toggle = data as ToggleContent
                        toggleState = toggle.toggleState
                        this@BaseDimLt1000Process.seek.setProcessUnCall(
                            if (toggleState) getDimValue(item.elements, "item") else 0
                        )
                    }

                    1 -> {//亮度变化 更新进度条
                        val dim = data as DimContent
                        // A level of 0 is stored unscaled.
                        if (dim.value == 0) {
                            item.elements["item"] = dim.value.toString()
                        } else {
                            val syncRatio = getItem(item.elements, "syncRatio", 0)
                            val syncDim = getItem(item.elements, "syncDim", 0)
                            LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                            // Scales the incoming level: syncRatio 500, syncDim 1000 and value 80
                            // give 40, truncated toward zero; a syncDim of 0 or less skips
                            // scaling, which also avoids dividing by zero.
                            if (syncDim > 0) {
                                val mValue = (syncRatio.toFloat() / syncDim * dim.value).toInt()
                                FullCmdUtil.syncEffectMaxDim(item.uuid, mValue, item)
                                item.elements["item"] = mValue.toString()
                            } else {
                                item.elements["item"] = dim.value.toString()
                            }

                        }
                        // Shows whichever value the branches stored; a non-integer string would
                        // make toInt throw.
                        item.elements["item"]?.let {
                            this@BaseDimLt1000Process.seek.setProcessUnCall(it.toInt())
                        }

                    }
                }
            }

        })
    }

    private fun convertStringToDot(input: String): String {
        // Only '*' and ',' are replaced, so "12,5" becomes "12.5" before parsing.
        return input.replace(Regex("[*,]"), ".")
    }

    companion object {
        /**
         * Unit label passed to SeekDelegate for the slider.
         */
        private const val pUnit = "%"
    }
}
