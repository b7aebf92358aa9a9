/*
 * Binds an amount control to a list row: a seek bar picks how many child controls appear in a
 * drop-down colour list below it. mount stores the device, row and item, and every other member
 * relies on those lateinit fields, so it must run first. A seek change rebuilds the visible list
 * and re-registers each visible child's OPT_DIM entry through FullCmdUtil. It also records an
 * undoable FastOptionStep, sends the new count to the device and posts bus events.
 */
package com.mimerex.index.adapter.process

import android.annotation.SuppressLint

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.ColorDropDownAdapter
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.nancomponent.view.NormalSeek

import org.greenrobot.eventbus.EventBus

class AmountProcess:IControlProcess {
    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called, never replaced.
     */
    private val colorDesList = mutableListOf<Control>()
    private lateinit var mItem:Control
    private lateinit var mDevice:TargetDevice
    private lateinit var mHelper: BaseViewHolder

    private lateinit var seekBar:SingleSeekView
    private lateinit var rvColor:RecyclerView
    private lateinit var adp:ColorDropDownAdapter

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // Throws ClassCastException if the row's item is not a Control.
        mItem = item as Control
        mDevice = device
        this.mHelper = helper
        initView(helper)
        // Order matters: the listener closes over seekBar, which initView assigns.
        initListener()
    }

    private fun initView(helper: BaseViewHolder){
        seekBar = helper.getView(R.id.seekBar)
        rvColor = helper.getView(R.id.rvColor)
        helper.getView<SingleSeekView>(R.id.seekBar).iniIcon(R.drawable.ic_amount_s, R.drawable.ic_amount_e)

        // The element values for max, min, step and item are read with 4, 2, 1 and 2 passed as
        // fallbacks.
        SeekDelegate.initView(
            seekBar,
            mutableMapOf(
                "max" to mItem.elements.getItem("max", 4),
                "min" to mItem.elements.getItem("min", 2),
                "step" to mItem.elements.getItem("step", 1),
                "item" to mItem.elements.getItem("item",  2)
            ),
            pUnit,
            com.mimerex.common.R.string.ctl_amount,
            NormalSeek()
        )

        initRecycler()
    }

    private fun initRecycler(){
        // pad the child controls up to four entries by cloning the first one
        if(mItem.controls.size<4){
            // Requires at least one control, since controls[0] is cloned. For example, with one
            // control the loop adds clone(0), clone(1) and clone(2), giving four.
            for (i in 0 until 4 - mItem.controls.size) {
                val control = mItem.controls[0].clone(i)
                mItem.controls.add(control)
            }
        }

        // The initial visible count comes from the item element (fallback 2), taking the first
        // that many controls.
        for (i in 0 until mItem.elements.getItem("item", 2)){
            colorDesList.add(mItem.controls[i])
        }

        adp = ColorDropDownAdapter(mDevice,colorDesList)
        rvColor.layoutManager = LinearLayoutManager(rvColor.context)
        rvColor.adapter = adp
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun notifyData(){
        // The seek value is the new visible count, for example 3.
        val count =  seekBar.process
        // With a count of 3, adapter entries keyed 3 or higher drop their dim sync because those
        // rows disappear.
        adp.colorDimDesProcessMap.forEach {
            if (it.key >= count){
                it.value.removeDimSync()
            }
        }

        // Dim entries for every control up to max are removed first, so hidden controls keep none;
        // only the visible ones are re-added below.
        for (i in 0 until  mItem.elements.getItem("max", 4)){
            removeEffectDim(mItem.controls[i])
        }

        colorDesList.clear()

        for (i in 0 until count){
            colorDesList.add(mItem.controls[i])
        }
        for (i in colorDesList){
            notifyEffectDim(i)
        }
        adp.notifyDataSetChanged()
    }

    private fun notifyEffectDim(item:Control){
        val dr =  item.controls.find {
            it.controlName=="OPT_DIM"
        }
        if(dr!=null){
            // Clamps item to max: item 5 with max 3 gives 3. It is written back on the next lines
            // so the element never exceeds max.
            val max = if(dr.elements.getItem("item",0)>dr.elements.getItem("max",0)){
                dr.elements.getItem("max",0)
            }else{
                dr.elements.getItem("item",0)
            }

            FullCmdUtil.setEffectMaxDim(dr.uuid,max,dr)
            FullCmdUtil.setDim(FullCmdUtil.effectDim)

            dr.elements["item"] = max.toString()
        }
    }

    private fun addEffectDim(item:Control){
        val dr =  item.controls.find {
            it.controlName=="OPT_DIM"
        }
        if(dr!=null){
            FullCmdUtil.addDimItem(dr)
        }
    }

    private fun removeEffectDim(item:Control){
        val dr =  item.controls.find {
            it.controlName=="OPT_DIM"
        }
        if(dr!=null){
            FullCmdUtil.removeDimItem(dr.uuid)
        }
    }

    private fun initListener(){
        // The first callback rebuilds the list and returns false. The last one receives the chosen
        // progress.
        SeekDelegate.initListener(
            mHelper,mDevice,seekBar,mItem,null,{
                notifyData()
                false
            },null,null,1,
            {
                    progress->
                val step = FastOptionStep()
                // Runs when the redo/undo manager applies the step. `it` is the stored element
                // source and `self` is the control. globalDim falls back to "0", and a negative
                // value also triggers callSub.
                step.doOnApply={
                    it,self->
                    val g= (it.elements["globalDim"] ?: "0").toInt()
                    DimSyncManger.callMain(10, DimContent(g, 0, if (g >= 0) 1 else 0))
                    if(g<0){
                        DimSyncManger.callSub(mDevice.identifyId,mDevice.from,17, DimContent(g))
                    }

                    self.elements["item"]= it.elements.getItem("item","0")
                    seekBar.setProcessUnCall(it.elements.getItem("item",0))
                    notifyData()

                    FullCmdUtil.setDim(g)
                    FullCmdUtil.setCmdValue(self.controlName,it.elements.getItem("item",0))
                    MessageHelper.sendNormalCmd(mDevice,self.cmd,it.elements.getItem("item",0),1,0,true)
                    EventBus.getDefault().post(NormalEventBean(547,""))
                }
                // Stored before onFastCommand; doOnApply later reads globalDim from the element
                // map it is given.
                mItem.elements["globalDim"]= FullCmdUtil.dim.toString()
                // If the device has no redo/undo manager, nothing is recorded, but the command
                // below is still sent.
                mDevice.redoAndUndoManger?.onFastCommand(mItem,step)
                mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

                DimSyncManger.callMain(1, DimContent(FullCmdUtil.effectDim))
                EventBus.getDefault().post(NormalEventBean(523,""))
                EventBus.getDefault().post(NormalEventBean(547,""))
                MessageHelper.sendNormalCmd(mDevice,mItem.cmd,progress,1,0,true)
            }
        )
    }

    /**
     * Delegates to the adapter so the owner can detach every row's dim sync.
     */
    fun removeDimSync(){
        adp.removeDimSync()
    }

    companion object {
        private const val pUnit = ""
    }
}
