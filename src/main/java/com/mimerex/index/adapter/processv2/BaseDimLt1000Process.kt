/*
 * Binds a dimming slider whose stored integer counts tenths of a percent, with a default range of
 * 0 to 1000 that is shown as a percentage with one decimal place. mount casts the item, then
 * initView sets up text conversion, colors, sizes and range through SeekDelegate before
 * initListener attaches the drag and fast-stop handlers. On each drag value the effect dimming in
 * FullCmdUtil, the control's "item" element and the command cache are updated, while a device
 * command is sent at most once per device.commandGapTime. Applying a fast option writes its value
 * back, sends it and moves the slider, and then the undo manager records the step and resets to
 * FullCmdUtil.configRoot.
 */
package com.mimerex.index.adapter.processv2

import android.content.res.Resources
import android.graphics.Color
import android.text.InputType
import android.util.TypedValue

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.utils.getDimValue
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.controlv2.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.IControlProcess
import com.mimerex.index.adapter.processv2.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.utils.toCommandDim
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.common.widget.SingleSeek

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus

internal class BaseDimLt1000Process : IControlProcess {
    companion object {
        private const val pUnit = "%"
    }

    /**
     * Assigned in initView and read later inside the fast-apply callback, so mount must have run
     * before a fast option is applied.
     */
    private lateinit var seek: SingleSeekView

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // The bare cast smart-casts item to Control for the rest of mount and throws if the
        // adapter passes another type.
        item as Control
        initView(helper, item)
        initListener(device, helper, item)
    }


    private fun initView(helper: BaseViewHolder, item: Control) {
        seek = helper.getView(R.id.seekBar)
        // Decimal input is allowed because typed values are percentages with one decimal place,
        // for example 45.5.
        seek.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        val dim = item.elements.getDimValue("item")
        // Seek values are kept in tenths and shown with one decimal place
        seek.setConvertValue {
            // A stored 455 shows as "45.5"; String.format uses the default locale, so some devices
            // show a comma as the separator.
            return@setConvertValue String.format("%.1f", it.toInt() / 10f)
        }
        seek.setConvertInput {
            // Typed text is normalized by convertStringToDot, scaled by 10 and truncated, so
            // "45,5" becomes 455 and "45.56" becomes 455.
            return@setConvertInput (it.convertStringToDot().toFloat() * 10).toInt()
        }
        EventBus.getDefault().post(NormalEventBean(543, ""))


        val singleSeek = SingleSeek()
        singleSeek.initColorList(
            mutableListOf(
                Color.parseColor("#161616"),
                Color.parseColor("#C4CCDB")
            ), ArrayList()
        )
        singleSeek.initCursorSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f,
                Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f,
                Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f,
                Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f,
                Resources.getSystem().displayMetrics
            )
        )
        singleSeek.initProgressSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f,
                Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f,
                Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f,
                Resources.getSystem().displayMetrics
            )
        )
        // When the control's elements lack max, min or step, the range falls back to 0 to 1000 in
        // steps of 1, that is 0.0 to 100.0 on screen.
        SeekDelegate.initView(
            helper.getView(R.id.seekBar),
            mutableMapOf(
                "max" to item.elements.getItem("max", 1000),
                "min" to item.elements.getItem("min", 0),
                "step" to item.elements.getItem("step", 1),
                "item" to dim
            ),
            pUnit,
            com.mimerex.common.R.string.ctl_dim,
            singleSeek
        )


    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        // Captured by the drag lambda, so the throttle timestamp lives as long as this mount;
        // because it starts at mount time, a change within the first gap after mounting is not
        // sent.
        var changeThreadTime: Long = System.currentTimeMillis()

        SeekDelegate.initListener(helper, device, helper.getView(R.id.seekBar), item, null, {
            FullCmdUtil.setEffectMaxDim(item.uuid, it, item)
            FullCmdUtil.setDim(FullCmdUtil.effectDim)
            item.elements["item"] = it.toString()
            FullCmdUtil.setCmdValue(item.controlName, it.toLt1000Dim())
            // Throttle example: if commandGapTime were 200 and values arrived every 50 ms, only
            // one value per 200 ms or more would be sent, yet every value is still cached by
            // setCmdValue above.
            if (System.currentTimeMillis() - changeThreadTime > device.commandGapTime) {
                changeThreadTime = System.currentTimeMillis()
                MessageHelper.sendNormalCmd(device, item.cmd, it.toLt1000Dim(), 2)
            }

            // The boolean is handed back to SeekDelegate.initListener; this variant returns true
            // where the 0 to 100 variant returns false.
            true
        },
            doOnFastStop = {
                val option = FastOptionStep().apply {
                    // A missing "item" on the fast item falls back to 0; unlike the drag path, the
                    // value passes through toCommandDim before toLt1000Dim, and abs keeps the
                    // slider position non-negative.
                    doOnApply = { fastItem, realControl ->
                        val dim = fastItem.elements.getItem("item", 0)
                        realControl.elements.put("item", fastItem.elements.getItem("item", 0).toString())
                        FullCmdUtil.setEffectMaxDim(item.uuid, dim, item)
                        FullCmdUtil.setDim(FullCmdUtil.effectDim)
                        FullCmdUtil.setCmdValue(realControl.controlName, dim.toCommandDim().toLt1000Dim())
                        MessageHelper.sendNormalCmd(device, realControl.cmd, dim.toCommandDim().toLt1000Dim())
                        seek.setProcessUnCall(abs(dim))

                    }
                }
                device.redoAndUndoManger?.onFastCommand(item, option)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

            }
        )
    }


    /**
     * Every '*' and ',' becomes '.', so input such as "12,5" parses as 12.5 with toFloat.
     */
    private fun String.convertStringToDot(): String {
        return this.replace("[*,]".toRegex(), ".")
    }


}
