/*
 * Binds a street-light count control to a list row. A seek bar sets how many per-light entries are
 * shown, and a RecyclerView lists those entries through ColorDropDownAdapter. mount stores the
 * device, holder and item, then builds the views before attaching the listener. notifyData
 * rebuilds the visible list from the seek value and moves effect-dim registration in FullCmdUtil
 * to match. Releasing the seek bar sends the count as a fade command and records an undoable
 * FastOptionStep, whose doOnApply later restores the count and dim.
 */
package com.mimerex.index.adapter.process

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

class StreetLightNumProcess : IControlProcess {
    /**
     * These lateinit fields are set only in mount, so any other method called before mount throws.
     */
    private lateinit var mDevice: TargetDevice
    private lateinit var mHelper: BaseViewHolder
    private lateinit var mItem: Control

    private lateinit var seekBar: SingleSeekView
    private lateinit var rvColor: RecyclerView

    /**
     * This is the same list handed to the adapter, so notifyData clears and refills it in place
     * instead of replacing it.
     */
    private val colorDesList = mutableListOf<Control>()
    private lateinit var adp: ColorDropDownAdapter
    private var isFirstLoad = true


    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mItem = item as Control
        mDevice = device
        mHelper = helper

        initView(helper)
        initListener()
    }


    private fun initView(helper: BaseViewHolder) {
        seekBar = helper.getView(R.id.seekBar)
        rvColor = helper.getView(R.id.rvColor)
        val seek = NormalSeek()
        helper.getView<SingleSeekView>(R.id.seekBar)
            .iniIcon(R.drawable.ic_amount_s, R.drawable.ic_amount_e)
        // Missing elements fall back to max 4, min 2, step 1 and item 1.
        SeekDelegate.initView(
            seekBar, mutableMapOf(
                "max" to mItem.elements.getItem("max", 4),
                "min" to mItem.elements.getItem("min", 2),
                "step" to mItem.elements.getItem("step", 1),
                "item" to mItem.elements.getItem("item", 1)
            ), "", com.mimerex.common.R.string.ctl_street_light_num, seek
        )

        initRecycler()
    }


    private fun initRecycler() {
        // Pads the children to four by cloning the first one with index i, e.g. 1 child gets 3
        // clones (indices 0 to 3). At least one child must already exist for controls[0] to be
        // read.
        if (mItem.controls.size < 4) {
            for (i in 0 until 4 - mItem.controls.size) {
                val control = mItem.controls[0].clone(i)
                mItem.controls.add(control)
            }
        }

        // The first "item" children are shown at first, or 2 if the element is absent.
        for (i in 0 until mItem.elements.getItem("item", 2)) {
            colorDesList.add(mItem.controls[i])
        }

        adp = ColorDropDownAdapter(mDevice, colorDesList)
        rvColor.layoutManager = LinearLayoutManager(rvColor.context)
        rvColor.adapter = adp
    }


    private fun notifyData() {
        val process = seekBar.process  // 显示数量
        // Entries whose key is at or past the new count lose dim sync, e.g. a count of 2 drops
        // keys 2 and 3.
        adp.streetLightDesProcessMap.forEach { (key, value) ->
            if (key >= process) value.removeDimSync()
        }
        // Every child up to max has its effect dim removed first, so only the ones re-added below
        // for the visible rows remain registered.
        for (i in 0 until mItem.elements.getItem("max", 4)) {
            removeEffectDim(mItem.controls[i])
        }


        colorDesList.clear()
        for (i in 0 until process) {
            colorDesList.add(mItem.controls[i])
        }

        colorDesList.forEach {
            notifyEffectDim(it)
        }

        adp.notifyDataSetChanged()


    }


    /**
     * Clamps the OPT_DIM child's item to its max, e.g. item 120 with max 100 becomes 100. The
     * clamped value is then set as the effect max dim and written back to the child, and effectDim
     * is copied into dim.
     */
    private fun notifyEffectDim(ctl: Control) {
        ctl.controls.firstOrNull { it.controlName == "OPT_DIM" }?.let { control ->
            val item =
                if (control.elements.getItem("item", 0) > control.elements.getItem(
                        "max",
                        0
                    )
                ) {
                    control.elements.getItem("max", 0)
                } else {
                    control.elements.getItem("item", 0)
                }
            FullCmdUtil.setEffectMaxDim(control.uuid, item, control)
            FullCmdUtil.dim = FullCmdUtil.effectDim
            control.elements["item"] = item.toString()
        }
    }

    private fun addEffectDim(ctl: Control) {
        ctl.controls.firstOrNull { it.controlName == "OPT_DIM" }?.let {
            FullCmdUtil.addDimItem(it)
        }
    }


    private fun removeEffectDim(ctl: Control) {
        ctl.controls.firstOrNull { it.controlName == "OPT_DIM" }?.let {
            FullCmdUtil.removeDimItem(it.uuid)
        }
    }


    private fun initListener() {


        // The change callback rebuilds the list and returns false. The last callback receives the
        // committed count.
        SeekDelegate.initListener(mHelper, mDevice, seekBar, mItem,
            null,
            { seekBar ->

                notifyData()
                false
            },
            null,
            null,
            1,
            { process ->
                //提交命令 马上要提交了 可以去改变亮度了
                FastOptionStep().apply {
                    // Reads globalDim, defaulting to "0", and sends it to the main dim sync with
                    // mode 1 when it is not negative. A negative value is also sent to the sub
                    // sync with code 17. It then restores the item value, moves the seek bar
                    // without firing its callback, rebuilds the list and resends the command.
                    doOnApply = { ctl, item ->
                        val dim = ctl.elements["globalDim"] as? String ?: "0"
                        val parseInt = dim.toInt()
                        DimSyncManger.callMain(
                            10,
                            DimContent(parseInt, 0, if (parseInt >= 0) 1 else 0, false, false)
                        )
                        if (parseInt < 0) {
                            DimSyncManger.callSub(
                                mDevice.identifyId,
                                mDevice.from,
                                17,
                                DimContent(parseInt)
                            )
                        }
                        item.elements["item"] = ctl.elements.getItem("item", "0")
                        seekBar.setProcessUnCall(ctl.elements.getItem("item", 0))
                        notifyData()
                        FullCmdUtil.dim = parseInt
                        FullCmdUtil.setCmdValue(
                            item.controlName,
                            ctl.elements.getItem("item", 0)
                        )
                        MessageHelper.sendNormalCmd(
                            mDevice,
                            item.cmd,
                            ctl.elements.getItem("item", 0),
                            isFadeCmd = 1,
                            useRedoAndUndoEffectCmd = true
                        )
                        EventBus.getDefault().post(NormalEventBean(547, ""))
                    }
                    // Records the current dim before the step is stored so that doOnApply can
                    // restore it later.
                    mItem.elements["globalDim"] = FullCmdUtil.dim.toString()
                    DimSyncManger.callMain(
                        1,
                        DimContent(FullCmdUtil.effectDim)
                    )
                    mDevice.redoAndUndoManger?.onFastCommand(mItem, this)
                    mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
                }
                // After recording the step, posts event 547 and sends the new count as a fade
                // command.
                EventBus.getDefault().post(NormalEventBean(547, ""))
                MessageHelper.sendNormalCmd(
                    mDevice,
                    mItem.cmd,
                    process,
                    isFadeCmd = 1,
                    useRedoAndUndoEffectCmd = true
                )
            }
        )

    }


    companion object {
        private const val pUnit = ""
    }

}
