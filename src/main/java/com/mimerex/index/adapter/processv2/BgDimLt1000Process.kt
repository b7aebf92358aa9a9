/*
 * Binds a dimming slider row whose values are kept in tenths of a percent, and wires its drag and
 * fast-stop callbacks through SeekDelegate. mount casts the item to Control and runs initView
 * before initListener, because initView stores the slider in the seek field that the fast-stop
 * apply step later moves. While dragging, each new value goes into FullCmdUtil's dim state and
 * into the item's elements at once. It is sent to the device only when the device's command gap
 * has passed. On fast stop, an undoable FastOptionStep goes to the device's redo/undo manager, and
 * its apply step sends the value and sets the slider.
 */
package com.mimerex.index.adapter.processv2

import android.content.res.Resources
import android.graphics.Color
import android.text.InputType
import android.util.TypedValue
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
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

class BgDimLt1000Process : IControlProcess {

    companion object {
        private const val pUnit = "%"
    }

    /**
     * Set by initView on each mount and read by the fast-stop apply step, so it points at the
     * slider of the latest row this instance bound.
     */
    private lateinit var seek: SingleSeekView


    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // Throws ClassCastException when the item is not a Control.
        val item1 = item as Control
        initView(helper, item1)
        initListener(device, helper, item1)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        val seek = helper.getView<SingleSeekView>(R.id.seekBar)
        this.seek=seek
        // Decimal number keyboard, because typed values such as 55.5 carry one decimal place.
        seek.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
        val value = getDimValue(item.elements, "item")
        // Values are stored in tenths of a percent and shown with one decimal
        seek.setConvertValue {
            String.format("%.1f", it / 10f)
        }
        // Turns typed text back into tenths: "55,5" becomes "55.5", then 555. Extra decimals are
        // truncated, so "55.55" gives 555, and text that is not a number makes toFloat throw.
        seek.setConvertInput {
            (convertStringToDot(it).toFloat()*10).toInt()
        }
        // Two-colour track with four 23dp cursor sizes and 14dp/3dp/3dp progress sizes, all
        // measured with the system display metrics rather than the view's own context.
        val singleSeek = SingleSeek()
        singleSeek.initColorList(
            mutableListOf(Color.parseColor("#161616"), Color.parseColor("#C4CCDB")),
            ArrayList()
        )
        singleSeek.initCursorSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f, Resources.getSystem().displayMetrics
            )
        )
        singleSeek.initProgressSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f, Resources.getSystem().displayMetrics
            )
        )
        // The default range 0..1000 with step 1 is 0.0..100.0 percent on the tenths scale set
        // above.
        SeekDelegate.initView(
            helper.getView(R.id.seekBar),
            mutableMapOf(
                "max" to getItem(item.elements, "max", 1000),
                "min" to getItem(item.elements, "min", 0),
                "step" to getItem(item.elements, "step", 1),
                "item" to value
            ),
            pUnit,
            com.mimerex.common.R.string.ctl_dim,
            singleSeek
        )
    }

    private fun convertStringToDot(string: String): String {
        // Treats '*' and ',' as decimal separators, and leaves any other character for toFloat to
        // reject.
        return string.replace("[\\*\\,]".toRegex(), ".")
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {

        // Local to this mount and captured by doOnProgress. Because it starts at mount time, a
        // drag within one gap of binding is not sent until that gap has passed.
        var lastCommandTime = System.currentTimeMillis()
        val seek = helper.getView<SingleSeekView>(R.id.seekBar)


        SeekDelegate.initListener(
            helper,
            device,
            seek,
            item,
            doOnProgress = {
                FullCmdUtil.setEffectMaxDim(item.uuid, it, item)
                FullCmdUtil.setDim(FullCmdUtil.getEffectDim())
                item.elements["item"] = it.toString()
                FullCmdUtil.setCmdValue(item.controlName, it.toLt1000Dim())
                // Only send to the device once the command gap has passed
                if (System.currentTimeMillis() - lastCommandTime > device.commandGapTime) {
                    // Example: with a 100 ms gap and the last send at t=0, a move at t=80 only
                    // updates local state, while one at t=120 is sent and resets the clock. This
                    // lambda does not resend a skipped value.
                    lastCommandTime = System.currentTimeMillis()
                    MessageHelper.sendNormalCmd(device, item.cmd, it.toLt1000Dim(), 2)
                }
                true
            },
            doOnFastStop = {

                val command = FastOptionStep()
                command.setDoOnApply { control: Control, oldControl: Control ->
                    val dim= getItem(control.elements,"item",0)
                    // Copies the applied value into the old control so that its stored value
                    // matches what is sent.
                    oldControl.elements["item"]= getItem(control.elements,"item",0).toString()
                    FullCmdUtil.setEffectMaxDim(item.uuid, dim, item)
                    FullCmdUtil.setDim(FullCmdUtil.getEffectDim())
                    // Unlike the drag path, which applies toLt1000Dim to the raw value, this path
                    // converts with toCommandDim first.
                    FullCmdUtil.setCmdValue(oldControl.controlName, dim.toCommandDim().toLt1000Dim())
                    MessageHelper.sendNormalCmd(device, oldControl.cmd, dim.toCommandDim().toLt1000Dim())
                    // abs keeps the slider position non-negative if a negative dim is stored.
                    this.seek.setProcessUnCall(abs(dim))
                }

                device.redoAndUndoManger?.onFastCommand(item, command)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            })
    }


}
