/*
 * Binds a percentage dimming slider with a default range of 0 to 100, built with the same colors
 * and sizes as the 0 to 1000 variant but without custom text conversion or decimal input. mount
 * casts the item, then initView stores the seek view and configures it through SeekDelegate before
 * initListener attaches the drag and fast-stop handlers. While dragging, only the effect dimming
 * state in FullCmdUtil changes; this callback neither caches nor sends a command. Applying a fast
 * option writes its value into the live control, updates the dimming state and the command cache,
 * sends the command through MessageHelper and moves the slider, and the undo manager then records
 * the step and resets to FullCmdUtil.configRoot.
 */
package com.mimerex.index.adapter.processv2

import android.content.res.Resources
import android.graphics.Color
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
import com.mimerex.common.widget.SingleSeek

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus

internal class BaseDimProcess : IControlProcess {
    companion object {
        private const val pUnit = "%"
    }

    /**
     * Set in initView and used by the fast-apply callback, so it must be initialized by mount
     * before any fast option runs.
     */
    private lateinit var seek: SingleSeekView

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // Smart-casts item to Control for the rest of mount and throws for any other item type.
        item as Control
        initView(helper, item)
        initListener(device, helper, item)
    }


    private fun initView(helper: BaseViewHolder, item: Control) {
        seek = helper.getView(R.id.seekBar)
        // The current value is read with getDimValue, while max, min and step fall back to 100, 0
        // and 1 when absent.
        val dim = item.elements.getDimValue("item")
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
        SeekDelegate.initView(
            helper.getView(R.id.seekBar),
            mutableMapOf(
                "max" to item.elements.getItem("max", 100),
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

        // The drag callback only recomputes the effect dimming from the new value; any command for
        // this value is left to SeekDelegate.
        SeekDelegate.initListener(helper, device, helper.getView(R.id.seekBar), item, null, {
            FullCmdUtil.setEffectMaxDim(item.uuid, it, item)
            FullCmdUtil.setDim(FullCmdUtil.effectDim)
            // Returned to SeekDelegate.initListener; the 0 to 1000 variant returns true here after
            // sending its own throttled command.
            false
        },
            doOnFastStop = {
                val option = FastOptionStep().apply {
                    // The fast item's "item" value, 0 when missing, is copied into the live
                    // control as a string, converted by toCommandDim for the cache and the
                    // command, and passed through abs so the slider never gets a negative
                    // position.
                    doOnApply = { fastItem, realControl ->
                        val dim = fastItem.elements.getItem("item", 0)
                        realControl.elements.put("item", fastItem.elements.getItem("item", 0).toString())
                        FullCmdUtil.setEffectMaxDim(item.uuid, dim, item)
                        FullCmdUtil.setDim(FullCmdUtil.effectDim)
                        FullCmdUtil.setCmdValue(realControl.controlName, dim.toCommandDim())
                        MessageHelper.sendNormalCmd(device, realControl.cmd, dim.toCommandDim())
                        seek.setProcessUnCall(abs(dim))

                    }
                }
                device.redoAndUndoManger?.onFastCommand(item, option)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

            }
        )
    }

}
