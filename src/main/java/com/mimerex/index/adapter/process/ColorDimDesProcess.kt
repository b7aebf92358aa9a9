/*
 * Drives one numbered colour channel row of a device control list. It binds the row's views, shows
 * its dim, CCT/GM or hue/saturation values, and turns value changes into byte payloads sent
 * through MessageHelper under command "4e" (78 in hex). mount must run first: it binds the views,
 * wires element listeners on the OPT_DIM control and on each child of the OPT_COLOR modes, and
 * subscribes to DimSyncManger so that global dim changes rescale this row's dim by its stored
 * ratio. Tapping the row opens a shared ColorDesVerticalView popup, and the popup's cancel
 * callback pushes its values back through the same change paths. Each value change also refreshes
 * a full-state hex snapshot in FullCmdUtil, and slider or mode changes can record an undo step.
 */
package com.mimerex.index.adapter.process

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.getItem
import com.mimerex.index.R
import com.mimerex.common.nancmd.CmdUtil
import com.mimerex.common.util.getImage
import com.mimerex.common.util.ColorUtil
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.ToggleContent
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.utils.toCommandDim
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.index.widget.ColorDesVerticalView
import com.mimerex.nanlinksdk.utils.to1Byte
import com.mimerex.nanlinksdk.utils.to2Byte
import kotlin.math.abs

/**
 * idx is zero-based. It goes out as idx + 1, both in the first byte of every payload and in the
 * "title_color N" label.
 */
class ColorDimDesProcess(val idx: Int) : IControlProcess {
    /**
     * Assigned in mount, like the lateinit views that initView binds; no other method here may run
     * before mount.
     */
    private lateinit var mDevice: TargetDevice
    /**
     * Not owned by this row. It is found by id in the activity's decor view, so rows in one
     * activity share the same popup, and each open overwrites its onCancel callback.
     */
    private var colorDesPop: ColorDesVerticalView? = null
    private lateinit var mItem: Control
    private val circleLoadingDialog: CircleLoadingDialog by lazy { CircleLoadingDialog() }
    private lateinit var vTop: View
    private lateinit var vColor: View
    private lateinit var tvName: TextView
    private lateinit var tvTitle1: TextView
    private lateinit var tvValue1: TextView
    private lateinit var tvTitle2: TextView
    private lateinit var tvValue2: TextView
    private lateinit var tvDimTitle: TextView
    private lateinit var tvDimValue: TextView
    private lateinit var tvBlack: TextView
    private lateinit var v1: View
    private lateinit var v2: View

    private lateinit var cl1: View
    private lateinit var cl2: View
    private lateinit var cl3: View

    /**
     * Mode byte for createCmdList: 1 carries cct and gm, 2 carries hue and sat, and any other
     * value carries two zero words.
     */
    private var optColor = 1
    /**
     * The 50 only matters as the fallback when the OPT_DIM control has no "item" element during
     * initControls.
     */
    private var dimValue = 50
    private var cctValue = 5600
    private var gmValue = 0
    private var hueValue = 0
    private var satValue = 100
    /**
     * Mirrors mDevice.toggleStatus, where 1 means on; the popup and the sync listener keep both in
     * step.
     */
    private var toggleState = true
    /**
     * tempRatio through tempGlobalDim hold the dim control's ratio elements and the global dim.
     * Sync type 15 fills them when the popup opens, and type 16 writes them back when it is
     * cancelled.
     */
    private var tempRatio = ""
    private var tempSyncRatio = ""
    private var tempSyncDim = ""
    private var tempGlobalDim = ""
    /**
     * When true, dim values are shown divided by ten (125 displays as 12.5%), and outgoing dims
     * pass through toLt1000Dim.
     */
    private var isLt1000 = false

    /**
     * Lazy because vTop only has a context after initView has bound it; the bitmap is the lookup
     * image for ColorUtil.getCctColor.
     */
    private val cctBitmap by lazy {
        vTop.context.resources.getImage(183, com.mimerex.common.R.drawable.im_temperature)
    }
    private val quickDrawable = QuickDrawable()
    /**
     * Index of the OPT_COLOR control in mItem.controls, or -1 when there is none. The value
     * setters read mItem.controls[radioIndex].selectIndex, so they assume initControls found that
     * control.
     */
    private var radioIndex = -1

    /**
     * The order matters: initView needs mDevice and mItem, and initDimSync subscribes under
     * mItem.uuid, the same key removeDimSync later removes.
     */
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mItem = item as Control
        mDevice = device
        isLt1000 = device.luminance == "LT_1000"
        initView(helper)
        initListener()
        initDimSync(mItem)
    }

    private fun initView(helper: BaseViewHolder) {
        toggleState = mDevice.toggleStatus == 1
        vTop = helper.getView(R.id.v_top)
        vColor = helper.getView(R.id.v_color)
        tvName = helper.getView(R.id.tv_name)
        tvDimTitle = helper.getView(R.id.tv_dim_title)
        tvDimValue = helper.getView(R.id.tv_dim_value)
        tvTitle1 = helper.getView(R.id.tv_title1)
        tvValue1 = helper.getView(R.id.tv_value1)
        tvTitle2 = helper.getView(R.id.tv_title2)
        tvValue2 = helper.getView(R.id.tv_value2)
        v1 = helper.getView(R.id.v_1)
        v2 = helper.getView(R.id.v_2)
        cl1 = helper.getView(R.id.cl1)
        cl2 = helper.getView(R.id.cl2)
        cl3 = helper.getView(R.id.cl3)
        tvBlack = helper.getView(R.id.tv_black)
        // Labels start hidden; initControls then reveals only those belonging to the selected
        // mode.
        initColorText()
        tvName.text = StringBuilder().append(tvName.context.getText(com.mimerex.common.R.string.title_color))
            .append(' ').append(idx + 1).toString()
        // The swatch starts white. It stays white unless initColor recognises the selected mode's
        // name.
        setVColor(Color.WHITE)
        initControls()
        drawView()
    }

    /**
     * Title and value labels become INVISIBLE and keep their space, while the dividers and the
     * cl2/cl3 containers become GONE and collapse.
     */
    private fun initColorText() {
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

    /**
     * Opens the popup for this row. It snapshots the dim ratios, saves an undo point and loads the
     * current values; cancelling restores the ratios and undo state and resends the chosen values.
     */
    private fun showColorDesPop(item: Control) {
        if (colorDesPop == null) {
            colorDesPop =
                (vTop.context as Activity).window.decorView.findViewById(R.id.colorDesVerticalView)
        }
        // The callback receives the popup's mode index (ctl), the colour values, this row's dim
        // and the global dim d1; three arguments are ignored.
        colorDesPop?.onCancel = { ctl, cct, gm, hue, sat, dim, _, _, _, d1 ->
            if (radioIndex > -1) {
                setCctValue(cct)
                setGmValue(gm)
                setHueValue(hue)
                setSatValue(sat)
            }
            toggleState = d1 > 0
            mDevice.toggleStatus = if (toggleState) 1 else 0
            FullCmdUtil.dim = d1
            resetControlValue(cct, gm, hue, sat, dim, d1)
            DimSyncManger.callSub(
                mDevice.identifyId, mDevice.from, 16,
                DimContent(FullCmdUtil.dim)
            )
            if (radioIndex > -1) {
                // ctl is the popup's mode index here, not a Control, and it becomes the new
                // selectIndex.
                onOptColorChange(mItem.controls[radioIndex], ctl)
            }
            mDevice.redoAndUndoManger?.restore()
            circleLoadingDialog.showAsTime((tvTitle1.context as Activity), 2000)
        }
        // Sent before the popup is shown, so the type 15 snapshot holds the ratios from before any
        // edit.
        DimSyncManger.callSub(
            mDevice.identifyId, mDevice.from, 15,
            DimContent(FullCmdUtil.dim)
        )
        colorDesPop?.show()
        colorDesPop?.setLightToggleStatus(toggleState)
        colorDesPop?.setData(mDevice, item.controls)
        colorDesPop?.setTitle(
            StringBuilder().append(vColor.context.getText(com.mimerex.common.R.string.title_color)).append(' ')
                .append(idx + 1).toString()
        )
        // tempColor is the last colour passed to setVColor, so the popup opens with the row's
        // current swatch.
        colorDesPop?.setColor(tempColor)
        mDevice.redoAndUndoManger?.save()
        // With no colour radio the popup is told mode 0.
        val selectIndex = if (radioIndex > -1) {
            mItem.controls[radioIndex].selectIndex
        } else {
            0
        }
        // Re-reads the dim from the control, defaulting to 0, so the popup gets the stored value
        // rather than a stale field.
        val d = findDimItem()
        if(d!=null){
            dimValue=d.elements.getItem("item",0)
        }
        // The last argument is the global dim, as distinct from this row's dim.
        colorDesPop!!.setParam(
            selectIndex,
            cctValue,
            gmValue,
            hueValue,
            satValue,
            dimValue,
            FullCmdUtil.dim
        )
        // Repaints the swatch, which also reaches the popup through setVColor.
        initColor()
    }

    /**
     * Applies the popup's final values. The first OPT_DIM control gets both dims and a direct
     * command; the children of the selected colour mode get their elements rewritten and resent.
     */
    private fun resetControlValue(
        cct: Int,
        gm: Int,
        hue: Int,
        sat: Int,
        dim: Int,
        majorDimValue: Int
    ) {
        mItem.controls.firstOrNull { it.controlName == "OPT_DIM" }?.apply {
            toggleState = majorDimValue > 0
            // Syncs the effect maximum before FullCmdUtil.dim changes, so the sync sees the row
            // dim against the new global value.
            FullCmdUtil.syncEffectMaxDim(uuid, dim, this)
            FullCmdUtil.dim = majorDimValue
            DimSyncManger.callMain(
                10,
                DimContent(majorDimValue, 0, if (toggleState) 1 else 0)
            )
            // Uses the dim control's own cmd, with the percentage converted by toCommandDim and,
            // for LT_1000 devices, toLt1000Dim as well.
            MessageHelper.sendNormalCmd(
                mDevice, cmd,
                if (mDevice.luminance == "LT_1000")
                    dim.toCommandDim().toLt1000Dim() else dim.toCommandDim()
            )
            // isSyncDim true lets setDimValue update the effect maximum and derive FullCmdUtil.dim
            // from it when the global dim is above zero.
            onDimChange(dim, this, true)
            elements["item"] = dim.toString()
            callUIChange?.invoke("item", dim)
        }
        // Only the children of the currently selected mode are touched, so values for the other
        // mode stay as stored.
        if (radioIndex >= 0) {
            mItem.controls[radioIndex].controls[mItem.controls[radioIndex].selectIndex].controls.forEach {
                when (it.controlName) {
                    "OPT_GM" -> {
                        it.elements["item"] = (gm.toString())
                        onGmChange(gm)
                    }
                    "OPT_CCT" -> {
                        it.elements["item"] = (cct.toString())
                        onCctChange(cct)
                    }
                    "OPT_HUE" -> {
                        it.elements["item"] = (hue.toString())
                        onHueChange(hue)
                    }
                    "OPT_SAT" -> {
                        it.elements["item"] = (sat.toString())
                        onSatChange(sat)
                    }
                }
            }
        }
    }

    /**
     * If several controls are named OPT_COLOR, the last one wins. Every OPT_DIM control gets a
     * listener, but findDimItem and resetControlValue only use the first.
     */
    private fun initControls() {
        for (index in 0 until mItem.controls.size) {
            if (mItem.controls[index].controlName == "OPT_COLOR") {
                radioIndex = index
            } else if (mItem.controls[index].controlName == "OPT_DIM") {
                initDimValue(
                    mItem.controls[index].uuid,
                    mItem.controls[index].elements.getItem("item", dimValue),
                    mItem.controls[index]
                )
                saveSync(mItem.controls[index])
                mItem.controls[index].setOnElementChange { ctl, key, value, b ->
                    onElementChange(ctl, ctl.controlName, value.toInt())
                    // An undo step is recorded only when the listener's fourth argument is true;
                    // otherwise the change is applied without history.
                    if (b) {
                        saveSlipOptionStep(ctl, key)
                    }
                    true
                }
            }
        }
        if (radioIndex > -1) {
            // Switching mode on the radio resends the mode command and records a radio undo step.
            mItem.controls[radioIndex].setOnChildIndexChange { ctl, index ->
                onOptColorChange(
                    ctl,
                    index
                )
            }
            // Each mode's child controls, such as OPT_CCT or OPT_HUE, get the same element
            // listener as the dim control.
            mItem.controls[radioIndex].controls.forEach {
                it.controls.forEach { m ->
                    m.setOnElementChange { ctl, key, value, b ->
                        onElementChange(ctl, ctl.controlName, value.toInt())
                        if (b) {
                            saveSlipOptionStep(ctl, key)
                        }
                        true
                    }
                }
            }
        }
        // Labels are reset before initValue, so a mode's labels are only shown if its setters run.
        initColorText()
        initValue(mItem)
    }

    /**
     * Order matters: selectIndex is set first because the setters that initValue triggers check it
     * to decide which labels to show.
     */
    private fun onOptColorChange(ctl: Control, idx: Int) {
        ctl.selectIndex = idx
        initColorText()
        initValue(ctl.controls[idx])
        // The mode's cmd is parsed as hex, so "0A" gives 10. Only 1 and 2 add colour words in
        // sendOptColorCmd.
        val color = ctl.controls[idx].cmd.toInt(16)
        sendOptColorCmd(color)
        saveRadioOptionStep(ctl)
    }

    /**
     * Records an undo step for a slider change. When applied, the step copies the key's value
     * back, resends it, and re-establishes the global dim saved with the step, broadcasting an off
     * state when that dim is 0.
     */
    private fun saveSlipOptionStep(ctl: Control, key: String) {
        val fastControl = FastOptionStep()
        fastControl.setDoOnApply { current, oldItem ->
            oldItem.elements.put(key, current.elements.getItem(key, "0"))
            onElementChange(current, current.controlName, current.elements.getItem(key, 0))
            // globalDim was stored on the control when the step was created; a missing value
            // counts as 0, that is off.
            val dim = current.elements["globalDim"] ?: "0"
            if (dim.toInt() > 0) {
                FullCmdUtil.setEffectMaxDim(current.uuid, current.elements.getItem(key, 0), current)
                FullCmdUtil.dim = dim.toInt()
                DimSyncManger.callMain(
                    10,
                    DimContent(dim.toInt(), 0, 1)
                )
            } else {
                FullCmdUtil.dim = dim.toInt()
                DimSyncManger.callMain(
                    10,
                    DimContent(dim.toInt(), 0, 0)
                )
                // Type 17 makes the sync listener copy the close* ratios back into ratio,
                // syncRatio and syncDim.
                DimSyncManger.callSub(
                    mDevice.identifyId, mDevice.from, 17,
                    DimContent(dim.toInt())
                )
            }
        }
        // Written before onFastCommand, so the control handed over carries the global dim in
        // effect at this moment.
        ctl.elements["globalDim"] = FullCmdUtil.dim.toString()
        mDevice.redoAndUndoManger?.onFastCommand(ctl, fastControl)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
    }

    /**
     * Records an undo step for a mode switch. When applied, it copies selectIndex and resends the
     * mode byte parsed from that mode's cmd.
     */
    private fun saveRadioOptionStep(ctl: Control) {
        val fastControl = FastOptionStep()
        fastControl.setDoOnApply { current, oldItem ->
            oldItem.selectIndex = current.selectIndex
            // current.selectIndex is used to index oldItem's children, so both controls must list
            // modes in the same order.
            val color = oldItem.controls[current.selectIndex].cmd.toInt(16)
            sendOptColorCmd(color)
        }
        mDevice.redoAndUndoManger?.onFastCommand(ctl, fastControl)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
    }

    /**
     * Names other than these five are ignored.
     */
    private fun onElementChange(ctrl: Control, name: String, v: Int) {
        when (name) {
            "OPT_GM" ->
                onGmChange(v)
            "OPT_CCT" ->
                onCctChange(v)
            "OPT_DIM" ->
                onDimChange(v, ctrl)
            "OPT_HUE" ->
                onHueChange(v)
            "OPT_SAT" ->
                onSatChange(v)
        }
    }

    private fun initListener() {
        vTop.setOnClickListener {
            showColorDesPop(mItem)
        }
    }

    /**
     * Example: row idx 0 at dim 50 sends [1, 2, word 50] under "4e". On LT_1000 devices the word
     * is v.toLt1000Dim(), while the label uses the raw value.
     */
    private fun onDimChange(v: Int, ctl: Control ,isSyncDim:Boolean = false) {
        LogUtil.d("onDimChange")
        setDimValue(v, ctl, isSyncDim)
        val list = mutableListOf<Byte>()
        list.add(to1Byte(idx + 1))
        list.add(to1Byte(2))
        if (mDevice.luminance == "LT_1000")
            list.addAll(to2Byte(v.toLt1000Dim()))
        else
            list.addAll(to2Byte(v))
        // Rebuilds the full-state snapshot after dimValue has been updated by setDimValue.
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice, 78.toString(16), list)
    }

    /**
     * Subcommand 3 carries CCT; row 1 at 5600 sends [1, 3, word 5600]. Touching CCT or GM sets
     * optColor to 1 so the snapshot carries cct and gm.
     */
    private fun onCctChange(v: Int) {
        setCctValue(v)
        val list = mutableListOf<Byte>()
        list.add(to1Byte(idx + 1))
        list.add(to1Byte(3))
        list.addAll(to2Byte(v))
        optColor = 1
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice, 78.toString(16), list)
    }

    private fun onGmChange(v: Int) {
        setGmValue(v)
        val list = mutableListOf<Byte>()
        list.add(to1Byte(idx + 1))
        list.add(to1Byte(5))
        list.addAll(to2Byte(v))
        optColor = 1
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice, 78.toString(16), list)
    }

    private fun onHueChange(v: Int) {
        setHueValue(v)
        val list = mutableListOf<Byte>()
        list.add(to1Byte(idx + 1))
        list.add(to1Byte(4))
        list.addAll(to2Byte(v))
        // Hue and saturation set optColor to 2, so the snapshot switches to carrying hue and sat.
        optColor = 2
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice, 78.toString(16), list)
    }

    private fun onSatChange(v: Int) {
        setSatValue(v)
        val list = mutableListOf<Byte>()
        list.add(to1Byte(idx + 1))
        list.add(to1Byte(6))
        list.addAll(to2Byte(v))
        optColor = 2
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice, 78.toString(16), list)
    }

    /**
     * Subcommand 1 switches mode. With color 1 it appends cct and gm, with 2 it appends hue and
     * sat, and with any other code it sends just the three bytes.
     */
    private fun sendOptColorCmd(color: Int) {
        val list = mutableListOf<Byte>()
        list.add(to1Byte(idx + 1))
        list.add(to1Byte(1))
        list.add(to1Byte(color))
        when (color) {
            1 -> {
                list.addAll(to2Byte(cctValue))
                list.addAll(to2Byte(gmValue))
            }
            2 -> {
                list.addAll(to2Byte(hueValue))
                list.addAll(to2Byte(satValue))
            }
        }
        optColor = color
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice, 78.toString(16), list)
    }

    /**
     * Layout: [idx + 1, optColor, dim word, two value words]. Row idx 0 in mode 1 at dim 50,
     * 5600K, gm 0 is stored as hex under controlName + "1".
     */
    private fun createCmdList() {
        val list = mutableListOf<Byte>()
        list.add(to1Byte(idx + 1))
        list.add(to1Byte(optColor))
        if (mDevice.luminance == "LT_1000")
            list.addAll(to2Byte(dimValue.toLt1000Dim()))
        else
            list.addAll(to2Byte(dimValue))
        when (optColor) {
            1 -> {
                list.addAll(to2Byte(cctValue))
                list.addAll(to2Byte(gmValue))
            }
            2 -> {
                list.addAll(to2Byte(hueValue))
                list.addAll(to2Byte(satValue))
            }
            else -> {
                list.addAll(to2Byte(0))
                list.addAll(to2Byte(0))
            }
        }
        FullCmdUtil.setCmdValue(
            "${mItem.controlName}${idx + 1}",
            CmdUtil.formatHexString(list.toByteArray())
        )
    }

    /**
     * Walks the tree depth first, so nested mode children are applied before their parent's own
     * name is checked. Defaults are 5600 for CCT and 0 for the rest.
     */
    private fun initValue(item: Control) {
        item.controls.forEach {
            if (it.controls.isNotEmpty()) {
                initValue(it)
            }
            when (it.controlName) {
                "OPT_GM" ->
                    setGmValue(it.elements.getItem("item", 0))
                "OPT_CCT" ->
                    setCctValue(it.elements.getItem("item", 5600))
                "OPT_DIM" ->
                    setDimValue(it.elements.getItem("item", 0), it)
                "OPT_HUE" ->
                    setHueValue(it.elements.getItem("item", 0))
                "OPT_SAT" ->
                    setSatValue(it.elements.getItem("item", 0))
            }
        }
        // Runs at every recursion level, so the swatch is repainted once per level.
        initColor()
    }

    /**
     * Does nothing without a colour radio. Mode names other than the three below leave the swatch
     * as it was.
     */
    private fun initColor() {
        if (radioIndex == -1) {
            return
        }
        when (mItem.controls[radioIndex].controls[mItem.controls[radioIndex].selectIndex].controlName) {
            "C_BLACK" ->
                setVColor(Color.BLACK)
            "C_CCT" ->
                setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
            "C_HSI" ->
                setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(), satValue / 100f, 1.0f)))
        }
    }

    /**
     * Sets the field without touching the label; the label is filled later by initValue through
     * setDimValue.
     */
    private fun initDimValue(uuid: String, v: Int, ctl: Control) {
        dimValue = v
        FullCmdUtil.initEffectMaxDim(uuid, v, ctl)
    }

    private fun setDimValue(v: Int, ctl: Control, isSyncDim:Boolean = false) {
        tvDimTitle.text = tvDimTitle.context.resources.getText(R.string.ctl_dim)
        // Only the label is clamped: -5 shows as 0%, but dimValue keeps -5.
        val value = v.coerceAtLeast(0)
        tvDimValue.text = StringBuilder().append(if(isLt1000) {
            String.format("%.1f", value.toFloat() / 10f)
        } else {
            value
        }).append('%').toString()
        dimValue = v
        // The effect maximum and global dim are only updated for popup-driven changes, and only
        // while the global dim is above zero.
        if (isSyncDim && FullCmdUtil.dim > 0) {
            FullCmdUtil.setEffectMaxDim(ctl.uuid, v, ctl)
            FullCmdUtil.dim = FullCmdUtil.effectDim
        }
    }

    /**
     * Labels and swatch follow CCT only while mode index 0 is selected, so the setters treat index
     * 0 as the CCT page and 1 as the hue/saturation page.
     */
    private fun setCctValue(v: Int) {
        cctValue = v
        if (mItem.controls[radioIndex].selectIndex == 0) {
            tvTitle1.text = tvTitle1.context.resources.getText(R.string.ctl_cct)
            // Shown with a K suffix, e.g. 5600 becomes "5600K".
            tvValue1.text = "$v" + "K"
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    /**
     * The GM labels are updated before gmValue is assigned; the swatch uses the field, so it is
     * redrawn only after the assignment.
     */
    private fun setGmValue(v: Int) {
        if (mItem.controls[radioIndex].selectIndex == 0) {
            tvTitle2.text = tvTitle1.context.resources.getText(R.string.ctl_gm)
            tvValue2.text = v.toString()
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
        }
        // The swatch is redrawn from cct and gm only while mode 0 is selected.
        gmValue = v
        if (mItem.controls[radioIndex].selectIndex == 0) {
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    /**
     * Hue labels and the HSV swatch follow only while mode index 1 is selected; the field is
     * stored in every mode.
     */
    private fun setHueValue(v: Int) {
        hueValue = v
        if (mItem.controls[radioIndex].selectIndex == 1) {
            tvTitle1.text = tvTitle1.context.resources.getText(R.string.ctl_hue)
            tvValue1.text = v.toString()
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            setVColor(
                Color.HSVToColor(
                    floatArrayOf(
                        hueValue.toFloat(),
                        satValue / 100f,
                        1.0f
                    )
                )
            )
        }
    }

    private fun setSatValue(v: Int) {
        satValue = v
        if (mItem.controls[radioIndex].selectIndex == 1) {
            tvTitle2.text = tvTitle1.context.resources.getText(R.string.ctl_sat)
            // Shown with a percent sign, matching the 0–100 range used in the HSV conversion.
            tvValue2.text = "$v" + "%"
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            setVColor(
                Color.HSVToColor(
                    floatArrayOf(
                        hueValue.toFloat(),
                        satValue / 100f,
                        1.0f
                    )
                )
            )
        }
    }

    /**
     * Paints the row background dark with a 6 corner radius; called once from initView.
     */
    private fun drawView() {
        quickDrawable.color(
            ContextCompat.getColor(
                vTop.context,
                R.color.cDark1
            )
        ).corner(6).into(vTop)
    }

    /**
     * Every swatch repaint also reaches the popup, if one has been found, and is remembered in
     * tempColor.
     */
    private fun setVColor(color: Int) {
        quickDrawable.color(color).corner(4).into(vColor)
        colorDesPop?.setColor(color)
        tempColor = color
    }

    /**
     * Declared after use, but as a property it is initialised with the object, before mount can
     * run.
     */
    private var tempColor = 0

    /**
     * Subscribes under the row control's uuid. Every event is ignored while the row's "visible"
     * element is 0; a missing element counts as visible.
     */
    private fun initDimSync(item: Control) {
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(type: Int, value: Any) {
                mItem.elements.getItem("visible", 1).apply {
                    if (this != 0) {
                        when (type) {
                            // Types 1 and 4 carry a new global dim that is scaled into this row's
                            // dim.
                            1, 4 -> {
                                val content = (value as DimContent)
                                onSyncDimChange(content.value)
                            }
                            // Type 0 is a toggle. Switching on rescales the row dim from the
                            // stored ratio; switching off first saves the ratio, then zeroes the
                            // row dim.
                            0 -> {
                                val content = (value as ToggleContent)
                                findDimItem()?.apply {
                                    toggleState = content.toggleState
                                    mDevice.toggleStatus = if (toggleState) 1 else 0
                                    if (content.toggleState) {
                                        FullCmdUtil.dim = content.value
                                        val syncRatio = elements.getItem("syncRatio", 0)
                                        val syncDim = elements.getItem("syncDim", 0)
                                        LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                                        if (syncDim > 0) {
                                            // Example: syncRatio 40, syncDim 80, global 60 gives
                                            // 40 / 80 * 60 = 30. toInt truncates any fraction.
                                            val newDim = syncRatio.toFloat() / syncDim * content.value
                                            FullCmdUtil.syncEffectMaxDim(uuid, newDim.toInt(), this)
                                            elements["item"] = (newDim.toInt().toString())
                                        } else {
                                            FullCmdUtil.syncEffectMaxDim(uuid, content.value, this)
                                            elements["item"] = (content.value.toString())
                                        }
                                    } else {

                                        // Must run before "item" is set to 0, because it reads the
                                        // current dim to build the ratio used when switching back
                                        // on.
                                        saveCloseRatio(this)
                                        elements["item"] =("0")
                                        FullCmdUtil.dim = content.value
                                        FullCmdUtil.syncEffectMaxDim(uuid, 0, this)
                                    }
                                    // The label always follows the stored "item" after either
                                    // branch.
                                    elements["item"]?.toString()?.apply {
                                        onDimChangeUI(this)
                                    }
                                }
                            }
                            // Restores the ratios saved by saveCloseRatio.
                            17 -> {
                                findDimItem()?.apply {
                                    elements["ratio"] = (elements["closeRatio"].toString())
                                    elements["syncRatio"] = (elements["closeSyncRatio"].toString())
                                    elements["syncDim"] = (elements["closeSyncDim"].toString())
                                }
                            }
                            // Re-anchors the ratio to the current row dim and global dim.
                            6 -> {
                                findDimItem()?.apply {
                                    saveSync(this)
                                }
                            }
                            15 -> {
                                // keep the current ratios so they can be restored when the popup closes
                                findDimItem()?.apply {
                                    tempRatio = elements["ratio"].toString()
                                    tempSyncRatio = elements["syncRatio"].toString()
                                    tempSyncDim = elements["syncDim"].toString()
                                    tempGlobalDim = FullCmdUtil.dim.toString()
                                }
                            }
                            // After restoring the popup-time snapshot, the row dim is recomputed
                            // from it; a zero syncDim or global dim turns the row dim to 0.
                            16 -> {
                                findDimItem()?.apply {
                                    elements["ratio"] = tempRatio
                                    elements["syncRatio"] = tempSyncRatio
                                    elements["syncDim"] = tempSyncDim
                                    elements["globalDim"] = tempGlobalDim
                                    val syncRatio = elements.getItem("syncRatio", 0)
                                    val syncDim = elements.getItem("syncDim", 0)
                                    val globalDim = elements.getItem("globalDim", 0)
                                    if (syncDim > 0 && globalDim > 0) {
                                        val newDim = syncRatio.toFloat() / syncDim * globalDim
                                        FullCmdUtil.syncEffectMaxDim(uuid, newDim.toInt(), this)
                                        elements["item"] = (newDim.toInt().toString())
                                    } else {
                                        FullCmdUtil.syncEffectMaxDim(uuid, 0, this)
                                        elements["item"] =("0")
                                    }
                                    elements["item"]?.toString()?.apply {
                                        onDimChangeUI(this)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Only records when both the row dim and the global dim are non-zero. It saves the live ratio
     * fields and their close* copies, so type 17 can restore them later.
     */
    private fun saveCloseRatio(item: Control) {
        // A missing or non-numeric "item" counts as 0, which skips the save.
        val itemValue = item.elements["item"].toString().toIntOrNull()?:0
        if (itemValue > 0 && abs(FullCmdUtil.dim) > 0) {
            item.elements["ratio"] = (item.elements["item"].toString())
            item.elements["syncRatio"] = (item.elements["item"].toString())
            item.elements["syncDim"] = (abs(FullCmdUtil.dim).toString())

            item.elements["closeRatio"] = (item.elements["item"].toString())
            item.elements["closeSyncRatio"] = (item.elements["item"].toString())
            item.elements["closeSyncDim"] = (abs(FullCmdUtil.dim).toString())
        }
    }

    /**
     * A global 0 zeroes the row dim directly. Any other value is scaled by syncRatio / syncDim, or
     * copied as is when syncDim is 0.
     */
    private fun onSyncDimChange(value: Int) {
        findDimItem()?.apply {
            FullCmdUtil.dim = value
            if (value == 0) {
                elements["item"] = (value.toString())
                FullCmdUtil.syncEffectMaxDim(uuid, value, this)
            } else {
                val syncRatio = elements.getItem("syncRatio", 0)
                val syncDim = elements.getItem("syncDim", 0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                if (syncDim > 0) {
                    // With syncDim 0 there is no ratio to scale by, so the item takes the global
                    // value as is.
                    val newDim = syncRatio.toFloat() / syncDim * value
                    // Example: syncRatio 25, syncDim 50, value 90 gives 45.
                    FullCmdUtil.syncEffectMaxDim(uuid, newDim.toInt(), this)
                    elements["item"] = (newDim.toInt().toString())
                } else {
                    FullCmdUtil.syncEffectMaxDim(uuid, value, this)
                    elements["item"] =(value.toString())
                }
            }
            elements["item"]?.toString()?.apply {
                onDimChangeUI(this)
            }
        }
    }

    /**
     * Makes the current row dim and global dim the reference pair for later scaling. With item 40
     * and global 80, a later global 60 yields 30.
     */
    private fun saveSync(item: Control) {
        if (FullCmdUtil.dim >= 0) {
            item.elements["ratio"] = (item.elements.getItem("item", "0"))
            item.elements["syncRatio"] =
                (item.elements.getItem("item", "0"))
            item.elements["syncDim"] = (FullCmdUtil.dim.toString())
        }
    }

    /**
     * Returns the first OPT_DIM child of the row, or null when there is none.
     */
    private fun findDimItem(): Control? {
        for (idx in 0 until mItem.controls.size) {
            if (mItem.controls[idx].controlName == "OPT_DIM") {
                return mItem.controls[idx]
            }
        }
        return null
    }

    /**
     * Same formatting as setDimValue, but from a string; under LT_1000, "125" shows as "12.5%".
     */
    private fun onDimChangeUI(dimValue: String) {
        tvDimValue.text = StringBuilder().append(if(isLt1000) {
            String.format("%.1f", dimValue.toFloat() / 10f)
        } else {dimValue}).append('%').toString()
    }

    /**
     * Removes the listener that mount registered through initDimSync, using the same uuid.
     */
    fun removeDimSync() {
        DimSyncManger.removeSubListener(mItem.uuid)
    }
}
