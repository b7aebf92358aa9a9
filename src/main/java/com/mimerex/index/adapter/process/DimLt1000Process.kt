/*
 * Drives one dimming slider in a list row for a target light. Values are tenths of a percent, so
 * 253 shows as "25.3". mount stores the device, holder and control and sets up the view before any
 * listener, so every lateinit field is filled first. Slider drags, release, on/off and fade-delay
 * changes update FullCmdUtil's shared dim state, send device commands, record undo/redo steps and
 * broadcast through DimSyncManger. Events from DimSyncManger, keyed by the item uuid, move the
 * slider through setProcessUnCall. A negative dim means "off, remembering this level".
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import android.text.InputType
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

// LT1000 亮度调节处理
class DimLt1000Process : IControlProcess {
    private lateinit var seek:SingleSeekView
    private lateinit var mDevice:TargetDevice
    private lateinit var mHelper:BaseViewHolder
    private lateinit var mItem: Control
    /**
     * Set from the "delay" element only when "toggle" is 1 and the source is 0. When it is 1, the
     * on/off switch sends through sendCmd, which packs the fade delay, instead of sending a plain
     * level.
     */
    private var showDelay = 0
   /**
    * Starts true and turns false when the "toggle" element is 1. While true, levels go through
    * FullCmdUtil.setEffectMaxDim and incoming levels are scaled by syncRatio/syncDim.
    */
   private var isInEffect = true
    /**
     * Mirrors mDevice.toggleStatus == 1 and is refreshed on every path that changes toggleStatus.
     */
    private var toggleState=true

    companion object {
        private const val pUnit="%"
    }

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        this.mDevice=device
        this.mHelper=helper
        // The cast throws ClassCastException for any entity that is not a Control.
        this.mItem = item as Control
        initView(helper, item)
        initListener(device, helper, item)
    }
    private fun initView(helper: BaseViewHolder, item: Control) {
        seek = helper.getView<SingleSeekView>(R.id.seekBar)
        toggleState=(mDevice.toggleStatus==1)
        seek.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // Display form of a raw value, e.g. 253 becomes "25.3".
        seek.setConvertValue {
            "%.1f".format(it.toInt() / 10.0f)
        }
        // Typed text goes back to raw units, e.g. "25,3" becomes "25.3" and then 253. Text that
        // toFloat cannot parse throws NumberFormatException.
        seek.setConvertInput {
            (convertStringToDot(it).toFloat() * 10).toInt()
        }
        if (item.elements.getItem("toggle", 0) == 1) {
            isInEffect = false
            if (mDevice.source == 0) {
                showDelay =item.elements.getItem("delay", 0)
                // The fade view is only set up for source 0, so showDelay stays 0 for other
                // sources.
                seek.showFade(toggleState, FullCmdUtil.dimDelay, FullCmdUtil.dim, showDelay)
            }
        }
        var dim = item.elements.getDimValue("item")
        if(!isInEffect){
            // The toggle listener stores FullCmdUtil.dim as a negative value when switched off, so
            // abs restores the remembered level, e.g. -400 becomes 400. It is then written back to
            // "item".
            dim =abs(FullCmdUtil.dim)
            item.elements["item"]=dim.toString()
           LogUtil.d("dim=$dim")
        }
        var seekBarBean = SingleSeek().apply {
            initColorList(
                mutableListOf(Color.parseColor("#161616"), Color.parseColor("#C4CCDB")),
                mutableListOf()
            )
        }
        seek.setTitle(com.mimerex.common.R.string.ctl_dim)
        // The defaults are max 1000, min 0 and step 1 when the elements lack those keys.
        seek.initData(
            item.elements.getItem("max", 1000), item.elements.getItem("min", 0),
            dim, item.elements.getItem("step", 1), pUnit,
            seekBarBean
        )
        initDimSync(item)
        //亮度为0时禁用开关
        if(dim==0){
            // A level of 0 leaves nothing to switch back on.
            seek.disableToggle()
        }
    }
    private fun convertStringToDot(input: String): String {
        // Every comma or asterisk becomes a dot, so "1,5" and "1*5" both parse as 1.5.
        return input.replace("[*,]".toRegex(), ".")
    }
    private fun initDimSync(item: Control) {
           DimSyncManger.addSubListener(item.uuid,object :DimSyncManger.IDimSyncListener{
               override fun onDimChange(eventType: Int, data: Any) {
                   // Hidden rows ignore all sync events. Each branch casts data to the payload
                   // type its sender uses, and a mismatched payload throws ClassCastException.
                   if (mItem.elements.getItem("visible", 1) == 0)
                       return
                   when (eventType) {

                       // Events 1 and 4 are handled the same way, as a level change.
                       1
                       ->
                       {
                           data as DimContent
                           onSyncDimChange(data.value)
                       }

                       4
                       -> {
                           data as DimContent
                           onSyncDimChange(data.value)
                       }

                       0
                       -> {
                           data as ToggleContent
                           // Event 0 carries the ToggleContent sent by the on/off listener below.
                           toggleDimChange(data.toggleState, data.value)
                       }
                       //开关状态监听
                       8
                       -> {
                           data as DimContent
                           // Event 8 only changes the on/off state. The slider level is left as it
                           // is.
                           mDevice.toggleStatus = if(data.value>0)1 else 0
                           toggleState=(mDevice.toggleStatus==1)
                           if (item.elements.getItem("toggle", 0) == 1) {
                               if (mDevice.source == 0) {
                                   if(toggleState)seek.enable()
                                   else  seek.disable()
                               }
                           }

                       }
                       10->{
                           data as DimContent
                           // Event 10 comes from the drag undo step. The sign of the level decides
                           // on or off.
                           toggleDimChange(data.value>0, data.value)
                       }
                       11
                           -> {
                           data as DimContent
                           val config = RootOptionStep()
                           // Event 11 carries a fade delay. It is applied at once and also
                           // recorded as a root undo step, whose apply writes the delay to the
                           // device and broadcasts 11 again.
                           FullCmdUtil.dimDelay = data.value
                           seek.setFadeDelay(data.value)
                           config.setDoOnApply { new, old ->
                               mDevice.setLightDimDelay(new.dimDelay.toString())
                               FullCmdUtil.dimDelay = new.dimDelay
                               seek.setFadeDelay(new.dimDelay)
                               DimSyncManger.callMain(
                                   11,
                                   DimContent(new.dimDelay,0, if(toggleState) 1 else 0)
                               )
                           }
                           // onRootCommand is followed by resetTemp on configRoot. The other undo
                           // registrations below use the same order.
                           mDevice.redoAndUndoManger?.onRootCommand(FullCmdUtil.configRoot,config)
                           mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

                       }
                   }
               }
           })
    }
    /**
     * Updates the on/off state, then moves the slider without firing callbacks. In effect mode
     * with syncDim > 0, the slider shows the scaled value but "item" is not written. Switching off
     * saves the old "item" into "ratio" before storing the new value.
     */
    private fun toggleDimChange(
        toggle: Boolean,
        dimValue: Int,
    ) {
        mDevice.toggleStatus = if (toggle) 1 else 0
        toggleState=(mDevice.toggleStatus==1)
        if (mItem.elements.getItem("toggle", 0) == 1) {
            if(mDevice.source == 0){
                if(toggleState) seek.enable()
                else seek.disable()
            }
        }
        if (isInEffect) {
            if (toggle) {
                var syncRatio = mItem.elements.getItem("syncRatio", 0)
                var syncDim = mItem.elements.getItem("syncDim", 0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                if (syncDim > 0) {
                    // For example, syncRatio 600, syncDim 1000 and dimValue 500 give 0.6 × 500 =
                    // 300. The result is truncated by toInt.
                    val v = syncRatio.toFloat() / syncDim * dimValue
                    seek.setProcessUnCall(v.toInt())
                } else {
                    seek.setProcessUnCall(dimValue)
                    mItem.elements["item"] = dimValue.toString()
                }
            } else {
                seek.setProcessUnCall(0)
                mItem.elements["ratio"] = mItem.elements.getItem("item", "0")
                mItem.elements["item"] = dimValue.toString()
            }
        } else {
            mItem.elements["item"] = dimValue.toString()
            // Outside effect mode an off value can be negative, so only its magnitude is shown.
            seek.setProcessUnCall( abs(dimValue))
        }

    }
    /**
     * Applies a level from another row. Unlike toggleDimChange, the scaled value is also stored in
     * "item". Outside effect mode, negative values are ignored, and 0 disables the switch.
     */
    private fun onSyncDimChange(value: Int) {
        if (isInEffect) {
            //等比例
            if (value == 0) {
                seek.setProcessUnCall(0)
            } else {
                var syncRatio = mItem.elements.getItem("syncRatio", 0)
                var syncDim = mItem.elements.getItem("syncDim", 0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                if (syncDim > 0) {
                    // For example, 600 / 1000 × 500 = 300. A syncDim of 0 skips scaling and avoids
                    // dividing by zero.
                    val v = syncRatio.toFloat() / syncDim * value
                    seek.setProcessUnCall(v.toInt())
                    mItem.elements["item"] = v.toInt().toString()
                } else {
                    seek.setProcessUnCall(value)
                    mItem.elements["item"] = value.toString()
                }
            }
        } else {
            if (value >= 0) {
                if (value > 0) seek.enable() else seek.disableToggle()
                seek.setProcessUnCall(value)
                mItem.elements["item"] = value.toString()
            }
        }

    }
    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        // Shared by the first callback below. A command goes out only when more than
        // commandGapTime ms have passed since the last one. Skipped values are still stored
        // through setCmdValue and "item".
        var lastSend = System.currentTimeMillis()
        SeekDelegate.initListener(helper,
            device, helper.getView<SingleSeekView>(R.id.seekBar), item, null, {
                // In effect mode, the level sent to the rest of the code is FullCmdUtil.effectDim
                // as left by setEffectMaxDim, not the raw slider value.
                if(isInEffect){
                    FullCmdUtil.setEffectMaxDim(item.uuid,it,item)
                    item.elements["item"] = it.toString()
                    FullCmdUtil.dim=FullCmdUtil.effectDim
                }else {
                    FullCmdUtil.dim=it
                    item.elements["item"] = it.toString()
                }
                FullCmdUtil.setCmdValue(item.controlName, it.toLt1000Dim())
                if (System.currentTimeMillis() - lastSend > device.commandGapTime) {
                    lastSend = System.currentTimeMillis()
                    MessageHelper.sendNormalCmd(
                        device,
                        item.cmd,
                        it.toLt1000Dim()
                    )
                }
                // The callback returns true after every value.
                true
            }, {
                if(isInEffect){
                    FullCmdUtil.setEffectMaxDim(item.uuid,it,item)
                    FullCmdUtil.dim=FullCmdUtil.effectDim
                    // Other rows get the effective level, not the raw slider value.
                    DimSyncManger.callMain(1, DimContent(FullCmdUtil.effectDim,0,0,true))
                }else{
                    DimSyncManger.callMain(1, DimContent(it,0,0,true))
                }
                mDevice.toggleStatus = 1
            }, null,0, { value ->
                FullCmdUtil.updateDimLValue(value,true) {
                    // If the stored low dim exceeds the new value, it drops to 100 below that
                    // value, floored at 0. For example, value 300 with dimL 500 gives 200, and
                    // value 50 gives 0. Otherwise dimL is kept.
                    val v = if (FullCmdUtil.dimL > value) {
                        (value - 100).coerceAtLeast(0)
                    } else {
                        FullCmdUtil.dimL
                    }
                    FullCmdUtil.setCmdValue("OPT_DIM_L", v)
                    device.setLightDimL(v.toString())
                }
                val configStep = NormalOptionStep()
                // Undo/redo replays the step's stored "item" level: it sends the command,
                // refreshes this slider and switch, then broadcasts event 10.
                configStep.setDoOnApply {
                    val w = it.elements.getItem("item",0)
                    FullCmdUtil.setCmdValue(it.controlName, w.toCommandDim().toLt1000Dim())
                    MessageHelper.sendNormalCmd(device, it.cmd, w.toCommandDim().toLt1000Dim(), 0, 0,true)
                    onSyncDimChange(w)
                    toggleDimChange(w>0,w)
                    DimSyncManger.callMain(10, DimContent(w,FullCmdUtil.dimDelay,if(w >0) 1 else 0,true))

                }
                device.redoAndUndoManger?.onFastCommand(item,configStep)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                // This final send is not throttled by lastSend.
                MessageHelper.sendNormalCmd(
                    device,
                    item.cmd,
                    value.toLt1000Dim(),
                    0,
                    0,
                    true
                )
            })
        //开关按钮
        seek.setOnToggleChange {
            // Switching off keeps the level as a negative number. For example, process 400 stores
            // dim -400 and "item" "-400", and sends level 0. Switching on uses abs of the process.
            if (it) {
                FullCmdUtil.dim= abs(seek.process)
                FullCmdUtil.setCmdValue(item.controlName,abs(seek.process).toLt1000Dim())
                item.elements["item"] = seek.process.toString()
                mDevice.toggleStatus = 1
                DimSyncManger.callMain(0, ToggleContent(true, abs(seek.process)))
            } else {
                FullCmdUtil.dim= -abs(seek.process)
                FullCmdUtil.setCmdValue(item.controlName,0.toLt1000Dim())
                item.elements["item"] = (0-seek.process).toString()
                mDevice.toggleStatus = 0
                DimSyncManger.callMain(0, ToggleContent(false, -abs(seek.process)))
            }
            // With showDelay 1 the fade delay goes out packed in sendCmd. Otherwise a plain level
            // goes out, or 0 when off.
            if (showDelay == 1) {
                sendCmd(it)
            } else {
                MessageHelper.sendNormalCmd(
                    device,
                    item.cmd,
                    (if (it) seek.process else 0).toLt1000Dim()
                )
            }
            val configStep = FastOptionStep()
            // Replays the step's "item" level. A level of 0 or below means off. The level is also
            // written into the other step, so both hold the same value.
            configStep.setDoOnApply { n, o ->
                val w = n.elements.getItem("item",0)
                o.elements["item"] = w.toString()
                FullCmdUtil.dim= w
                if (showDelay == 1) {
                    seek.setProcessUnCall(w)
                    sendCmd(w>0)
                } else {
                    MessageHelper.sendNormalCmd(
                        device,
                        item.cmd,
                        (if (w >0) w else 0).toLt1000Dim()
                    )
                }
                mDevice.toggleStatus = if(w>0)1 else 0
                toggleState=(mDevice.toggleStatus==1)
                if (item.elements.getItem("toggle", 0) == 1) {
                    if (mDevice.source == 0) {
                        if(toggleState)seek.enable()
                        else  seek.disable()
                    }
                }

                if (isInEffect) {
                    if (w > 0) {
                        var syncRatio = item.elements.getItem("syncRatio", 0)
                        var syncDim = item.elements.getItem("syncDim", 0)
                        LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                        if (syncDim > 0) {
                            // This local shadows the Control named item inside this branch only.
                            // The scaled value is shown but not stored.
                            val item = syncRatio.toFloat() / syncDim * w
                            seek.setProcessUnCall(item.toInt())
                        } else {
                            seek.setProcessUnCall(w)
                            item.elements["item"] = w.toString()
                        }
                    } else {
                        seek.setProcessUnCall(0)
                        item.elements["ratio"] = item.elements.getItem("item", "0")
                        item.elements["item"] = w.toString()
                    }
                } else {
                    item.elements["item"] =w.toString()
                    seek.setProcessUnCall(w)
                }
                // Other rows receive event 8, which changes only their on/off state.
                DimSyncManger.callMain(8, DimContent(w,0,if(w>0)1 else 0))
            }
            mDevice.redoAndUndoManger?.onFastCommand(item,configStep)
            mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
        }
        // Updates the global fade delay, records a root undo step, then broadcasts event 11.
        seek.setFadeChange {
            FullCmdUtil.dimDelay = it
            var config = RootOptionStep()
            config.setDoOnApply { n, o ->
                FullCmdUtil.dimDelay = n.dimDelay
                seek.setFadeDelay(n.dimDelay)
                DimSyncManger.callMain(
                    11,
                    DimContent(n.dimDelay)
                )
            }
            mDevice.redoAndUndoManger?.onRootCommand(FullCmdUtil.configRoot,config)
            mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
            DimSyncManger.callMain(
                11,
                DimContent(it)
            )

        }

    }
    private fun sendCmd(v: Boolean) {
        var value = 0
        if (v) {
            // When off, the packed level is 0.
            value = seek.process
        }
        // Nothing is sent for a device with an empty address.
        if(mDevice.address=="")return
        // Packs 0x8000, the converted level shifted left by 5 bits, and the delay. For example, a
        // converted level of 3 and a delay of 2 give 0x8000 | 0x60 | 2 = 0x8062.
        val send = (0x8000 or value.toLt1000Dim()
            .shl(5) or FullCmdUtil.dimDelay)
        NanMessage().mac(mDevice.address)
            .deviceType(mDevice.deviceType).option(119).lightType(mDevice.lightType)
            .value2Byte(send)
            .apply {
                withModeCode(true)
                flmCode(mDevice.flmCode)
                slmCode(mDevice.slmCode)
            }.run {
            // A single Netrix device gets the packed value as a 2-byte KL_DELAY_DIM_TIME key. Any
            // other single device gets a NanMessage on its channel.
            if (!mDevice.isGroup) {
                if (mDevice.deviceType == "netrix") {
                    NetrixLightSdk.sendLightControl(
                        mDevice.address,
                        listOf(
                            KeyLight.KL_DELAY_DIM_TIME.apply {
                                setKeyContent(send.to2Byte())
                            }
                        ),
                        true
                    )
                } else {
                    channel(mDevice.ch)
                    send()
                }
            } else {
                // A group with Netrix members sends to them first, using ch as the group id. If
                // every member is Netrix, it stops there.
                if (mDevice.netrixCount > 0) {
                    //网梁奇先向组里网梁奇发送
                    NetrixLightSdk.sendLightControl(
                        mDevice.ch.toInt(),
                        listOf(
                            KeyLight.KL_DELAY_DIM_TIME.apply {
                                setKeyContent(send.to2Byte())
                            }
                        ),
                        reSend = true
                    )
                    if (mDevice.netrixCount == mDevice.deviceCount) {
                        return
                    }
                }
                // The remaining members get a group message, with 0x8000 OR-ed into the channel.
                channel((0x8000 or mDevice.ch.toInt()))
                sendGroup(mDevice.meshAddress)
            }
        }
    }
}
