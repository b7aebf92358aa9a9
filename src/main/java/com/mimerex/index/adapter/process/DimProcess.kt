/*
 * Binds a dimming slider row to a target device and keeps the slider, the control item's "item"
 * element, FullCmdUtil.dim and the device fields in step. mount stores the device, holder and
 * item, then initView sets up the seek bar and subscribes to DimSyncManger, and initListener wires
 * the drag, release, tap, on/off and fade-delay callbacks. When the item's "toggle" element is 1,
 * the row runs in record-only mode; otherwise it is in enforcement mode, where incoming values are
 * scaled by syncRatio/syncDim. An off state is stored as a negative magnitude. Each user action
 * broadcasts an event code through DimSyncManger.callMain and registers an undo step that replays
 * the same state change.
 */
package com.mimerex.index.adapter.process

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.getDimValue
import com.mimerex.base.utils.getItem
import com.mimerex.common.netrix.KeyLight
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.NormalOptionStep
import com.mimerex.index.bean.control.RootOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.ToggleContent
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.utils.toCommandDim
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.common.widget.SingleSeek
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.utils.to2Byte
import kotlin.math.abs

/**
 * IControlProcess handler for one dim control; mount must run before any other member, since every
 * lateinit field is first set there.
 */
class DimProcess : IControlProcess {

    companion object {
        /**
         * Unit label passed to seek.initData, so the slider shows values as percentages.
         */
        private const val pUnit = "%"
    }

    /**
     * Taken from R.id.seekBar in initView; sendCmd and the sync callbacks read its process, so
     * they depend on mount having run.
     */
    private lateinit var seek: SingleSeekView
    private lateinit var mDevice: TargetDevice
    private lateinit var mHelper: BaseViewHolder
    private lateinit var mItem: Control
    /**
     * Read from the "delay" element only in record-only mode with source 0; when it is 1, on/off
     * and undo go through sendCmd (fade command) instead of MessageHelper.sendNormalCmd.
     */
    private var showDelay = 0
    /**
     * Cleared in initView when the "toggle" element is 1 and never set back to true here; every
     * handler branches on it between enforcement and record-only behaviour.
     */
    private var isInEffect = true
    /**
     * Mirror of mDevice.toggleStatus == 1, refreshed whenever the status changes.
     */
    private var toggleState = true

    /**
     * The cast throws ClassCastException for any entity that is not a Control.
     */
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        item as Control
        // Fields are assigned before initView because initView reads mDevice, and initView runs
        // before initListener because the toggle and fade listeners are attached to the seek field
        // it sets.
        mDevice = device;mHelper = helper;mItem = item
        initView(helper, item)
        initListener(device, helper, item)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        seek = helper.getView(R.id.seekBar)
        toggleState = mDevice.toggleStatus == 1
        //  Standard on/off
        if (getItem(item.elements, "toggle", 0) == 1) {
            //  Standard mode
            isInEffect = false
            // Only source 0 gets the fade display, fed with the current toggle state, the shared
            // delay and dim, and the row's delay flag.
            if (mDevice.source == 0) {
                showDelay = getItem(item.elements, "delay", 0)
                seek.showFade(toggleState, FullCmdUtil.dimDelay, FullCmdUtil.dim, showDelay)
            }
        }
        //  getValue
        var dim = getDimValue(item.elements, "item")
        // In record-only mode the shared FullCmdUtil.dim overrides the item's own value, with its
        // sign dropped; e.g. FullCmdUtil.dim = -40 (off) gives dim 40 and "item" = "40".
        if (!isInEffect) {
            dim = abs(FullCmdUtil.dim)
            item.elements.put("item", dim.toString())
            LogUtil.d("dim=$dim")
        }
        // Slider styling: two track colours, four 32dp cursor sizes and 23/6/6dp progress sizes,
        // converted with the system display metrics.
        val dimSeek = SingleSeek()
        dimSeek.initColorList(
            mutableListOf(Color.parseColor("#161616"), Color.parseColor("#C4CCDB")),
            ArrayList()
        )
        dimSeek.initCursorSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32f,
                Resources.getSystem().displayMetrics
            ), TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32f,
                Resources.getSystem().displayMetrics
            ), TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32f,
                Resources.getSystem().displayMetrics
            ), TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32f,
                Resources.getSystem().displayMetrics
            )
        )
        dimSeek.initProgressSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f,
                Resources.getSystem().displayMetrics
            ), TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6f,
                Resources.getSystem().displayMetrics
            ), TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                6f,
                Resources.getSystem().displayMetrics
            )
        )
        seek.setTitle(com.mimerex.common.R.string.ctl_dim)
        // Missing elements fall back to max 100, min 0 and step 1; abs(dim) lets a stored negative
        // (off) value still show its magnitude.
        seek.initData(
            getItem(item.elements, "max", 100),
            getItem(item.elements, "min", 0),
            abs(dim),
            getItem(item.elements, "step", 1),
            pUnit,
            dimSeek
        )
        // Registered only after initData so that incoming events find the slider already
        // configured.
        initDimSync(item)

        // The on/off switch stays usable only when both the row's dim and the device's lightDim
        // are positive; otherwise disableToggle is called.
        if (dim > 0) {
            //  turn on
            if (mDevice.lightDim > 0) {
                // dim>0
            } else {
                //  prevent dim=0 at this moment
                seek.disableToggle()
            }
        } else {
            //  turn off
            seek.disableToggle()
        }
    }

    /**
     * initialization DimSync
     */
    private fun initDimSync(item: Control) {
        // The subscription is keyed by item.uuid; every callback writes into mItem and seek, so it
        // acts on whatever item this process last mounted.
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(eventType: Int, data: Any) {
                // Hidden rows ignore all sync events; a missing "visible" element counts as
                // visible.
                if (getItem(mItem.elements, "visible", 1) == 0) {
                    return
                }
                // Event codes not handled below are ignored; each handled branch casts data, so a
                // payload of the wrong type throws ClassCastException.
                if (eventType == 0) {
                    //  on/off
                    val content = data as ToggleContent
                    toggleDimChange(content.toggleState, content.value)
                } else if (eventType == 1) {
                    // Desired value
                    val content = data as DimContent
                    // Event 1 and event 4 are handled the same way.
                    onSyncDimChange(content.value)
                } else if (eventType == 4) {
                    //  Room Dim
                    val content = data as DimContent
                    onSyncDimChange(content.value)
                } else if (eventType == 8) {
                    //  toggle state changed
                    val content = data as DimContent
                    // Only the on/off status and the enabled state change here; the slider
                    // position is left as it is.
                    mDevice.toggleStatus = if (content.value > 0) 1 else 0
                    toggleState = mDevice.toggleStatus == 1
                    //  Standard on/off
                    if (getItem(item.elements, "toggle", 0) == 1) {
                        //  only for source 0
                        if (mDevice.source == 0) {
                            if (toggleState) {
                                seek.enable()
                            } else {
                                seek.disable()
                            }
                        }
                    }

                } else if (eventType == 10) {
                    //  on/off with dim
                    val content = data as DimContent
                    // The on/off state is derived from the sign of the value, so 0 and negative
                    // values both mean off.
                    toggleDimChange(content.value > 0, content.value)
                } else if (eventType == 11) {
                    //  Delay
                    val rootDelayStep = RootOptionStep()
                    val content = data as DimContent
                    // The new delay is applied at once; the root step below only replays it when
                    // the undo manager applies it.
                    FullCmdUtil.dimDelay = content.value
                    seek.setFadeDelay(content.value)
                    // On apply, the delay is also written to the device and rebroadcast as event
                    // 11, together with the current toggle flag.
                    rootDelayStep.setDoOnApply { newRoot, oldRoot ->
                        mDevice.setLightDimDelay(newRoot.dimDelay.toString())
                        FullCmdUtil.dimDelay = newRoot.dimDelay
                        seek.setFadeDelay(newRoot.dimDelay)
                        DimSyncManger.callMain(
                            11,
                            DimContent(newRoot.dimDelay, 0, if (toggleState) 1 else 0, false, false)
                        )
                    }
                    // As in the other handlers, the step is registered first and the temporary
                    // state is reset afterwards.
                    mDevice.redoAndUndoManger?.onRootCommand(FullCmdUtil.configRoot, rootDelayStep)
                    mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                }
            }
        })
    }

    /**
     * Applies an on/off change to this row. It updates the device status, enables or disables the
     * slider (standard mode, source 0 only), then moves the slider according to the mode.
     */
    private fun toggleDimChange(toggle: Boolean, dim: Int) {
        //  on/off
        mDevice.toggleStatus = if (toggle) 1 else 0
        toggleState = mDevice.toggleStatus == 1
        //  Standard on/off
        if (getItem(mItem.elements, "toggle", 0) == 1) {
            //  only for source 0
            if (mDevice.source == 0) {
                if (toggleState) {
                    seek.enable()
                } else {
                    seek.disable()
                }
            }
        }
        // Enforcement when on: the shown value is dim * syncRatio / syncDim, truncated. For
        // example, dim 80, syncRatio 50 and syncDim 100 show 40. In the scaled case "item" is not
        // rewritten.
        if (isInEffect) {
            //  enforcement
            if (toggle) {
// Room ratio
                val syncRatio: Int = getItem(mItem.elements, "syncRatio", 0)
                val syncDim: Int = getItem(mItem.elements, "syncDim", 0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                // A non-positive syncDim skips scaling; the raw dim is shown and stored.
                if (syncDim > 0) {
                    val d = syncRatio.toFloat() / syncDim
                    val intDim = (dim * d).toInt()
                    seek.setProcessUnCall(intDim)
                } else {
                    //  syncDim can't be less than or equal to 0
                    seek.setProcessUnCall(dim)
                    mItem.elements.put("item", dim.toString())
                }
            } else {
                // When turning off in enforcement mode, the previous "item" text is kept under
                // "ratio" before the incoming dim replaces it.
                seek.setProcessUnCall(0)
                mItem.elements.put("ratio", getItem(mItem.elements, "item", "0"))
                mItem.elements.put("item", dim.toString())
            }
        } else {
            //  record-only
            mItem.elements.put("item", dim.toString())
            // Record-only mode stores the signed dim but shows its magnitude, so an off value of
            // -30 shows as 30.
            seek.setProcessUnCall(abs(dim))
        }
    }

    /**
     * Applies a dim value received from another row. In enforcement mode, 0 zeroes the slider
     * without touching "item", and a positive value is scaled and stored (value 60, syncRatio 30,
     * syncDim 60 gives 30). In record-only mode, negative values are ignored entirely.
     */
    private fun onSyncDimChange(value: Int) {
        if (isInEffect) {
            //  enforcement
            if (value == 0) {
                seek.setProcessUnCall(0)
            } else {
// Room ratio
                val syncRatio: Int = getItem(mItem.elements, "syncRatio", 0)
                val syncDim: Int = getItem(mItem.elements, "syncDim", 0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                if (syncDim > 0) {
                    val d = syncRatio.toFloat() / syncDim
                    val intDim = (value * d).toInt()
                    seek.setProcessUnCall(intDim)
                    mItem.elements.put("item", intDim.toString())
                } else {
                    //  syncDim can't be less than or equal to 0
                    seek.setProcessUnCall(value)
                    mItem.elements.put("item", value.toString())
                }
            }
        } else {
            //  record-only
            if (value >= 0) {
                // A positive value re-enables the slider, while 0 only disables the on/off switch.
                if (value > 0) {
                    seek.enable()
                } else {
                    seek.disableToggle()
                }
                seek.setProcessUnCall(value)
                mItem.elements.put("item", value.toString())
            }
        }
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {

        // Shared by drag calls through closure capture; because it starts at setup time, a drag
        // within commandGapTime of mount sends nothing.
        var lastSendTime = System.currentTimeMillis()
//  Drag
        val drag: (Int) -> Boolean = {
            if (isInEffect) {
                // FullCmdUtil.dim takes FullCmdUtil.effectDim after setEffectMaxDim sees the raw
                // position, while "item" keeps the raw position.
                FullCmdUtil.setEffectMaxDim(item.uuid, it, item)
                item.elements.put("item", it.toString())
                FullCmdUtil.dim = FullCmdUtil.effectDim
            } else {
                FullCmdUtil.dim = it
                item.elements.put("item", it.toString())
            }
            FullCmdUtil.setCmdValue(item.controlName, it)
            //  throttle commands while dragging
            if (System.currentTimeMillis() - lastSendTime > device.commandGapTime) {
                lastSendTime = System.currentTimeMillis()
                // A command goes out only when more than commandGapTime ms have passed since the
                // last send. With a gap of 100 and drags at 50, 120 and 180 ms after setup, only
                // the drag at 120 sends. Returning true reports the drag as handled to the seek
                // delegate.
                MessageHelper.sendNormalCmd(device, item.cmd, it)
            }
            true
        }
        // On release, no command is sent; the final value is broadcast as event 1, and the device
        // is marked on whatever the value.
        val drop: (Int) -> Unit = {
            if (isInEffect) {
                //  update last gear value
                FullCmdUtil.setEffectMaxDim(item.uuid, it, item)
                FullCmdUtil.dim = FullCmdUtil.effectDim
                DimSyncManger.callMain(1, DimContent(FullCmdUtil.effectDim, 0, 0, true, false))
            } else {
                DimSyncManger.callMain(1, DimContent(it, 0, 0, true, false))
            }
            //  enable on/off
            mDevice.toggleStatus = 1
        }

        // Tap commits a value. The dimL callback keeps dimL below dim: dim 50 with dimL 60 gives
        // 40, dim 5 with dimL 30 gives 0, and dimL 20 with dim 50 stays 20. The command is sent
        // immediately, and the undo step replays it.
        val tap: (Int) -> Unit = { dim ->
            FullCmdUtil.updateDimLValue(dim, false) {
                //  keep dimL below the new dim
                val minus = if (FullCmdUtil.dimL > dim) {
                    (dim - 10).coerceAtLeast(0)
                } else {
                    FullCmdUtil.dimL
                }
                FullCmdUtil.setCmdValue("OPT_DIM_L", minus)
                //  Device set dimL
                device.setLightDimL(minus.toString())
            }
            //  tap
            val opt = NormalOptionStep()
            opt.setDoOnApply {
                // The value comes from the item the undo step hands over, not from this row's
                // current item, and toCommandDim converts it before caching and sending.
                val dimValue = getItem(it.elements, "item", 0)
                //  Cache dim
                FullCmdUtil.setCmdValue(it.controlName, toCommandDim(dimValue))
                MessageHelper.sendNormalCmd(device, it.cmd, toCommandDim(dimValue), 0, 0, true)
                // The replay updates the slider as a sync change does, then as an on/off change,
                // and finally tells other rows through event 10.
                onSyncDimChange(dimValue)
                //  enable on/off
                toggleDimChange(dimValue > 0, dimValue)
                DimSyncManger.callMain(
                    10,
                    DimContent(dimValue, FullCmdUtil.dimDelay, if (dimValue > 0) 1 else 0, true)
                )
            }
            device.redoAndUndoManger?.onFastCommand(item, opt)
            device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            MessageHelper.sendNormalCmd(device, item.cmd, dim, 0, 0, true)

        }
        // SeekDelegate receives drag as the continuous block, drop as upd and tap as onEnd.
        SeekDelegate.initListener(
            helper,
            device,
            helper.getView<SingleSeekView>(R.id.seekBar),
            item,
            block = drag,
            upd = drop,
            onEnd = tap
        )

        //  Open/close
        seek.setOnToggleChange {
            // On stores the magnitude everywhere; off stores it negated and sends 0. With process
            // 70, on gives dim 70 and lightDim 70; off gives dim -70, "item" "-70" and command
            // value 0.
            if (it) {
                //  turn on
// Record ON/OFF state to FullCmdUtil
                FullCmdUtil.dim = abs(seek.process)
                FullCmdUtil.setCmdValue(item.controlName, abs(seek.process))
                item.elements.put("item", seek.process.toString())
                //  sync toggle state
                mDevice.toggleStatus = 1
                //  sync recents
                mDevice.lightDim = abs(seek.process)
                //  synchronous All
                DimSyncManger.callMain(0, ToggleContent(true, abs(seek.process)))
            } else {
                //  turn off

                FullCmdUtil.dim = -abs(seek.process)
                FullCmdUtil.setCmdValue(item.controlName, 0)
                item.elements.put("item", (-seek.process).toString())
                //  sync toggle state
                mDevice.toggleStatus = 0
                //  sync recents
                mDevice.lightDim = -abs(seek.process)
                //  synchronous All
                DimSyncManger.callMain(0, ToggleContent(false, -abs(seek.process)))

            }

            // Rows with the delay flag send the fade command through sendCmd; the others send the
            // slider value, or 0 when off.
            if (showDelay == 1) {
                //  Delay
                sendCmd(it)
            } else {
                MessageHelper.sendNormalCmd(device, item.cmd, if (it) seek.process else 0, 0, 0, true)
            }

            // Record this off/on operation
            val fastStep = FastOptionStep()
            // Undo step for on/off. It copies the new item's dim into the old item, then repeats
            // the status, enabled-state and slider logic of toggleDimChange using this row's item.
            fastStep.setDoOnApply { newItem, oldItem ->
                val newDim = getItem(newItem.elements, "item", 0)
                oldItem.elements.put("item", newDim.toString())
                FullCmdUtil.dim = newDim
                if (showDelay == 1) {
                    // The slider is moved before sendCmd because sendCmd reads seek.process as the
                    // value to send.
                    seek.setProcessUnCall(newDim)
                    sendCmd(newDim > 0)
                } else {
                    // Zero or negative (off) values are sent as 0.
                    MessageHelper.sendNormalCmd(device, item.cmd, if (newDim > 0) newDim else 0)
                }
                //  sync toggle state
                mDevice.toggleStatus = if (newDim > 0) 1 else 0
                toggleState = mDevice.toggleStatus == 1
                //  Standard on/off
                if (getItem(item.elements, "toggle", 0) == 1) {
                    //  only for source 0
                    if (mDevice.source == 0) {
                        if (toggleState) {
                            seek.enable()
                        } else {
                            seek.disable()
                        }
                    }
                }
                // Same scaling rule as toggleDimChange: newDim 80 with syncRatio 50 and syncDim
                // 100 shows 40.
                if (isInEffect) {
                    //  enforcement
                    if (newDim > 0) {
// Room ratio
                        val syncRatio: Int = getItem(item.elements, "syncRatio", 0)
                        val syncDim: Int = getItem(item.elements, "syncDim", 0)
                        LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                        if (syncDim > 0) {
                            val d = syncRatio.toFloat() / syncDim
                            val intDim = (newDim * d).toInt()
                            seek.setProcessUnCall(intDim)
                        } else {
                            //  syncDim can't be less than or equal to 0
                            seek.setProcessUnCall(newDim)
                            item.elements.put("item", newDim.toString())
                        }
                    } else {
                        seek.setProcessUnCall(0)
                        item.elements.put("ratio", getItem(item.elements, "item", "0"))
                        item.elements.put("item", newDim.toString())
                    }
                } else {
                    //  record-only
                    item.elements.put("item", newDim.toString())
                    seek.setProcessUnCall(newDim)
                }
                // Event 8 lets the other rows update their on/off status and enabled state.
                DimSyncManger.callMain(
                    8,
                    DimContent(newDim, 0, if (newDim > 0) 1 else 0, false, false)
                )
            }
            mDevice.redoAndUndoManger?.onFastCommand(item, fastStep)
            mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

        }

        //  Listening Delay
        seek.setFadeChange {
            // The new delay is stored, a root undo step that reapplies it is registered, and event
            // 11 is broadcast last.
            FullCmdUtil.dimDelay = it
            val rootDelayStep = RootOptionStep()
            rootDelayStep.setDoOnApply { newRoot, oldRoot ->
                FullCmdUtil.dimDelay = newRoot.dimDelay
                seek.setFadeDelay(newRoot.dimDelay)
                DimSyncManger.callMain(11, DimContent(newRoot.dimDelay))
            }
            mDevice.redoAndUndoManger?.onRootCommand(FullCmdUtil.configRoot, rootDelayStep)
            mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

            DimSyncManger.callMain(11, DimContent(it))
        }

    }

    /**
     * Send control command
     */
    private fun sendCmd(toggle: Boolean) {
        // Sends the current slider value when on, and 0 when off.
        val sendValue: Int
        if (toggle) {
            //  turn on
            sendValue = seek.process
        } else {
            //  turn off
            sendValue = 0
        }
        // With no device address, nothing is sent.
        if (mDevice.address != "") {
            // The NanMessage payload is the value followed by the delay, each passed through
            // to2Byte.
            var optionValue = ArrayList<Byte>()
            optionValue.addAll(to2Byte(sendValue))
            optionValue.addAll(to2Byte(FullCmdUtil.dimDelay))
            //  Dimming with fade
            var command = NanMessage().mac(mDevice.address)
                .deviceType(mDevice.deviceType)
                .option(0x2)
                .lightType(mDevice.lightType)
                .valueArray(optionValue)
            // Groups that have netrix members first get a KeyLight command at the mesh address
            // parsed from ch. parseInt throws NumberFormatException if ch is not numeric.
            if (mDevice.isGroup) {
                if (mDevice.netrixCount > 0) {
                    // netrix group instruction
                    var meshAddress = Integer.parseInt(mDevice.ch)
                    var item = KeyLight.KL_DELAY_DIM_TIME
                    var optionValueList = ArrayList<Byte>()
                    if (mDevice.luminance == "LT_1000") {
                        // Packing: the value is shifted left 5 bits and OR-ed with the delay.
                        // Value 50 with delay 3 gives 1600 or 3 = 1603. LT_1000 devices convert
                        // the value first and also set 0x8000.
                        optionValueList.addAll(to2Byte((toLt1000Dim(sendValue) shl 5) or 0x8000 or FullCmdUtil.dimDelay))
                    } else {
                        optionValueList.addAll(to2Byte((sendValue shl 5) or FullCmdUtil.dimDelay))
                    }
                    item.setKeyContent(optionValueList)
                    NetrixLightSdk.sendLightControl(meshAddress, listOf(item), 0, true)

                    // If every group member is netrix, the NanMessage is skipped.
                    if (mDevice.netrixCount == mDevice.deviceCount) {
                        //  only netrix devices in the group
                        return
                    }
                }
                //  group channel
                command.channel(Integer.parseInt(mDevice.ch) or 0x8000)
                // Mixed groups also get the fade message on channel ch OR 0x8000, sent to the mesh
                // address.
                command.sendGroup(mDevice.meshAddress)
            } else {
                // A single netrix device uses the same packed KeyLight content, addressed by
                // device address; other devices get the NanMessage on channel ch.
                if (mDevice.deviceType == "netrix") {
                    var item = KeyLight.KL_DELAY_DIM_TIME
                    var optionValueList = ArrayList<Byte>()
                    if (mDevice.luminance == "LT_1000") {
                        optionValueList.addAll(to2Byte((toLt1000Dim(sendValue) shl 5) or 0x8000 or FullCmdUtil.dimDelay))
                    } else {
                        optionValueList.addAll(to2Byte((sendValue shl 5) or FullCmdUtil.dimDelay))
                    }
                    item.setKeyContent(optionValueList)
                    NetrixLightSdk.sendLightControl(mDevice.address, listOf(item), true)
                } else {
                    command.channel(mDevice.ch)
                    command.send()
                }
            }
        }
    }

}
