/*
 * Binds a whole-percent dimming slider, 0..100 by default, and wires it through SeekDelegate.
 * mount casts the item to Control and runs initView before initListener, so the seek field is set
 * before any fast-stop apply step uses it. Dragging only updates FullCmdUtil's effect dim, and
 * nothing is written to the item or sent during the drag. On fast stop, an undoable FastOptionStep
 * copies the value, sends it as toCommandDim output and sets the slider.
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
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs

class BgDimProcess : IControlProcess{

    companion object {
        private const val pUnit = "%"
    }

    /**
     * Set by initView on each mount and read inside the fast-stop apply step, so it points at the
     * slider of the latest row this instance bound.
     */
    private lateinit var seek:SingleSeekView


    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // Throws ClassCastException when the item is not a Control.
        val item1 = item as Control
        initView(helper,item1)
        initListener(device,helper,item1)
    }
    private fun initView(helper: BaseViewHolder, item: Control) {
        val seek= helper.getView<SingleSeekView>(R.id.seekBar)
        this.seek=seek
        val value = getDimValue(item.elements, "item")

        // Posted on every bind, before the slider is configured, with code 543 and an empty
        // message.
        EventBus.getDefault().post(
            NormalEventBean(543, "")
        )

        // Same track styling as the tenths-based process: two colours, 23dp cursors and 14/3/3 dp
        // progress sizes, measured with the system display metrics.
        val singleSeek = SingleSeek()
        singleSeek.initColorList(mutableListOf(Color.parseColor("#161616"),Color.parseColor("#C4CCDB")), ArrayList())
        singleSeek.initCursorSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,23f,Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,23f,Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,23f,Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,23f,Resources.getSystem().displayMetrics))
        singleSeek.initProgressSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,14f,Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3f,Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3f,Resources.getSystem().displayMetrics))
        // Values here are whole percent, so no display or input conversion is installed, unlike
        // the tenths-based slider.
        SeekDelegate.initView(helper.getView(R.id.seekBar),mutableMapOf(
            "max" to getItem(item.elements,"max",100),
            "min" to getItem(item.elements,"min",0),
            "step" to getItem(item.elements,"step",1),
            "item" to value
        ), pUnit, com.mimerex.common.R.string.ctl_dim,singleSeek)
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {

        val seek=helper.getView<SingleSeekView>(R.id.seekBar)
        // Returns false, whereas the tenths-based process returns true after it also stores the
        // value and sends it when the gap allows.
        SeekDelegate.initListener(helper,device,seek,item,doOnProgress = {
            FullCmdUtil.setEffectMaxDim(item.uuid, it,item)
            FullCmdUtil.setDim(FullCmdUtil.getEffectDim())
            false
        }, doOnFastStop = {

            val command=FastOptionStep()
            command.setDoOnApply {
                    control: Control, oldControl: Control ->
                val dim= getItem(control.elements,"item",0)
                // Keeps the old control's stored value in step with the value being sent.
                oldControl.elements["item"]= getItem(control.elements,"item",0).toString()
                FullCmdUtil.setEffectMaxDim(item.uuid, dim,item)
                FullCmdUtil.setDim(FullCmdUtil.getEffectDim())
                FullCmdUtil.setCmdValue(oldControl.controlName, dim.toCommandDim())
                MessageHelper.sendNormalCmd(device, oldControl.cmd, dim.toCommandDim())
                // abs keeps the slider position non-negative if a negative dim is stored.
                this.seek.setProcessUnCall(abs(dim))
            }

            device.redoAndUndoManger?.onFastCommand(item,command)
            device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
        })

    }





}
