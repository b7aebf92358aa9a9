/*
 * Binds a two-handle brightness range control to one device, where the left handle holds the lower
 * value (minItem) and the right handle holds the upper value (maxItem). It keeps four things in
 * step: the control's elements map, the shared FullCmdUtil values, the device fields and the
 * device commands. mount must run first because it stores the device and item; initView then seeds
 * the view and registers a DimSyncManger listener, and initListener wires the view callbacks. User
 * edits go through sendCmd and are recorded as undo steps that replay through onStepApply, while
 * incoming sync events go through the listener and onSyncDimChange. A negative FullCmdUtil.dim or
 * globalDim marks the toggle as off and keeps the magnitude, so turning the toggle back on can
 * restore the value.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.getItem
import com.mimerex.base.utils.getTryToInt
import com.mimerex.common.widget.control.RangeSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.RangeSeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.DimRangeOptionStep
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.DimRangeContent
import com.mimerex.index.common.dimsync.DimRangeDirectionContent
import com.mimerex.index.common.dimsync.ToggleContent
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.bean.control.RootOptionStep
import com.mimerex.index.utils.toCommandDim
import com.mimerex.common.widget.RangeSeek
import kotlin.math.abs

/**
 * Holds per-binding state, so each mounted control needs its own instance; the listeners and undo
 * steps it registers capture that instance's fields.
 */
class DimRangeProcess : IControlProcess {

    /**
     * Mirrors mDevice.toggleStatus == 1. It is reloaded from the device in initView and changed by
     * the toggle listener, by sync events 0, 5 and 8, and by undo replay.
     */
    private var isToggle = true

    /**
     * 是否处于效果控制
     */
    private var isInEffect = true

    /**
     * The three lateinit fields are assigned in mount and initView; any callback that runs before
     * mount would throw UninitializedPropertyAccessException.
     */
    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice
    private lateinit var seekView: RangeSeekView

    /**
     * The cast requires item to be a Control and throws ClassCastException otherwise. mDevice is
     * assigned first because initView reads it.
     */
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mDevice = device
        mItem = item as Control
        initView(helper, item)
        initListener(device, helper, item)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        // A toggle element equal to 1 switches the control out of effect mode; a missing value
        // defaults to 0 and keeps effect mode on.
        if (getItem(item.elements, "toggle", 0) == 1) {
            isInEffect = false
        }

        // abs is applied because FullCmdUtil.dim is negative while the toggle is off, and the
        // upper bound must be a magnitude.
        var minItem = getItem(item.elements, "minItem", 0)
        var maxItem = abs(FullCmdUtil.dim)
        // A lower value stored on the device overrides the element value, with its off-state sign
        // removed, and is also pushed to OPT_DIM_L.
        if (!mDevice.initDimL.isNullOrEmpty() || !mDevice.lightDimL.isNullOrEmpty()) {
            minItem = abs(getTryToInt(mDevice.lightDimL!!))
            FullCmdUtil.setCmdValue("OPT_DIM_L", minItem)
        }

        // Keeps the range ordered. With maxItem 40 and minItem 60, minItem becomes 30; with
        // maxItem 5, minItem becomes -5 and is raised to 0. minItem is written back only in this
        // case, while maxItem is always written.
        if (maxItem < minItem) {
            minItem = maxItem - 10
            if (minItem < 0) {
                minItem = 0
            }
            item.elements["minItem"] = minItem.toString()
        }
        item.elements["maxItem"] = maxItem.toString()

        // seekView must be set before the source check and the listeners, since later code and
        // every callback read it.
        seekView = helper.getView<RangeSeekView>(R.id.seekBar)
        isToggle = (mDevice.toggleStatus == 1)
        // Only source 0 shows the toggle with the current signed global value and copies it into
        // globalDim.
        if (mDevice.source == 0) {
            seekView.showToggle(isToggle, FullCmdUtil.dim)
            item.elements["globalDim"] = FullCmdUtil.dim.toString()
        }

        // Stores the clamped lower value on the device and broadcasts it as sync event 2.
        mDevice.lightDimL = minItem.toString()
        DimSyncManger.callMain(
            2,
            DimContent(minItem, 0, 0, true, true)
        )
        val seek = RangeSeek()
        seek.initColorList(
            mutableListOf(
                Color.parseColor("#161616"),
                Color.parseColor("#C4CCDB")
            ), ArrayList()
        )
        // max, min and step come from the elements map and may be null, while minItem and maxItem
        // are the clamped values computed above; the values are shown with a "%" suffix.
        RangeSeekDelegate.initView(
            helper.getView<RangeSeekView>(R.id.seekBar) as RangeSeekView,
            mutableMapOf(
                "max" to item.elements["max"],
                "min" to item.elements["min"],
                "step" to item.elements["step"],
                "minItem" to minItem.toString(),
                "maxItem" to maxItem.toString()
            ),
            "%",
            com.mimerex.common.R.string.ctl_dim_range,
            seek
        )
        seekView.setIsLeftChecked(mDevice.isLeftChecked)

        // The sync listener is registered before the toggle check. With an upper value of 0 the
        // toggle is disabled.
        initDimSync(item)
        if (seekView.processRight == 0) {
            seekView.disableToggle()
        }
    }


    /**
     * The callbacks are matched to RangeSeekDelegate by position, and their roles follow from
     * their bodies: left value, right value, selection change, both values, a broadcast that
     * depends on effect mode, and a type 2 broadcast.
     */
    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        RangeSeekDelegate.initListener(
            device,
            helper.getView<RangeSeekView>(R.id.seekBar) as RangeSeekView,
            {
                sendCmd(device, item, it, true)
                // Editing either handle while off turns the toggle on and resends the other
                // handle's value, so the device receives both bounds. For example, moving the left
                // handle also resends processRight.
                if (!isToggle) {
                    isToggle = true
                    mDevice.toggleStatus = 1
                    sendCmd(device, item, seekView.processRight, false)
                }
            },
            {
                sendCmd(device, item, it, false)
                if (!isToggle) {
                    isToggle = true
                    mDevice.toggleStatus = 1
                    sendCmd(device, item, seekView.processLeft, true)
                }
            },
            //更改了选择
            { side, left ->
                mDevice.isLeftChecked = left
                // reSend is forwarded as roundFinish. The undo step is recorded with
                // onFastCommand, then resetTemp receives the current config root; every user
                // change in this class uses the same pair in that order.
                sendCmd(device, item, side, left, reSend = true)
                val step = FastOptionStep().apply {
                    setDoOnApply { newConfig, oldConfig ->
                        onStepApply(newConfig, oldConfig)
                    }
                }
                device.redoAndUndoManger?.onFastCommand(item, step)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            },
            { l, r ->
                sendCmd(device, item, l, true, (device.commandGapTime * 2).toInt())
                sendCmd(device, item, r, false, (device.commandGapTime * 2).toInt())
                val step = FastOptionStep().apply {
                    setDoOnApply { newConfig, oldConfig ->
                        onStepApply(newConfig, oldConfig)
                    }
                }
                device.redoAndUndoManger?.onFastCommand(item, step)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            },
            {
                // In effect mode the value goes through setEffectMaxDim, and FullCmdUtil.dim takes
                // the resulting effect value, which is broadcast as event 10. Otherwise the raw
                // value is broadcast as event 1.
                if (isInEffect) {
                    FullCmdUtil.setEffectMaxDim(item.uuid, it, item)
                    FullCmdUtil.dim = FullCmdUtil.getEffectDim()
                    DimSyncManger.callMain(
                        10,
                        DimContent(FullCmdUtil.getEffectDim())
                    )
                } else {
                    DimSyncManger.callMain(
                        1,
                        DimContent(it)
                    )
                }
            },
            {
                DimSyncManger.callMain(
                    2,
                    DimContent(it)
                )
            },
        )
        // Turning on restores positive values from the handles, writes OPT_DIM and OPT_DIM_L,
        // broadcasts event 0 and sends command 1 (hex "1") with the right value and command 32
        // (hex "20") with minItem.
        seekView.setOnToggleChange {
            if (it) {
                isToggle = true
                FullCmdUtil.dim = abs(seekView.processRight)
                mDevice.lightDimL = abs(seekView.processLeft).toString()
                mDevice.toggleStatus = 1
                FullCmdUtil.setCmdValue("OPT_DIM", abs(seekView.processRight))
                FullCmdUtil.setCmdValue("OPT_DIM_L", getItem(item.elements, "minItem", 0))
                DimSyncManger.callMain(
                    0,
                    ToggleContent(
                        true,
                        abs(seekView.processRight)
                    )
                )
                item.elements["globalDim"] = abs(seekView.processRight).toString()
                MessageHelper.sendNormalCmd(
                    device,
                    1.toString(16),
                    seekView.processRight
                )
                MessageHelper.sendNormalCmd(
                    device,
                    32.toString(16),
                    getItem(item.elements, "minItem", 0)
                )
            } else {
                // Turning off stores the negated magnitudes, so a right value of 70 becomes
                // FullCmdUtil.dim -70. Both OPT values are set to 0 and only command 1 is sent,
                // with 0; no lower-bound command is sent.
                isToggle = false
                FullCmdUtil.dim = -abs(seekView.processRight)
                mDevice.lightDimL = (-abs(seekView.processLeft)).toString()
                mDevice.toggleStatus = 0
                FullCmdUtil.setCmdValue("OPT_DIM", 0)
                FullCmdUtil.setCmdValue("OPT_DIM_L", 0)
                DimSyncManger.callMain(
                    0,
                    ToggleContent(
                        false,
                        -abs(seekView.processRight)
                    )
                )
                item.elements["globalDim"] = (-abs(seekView.processRight)).toString()
                MessageHelper.sendNormalCmd(
                    device,
                    1.toString(16),
                    0
                )
            }
            // Both branches record the toggle change as an undo step.
            val step = FastOptionStep().apply {
                setDoOnApply { newConfig, oldConfig ->
                    onStepApply(newConfig, oldConfig)
                }
            }
            mDevice.redoAndUndoManger?.onFastCommand(item, step)
            mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
        }

        // The add and sub callbacks broadcast event 2 when the view reports effect and event 1
        // otherwise.
        seekView.setOnDimAddChange { isEffect, percent ->
            if (isEffect) {
                DimSyncManger.callMain(
                    2,
                    DimContent(percent)
                )
            } else {
                DimSyncManger.callMain(1, DimContent(percent))
            }
        }

        seekView.setOnDimSubChange { isEffect, percent ->
            if (isEffect) {
                DimSyncManger.callMain(
                    2,
                    DimContent(percent)
                )
            } else {
                DimSyncManger.callMain(1, DimContent(percent))
            }
        }

        // A range drag broadcasts the left value as event 2 and the right value as event 1, both
        // with the same flags.
        seekView.setOnDimRangeChange { leftProgress, rightProgress ->
            DimSyncManger.callMain(
                2,
                DimContent(leftProgress, 0, 0, true, false)
            )
            DimSyncManger.callMain(
                1,
                DimContent(rightProgress, 0, 0, true, false)
            )
        }
    }


    /**
     * 发送关于亮度的指令
     * @param dim 亮度值
     * @param isLeft 是否是左侧（最小值）
     */
    private fun sendCmd(
        device: TargetDevice,
        item: Control,
        dim: Int,
        isLeft: Boolean,
        delayTime: Int = 0,
        reSend: Boolean = false
    ) {
        // The left branch also forces FullCmdUtil.dim positive, so setting a lower bound turns the
        // stored upper value back on; for example, -70 becomes 70. It then sends command 32 (hex
        // "20").
        if (isLeft) {
            item.elements["minItem"] = dim.toString()
            mDevice.lightDimL = dim.toString()
            FullCmdUtil.dim = abs(FullCmdUtil.dim)
            item.elements["globalDim"] = FullCmdUtil.dim.toString()
            FullCmdUtil.setCmdValue("OPT_DIM_L", dim)
            FullCmdUtil.setDimL(dim)
            MessageHelper.sendNormalCmd(
                device,
                32.toString(16),
                dim,
                0,
                delayTime,
                roundFinish = reSend
            )
        } else {
            // The right branch writes the raw value to maxItem, FullCmdUtil.dim, globalDim and
            // OPT_DIM, then sends command 1 (hex "1"). delayTime and reSend are forwarded
            // unchanged.
            item.elements["maxItem"] = dim.toString()
            FullCmdUtil.dim = dim
            item.elements["globalDim"] = dim.toString()
            FullCmdUtil.setCmdValue("OPT_DIM", dim)
            MessageHelper.sendNormalCmd(
                device,
                1.toString(16),
                dim,
                0,
                delayTime,
                roundFinish = reSend
            )
        }
    }


    /**
     * 撤销事件
     */
    private fun onStepApply(it: Control, oldItem: Control) {
        // Copies the target bounds into oldItem, which then drives the sendCmd calls through
        // toCommandDim. A globalDim of 0 counts as on, because the test is >= 0.
        oldItem.elements["minItem"] = getItem(it.elements, "minItem", 0).toString()
        oldItem.elements["maxItem"] = getItem(it.elements, "maxItem", 0).toString()
        //如果是开启的
        if (getItem(it.elements, "globalDim", 0) >= 0) {
            isToggle = true
            mDevice.toggleStatus = 1
            sendCmd(
                mDevice,
                oldItem,
                toCommandDim(getItem(oldItem.elements, "minItem", 0)),
                isLeft = true,
                reSend = true
            )
            sendCmd(
                mDevice,
                oldItem,
                toCommandDim(getItem(oldItem.elements, "maxItem", 0)),
                isLeft = false,
                reSend = true
            )
            // The view is resynced with events 2, 1 and 0 using the unconverted target values. The
            // toggle event carries abs(maxItem).
            DimSyncManger.callMain(
                2,
                DimContent(
                    getItem(it.elements, "minItem", 0),
                    0,
                    0,
                    true,
                    false
                )
            )
            DimSyncManger.callMain(
                1,
                DimContent(
                    getItem(it.elements, "maxItem", 0),
                    0,
                    0,
                    true,
                    false
                )
            )
            DimSyncManger.callMain(
                0,
                ToggleContent(
                    true,
                    abs(getItem(it.elements, "maxItem", 0))
                )
            )
        } else {
            // Replaying an off state sends only command 1 with 0, and the toggle event carries
            // -abs(maxItem), so the stored sign marks the off state.
            isToggle = false
            mDevice.toggleStatus = 0
            MessageHelper.sendNormalCmd(mDevice, 1.toString(16), 0, roundFinish = true)
            DimSyncManger.callMain(
                2,
                DimContent(
                    getItem(it.elements, "minItem", 0),
                    0,
                    0,
                    true,
                    false
                )
            )
            DimSyncManger.callMain(
                1,
                DimContent(
                    getItem(it.elements, "maxItem", 0),
                    0,
                    0,
                    true,
                    false
                )
            )
            DimSyncManger.callMain(
                0,
                ToggleContent(
                    false,
                    -abs(getItem(it.elements, "maxItem", 0))
                )
            )
        }
        // The device's current left or right selection is rebroadcast as event 13 after each
        // replay.
        val leftChecked = mDevice.isLeftChecked
        DimSyncManger.callMain(
            13,
            DimRangeDirectionContent(leftChecked)
        )
        if (isToggle) {
            seekView.enable()
        } else {
            seekView.disable()
        }
        // Runs last and sets FullCmdUtil.dim from the target globalDim, with maxItem passed as the
        // fallback argument. It overrides the value that sendCmd just wrote.
        FullCmdUtil.dim = getItem(it.elements, "globalDim", getItem(it.elements, "maxItem", 0))
    }

    private fun initDimSync(item: Control) {
        // The listener is keyed by item.uuid. item and mItem are the same Control, because mount
        // passes the cast item to initView.
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(eventType: Int, data: Any) {
                // While the visible element is 0 every event is ignored; a missing value defaults
                // to 1, so events are handled.
                if (getItem(mItem.elements, "visible", 1) == 0) {
                    return
                }
                when (eventType) {
                    0 -> {
                        // Event 0 sets the toggle from the flag. When off in effect mode, the
                        // previous item value is saved under ratio before item takes the raw
                        // value.
                        val ratioData = data as ToggleContent
                        mDevice.toggleStatus = if (ratioData.toggleState) 1 else 0
                        isToggle = (mDevice.toggleStatus == 1)
                        if (isInEffect) {
                            if (ratioData.toggleState) {
                                // In effect mode the value is scaled by syncRatio / syncDim. For
                                // example, syncRatio 50, syncDim 100 and value 80 show 40. When
                                // syncDim is 0 or absent, no scaling is applied.
                                val ratio = getItem(item.elements, "syncRatio", 0)
                                val sumDim = getItem(item.elements, "syncDim", 0)
                                LogUtil.d("syncRatio=$ratio,syncDim=$sumDim")
                                if (sumDim > 0) {
                                    val scaled = (ratio * 1f / sumDim * ratioData.value).toInt()
                                    seekView.showToggle(isToggle, scaled)
                                    item.elements["item"] = scaled.toString()
                                } else {
                                    seekView.showToggle(isToggle, ratioData.value)
                                    item.elements["item"] = ratioData.value.toString()
                                }
                            } else {
                                seekView.showToggle(isToggle, 0)
                                item.elements["ratio"] = getItem(item.elements, "item", "0")
                                item.elements["item"] = ratioData.value.toString()
                            }
                        } else {
                            if (isToggle) {
                                seekView.enable()
                            } else {
                                seekView.disable()
                            }
                            item.elements["item"] = ratioData.value.toString()
                        }
                        // globalDim follows the right handle, signed by the new toggle state; for
                        // example, off with processRight 60 gives -60.
                        if (isToggle) {
                            item.elements["globalDim"] = abs(seekView.processRight).toString()
                        } else {
                            item.elements["globalDim"] = (-abs(seekView.processRight)).toString()
                        }
                    }
                    // Events 1 and 4 update the upper side, and event 2 updates the lower side.
                    1 -> {
                        val ratioData = data as DimContent
                        onSyncDimChange(ratioData.value)
                    }
                    2 -> {
                        val ratioData = data as DimContent
                        onSyncDimChange(ratioData.value, true)
                    }
                    4 -> {
                        val ratioData = data as DimContent
                        onSyncDimChange(ratioData.value)
                    }
                    8 -> {
                        val ratioData = data as DimContent
                        // Event 8 works like event 0, except that on or off comes from value > 0
                        // and globalDim is not updated.
                        mDevice.toggleStatus = if (ratioData.value > 0) 1 else 0
                        isToggle = (mDevice.toggleStatus == 1)
                        if (isInEffect) {
                            if (ratioData.value > 0) {
                                val ratio = getItem(item.elements, "syncRatio", 0)
                                val sumDim = getItem(item.elements, "syncDim", 0)
                                LogUtil.d("syncRatio=$ratio,syncDim=$sumDim")
                                if (sumDim > 0) {
                                    val scaled = (ratio * 1f / sumDim * ratioData.value).toInt()
                                    seekView.showToggle(isToggle, scaled)
                                    item.elements["item"] = scaled.toString()
                                } else {
                                    seekView.showToggle(isToggle, ratioData.value)
                                    item.elements["item"] = ratioData.value.toString()
                                }
                            } else {
                                seekView.showToggle(isToggle, 0)
                                item.elements["ratio"] = getItem(item.elements, "item", "0")
                                item.elements["item"] = ratioData.value.toString()
                            }
                        } else {
                            if (isToggle) {
                                seekView.enable()
                            } else {
                                seekView.disable()
                            }
                            item.elements["item"] = ratioData.value.toString()
                        }
                    }
                    5 -> {
                        val ratioData = data as DimRangeContent
                        // Event 5 sets both handles, the elements and the FullCmdUtil values at
                        // once. An upper value of 0 or less only disables the toggle and leaves
                        // toggleStatus unchanged.
                        seekView.setProgressLeftUnCall(ratioData.dimL)
                        seekView.setProgressRightUnCall(ratioData.dim)
                        seekView.setIsLeftChecked(mDevice.isLeftChecked)
                        item.elements["minItem"] = ratioData.dimL.toString()
                        item.elements["maxItem"] = ratioData.dim.toString()
                        FullCmdUtil.dim = ratioData.dim
                        item.elements["globalDim"] = ratioData.dim.toString()
                        FullCmdUtil.setCmdValue("OPT_DIM", ratioData.dim)
                        FullCmdUtil.setCmdValue("OPT_DIM_L", ratioData.dimL)
                        if (seekView.processRight > 0) {
                            mDevice.toggleStatus = 1
                            isToggle = true
                            seekView.enable()
                        } else {
                            seekView.disableToggle()
                        }
                        // Only events with needSave record a DimRangeOptionStep. Applying that
                        // step rebroadcasts the config as event 9 and restores the toggle state
                        // and enabled state from it.
                        if (ratioData.needSave) {
                            val step = DimRangeOptionStep().apply {
                                setDoOnApply { newConfig ->
                                    DimSyncManger.callMain(
                                        9,
                                        newConfig
                                    )
                                    isToggle = newConfig.isToggle
                                    mDevice.toggleStatus = if (isToggle) 1 else 0
                                    if (isToggle) {
                                        seekView.enable()
                                    } else {
                                        seekView.disable()
                                    }
                                }
                            }
                            mDevice.redoAndUndoManger?.onDimRangeCommand(item, step)
                            mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
                        }
                    }
                    11 -> {
                        // Every event 11 records a root undo step for FullCmdUtil.configRoot,
                        // whose apply broadcasts the config's dimDelay as event 11.
                        RootOptionStep().apply {
                            setDoOnApply { newConfig, oldConfig ->
                                DimSyncManger.callMain(
                                    11,
                                    DimContent(newConfig.dimDelay)
                                )
                            }
                            mDevice.redoAndUndoManger?.onRootCommand(FullCmdUtil.configRoot, this)
                            mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                        }
                    }
                }
            }
        })
    }

    private fun onSyncDimChange(dim: Int, isLeft: Boolean = false) {
        // Records which side changed, with the upper side as the default, before any early return.
        mDevice.isLeftChecked = isLeft
        if (isInEffect) {
            if (dim == 0) {
                seekView.showToggle(isToggle, 0)
            } else {
                val ratio = getItem(mItem.elements, "syncRatio", 0)
                val sumDim = getItem(mItem.elements, "syncDim", 0)
                LogUtil.d("syncRatio=$ratio,syncDim=$sumDim")
                // Scaling truncates toward zero: syncRatio 30, syncDim 60 and dim 80 give 40,
                // while 1, 3 and 50 give 16.
                if (sumDim > 0) {
                    val ratioDim = (ratio * 1f / sumDim * dim).toInt()
                    seekView.showToggle(isToggle, ratioDim)
                    mItem.elements["item"] = ratioDim.toString()
                } else {
                    seekView.showToggle(isToggle, dim)
                    mItem.elements["item"] = dim.toString()
                }
            }
            if (seekView.processRight > 0) {
                seekView.enable()
            } else {
                seekView.disableToggle()
            }
        } else {
            // Outside effect mode, negative values (the off-state form) are ignored, and the
            // selection flag set above is kept.
            if (dim < 0) {
                return
            }
            if (isLeft) {
                seekView.setProgressLeftUnCall(dim)
                mItem.elements["minItem"] = dim.toString()
                mDevice.lightDimL = dim.toString()
                // As in sendCmd, a lower-side update forces the stored upper value positive.
                FullCmdUtil.dim = abs(FullCmdUtil.dim)
                mItem.elements["globalDim"] = FullCmdUtil.dim.toString()
                FullCmdUtil.setCmdValue("OPT_DIM_L", dim)
            } else {
                seekView.setProgressRightUnCall(dim)
                mItem.elements["item"] = dim.toString()
                mItem.elements["maxItem"] = dim.toString()
                FullCmdUtil.dim = dim
                mItem.elements["globalDim"] = dim.toString()
                FullCmdUtil.setCmdValue("OPT_DIM", dim)
            }
            // After either side changes, the view's toggle is set on, the selection is updated and
            // the control is enabled only while the upper value is above 0.
            seekView.updateToggle(true)
            seekView.setIsLeftChecked(isLeft)
            if (seekView.processRight > 0) {
                seekView.enable()
            } else {
                seekView.disableToggle()
            }

        }
    }
}
