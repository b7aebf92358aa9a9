/*
 * Drives a two-thumb dimming seek bar whose values are stored in tenths, with a lower (left) and
 * an upper (right) bound. mount stores the device and item, then initView seeds both bounds and
 * registers a sync listener, and initListener wires user gestures to sendCmd. sendCmd writes the
 * item's elements, the device and FullCmdUtil's global dim and command values, and then sends a
 * command through MessageHelper. The sign of FullCmdUtil.dim and of the item's globalDim element
 * marks on or off: a switch-off stores the negated upper value. Finished gestures record
 * FastOptionStep entries whose replay runs through onStepApply.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import android.text.InputType

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.base.utils.getTryToInt
import com.mimerex.base.utils.LogUtil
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
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.common.widget.RangeSeek
import kotlin.math.abs

/**
 * Keeps the seek view, the two toggle flags and the mounted device and item between mount and
 * later callbacks. The lateinit fields are set only in mount, so no listener may run before it.
 */
class DimRangeLt1000Process : IControlProcess {

    private lateinit var seekView: RangeSeekView
    /**
     * Set together with mDevice.toggleStatus (true means 1) at every place in this class that
     * changes it, so the two stay in step.
     */
    private var isToggle = true
    /**
     * Effect mode. While true, sync events change only the displayed toggle value instead of
     * moving the thumbs, and right-drag syncs go through FullCmdUtil's effect max dim.
     */
    private var isInEffect = true
    private lateinit var mDevice: TargetDevice
    private lateinit var mItem: Control

    /**
     * The device and item must be stored before initView, because initView and every listener read
     * mDevice and mItem. The cast makes any non-Control entity throw ClassCastException here.
     */
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mDevice = device
        mItem = item as Control
        initView(helper, item)
        initListener(device, helper, item)
    }


    /**
     * Takes the lower bound from minItem or from the device's stored lightDimL, and the upper
     * bound from the magnitude of the global FullCmdUtil.dim. It keeps lower below upper,
     * publishes both to the view and the sync manager, and registers the sync listener.
     */
    private fun initView(helper: BaseViewHolder, item: Control) {
        // A toggle element of 1 turns effect mode off for this instance; nothing in this class
        // sets isInEffect back to true.
        if (item.elements.getItem("toggle", 0) == 1) isInEffect = false
        seekView = helper.getView(R.id.seekBar)
        // Decimal input is allowed because values are shown with one decimal place.
        seekView.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        var left = item.elements.getItem("minItem", 0)
        // FullCmdUtil.dim is negative while switched off (see the toggle listener), so abs
        // recovers the stored level.
        val right = abs(FullCmdUtil.dim)
        val initDimL = mDevice.initDimL
        // A stored device lower bound overrides minItem and is pushed into the shared OPT_DIM_L
        // value. abs removes the minus sign written into lightDimL at switch-off.
        if (!initDimL.isNullOrEmpty() || !mDevice.lightDimL.isNullOrEmpty()) {
            left = abs(mDevice.lightDimL!!.getTryToInt())
            FullCmdUtil.setCmdValue("OPT_DIM_L", left)
        }

        // Values are kept in tenths: 355 is shown as "35.5", and a typed "35.5" is stored back as
        // 355.
        seekView.setConvertValue { "%.1f".format((it / 10f)) }
        seekView.setConvertInput { (it.toFloat() * 10f).toInt() }

        // Keeps the lower bound under the upper one. With right 50 and left 80, left becomes 0
        // because 50 - 100 is negative; with right 300 and left 400, left becomes 200.
        if (right < left) {
            left = if (right - 100 < 0) 0 else right - 100
            item.elements["minItem"] = "$left"
        }
        // maxItem is rewritten from the global dim on every mount, whatever the item held before.
        item.elements["maxItem"] = "$right"

        seekView = helper.getView(R.id.seekBar)

        //是否打开
        isToggle = mDevice.toggleStatus == 1

        //同步组件信息
        if (mDevice.source == 0) {
            seekView.showToggle(isToggle, FullCmdUtil.dim)
            item.elements["globalDim"] = "${FullCmdUtil.dim}"
        }
        // Writes the possibly adjusted lower bound back to the device and broadcasts it as a type
        // 2 (left) sync so other controls follow.
        mDevice.lightDimL = "$left"
        DimSyncManger.callMain(2, DimContent(left, 0, 0, true, true))


        // Insertion-ordered map handed to RangeSeekDelegate. max, min and step are copied straight
        // from the item and may be null; minItem and maxItem are the bounds computed above.
        val seekParam: MutableMap<String, String?> = LinkedHashMap()
        val seek = RangeSeek()
        val colorList = mutableListOf<Int>()
        colorList.add(Color.parseColor("#161616"))
        colorList.add(Color.parseColor("#C4CCDB"))
        val textList = arrayListOf<Float>()
        // The text list is passed empty; only the two colors are supplied.
        seek.initColorList(colorList, textList)
        seekParam.put("max", item.elements.get("max"))
        seekParam.put("min", item.elements.get("min"))
        seekParam.put("step", item.elements.get("step"))
        seekParam.put("minItem", "$left")
        seekParam.put("maxItem", right.toString())
        RangeSeekDelegate.initView(
            helper.getView(R.id.seekBar),
            seekParam,
            "%",
            com.mimerex.common.R.string.ctl_dim_range,
            seek
        )


        // Restores which thumb the user last selected, as saved on the device by the listeners.
        seekView.setIsLeftChecked(mDevice.isLeftChecked)

        // Registered last, after the view is configured, because sync events immediately read and
        // move seekView.
        initDimSync(item)

        /**
         * 处理开关关闭
         */
        if (seekView.processRight == 0) {
            seekView.disableToggle()
        }
    }

    private fun convertStringToDot(input: String): String {
        val regex = Regex("[*,]")
        return input.replace(regex, ".")
    }

    /**
     * Passes six callbacks to RangeSeekDelegate: lower-value send, upper-value send, single-thumb
     * finish, both-thumb finish, upper sync and lower sync. It then adds the toggle, add/sub and
     * range listeners directly on the view. Each finished change records a FastOptionStep and
     * gives resetTemp the shared configRoot.
     */
    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        RangeSeekDelegate.initListener(
            device,
            helper.getView(R.id.seekBar),
            {
                // Sends the lower value first. If the light was off, it also switches on and
                // resends the current upper value so that bound is restored too.
                sendCmd(device, item, it, true)
                if (!isToggle) {
                    isToggle = true
                    mDevice.toggleStatus = 1
                    sendCmd(device, item, seekView.processRight, false)
                }
            }, {
                // Mirror of the lower case: the upper value is sent, and when off the current
                // lower value is resent after switching on.
                sendCmd(device, item, it, false)
                if (!isToggle) {
                    isToggle = true
                    mDevice.toggleStatus = 1
                    sendCmd(device, item, seekView.processLeft, true)
                }
            }, { left, touchLeft ->
                mDevice.isLeftChecked = touchLeft
                // Resends the chosen thumb with the resend flag, then records a step whose replay
                // runs onStepApply.
                sendCmd(device, item, left, touchLeft, reSend = true)
                val optionStep = FastOptionStep()
                optionStep.setDoOnApply { item, config -> onStepApply(item, config) }
                device.redoAndUndoManger?.onFastCommand(item, optionStep)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

            }, { left, right ->
                sendCmd(device, item, left, true, (device.commandGapTime * 2).toInt(), false)
                sendCmd(device, item, right, false, (device.commandGapTime * 2).toInt(), false)
                val optionStep = FastOptionStep()
                optionStep.setDoOnApply { item, config -> onStepApply(item, config) }
                device.redoAndUndoManger?.onFastCommand(item, optionStep)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            },
            {
                // In effect mode the dragged value becomes this item's effect max, and the
                // combined effect dim from FullCmdUtil replaces the global dim and is what gets
                // broadcast. Otherwise the raw value is broadcast as a type 1 (right) sync.
                if (isInEffect) {
                    FullCmdUtil.setEffectMaxDim(item.uuid, it, item)
                    FullCmdUtil.dim = FullCmdUtil.getEffectDim()
                    DimSyncManger.callMain(
                        1,
                        DimContent(FullCmdUtil.getEffectDim())
                    )
                } else {
                    DimSyncManger.callMain(1, DimContent(it))
                }

            },
            {
                DimSyncManger.callMain(2, DimContent(it))
            }
        )
        // Switching on restores positive levels, sends both command values and broadcasts a toggle
        // sync. Switching off stores negated levels, zeroes both command values and sends a 0 only
        // for the upper command.
        seekView.setOnToggleChange {
            if (it) {
                isToggle = true
                FullCmdUtil.dim = abs(seekView.processRight)
                mDevice.lightDimL = "${abs(seekView.processLeft)}"
                mDevice.toggleStatus = 1
                // Command values go through toLt1000Dim, while FullCmdUtil.dim and lightDimL keep
                // the seek view's own units.
                FullCmdUtil.setCmdValue("OPT_DIM", toLt1000Dim(abs(seekView.processRight)))
                FullCmdUtil.setCmdValue(
                    "OPT_DIM_L",
                    toLt1000Dim(item.elements.getItem("minItem", 0))
                )
                DimSyncManger.callMain(
                    0,
                    ToggleContent(true, abs(seekView.processRight))
                )
                item.elements["globalDim"] = "${abs(seekView.processRight)}"
                MessageHelper.sendNormalCmd(
                    device,
                    1.toString(16),
                    toLt1000Dim(seekView.processRight)
                )
                MessageHelper.sendNormalCmd(
                    device,
                    32.toString(16),
                    toLt1000Dim(item.elements.getItem("minItem", 0))
                )

            } else {
                isToggle = false
                // The level is kept but negated: a right value of 500 is stored as -500, so abs
                // later restores 500 when switched back on.
                FullCmdUtil.dim = -abs(seekView.processRight)
                mDevice.lightDimL = "${-abs(seekView.processLeft)}"
                mDevice.toggleStatus = 0
                FullCmdUtil.setCmdValue("OPT_DIM", toLt1000Dim(0))
                FullCmdUtil.setCmdValue("OPT_DIM_L", toLt1000Dim(0))
                DimSyncManger.callMain(
                    0,
                    ToggleContent(false, -abs(seekView.processRight))
                )
                item.elements["globalDim"] = "${-abs(seekView.processRight)}"
                MessageHelper.sendNormalCmd(device, 1.toString(16), 0)
            }
            // A step is recorded for both directions, so undo can replay either the switch-on or
            // the switch-off.
            val optionStep = FastOptionStep()
            optionStep.setDoOnApply { item, config -> onStepApply(item, config) }
            mDevice.redoAndUndoManger?.onFastCommand(item, optionStep)
            mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
        }
        // The add and sub buttons only broadcast the new value (2 for left, 1 for right); commands
        // are not sent from these handlers.
        seekView.setOnDimAddChange { isLeft, value ->
            //改变时需要更改同步组件信息
            if (isLeft)
                DimSyncManger.callMain(2, DimContent(value))
            else DimSyncManger.callMain(1, DimContent(value))
        }
        seekView.setOnDimSubChange { isLeft, value ->
            if (isLeft)
                DimSyncManger.callMain(2, DimContent(value))
            else DimSyncManger.callMain(1, DimContent(value))
        }
        // A whole-range change is broadcast as two syncs, left then right, both with the fourth
        // DimContent flag set to true.
        seekView.setOnDimRangeChange { left, right ->
            DimSyncManger.callMain(2, DimContent(left, 0, 0, true))
            DimSyncManger.callMain(1, DimContent(right, 0, 0, true))
        }
    }

    /**
     * Applies one bound. touchLeft selects lower or upper; the method updates elements, the device
     * and FullCmdUtil, then sends one command. delayTime and reSend are passed on to MessageHelper
     * unchanged; both default to no delay and no resend.
     */
    private fun sendCmd(
        device: TargetDevice,
        item: Control,
        i: Int,
        touchLeft: Boolean,
        delayTime: Int = 0,
        reSend: Boolean = false
    ) {
        if (touchLeft) {
            item.elements["minItem"] = "$i"
            mDevice.lightDimL = "$i"
            // Editing the lower bound forces the global dim positive, so globalDim and onStepApply
            // treat the light as on afterwards.
            FullCmdUtil.dim = abs(FullCmdUtil.dim)
            item.elements["globalDim"] = "${FullCmdUtil.dim}"
            FullCmdUtil.setCmdValue("OPT_DIM_L", toLt1000Dim(i))
            FullCmdUtil.setDimL(toLt1000Dim(i))
            MessageHelper.sendNormalCmd(device, 32.toString(16), toLt1000Dim(i), 0,delayTime,reSend)
        } else {
            item.elements["maxItem"] = "$i"
            // The upper value replaces the global dim directly; it does not go through abs.
            FullCmdUtil.dim = i
            item.elements["globalDim"] = "$i"
            FullCmdUtil.setCmdValue("OPT_DIM", toLt1000Dim(i))
            MessageHelper.sendNormalCmd(device, 1.toString(16), toLt1000Dim(i),0,delayTime,reSend)
        }
    }

    /**
     * Replays an undo or redo snapshot. It copies both bounds from item to config and reads item's
     * globalDim: 0 or more means on, negative means off. On resends both bounds from config with
     * the resend flag; off sends only a 0 upper command. Both branches broadcast both bounds and
     * the toggle state.
     */
    private fun onStepApply(item: Control, config: Control) {
        config.elements["minItem"] = item.elements.getItem("minItem", 0).toString()
        config.elements["maxItem"] = item.elements.getItem("maxItem", 0).toString()
        // globalDim is negative only where a switch-off negated it, so 0 still counts as on.
        val globalDim = item.elements.getItem("globalDim", 0)
        if(globalDim >= 0){
            isToggle = true
            mDevice.toggleStatus = 1
            // Stored bounds go through toCommandDim here, and sendCmd then applies toLt1000Dim to
            // the result before sending.
            sendCmd(
                mDevice,
                config,
                toCommandDim(config.elements.getItem("minItem", 0)),
                true,
                0,
                true
            )
            sendCmd(
                mDevice,
                config,
                toCommandDim(config.elements.getItem("maxItem", 0)),
                false,
                0,
                true
            )
            DimSyncManger.callMain(
                2,
                DimContent(item.elements.getItem("minItem", 0), 0, 0, true)
            )
            DimSyncManger.callMain(
                1,
                DimContent(item.elements.getItem("maxItem", 0), 0, 0, true)
            )
            DimSyncManger.callMain(
                0,
                ToggleContent(true, abs(item.elements.getItem("maxItem", 0)))
            )
        }else {
            isToggle = false
            mDevice.toggleStatus = 0
            // Only the upper command is sent while off, matching the toggle listener's off branch.
            MessageHelper.sendNormalCmd(mDevice, 1.toString(16), 0,0,0,true)
            DimSyncManger.callMain(
                2,
                DimContent(item.elements.getItem("minItem", 0), 0, 0, true)
            )
            DimSyncManger.callMain(
                1,
                DimContent(item.elements.getItem("maxItem", 0), 0, 0, true)
            )
            DimSyncManger.callMain(
                0,
                ToggleContent(false, -abs(item.elements.getItem("maxItem", 0)))
            )
        }

        // Broadcasts the saved thumb direction as a type 13 sync after either branch.
        DimSyncManger.callMain(
            13,
            DimRangeDirectionContent(isLeft = mDevice.isLeftChecked)
        )
        // The view's enabled state follows the replayed toggle state.
        if (isToggle) seekView.enable()
        else seekView.disable()
        // Restores the global dim from globalDim, with maxItem passed to getItem as the default.
        FullCmdUtil.dim = item.elements.getItem("globalDim", item.elements.getItem("maxItem", 0))
    }

    /**
     * 初始化同步组件
     */
    private fun initDimSync(item: Control) {
        // Listens under the item's uuid, and events are dropped while the item's visible element
        // is 0. Each type casts its payload to a fixed class, so a mismatched payload throws
        // ClassCastException.
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(type: Int, value: Any) {
                if (mItem.elements.getItem("visible", 1) == 0) return
                when (type) {
                    // toggle state
                    0 -> {
                        value as ToggleContent
                        // Type 0 takes the on or off state from the payload and updates both flags
                        // before anything is redrawn.
                        mDevice.toggleStatus = if (value.toggleState) 1 else 0
                        this@DimRangeLt1000Process.isToggle = mDevice.toggleStatus == 1
                        if (isInEffect) {
                            if (value.toggleState) {
                                val effecitveMaxDimRatio =
                                    item.elements.getItem("syncRatio", 0)
                                val maxDimMax =
                                    item.elements.getItem("syncDim", 0)
                                LogUtil.d("syncRatio=$effecitveMaxDimRatio,syncDim=$maxDimMax")
                                if (maxDimMax > 0) {
                                    // Scales the synced value by syncRatio/syncDim. With ratio 50,
                                    // syncDim 100 and value 80 the value is 40. The float division
                                    // keeps the ratio from truncating to 0 before the multiply.
                                    val title =
                                        (effecitveMaxDimRatio.toFloat() / maxDimMax * value.value).toInt()
                                    seekView.showToggle(isToggle, title)
                                    item.elements["item"] = "$title"
                                } else {
                                    seekView.showToggle(isToggle, value.value)
                                    item.elements["item"] = "${value.value}"
                                }
                            } else {
                                seekView.showToggle(isToggle, 0)
                                // Switching off saves the previous displayed value as ratio before
                                // item is overwritten with the payload value.
                                item.elements["ratio"] = item.elements.getItem("item", "0")
                                item.elements["item"] = "${value.value}"
                            }
                        } else {
                            // Outside effect mode the toggle state only enables or disables the
                            // view; the thumbs stay where they are.
                            if (isToggle) seekView.enable()
                            else seekView.disable()
                            item.elements["item"] = "${value.value}"
                        }
                        // Unlike type 8, type 0 also refreshes globalDim, signed by the new toggle
                        // state.
                        if (isToggle) {
                            item.elements["globalDim"] =
                                "${abs(seekView.processRight)}"
                        } else {
                            item.elements["globalDim"] =
                                "${-abs(seekView.processRight)}"
                        }
                    }
                    // right dim
                    1 -> {
                        value as DimContent
                        // Type 1 moves the right bound, with touchLeft left false.
                        onSyncDimChange(value.value)
                    }
                    // left dim
                    2 -> {
                        value as DimContent
                        onSyncDimChange(value.value, true)
                    }
                    4 -> {
                        value as DimContent
                        // Type 4 is handled exactly like type 1.
                        onSyncDimChange(value.value)
                    }
                    // whole range
                    5 -> {
                        value as DimRangeContent
                        // Type 5 sets both thumbs from the payload, then copies them into the
                        // elements, the global dim and both command values. Commands are not sent.
                        seekView.setProgressLeftUnCall(value.dimL, true)
                        seekView.setProgressRightUnCall(value.dim, true)
                        seekView.setIsLeftChecked(mDevice.isLeftChecked)
                        item.elements["minItem"] = "${value.dimL}"
                        item.elements["maxItem"] = "${value.dim}"
                        FullCmdUtil.dim = value.dim
                        item.elements["globalDim"] = "${value.dim}"
                        FullCmdUtil.setCmdValue("OPT_DIM", toLt1000Dim(value.dim))
                        FullCmdUtil.setCmdValue("OPT_DIM_L", toLt1000Dim(value.dimL))

                        // Switches on only when the right thumb is above 0. Otherwise the toggle
                        // is disabled, but toggleStatus and isToggle are left unchanged.
                        if (seekView.processRight > 0) {
                            mDevice.toggleStatus = 1
                            isToggle = true 
                            seekView.enable()
                        }else
                            seekView.disableToggle()
                        // When saving is requested, a DimRangeOptionStep is recorded. Its replay
                        // rebroadcasts the step as type 9 and restores the toggle flags and the
                        // view's enabled state.
                        if (value.needSave) {
                            val optionStep = DimRangeOptionStep()
                            optionStep.setDoOnApply {
                                DimSyncManger.callMain(
                                    9,
                                    it
                                )
                                isToggle = it.isToggle
                                mDevice.toggleStatus = if (isToggle) 1 else 0
                                if (isToggle) seekView.enable()
                                else seekView.disable()
                            }
                            mDevice.redoAndUndoManger?.onDimRangeCommand(item, optionStep)
                            mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                        }

                    }
                    // on/off by dim value
                    8 -> {
                        value as DimContent
                        // Type 8 derives on or off from the payload value: above 0 is on, 0 or
                        // below is off. The display then follows the same rules as type 0.
                        mDevice.toggleStatus = if (value.value > 0) 1 else 0
                        this@DimRangeLt1000Process.isToggle = mDevice.toggleStatus == 1
                        if (isInEffect) {
                            if (value.value > 0) {
                                val effecitveMaxDimRatio =
                                    item.elements.getItem("syncRatio", 0)
                                val maxDimMax =
                                    item.elements.getItem("syncDim", 0)
                                LogUtil.d("syncRatio=$effecitveMaxDimRatio,syncDim=$maxDimMax")
                                if (maxDimMax > 0) {
                                    val title =
                                        (effecitveMaxDimRatio.toFloat() / maxDimMax * value.value).toInt()
                                    seekView.showToggle(isToggle, title)
                                    item.elements["item"] = "$title"
                                } else {
                                    seekView.showToggle(isToggle, value.value)
                                    item.elements["item"] = "${value.value}"
                                }
                            } else {
                                seekView.showToggle(isToggle, 0)
                                item.elements["ratio"] = item.elements.getItem("item", "0")
                                item.elements["item"] = "${value.value}"
                            }
                        } else {
                            if (isToggle) seekView.enable()
                            else seekView.disable()
                            item.elements["item"] = "${value.value}"
                        }
                    }
                    // Type 11 records a RootOptionStep whose replay rebroadcasts type 11 with the
                    // config's dim delay.
                    11 -> {
                        val step = RootOptionStep()
                        step.setDoOnApply { config, oldConfig ->
                            DimSyncManger.callMain(11, DimContent(config.getDimDelay()))
                        }
                        mDevice.redoAndUndoManger?.onRootCommand(FullCmdUtil.configRoot, step)
                        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                    }
                }
            }
        })

    }

    /**
     * Marks the side of the event as the selected thumb. In effect mode only the displayed toggle
     * value changes. Otherwise a value of 0 or more moves that thumb and mirrors it into the
     * elements, the device and the command values without sending a command. Outside effect mode a
     * negative value changes nothing except the selected side.
     */
    private fun onSyncDimChange(value: Int, touchLeft: Boolean = false) {
        mDevice.isLeftChecked = touchLeft
        if (isInEffect) {
            // A value of 0 shows 0 directly and skips the scaling.
            if (value == 0) {
                seekView.showToggle(isToggle, 0)
            } else {
                val effecitveMaxDimRatio = mItem.elements.getItem("syncRatio", 0)
                val maxDimMax = mItem.elements.getItem("syncDim", 0)
                LogUtil.d("syncRatio=$effecitveMaxDimRatio,syncDim=$maxDimMax")
                if (maxDimMax > 0) {
                    val title = (effecitveMaxDimRatio.toFloat() / maxDimMax * value).toInt()
                    seekView.showToggle(isToggle, title)
                    mItem.elements["item"] = "$title"
                } else {
                    seekView.showToggle(isToggle, value)
                    mItem.elements["item"] = "$value"
                }
            }
            // Whatever value was shown, the view is enabled only while the right thumb is above 0.
            if (seekView.processRight > 0) seekView.enable()
            else seekView.disableToggle()
        } else {
            if (value >= 0) {
                if (touchLeft) {
                    seekView.setProgressLeftUnCall(value, true)
                    mItem.elements["minItem"] = "$value"
                    mDevice.lightDimL = "$value"
                    // Same positivity rule as sendCmd: moving the lower thumb marks the global dim
                    // as on.
                    FullCmdUtil.dim = abs(FullCmdUtil.dim)
                    mItem.elements["globalDim"] = "${FullCmdUtil.dim}"
                    FullCmdUtil.setCmdValue("OPT_DIM_L", toLt1000Dim(value))
                } else {
                    seekView.setProgressRightUnCall(value, true)
                    mItem.elements["item"] = "$value"
                    mItem.elements["maxItem"] = "$value"
                    FullCmdUtil.dim = value
                    mItem.elements["globalDim"] = "$value"
                    FullCmdUtil.setCmdValue("OPT_DIM", toLt1000Dim(value))
                }
                // The toggle is shown as on for any non-negative value, including 0.
                seekView.updateToggle(true)
                seekView.setIsLeftChecked(touchLeft)
                if (seekView.processRight > 0) seekView.enable()
                else seekView.disableToggle()
            }
        }

    }


}
