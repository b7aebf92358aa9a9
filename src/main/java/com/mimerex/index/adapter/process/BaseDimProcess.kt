/*
 * Binds a whole-number brightness slider (default 0–100 %) to a Control item and its TargetDevice.
 * mount reads the device's toggle status, then calls initView, initListener and initDimSync in
 * that order. Unlike BaseDimLt1000Process there is no display or input conversion, and the first
 * slider callback only updates FullCmdUtil's effect dimming, sending nothing. Device commands come
 * from the third callback, which records an undo/redo step and sends the raw progress, while
 * DimSyncManger events rewrite "item" and move the slider.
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
import kotlin.math.abs

/**
 * 基础亮度进程处理器
 */
class BaseDimProcess : IControlProcess {
    /**
     * Assigned in initView; the sync listener and undo step read it later, so they rely on mount
     * having run.
     */
    private lateinit var seek: SingleSeekView
    /**
     * Starts from device.toggleStatus == 1 and follows toggle events; picks the stored level or 0
     * for the slider.
     */
    private var toggleState = true// 开关状态
    /**
     * Other item types make the cast throw ClassCastException.
     */
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        toggleState = device.toggleStatus == 1
        val itemControl = item as Control
        initView(helper, itemControl)
        initListener(device, helper, itemControl)
        //亮度联动处理
        initDimSync(itemControl)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        seek = helper.getView(R.id.seekBar)
        val dimValue = getDimValue(item.elements, "item")
        val singleSeek = SingleSeek()
        singleSeek.initColorList(
            mutableListOf(
                Color.parseColor("#161616"),
                Color.parseColor("#C4CCDB")
            ), mutableListOf()
        )

        // Defaults to 0–100 with step 1 and no conversion, so progress equals the displayed
        // percent.
        SeekDelegate.initView(seek, mutableMapOf(
            "max" to getItem(item.elements, "max", 100),
            "min" to getItem(item.elements, "min", 0),
            "step" to getItem(item.elements, "step", 1),
            "item" to dimValue
        ), pUnit, com.mimerex.common.R.string.ctl_dim, singleSeek)
    }

    private fun initDimSync(item: Control) {
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(eventType: Int, data: Any) {
                when (eventType) {
                    0 -> {//开关变化
                        val toggle = data as ToggleContent
                        toggleState = toggle.toggleState
                        // Off shows 0 while keeping "item", so switching back on restores the
                        // stored level.
                        this@BaseDimProcess.seek.setProcessUnCall(
                            if (toggleState) getDimValue(item.elements, "item") else 0
                        )
                    }

                    1 -> {//亮度变化 更新进度条
                        val dim = data as DimContent
                        if (dim.value == 0) {
                            item.elements["item"] = dim.value.toString()
                        } else {
                            val syncRatio = getItem(item.elements, "syncRatio", 0)
                            val syncDim = getItem(item.elements, "syncDim", 0)
                            LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                            // Rescales by syncRatio/syncDim: ratio 50, dim 100 and incoming 60
                            // give 30, truncated toward zero; a syncDim of 0 or less skips scaling
                            // and avoids dividing by zero.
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
                            this@BaseDimProcess.seek.setProcessUnCall(it.toInt())
                        }
                    }
                }
            }

        })
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        SeekDelegate.initListener(
            helper = helper,
            device = device,
            seek = helper.getView(R.id.seekBar),
            item = item,
            key = null,
            { progress: Int ->
                FullCmdUtil.setEffectMaxDim(item.uuid, progress, item)
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                // Returns false, unlike BaseDimLt1000Process's true; this callback neither writes
                // "item" nor sends a command.
                false
            },
            { progress: Int ->
                FullCmdUtil.setEffectMaxDim(item.uuid, progress, item)
                FullCmdUtil.setDim(FullCmdUtil.effectDim)
                // The type-1 handler in initDimSync rescales this level into "item" and moves the
                // slider.
                DimSyncManger.callMain(
                    1,
                    DimContent(FullCmdUtil.effectDim)
                )
            },
            null,
            0,
            { progress: Int ->
                val fastOption = FastOptionStep()
                // Replayed on undo or redo: restores "item" from the snapshot, resends
                // value.toCommandDim() to FullCmdUtil and the device, sets the slider to
                // abs(value) and broadcasts event 10 flagged 1 when the value is positive.
                fastOption.setDoOnApply { srcItem, currentItem ->
                    //redo or undo后的处理逻辑
                    val value = getItem(srcItem.elements, "item", 0)
                    currentItem.elements["item"] = getItem(srcItem.elements, "item", 0).toString()
                    FullCmdUtil.setEffectMaxDim(item.uuid, value, item)
                    FullCmdUtil.setDim(FullCmdUtil.effectDim)
                    FullCmdUtil.setCmdValue(currentItem.controlName, value.toCommandDim())
                    MessageHelper.sendNormalCmd(
                        device,
                        currentItem.cmd,
                        value.toCommandDim(),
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
                // Sends the raw progress without toCommandDim; this is the only device command
                // this class sends from direct slider input.
                MessageHelper.sendNormalCmd(
                    device,
                    item.cmd,
                    progress,
                    0,
                    0,
                    true
                )
            }
        )
        //更新亮度值，所有状态都要更新
        item.setCallUIChange { item, value ->
            this@BaseDimProcess.seek.setProcessUnCall(value.toInt())
        }
    }

    companion object {
        /**
         * Unit label shown with the slider value.
         */
        private const val pUnit = "%"
    }
}
