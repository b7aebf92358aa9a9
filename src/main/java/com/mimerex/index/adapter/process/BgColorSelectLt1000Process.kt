/*
 * Binds one background-color card in a lighting control list to its Control tree. It shows a dim
 * readout and a color swatch with up to two labeled values, and sends device commands when those
 * values change. mount stores the item and device, then wires callbacks on the OPT_BG_DIM child
 * and on the value controls inside the OPT_BG_COLOR modes, so it must run before any other member
 * is used. Dim changes arrive through element callbacks, numbered DimSyncManger events and the
 * popup's cancel handler. Each writes the dim control's "item" element and refreshes the readout.
 * The dim control's ratio, syncRatio and syncDim elements hold the proportion used to scale that
 * dim whenever the global dim changes.
 */
package com.mimerex.index.adapter.process

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.getDimValue
import com.mimerex.base.utils.getItem
import com.mimerex.common.R
import com.mimerex.common.util.ColorUtil
import com.mimerex.common.util.getImage
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.index.R as IndexR
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.SlmModeUtil
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.ToggleContent
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.utils.toCommandDim
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.index.widget.ColorDesVerticalView
import kotlin.math.abs

class BgColorSelectLt1000Process : IControlProcess {

    private lateinit var vTop: View
    private lateinit var vColor: View
    private lateinit var tvName: TextView
    private lateinit var tvDimTitle: TextView
    private lateinit var tvDimValue: TextView
    private lateinit var tvTitle1: TextView
    private lateinit var tvValue1: TextView
    private lateinit var tvTitle2: TextView
    private lateinit var tvValue2: TextView
    private lateinit var v1: View
    private lateinit var v2: View
    private lateinit var cl1: View
    private lateinit var cl2: View
    private lateinit var cl3: View
    private lateinit var tvBlack: TextView
    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice
    /**
     * Created on first use, which happens only when the popup's cancel handler runs.
     */
    private val circleLoadingDialog: CircleLoadingDialog by lazy {
        CircleLoadingDialog()
    }
    /**
     * Looked up from the activity's decor view on the first click of vTop. Until then it stays
     * null, so setVColor's forwarding to it is skipped.
     */
    private var colorDesPop: ColorDesVerticalView? = null
    /**
     * Index in mItem.controls of the OPT_BG_COLOR child, or -1 when there is none. Most color work
     * is guarded by optColorIndex > -1.
     */
    private var optColorIndex = -1

    /**
     * Last known color values. The CCT default of 5600 matches initValue's fallback. satValue is
     * divided by 100 to give the HSV saturation, so 100 means full saturation.
     */
    private var cctValue: Int = 5600
    private var gmValue: Int = 0
    private var hueValue: Int = 0
    private var satValue: Int = 100
    /**
     * Mirrors mDevice.toggleStatus == 1. It is rewritten on mount, on sync event 0 and when the
     * popup is cancelled.
     */
    private var toggleState = true
    /**
     * Loaded the first time a CCT color is needed. It reads vTop's context, so initView must have
     * run first.
     */
    private val cctBitmap: Bitmap by lazy {
        getImage(
            vTop.context.resources,
            183,
            R.drawable.im_temperature
        )
    }
    /**
     * A single QuickDrawable is shared by drawView and setVColor. Each of them sets the color and
     * corner again before calling into.
     */
    private var quickDrawable = QuickDrawable()
    /**
     * Snapshot of the dim control's ratio elements and of the global dim, taken at sync event 15
     * and written back at event 16.
     */
    private var tempRatio = ""
    private var tempSyncRatio = ""
    private var tempSyncDim = ""
    private var tempGlobalDim = ""

    override fun mount(
        device: TargetDevice,
        helper: BaseViewHolder,
        item: MultiItemEntity
    ) {
        // The entity must be a Control, or the cast throws.
        mItem = (item as Control)
        mDevice = device
        // initView runs before initListener because the listeners use the views and the
        // optColorIndex that initView sets up.
        initView(helper, mItem)
        initListener(mItem)

    }

    /**
     * The last color passed to setVColor. It seeds the popup's color when the popup opens.
     */
    private var tempColor: Int = 0
    private fun initView(helper: BaseViewHolder, item: Control) {
        toggleState = (mDevice.toggleStatus == 1)
        vTop = helper.getView(IndexR.id.v_top)
        vColor = helper.getView(IndexR.id.v_color)
        tvName = helper.getView(IndexR.id.tv_name)
        tvDimTitle = helper.getView(IndexR.id.tv_dim_title)
        tvDimValue = helper.getView(IndexR.id.tv_dim_value)
        tvTitle1 = helper.getView(IndexR.id.tv_title1)
        tvValue1 = helper.getView(IndexR.id.tv_value1)
        tvTitle2 = helper.getView(IndexR.id.tv_title2)
        tvValue2 = helper.getView(IndexR.id.tv_value2)
        v1 = helper.getView(IndexR.id.v_1)
        v2 = helper.getView(IndexR.id.v_2)
        cl1 = helper.getView(IndexR.id.cl1)
        cl2 = helper.getView(IndexR.id.cl2)
        cl3 = helper.getView(IndexR.id.cl3)
        tvBlack = helper.getView(IndexR.id.tv_black)
        // All value rows are hidden first. The setters later show again only the rows that belong
        // to the selected mode.
        initColorText()
        tvName.text = tvName.context.getText(R.string.title_bg_color).toString()
        // The swatch starts white, and initControls may recolor it when the selected mode supplies
        // values.
        this.setVColor(Color.WHITE)
        initControls()
        drawView()
    }

    private fun initColorText() {
        // INVISIBLE keeps the label's layout space, while GONE removes the view from layout.
        tvBlack.visibility = View.INVISIBLE
        v1.visibility = View.GONE
        v2.visibility = View.GONE
        cl2.visibility = View.GONE
        cl3.visibility = View.GONE
        tvValue1.visibility = View.INVISIBLE
        tvValue2.visibility = View.INVISIBLE
        tvTitle1.visibility = View.INVISIBLE
        tvTitle2.visibility = View.INVISIBLE
    }

    private fun initListener(item: Control) {

        vTop.setOnClickListener {
            showColorDesPop(mItem)
        }
        initDimSync(item)
    }

    private fun initDimSync(item: Control) {
        DimSyncManger.addSubListener(
            item.uuid,
            object : DimSyncManger.IDimSyncListener {
                override fun onDimChange(eventType: Int, data: Any) {
                    // A "visible" element of 0 makes the card ignore every sync event. A missing
                    // element defaults to 1.
                    if (mItem.elements.getItem("visible", 1) == 0) {
                        return
                    }
                    when (eventType) {
                        // global light toggled on or off
                        0 -> {
                            (data as ToggleContent).let {
                                // Every branch acts on the OPT_BG_DIM child. Without one, the
                                // event changes nothing.
                                val constDim = findDimItem()
                                constDim?.let { control ->
                                    toggleState = it.toggleState
                                    mDevice.toggleStatus =
                                        if (it.toggleState) 1 else 0
                                    if (it.toggleState) {
                                        FullCmdUtil.dim = it.value
                                        val syncRatio = control.elements.getItem("syncRatio", 0)
                                        val syncDim = control.elements.getItem("syncDim", 0)
                                        LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                                        // The syncDim > 0 check keeps the ratio from dividing by
                                        // zero. Example: syncRatio 300, syncDim 600 and an
                                        // incoming value of 800 give 300 / 600 * 800 = 400, which
                                        // is stored as item "400". With syncDim 0 the raw value is
                                        // used instead.
                                        if (syncDim > 0) {
                                            val targetDim = (syncRatio / syncDim.toFloat() * it.value).toInt()
                                            FullCmdUtil.syncEffectMaxDim(
                                                control.uuid,
                                                targetDim,
                                                control
                                            )
                                            control.elements.put("item", targetDim.toString())

                                        } else {
                                            FullCmdUtil.syncEffectMaxDim(
                                                control.uuid,
                                                it.value,
                                                control
                                            )

                                            control.elements.put("item", it.value.toString())

                                        }
                                    } else {
                                        // The current ratio is saved before item is overwritten
                                        // with "0", so event 17 can restore it later.
                                        saveCloseRatio(control)
                                        FullCmdUtil.dim = it.value
                                        FullCmdUtil.syncEffectMaxDim(
                                            control.uuid,
                                            0,
                                            control
                                        )
                                        control.elements.put("item", "0")

                                    }
                                    // The readout shows whichever item value the branch above just
                                    // wrote.
                                    control.elements["item"]?.let { dim ->
                                        onDimChange(dim.toInt())
                                    }
                                }
                            }
                        }
                        // Event 6 re-bases the ratio on the current item and the current global
                        // dim.
                        6 -> {
                            val constDim = findDimItem()
                            constDim?.let {
                                saveSync(it)
                            }
                        }
                        // Events 1 and 4 carry the new global dim in a DimContent.
                        1, 4 -> {
                            (data as DimContent).let {
                                onSyncDimChange(it.value)
                            }
                        }
                        // restore the ratios saved when the light was closed
                        17 -> {
                            // The close elements are written only by saveCloseRatio, which skips
                            // the write when item or the global dim is 0.
                            val constDim = findDimItem()
                            constDim?.let {
                                it.elements.put("ratio", it.elements["closeRatio"].toString())
                                it.elements.put(
                                    "syncRatio",
                                    it.elements["closeSyncRatio"].toString()
                                )
                                it.elements.put(
                                    "syncDim",
                                    it.elements["closeSyncDim"].toString()
                                )

                            }
                        }
                        // editing started: remember the current ratios
                        15 -> {
                            val item = findDimItem()
                            item?.let {
                                tempRatio = it.elements["ratio"].toString()
                                tempSyncRatio = it.elements["syncRatio"].toString()
                                tempSyncDim = it.elements["syncDim"].toString()
                                // The global dim is saved as well, so event 16 can recompute the
                                // target dim from it.
                                tempGlobalDim = FullCmdUtil.dim.toString()
                            }
                        }
                        // editing cancelled: put the remembered ratios back
                        16 -> {
                            val item = findDimItem()
                            item?.let {
                                it.elements.put("ratio", tempRatio)
                                it.elements.put("syncRatio", tempSyncRatio)
                                it.elements.put("syncDim", tempSyncDim)
                                it.elements.put("globalDim", tempGlobalDim)
                                val syncRatio = it.elements.getItem("syncRatio",0)
                                val syncDim = it.elements.getItem("syncDim",0)
                                val globalDim = it.elements.getItem("globalDim",0)
                                // The recompute needs both syncDim and globalDim; otherwise the
                                // dim is forced to 0. Example: syncRatio 250, syncDim 500 and
                                // globalDim 600 give 300.
                                if (syncDim > 0 && globalDim > 0) {
                                    val targetDim = (syncRatio / syncDim.toFloat() * globalDim).toInt()
                                    FullCmdUtil.syncEffectMaxDim(
                                        it.uuid,
                                        targetDim,
                                        it
                                    )
                                    it.elements.put("item", targetDim.toString())

                                } else {
                                    FullCmdUtil.syncEffectMaxDim(
                                        it.uuid,
                                        0,
                                        it
                                    )

                                    it.elements.put("item", "0")

                                }

                                // The readout follows the restored dim.
                                it.elements["item"]?.let {
                                    onDimChange(it.toInt())
                                }

                            }
                        }
                    }
                }

            }
        )
    }

    /**
     * Copies the current item into ratio, syncRatio, closeRatio and closeSyncRatio, and the
     * absolute global dim into syncDim and closeSyncDim. Example: item 400 and FullCmdUtil.dim
     * -800 store 400 and "800". The copy is skipped when item is 0 or not numeric, or when the
     * global dim is 0, so a light that is already off leaves the earlier ratio in place.
     */
    private fun saveCloseRatio(item: Control) {
        val dim = item.elements["item"].toString().toIntOrNull() ?: 0
        if (dim > 0 && abs(FullCmdUtil.dim) > 0) {
            item.elements.put("ratio", item.elements["item"].toString())
            item.elements.put("syncRatio", item.elements["item"].toString())
            item.elements.put(
                "syncDim", abs(FullCmdUtil.dim).toString()
            )
            item.elements.put("closeRatio", item.elements["item"].toString())
            item.elements.put("closeSyncRatio", item.elements["item"].toString())
            item.elements.put(
                "closeSyncDim", abs(FullCmdUtil.dim).toString()
            )
        }

    }

    /**
     * Sets the global dim, then derives this card's dim from it. A value of 0 sends 0 without
     * touching the ratios, so a later nonzero value still scales by the ratio saved before.
     */
    private fun onSyncDimChange(dataValue: Int) {
        val control = findDimItem()
        control?.let { constControl ->
            FullCmdUtil.dim = dataValue
            val dim = dataValue
            if (dim == 0) {
                constControl.elements.put("item", dim.toString())
                FullCmdUtil.syncEffectMaxDim(
                    constControl.uuid,
                    dim,
                    constControl
                )

            } else {
                val syncRatio = constControl.elements.getItem("syncRatio",0)
                val syncDim = constControl.elements.getItem("syncDim",0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                if (syncDim > 0) {
                    // Example: syncRatio 500, syncDim 1000 and dim 600 give a target of 300.
                    val targetDim = (syncRatio / syncDim.toFloat() * dim).toInt()
                    FullCmdUtil.syncEffectMaxDim(
                        constControl.uuid,
                        targetDim,
                        constControl
                    )
                    constControl.elements.put("item", targetDim.toString())

                } else {
                    FullCmdUtil.syncEffectMaxDim(
                        constControl.uuid,
                        dim,
                        constControl
                    )
                    constControl.elements.put("item", dim.toString())

                }
            }
            constControl.elements["item"]?.let {
                onDimChange(it.toInt())
            }
        }
    }

    /**
     * Takes the current item as both ratio and syncRatio, and the global dim as syncDim, so later
     * global changes scale from this point. A negative global dim skips the update.
     */
    private fun saveSync(item: Control) {
        if (FullCmdUtil.dim >= 0) {
            item.elements.put(
                "ratio",
                item.elements.getItem("item", "0")
            )
            item.elements.put(
                "syncRatio",
                item.elements.getItem("item", "0")
            )
            item.elements.put("syncDim", FullCmdUtil.dim.toString())
        }

    }

    /**
     * A linear scan that returns the first OPT_BG_DIM child, or null when there is none.
     */
    private fun findDimItem(): Control? {
        for (index in 0 until mItem.controls.size) {
            if (mItem.controls[index].controlName == "OPT_BG_DIM") {
                return mItem.controls[index]
            }

        }
        return null
    }

    /**
     * In one pass, the loop records the last OPT_BG_COLOR child's index and wires each OPT_BG_DIM
     * child. It then wires the value controls of every color mode and shows the selected mode's
     * values.
     */
    private fun initControls() {
        for (index in 0 until mItem.controls.size) {
            if (mItem.controls[index].controlName == "OPT_BG_COLOR") {
                optColorIndex = index
            } else if (mItem.controls[index].controlName == "OPT_BG_DIM") {
                // value.toInt() throws on a non-numeric value. This callback returns false, while
                // the color value callbacks below return true.
                mItem.controls[index].onElementChange = { ctl: Control, key: String, value: String,applyEffect: Boolean ->
                    onElementChange(ctl, value.toInt())
                    if (applyEffect){
                        // Only edits with applyEffect set record an undo step for that key.
                        saveSlipOptionStep(ctl, key)
                    }
                    false
                }
                // The ratio is captured at mount so the first global change scales from the
                // current state. The effect max dim is then synced, and the readout is shown.
                saveSync(mItem.controls[index])
                FullCmdUtil.syncEffectMaxDim(
                    mItem.controls[index].uuid,
                    mItem.controls[index].elements.getDimValue("item"),
                    mItem.controls[index]
                )
                onDimChange(mItem.controls[index].elements.getItem("item", 0))
            }
        }
        if (optColorIndex > -1) {
            mItem.controls[optColorIndex].onChildIndexChange =
                { ctl: Control, index: Int ->
                    onOptColorChange(ctl, index)
                }
            // Only the value controls inside each mode get element callbacks. Changes of the mode
            // itself go through onChildIndexChange.
            for (control in mItem.controls[optColorIndex].controls) {
                for (child in control.controls) {
                    child.onElementChange =
                        { ctl: Control, key: String, value: String,applyEffect:Boolean ->
                            onElementChange(ctl, value.toInt())
                            if (applyEffect){
                                saveSlipOptionStep(ctl, key)
                            }
                            true

                        }
                }
            }
        }
        if (optColorIndex > -1) {
            // selectIndex must be within the color child's controls, or this lookup throws.
            initValue(
                mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex]
            )
        }

    }

    /**
     * Builds the undo step for a slider edit. On apply, it copies the key's value from the step's
     * control into the parent, refreshes the UI and branches on the control's globalDim. Above 0,
     * it sets the effect max dim, sends the dim command for OPT_BG_DIM and reports the light as on
     * through callMain event 10. Otherwise it sends a zero dim, reports the light as off and sends
     * event 17 so the subscribers restore their closed ratios.
     */
    private fun saveSlipOptionStep(ctl: Control, key: String) {
        val step = FastOptionStep()
        step.doOnApply = { it: Control, parent: Control ->
            parent.elements[key] = it.elements.getItem(key,"0")
            onElementChange(it, it.elements.getItem(key,0))
            val globalDim = it.elements["globalDim"] ?: "0"
            if (globalDim.toInt() > 0) {
                FullCmdUtil.setEffectMaxDim(
                    it.uuid,
                    it.elements.getItem(key, 0),
                    it
                )
                if (it.controlName == "OPT_BG_DIM") {
                    // The dim passes through toCommandDim and then toLt1000Dim, the same
                    // conversion resetControlValue uses.
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        parent.cmd,
                        toLt1000Dim(
                            toCommandDim(
                                it.elements.getItem(
                                    key,
                                    0
                                )
                            )
                        )
                    )
                }
                FullCmdUtil.dim = globalDim.toInt()
                DimSyncManger.callMain(
                    10,
                    DimContent(
                        globalDim.toInt(),
                        toggle = 1
                    )
                )
            } else {
                FullCmdUtil.dim = globalDim.toInt()
                if (it.controlName == "OPT_BG_DIM") {
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        parent.cmd,
                        toLt1000Dim(
                            toCommandDim(
                                0
                            )
                        )
                    )
                }
                DimSyncManger.callMain(
                    10,
                    DimContent(
                        globalDim.toInt(),
                        toggle = 0
                    )
                )

                // Event 17 is the one this class handles by restoring closeRatio, closeSyncRatio
                // and closeSyncDim.
                DimSyncManger.callSub(
                    mDevice.identifyId,
                    mDevice.from,
                    17,
                    DimContent(
                        globalDim.toInt()
                    )
                )
            }
        }
        // ctl gets the current global dim before the step is handed over, because doOnApply
        // branches on this element.
        ctl.elements["globalDim"] = FullCmdUtil.dim.toString()
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        // resetTemp is called after each recorded step, the same way as in saveRadioOptionStep.
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }

    /**
     * The undo step re-selects the mode and resends its command. The child cmd strings are
     * hexadecimal, so "1A" is sent as 26; as on the live path, only the dim channel's goes through
     * toLt1000Dim.
     */
    private fun saveRadioOptionStep(ctl: Control) {
        val step = FastOptionStep()
        step.doOnApply = { it: Control, parent: Control ->
            parent.selectIndex = it.selectIndex
            val value = if (parent.controlName == "OPT_BG_DIM") toLt1000Dim(parent.controls[it.selectIndex].cmd.toInt(16))
            else parent.controls[it.selectIndex].cmd.toInt(16)
            FullCmdUtil.setCmdValue(
                parent.controlName,
                value
            )
            MessageHelper.sendNormalCmd(
                mDevice,
                parent.cmd,
                value,
                1
            )
        }
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }

    /**
     * selectIndex is set first because initValue and the value setters read it to decide which
     * rows and which swatch formula to use. The child cmd is parsed as hex, so "0C" is sent as 12.
     * The dim channel sends 2 value bytes, and every other channel sends 1.
     */
    private fun onOptColorChange(ctl: Control, index: Int) {
        ctl.selectIndex = index
        initValue(
            ctl.controls[index]
        )
        val value =if (ctl.controlName == "OPT_BG_DIM")  toLt1000Dim(ctl.controls[index].cmd.toInt(16))
        else ctl.controls[index].cmd.toInt(16)
        val valueCount = if (ctl.controlName == "OPT_BG_DIM") 2 else 1

        FullCmdUtil.setCmdValue(
            ctl.controlName,
            value
        )
        MessageHelper.sendNormalCmd(
            mDevice,
            ctl.cmd,
            value,
            valueCount
        )
        // Every mode change, including the one replayed on popup cancel, also records an undo
        // step.
        saveRadioOptionStep(ctl)
    }

    /**
     * Dispatches by controlName, and any other name is ignored. OPT_BG_DIM only updates the
     * readout here, while the color handlers also send a command through updValue.
     */
    private fun onElementChange(ctl: Control, v: Int) {
        when (ctl.controlName) {
            "OPT_BG_CCT" -> {
                onCctChange(ctl, v)
            }
            "OPT_BG_DIM" -> {
                onDimChange(v)
            }
            "OPT_BG_HUE" -> {
                onHueChange(ctl, v)
            }
            "OPT_BG_SAT" -> {
                onSatChange(ctl, v)
            }
            "OPT_BG_GM" -> {
                onGmChange(ctl, v)
            }
        }
    }

    /**
     * The view's context must be an Activity. The cancel handler is installed before the popup
     * shows. Opening sends event 15 so the subscribers snapshot their ratios, then calls save() on
     * the undo manager. The popup is filled with the mode index, the color values, the card dim
     * and the global dim.
     */
    private fun showColorDesPop(item: Control) {
        if (colorDesPop == null) {
            colorDesPop = (vTop.context as Activity).window.decorView.findViewById(IndexR.id.colorDesVerticalView)
        }
        colorDesPop?.onCancel = {
                index, cct, gm, hue, sat, dimValue, _, _, toggleStatus,majorDimValue ->
            run {
                // The setters index mItem.controls[optColorIndex], so they run only when a color
                // child exists.
                if (optColorIndex > -1) {
                    setCctValue(cct)
                    setGmValue(gm)
                    setHueValue(hue)
                    setSatValue(sat)
                }

                toggleState = toggleStatus
                mDevice.toggleStatus = if (toggleState) 1 else 0
                // When a dim control exists, resetControlValue sets toggleState again, this time
                // from majorDimValue.
                resetControlValue(cct, gm, hue, sat, dimValue,majorDimValue)
                // Event 16 follows the reset, so the subscribers put back the ratios remembered at
                // event 15.
                DimSyncManger.callSub(
                    mDevice.identifyId,
                    mDevice.from,
                    16,
                    DimContent(
                        FullCmdUtil.dim
                    )
                )
                if (optColorIndex > -1) {
                    // Replaying the mode sends its command and records an undo step.
                    onOptColorChange(mItem.controls[optColorIndex], index)
                }
                // Pairs with the save() made when the popup opened.
                mDevice.redoAndUndoManger?.restore()
                circleLoadingDialog.showAsTime(tvTitle1.context as Activity, 2000L)
            }
        }
        // Sent before the popup shows, so the snapshot is taken before any edit.
        DimSyncManger.callSub(
            mDevice.identifyId,
            mDevice.from,
            15,
            DimContent(
                FullCmdUtil.dim
            )
        )

        colorDesPop?.setLightToggleStatus(toggleState)
        colorDesPop?.show()
        colorDesPop?.setData(mDevice, item.controls)
        colorDesPop?.setTitle(IndexR.string.title_bg_color)
        colorDesPop?.setColor(tempColor)
        mDevice.redoAndUndoManger?.save()
        val dimControl = mItem.controls.firstOrNull { it.controlName == "OPT_BG_DIM" }
        val dimValue = if (dimControl != null){
            // The toggle state is stored on the dim control before the popup reads its data. When
            // there is no dim control, the popup gets a dim of 0.
            dimControl.elements.put("toggle",if (toggleState) "1" else "0")
            dimControl.elements.getItem("item",0)
        }else 0

        var cmdValue=0
        if (optColorIndex > -1){
            // Mode index 0 is passed when there is no color child.
            cmdValue = mItem.controls[optColorIndex].selectIndex
        }

        colorDesPop?.setParam(
            cmdValue,
            cctValue,
            gmValue,
            hueValue,
            satValue,
            dimValue,
            FullCmdUtil.dim
        )

    }

    /**
     * Restores the dim first: it syncs the effect max dim, sets the global dim, reports the toggle
     * through callMain event 10, sends the dim command, then updates the readout, the item and the
     * control's UI callback. It then pushes each color value through its handler, which sends a
     * command, and re-reads the selected mode.
     */
    private fun resetControlValue(cct: Int, gm: Int, hue: Int, sat: Int, dim: Int,majorDimValue: Int) {
        val c = mItem.controls.firstOrNull { it.controlName == "OPT_BG_DIM" }
        if (c != null) {
            // The toggle is on only when the restored global dim is above 0.
            toggleState = majorDimValue>0
            FullCmdUtil.syncEffectMaxDim(
                c.uuid,
                dim,
                c
            )
            FullCmdUtil.dim = majorDimValue
            DimSyncManger.callMain(
                10,
                DimContent(majorDimValue, toggle = if (toggleState)1 else 0)
            )
            //将恢复的值直接发送命令
            MessageHelper.sendNormalCmd(
                mDevice, c.cmd, toLt1000Dim(
                    toCommandDim(dim)
                ), 2, 50
            )
            onDimChange(dim)
            c.elements["item"] = dim.toString()
            c.callUIChange?.invoke("item", dim)
        }

        // Without a color child, only the dim is restored.
        if (optColorIndex < 0){
            return
        }
        for (control in mItem.controls[optColorIndex].controls) {
            for (child in control.controls) {
                when (child.controlName) {
                    "OPT_BG_CCT" -> {
                        onCctChange(child, cct)
                    }
                    "OPT_BG_HUE" -> {
                        onHueChange(child, hue)
                    }
                    "OPT_BG_SAT" -> {
                        onSatChange(child, sat)
                    }
                    "OPT_BG_GM" -> {
                        onGmChange(child, gm)
                    }
                }
            }
        }
        initValue(
            mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex]
        )
    }

    /**
     * v is in tenths of a percent: 455 becomes 45.5 and is shown as "45.5%".
     */
    private fun onDimChange(v: Int) {
        tvDimTitle.text = tvDimTitle.context.resources.getText(IndexR.string.ctl_dim)
        val dim = v / 10f
        tvDimValue.text = String.format("%.1f", dim) + "%"
    }

    /**
     * The CCT, GM, HUE and SAT handlers each update the stored field and visible label, then send
     * the value through updValue.
     */
    private fun onCctChange(ctl: Control, v: Int) {
        setCctValue(v)
        updValue(
            ctl, v
        )
    }

    private fun onGmChange(ctl: Control, v: Int) {
        setGmValue(v)
        updValue(
            ctl, v
        )
    }

    private fun onHueChange(ctl: Control, v: Int) {
        setHueValue(v)
        updValue(ctl, v)
    }

    private fun onSatChange(ctl: Control, v: Int) {
        setSatValue(v)
        // Saturation is sent with a value length of 1, while the other channels use the default of
        // 2.
        updValue(ctl, v, 1)
    }

    /**
     * Writes the control's item, records the value with setCmdValue, then sends the command to the
     * device.
     */
    private fun updValue(ctl: Control, v: Int, valueLength: Int = 2) {
        ctl.elements["item"] = v.toString()
        FullCmdUtil.setCmdValue(
            ctl.controlName,
            v
        )
        MessageHelper.sendNormalCmd(
            mDevice,
            ctl.cmd,
            v,
            valueLength,
            50
        )

    }

    /**
     * Re-hides every row, then shows the selected mode. A mode with no value controls shows its
     * mode name in tvBlack over a black swatch. Otherwise each value control's item is read, with
     * defaults of 5600 for CCT and 0 for the rest, and passed to the setters.
     */
    private fun initValue(item: Control) {
        initColorText()
        if (item.controls.isEmpty()) {
            tvBlack.text = tvValue1.context.getString(
                SlmModeUtil.getModeName(
                    item.controlName
                )
            )
            tvBlack.visibility = View.VISIBLE
            setVColor(Color.BLACK)
            return
        }
        for (control in item.controls) {
            when (control.controlName) {
                "OPT_BG_CCT" -> {
                    setCctValue(control.elements.getItem("item", 5600))
                }
                "OPT_BG_HUE" -> {
                    setHueValue(control.elements.getItem("item", 0))
                }
                "OPT_BG_SAT" -> {
                    setSatValue(control.elements.getItem("item", 0))
                }
                "OPT_BG_GM" -> {
                    setGmValue(control.elements.getItem("item", 0))
                }
            }
        }

    }

    /**
     * Mode index 0 shows CCT and GM, and mode index 1 shows HUE and SAT. For any other selected
     * mode, the setters only store the value.
     */
    private fun setCctValue(v: Int) {
        cctValue = v
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle1.text = tvTitle1.context.resources.getText(IndexR.string.ctl_cct)
            tvValue1.text = "${v}K"
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            // The swatch uses the current gmValue. When CCT is set before GM, the swatch is
            // colored again once GM arrives.
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    private fun setGmValue(v: Int) {
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle2.text = tvTitle1.context.resources.getText(IndexR.string.ctl_gm)
            tvValue2.text = v.toString()
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
        }
        // gmValue is stored before the recolor, so the swatch uses the new GM.
        gmValue = v

        // The swatch is recolored from CCT/GM only while mode 0 is selected.
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    private fun setHueValue(v: Int) {
        hueValue = v
        if (mItem.controls[optColorIndex].selectIndex == 1) {
            tvTitle1.text = tvTitle1.context.resources.getText(IndexR.string.ctl_hue)
            tvValue1.text = v.toString()
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            // The swatch uses full HSV value. Example: hue 120 and satValue 50 give the array 120,
            // 0.5, 1.
            setVColor(
                Color.HSVToColor(
                    floatArrayOf(
                        hueValue.toFloat(), satValue / 100f, 1f
                    )
                )
            )
        }
    }

    private fun setSatValue(v: Int) {
        satValue = v
        if (mItem.controls[optColorIndex].selectIndex == 1) {
            tvTitle2.text = tvTitle1.context.resources.getText(IndexR.string.ctl_sat)
            tvValue2.text = "${v}%"
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE

            setVColor(
                Color.HSVToColor(
                    floatArrayOf(
                        hueValue.toFloat(), satValue / 100f, 1f
                    )
                )
            )
        }

    }

    private fun drawView() {
        // Gives the top card a dark background with 6 as the corner argument.
        var quickDrawable1 = quickDrawable.color(ContextCompat.getColor(vTop.context, IndexR.color.cDark1)).corner(6)
        quickDrawable1.into(vTop)
    }

    /**
     * Uses 4 as the swatch's corner argument. It forwards the color to the popup once the popup
     * has been found, and keeps the color in tempColor for the next time the popup opens.
     */
    private fun setVColor(color: Int) {

        var quickDrawable1 = quickDrawable
            .color(color)
            .corner(4)
        quickDrawable1.into(vColor)
        colorDesPop?.setColor(color)
        tempColor = color
    }
}
