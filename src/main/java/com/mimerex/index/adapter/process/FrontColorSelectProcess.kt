/*
 * Binds one list row for a front-light colour control to its views and keeps the row's dim
 * readout, mode values and colour swatch in step with a device. mount stores the Control and
 * TargetDevice, binds views, wires listeners on the nested controls, and fills the row from the
 * selected colour mode. Each user change then goes through onElementChange or onOptColorChange,
 * which update the view fields, record the value in FullCmdUtil and send a command through
 * MessageHelper. Tapping the top view opens a ColorDesVerticalView editor found in the activity,
 * and its cancel callback writes the editor's values back. Dim sync events from DimSyncManger
 * rescale the base dim by a stored ratio, and slider and mode changes are recorded as
 * FastOptionStep objects for redo and undo.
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
import com.mimerex.index.widget.ColorDesVerticalView
import kotlin.math.abs

/**
 * Implements IControlProcess; mount must run before any other member, since every view and
 * mItem/mDevice are lateinit and first set there.
 */
class FrontColorSelectProcess : IControlProcess {

    private lateinit var tvDimTitle: TextView
    private lateinit var tvDimValue: TextView

    private lateinit var tvTitle1: TextView
    private lateinit var tvTitle2: TextView
    private lateinit var tvValue1: TextView
    private lateinit var tvValue2: TextView

    private lateinit var v1: View
    private lateinit var v2: View

    private lateinit var cl1: View
    private lateinit var cl2: View
    private lateinit var cl3: View
    /**
     * Last colour passed to setVColor; handed to the editor each time it opens so it starts on the
     * same swatch.
     */
    private var tempColor: Int = 0

    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice

    /**
     * Created on first use, when the editor is cancelled; shown for 2000 ms over the row's
     * activity.
     */
    private val circleLoadingDialog by lazy {
        CircleLoadingDialog()
    }


    private lateinit var vTop: View
    private lateinit var vColor: View
    private lateinit var tvName: TextView
    private lateinit var tvBlack: TextView
    /**
     * Position of the OPT_COLOR control in mItem.controls, or -1 when there is none; the four
     * set*Value methods index mItem.controls with it, so they are only reached behind a check that
     * it is above -1.
     */
    private var optColorIndex = -1

    /**
     * Current values of the selected colour mode, shown in the swatch and passed to the editor;
     * they keep these defaults until initValue reads the mode's children. toggleState mirrors
     * mDevice.toggleStatus, with 1 meaning on.
     */
    private var cctValue = 5600
    private var gmValue = 0
    private var hueValue = 0
    private var satValue = 100
    private var toggleState = true

    /**
     * Looked up from the activity's decor view on the first tap and then reused.
     */
    private var colorDesPop: ColorDesVerticalView? = null
    /**
     * Lazy, so it reads vTop.context only on first use; that use comes from setCctValue or
     * setGmValue, which run after initView has bound vTop.
     */
    private val cctBitmap: Bitmap by lazy {
        vTop.context.resources.getImage(183, R.drawable.im_temperature)
    }

    /**
     * One builder reused for both vTop and vColor; every call sets colour and corner again before
     * into, so no setting carries over from one view to the other.
     */
    private var quickDrawable = QuickDrawable()

    /**
     * Snapshot of the base dim control's ratio, syncRatio and syncDim and of the global dim, taken
     * on sync event 15 when the editor opens and written back on event 16 when it is cancelled.
     */
    private var tempRatio = ""
    private var tempSyncRatio = ""
    private var tempSyncDim = ""
    private var tempGlobalDim = ""

    /**
     * The item must be a Control, or the cast throws. initView runs before initListener, so the
     * click and sync listeners are attached only once all views and optColorIndex are set.
     */
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mItem = item as Control
        mDevice = device
        initView(helper, item)
        initListener(item)
    }

    /**
     * Order matters: views are bound first, initColorText hides the value texts, the swatch starts
     * white, then initControls finds the colour mode and may replace the swatch, and drawView
     * paints the top background last.
     */
    private fun initView(helper: BaseViewHolder, ctl: Control) {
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

        initColorText()
        tvName.text = tvName.context.getText(R.string.title_front_color).toString()

        setVColor(Color.WHITE)
        initControls()
        drawView()
    }

    /**
     * Resets the row to its blank state; the set*Value calls and initValue then reveal only the
     * title and value pairs the selected mode uses.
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
     * Opens the editor for this row. Order: event 15 so the ratio snapshot is taken, then toggle
     * state, show, data, title and swatch colour, then save on the undo manager, and last setParam
     * with the current pixel length, transition index, base dim and global dim.
     */
    private fun showColorDesPop(item: Control) {

        if (null == colorDesPop) {
            val activity = (vTop.context as Activity)
            colorDesPop =
                activity.window.decorView.findViewById(IndexR.id.colorDesVerticalView)
        }

        // Runs on cancel with the editor's values: mode values are written back only when a colour
        // control exists, resetControlValue re-sends dim, pixel length and transition state, event
        // 16 restores the ratio snapshot, the mode index is re-sent, and restore on the undo
        // manager pairs with the save made when the editor opened.
        colorDesPop?.onCancel = { colorIndex, cct, gm, hue, sat, dim, pixelLength, transition, toggle, majorDimValue ->
            if (optColorIndex > -1) {
                setCctValue(cct)
                setGmValue(gm)
                setHueValue(hue)
                setSatValue(sat)
            }
            toggleState = toggle
            mDevice.toggleStatus = if (toggleState) 1 else 0

            resetControlValue(
                cct,
                gm,
                hue,
                sat,
                dim,
                pixelLength,
                transition,
                majorDimValue
            )

            DimSyncManger.callSub(mDevice.identifyId, mDevice.from, 16, DimContent(FullCmdUtil.dim))

            for (i in 0 until mItem.controls.size) {
                // The transition command sends the hex cmd of the child at the chosen index; for
                // example a child cmd of "0A" sends 10.
                if (mItem.controls[i].controlName == "OPT_PIXEL_LENGTH") {
                    MessageHelper.sendNormalCmd(
                        mDevice, mItem.controls[i].cmd, pixelLength, 1
                    )
                } else if (mItem.controls[i].controlName == "OPT_TRANSITION") {
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        mItem.controls[i].cmd,
                        mItem.controls[i].controls[transition].cmd.toInt(16),
                        1
                    )
                }
            }


            if (optColorIndex > -1) {
                // Re-applying the mode also records a new radio step on the undo manager, before
                // restore is called below.
                onOptColorChange(mItem.controls[optColorIndex], colorIndex)
            }

            mDevice.redoAndUndoManger?.restore()
            circleLoadingDialog.showAsTime(tvTitle1.context as Activity, 2000L)

        }

        // Event 15 matches the branch in initDimSync that copies ratio, syncRatio, syncDim and the
        // global dim into the temp fields, which event 16 puts back on cancel.
        DimSyncManger.callSub(mDevice.identifyId, mDevice.from, 15, DimContent(FullCmdUtil.dim))

        colorDesPop?.setLightToggleStatus(toggleState)

        colorDesPop?.show()
        colorDesPop?.setData(mDevice, item.controls)
        colorDesPop?.setTitle(IndexR.string.title_front_color)
        this.colorDesPop?.setColor(tempColor)

        // Paired with restore in the onCancel callback above.
        mDevice.redoAndUndoManger?.save()

        // Defaults used when the row has no pixel length or transition control: pixel length 1 and
        // transition index 0.
        var pixelLength = 1
        var transition = 0
        for (i in 0 until mItem.controls.size) {
            if (mItem.controls[i].controlName == "OPT_PIXEL_LENGTH") {
                pixelLength = mItem.controls[i].elements.getItem("item", 1)
            } else if (mItem.controls[i].controlName == "OPT_TRANSITION") {
                transition = mItem.controls[i].selectIndex
            }
        }

        // Marks the base dim control with the current toggle state before reading its value; with
        // no such control the editor gets a base dim of 0.
        val dimControl = mItem.controls.find { it.controlName == "OPT_BASE_DIM" }
        val baseDim = dimControl?.let {
            it.elements["toggle"] = if (toggleState) "1" else "0"
            it.elements.getItem("item", 0)
        } ?: 0


        // The editor opens on the selected colour mode, or on mode 0 when there is no colour
        // control.
        colorDesPop!!.setParam(
            if (optColorIndex > -1) mItem.controls[optColorIndex].selectIndex else 0,
            cctValue, gmValue, hueValue, satValue, baseDim, pixelLength, transition,
            FullCmdUtil.dim
        )
    }

    /**
     * Writes the editor's values back into the controls, FullCmdUtil and the device. The base dim
     * is handled first, then pixel length, transition and background dim, and last the colour mode
     * children; the colour part is skipped when there is no colour control.
     */
    private fun resetControlValue(
        cct: Int,
        gm: Int,
        hue: Int,
        sat: Int,
        dim: Int,
        pixelLength: Int,
        transition: Int,
        majorDimValue: Int
    ) {
        // 调光控件的值
        val dimControl = mItem.controls.find { it.controlName == "OPT_BASE_DIM" }
        // Toggle state follows the editor's global dim, on for any value above 0. The command
        // carries the base dim through toCommandDim, while FullCmdUtil and the main sync listener
        // get the global dim; for example dim 40 with global dim 0 still sends 40 but reports the
        // toggle as off.
        dimControl?.let {
            toggleState = majorDimValue > 0
            FullCmdUtil.syncEffectMaxDim(
                it.uuid,
                dim,
                it
            )
            FullCmdUtil.setDim(majorDimValue)

            MessageHelper.sendNormalCmd(
                mDevice,
                it.cmd,
                dim.toCommandDim(),
                delay = 50
            )
            DimSyncManger.callMain(
                10,
                DimContent(majorDimValue, 0, if (toggleState) 1 else 0)
            )
            onDimChange(dim)

            // Stored as text on the control and passed to its callUIChange callback, if set, so
            // whatever is bound there shows the restored value.
            it.elements["item"] = dim.toString()
            it.callUIChange?.invoke("item", dim)
        }

        for (i in 0 until mItem.controls.size) {
            if (mItem.controls[i].controlName == "OPT_PIXEL_LENGTH") {
                mItem.controls[i].elements["item"] = pixelLength.toString()
                FullCmdUtil.setCmdValue(
                    mItem.controls[i].controlName,
                    pixelLength
                )
            }
            else if (mItem.controls[i].controlName == "OPT_TRANSITION") {
                FullCmdUtil.setCmdValue(
                    mItem.controls[i].controlName,
                    transition
                )
                mItem.controls[i].selectIndex = transition
            } else if (mItem.controls[i].controlName == "OPT_BG_DIM") {
                // The background dim readout reuses the same base dim value; no command is sent
                // for it here.
                onDimChange(dim)
            }
        }


        // Every child of every colour mode is updated, not just the selected one, so each matching
        // grandchild sends its command; the final initValue then redraws the row from the selected
        // mode.
        if (optColorIndex < 0) return
        mItem.controls[optColorIndex].controls.forEach { children ->
            children.controls.forEach { gradChildren ->
                when (gradChildren.controlName) {
                    "OPT_GM" -> {
                        onGmChange(gradChildren, gm)
                    }
                    "OPT_CCT" -> {
                        onCctChange(gradChildren, cct)
                    }
                    "OPT_HUE" -> {
                        onHueChange(gradChildren, hue)
                    }
                    "OPT_SAT" -> {
                        onSatChange(gradChildren, sat)
                    }
                }
            }
        }

        val colorItem = mItem.controls[optColorIndex]
        initValue(colorItem.controls[colorItem.selectIndex])
    }

    /**
     * Scans the top-level controls once. The base dim control gets a change listener returning
     * false, and each grandchild of the colour control one returning true; a finished slide
     * (slipFinish) also records an undo step. The base dim's current value seeds the sync ratio,
     * FullCmdUtil and the readout.
     */
    private fun initControls() {
        for (i in 0 until mItem.controls.size) {
            // If more than one OPT_COLOR control exists, the last one wins.
            if (mItem.controls[i].controlName == "OPT_COLOR") {
                optColorIndex = i
            } else if (mItem.controls[i].controlName == "OPT_BASE_DIM") {
                mItem.controls[i].setOnElementChange { ctl, name, item, slipFinish ->
                    LogUtil.d("on BaseDim Change")
                    onElementChange(ctl, item.toInt())
                    if (slipFinish) {
                        saveSlipOptionStep(ctl, name)
                    }
                    false
                }

                // Seeds ratio and syncRatio from the current value and syncDim from the global
                // dim, so later sync events can rescale.
                saveSync(mItem.controls[i])
                FullCmdUtil.syncEffectMaxDim(
                    mItem.controls[i].uuid,
                    mItem.controls[i].elements.getDimValue("item"),
                    mItem.controls[i]
                )

                val value = mItem.controls[i].elements.getItem("item", 0)
                onDimChange(value)
            }
        }
        // Mode index changes go through onOptColorChange, which sends the new mode and records a
        // radio step.
        if (optColorIndex > -1) {
            mItem.controls[optColorIndex].setOnChildIndexChange { ctl, index ->
                onOptColorChange(ctl, index)
            }

            mItem.controls[optColorIndex].controls.forEach { p ->
                p.controls.forEach { child ->
                    child.setOnElementChange { ctl, name, item, slipFinish ->
                        onElementChange(ctl, item.toInt())
                        if (slipFinish) {
                            saveSlipOptionStep(ctl, name)
                        }
                        true
                    }
                }
            }
        }

        // Fills the row from the mode chosen by selectIndex, which must be a valid index into the
        // colour control's children.
        if (optColorIndex > -1) {
            val colorItem = mItem.controls[optColorIndex]
            initValue(colorItem.controls[colorItem.selectIndex])
        }
    }

    /**
     * Records a slider change as a FastOptionStep. Before it reaches the undo manager, the control
     * is stamped with the current global dim under globalDim, which doOnApply reads back to decide
     * whether the light is on.
     */
    private fun saveSlipOptionStep(ctl: Control, key: String) {
        val step = FastOptionStep()
        // Applying copies the stored value into the live control and replays the change, then
        // branches on globalDim: above 0 it sets the effect max, sends the base dim if this is the
        // base dim control, and reports toggle on; otherwise it sends 0 for the base dim, reports
        // toggle off and fires event 17, whose branch in initDimSync copies the close entries
        // back.
        step.doOnApply = { current, old ->
            old.elements[key] = (current.elements.getItem(key, "0"))
            onElementChange(current, current.elements.getItem(key, 0))
            val globalDim = current.elements["globalDim"] ?: "0"
            if (globalDim.toInt() > 0) {
                val dim: Int = current.elements.getItem(key, 0)
                FullCmdUtil.setEffectMaxDim(
                    current.uuid,
                    current.elements.getItem(key, 0),
                    current
                )

                if (current.controlName == "OPT_BASE_DIM") {
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        old.cmd,
                        dim.toCommandDim()
                    )
                }

                FullCmdUtil.setDim(globalDim.toInt())
                DimSyncManger.callMain(
                    10,
                    DimContent(globalDim.toInt(), 0, 1)
                )
            } else {
                FullCmdUtil.setDim(globalDim.toInt())
                if (current.controlName == "OPT_BASE_DIM") {
                    MessageHelper.sendNormalCmd(mDevice, old.cmd, 0.toCommandDim())
                }

                DimSyncManger.callMain(
                    10,
                    DimContent(globalDim.toInt(), 0, 0)
                )


                DimSyncManger.callSub(mDevice.identifyId, mDevice.from, 17, DimContent(globalDim.toInt()))
            }
        }
        ctl.elements["globalDim"] = FullCmdUtil.dim.toString()
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }

    /**
     * Records a mode change; applying it copies selectIndex and sends the chosen child's cmd
     * parsed as hex.
     */
    private fun saveRadioOptionStep(ctl: Control) {
        val step = FastOptionStep()
        step.doOnApply = { current, old ->
            old.selectIndex = current.selectIndex
            FullCmdUtil.setCmdValue(
                old.controlName,
                old.controls[current.selectIndex].cmd.toInt(16)
            )

            MessageHelper.sendNormalCmd(
                mDevice, old.cmd, old.controls[current.selectIndex].cmd.toInt(16), 1
            )
        }
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }


    /**
     * The index is stored and the row redrawn before the command goes out, and the undo step is
     * recorded last, after selectIndex already holds the new index.
     */
    private fun onOptColorChange(ctl: Control, index: Int) {
        ctl.selectIndex = index
        initValue(ctl.controls[index])

        FullCmdUtil.setCmdValue(
            ctl.controlName,
            ctl.controls[index].cmd.toInt(16)
        )
        MessageHelper.sendNormalCmd(
            mDevice, ctl.cmd, ctl.controls[index].cmd.toInt(16), 1
        )
        saveRadioOptionStep(ctl)
    }

    /**
     * Control names other than these five are ignored.
     */
    private fun onElementChange(ctl: Control, v: Int) {
        when (ctl.controlName) {
            "OPT_GM" -> {
                onGmChange(ctl, v)
            }
            "OPT_BASE_DIM" -> {
                onDimChange(v)
            }
            "OPT_CCT" -> {
                onCctChange(ctl, v)
            }
            "OPT_HUE" -> {
                onHueChange(ctl, v)
            }
            "OPT_SAT" -> {
                onSatChange(ctl, v)
            }
        }
    }

    private fun initListener(item: Control) {
        this.vTop.setOnClickListener {
            showColorDesPop(mItem)
        }
        initDimSync(item)
    }

    /**
     * Registers a listener keyed by the item's uuid. Events are ignored while the item's visible
     * element is 0, and those needing the base dim do nothing when the row has none. Event 0 is a
     * toggle, 1 and 4 pass a new global dim to onSyncDimChange, 6 reseeds the ratio, 15 and 16
     * snapshot and restore it around the editor, and 17 restores the ratio kept when the light
     * went off.
     */
    private fun initDimSync(item: Control) {
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(eventType: Int, data: Any) {
                if (mItem.elements.getItem("visible", 1) == 0) return
                when (eventType) {
                    0 -> {
                        data as ToggleContent
                        val control = findDimItem()

                        control?.let {
                            toggleState = data.toggleState
                            mDevice.toggleStatus = if (toggleState) 1 else 0

                            // When turning on, the base dim follows the global dim by the stored
                            // ratio: syncRatio 40 and syncDim 80 with a global dim of 50 give 40 /
                            // 80 * 50 = 25. Without a stored syncDim above 0 the global dim is
                            // used as is.
                            if (data.toggleState) {
                                FullCmdUtil.setDim(data.value)
                                val syncRatio = it.elements.getItem("syncRatio", 0)
                                val syncDim = it.elements.getItem("syncDim", 0)
                                LogUtil.d("syncRatio=$syncRatio,syncDim=${syncDim}")
                                if (syncDim > 0) {
                                    val value: Int = (syncRatio.toFloat() / syncDim * data.value).toInt()
                                    FullCmdUtil.syncEffectMaxDim(it.uuid, value, it)
                                    it.elements["item"] = value.toString()
                                } else {
                                    FullCmdUtil.syncEffectMaxDim(
                                        it.uuid,
                                        data.value,
                                        it
                                    )
                                    it.elements["item"] = data.value.toString()
                                }
                            } else {
                                // Turning off first saves the current ratio, so event 17 or the
                                // next switch-on can rescale from it, then forces the base dim to
                                // 0.
                                saveCloseRatio(it)
                                FullCmdUtil.setDim(data.value)
                                FullCmdUtil.syncEffectMaxDim(it.uuid, 0, it)
                                it.elements["item"] = "0"
                            }
                            // Qualified because inside this listener a bare onDimChange names the
                            // listener's own method.
                            it.elements["item"]?.let { dim -> this@FrontColorSelectProcess.onDimChange(dim.toInt()) }
                        }
                    }

                    1, 4 -> {
                        data as DimContent
                        onSyncDimChange(data.value)
                    }

                    6 -> {
                        val control = findDimItem()
                        control?.let {
                            saveSync(it)
                        }
                    }

                    15 -> {
                        val control = findDimItem()
                        control?.let {
                            this@FrontColorSelectProcess.tempRatio = it.elements["ratio"].toString()
                            tempSyncRatio = it.elements["syncRatio"].toString()
                            tempSyncDim = it.elements["syncDim"].toString()
                            tempGlobalDim = FullCmdUtil.dim.toString()
                        }
                    }

                    16 -> {
                        val control = findDimItem()
                        control?.let {
                            it.elements["ratio"] = this@FrontColorSelectProcess.tempRatio
                            it.elements["syncRatio"] = tempSyncRatio
                            it.elements["syncDim"] = tempSyncDim
                            it.elements["globalDim"] = tempGlobalDim

                            val syncRatio = it.elements.getItem("syncRatio", 0)
                            val syncDim = it.elements.getItem("syncDim", 0)
                            val globalDim = it.elements.getItem("globalDim", 0)
                            // Both the stored syncDim and the restored global dim must be above 0;
                            // otherwise the base dim is set to 0, as when the light is off.
                            if (syncDim > 0 && globalDim > 0) {
                                val value: Int = (syncRatio.toFloat() / syncDim * globalDim).toInt()
                                FullCmdUtil.syncEffectMaxDim(
                                    it.uuid,
                                    value,
                                    it
                                )
                                it.elements["item"] = value.toString()
                            } else {
                                FullCmdUtil.syncEffectMaxDim(
                                    it.uuid,
                                    0,
                                    it
                                )
                                it.elements["item"] = "0"
                            }
                            it.elements["item"]?.let { dim -> this@FrontColorSelectProcess.onDimChange(dim.toInt()) }
                        }
                    }

                    17 -> {
                        val control = findDimItem()
                        control?.let {
                            // Copies the values saveCloseRatio kept when the light went off back
                            // into the working keys.
                            it.elements["ratio"] = it.elements["closeRatio"].toString()
                            it.elements["syncRatio"] = it.elements["closeSyncRatio"].toString()
                            it.elements["syncDim"] = it.elements["closeSyncDim"].toString()
                        }
                    }
                }
            }
        })
    }

    /**
     * Saves only when both the base dim and the absolute global dim are above 0, so a zero reading
     * never overwrites a usable ratio. The same three values go to the working keys and to the
     * close copies that event 17 reads.
     */
    private fun saveCloseRatio(item: Control) {
        val value = item.elements["item"].toString().toIntOrNull() ?: 0
        val sync = abs(FullCmdUtil.dim)
        if (value > 0 && sync > 0) {
            item.elements["ratio"] = item.elements["item"].toString()
            item.elements["syncRatio"] = item.elements["item"].toString()
            item.elements["syncDim"] = abs(FullCmdUtil.dim).toString()

            item.elements["closeRatio"] = item.elements["item"].toString()
            item.elements["closeSyncRatio"] = item.elements["item"].toString()
            item.elements["closeSyncDim"] = abs(FullCmdUtil.dim).toString()
        }
    }

    /**
     * A negative global dim leaves the stored ratio untouched; a global dim of 0 is stored, which
     * later makes the sync paths use the raw value because syncDim is not above 0.
     */
    private fun saveSync(item: Control) {
        if (FullCmdUtil.dim >= 0) {
            item.elements["ratio"] = item.elements.getItem("item", "0")
            item.elements["syncRatio"] = item.elements.getItem("item", "0")
            item.elements["syncDim"] = FullCmdUtil.dim.toString()
        }
    }

    /**
     * A global dim of 0 always sets the base dim to 0; otherwise it is scaled by the stored ratio,
     * e.g. syncRatio 30 and syncDim 60 with value 80 give 30 / 60 * 80 = 40, with the float result
     * truncated toward zero.
     */
    private fun onSyncDimChange(value: Int) {
        val control = findDimItem()
        control?.let {
            FullCmdUtil.setDim(value)
            if (value == 0) {
                it.elements["item"] = value.toString()
                FullCmdUtil.syncEffectMaxDim(
                    it.uuid,
                    value,
                    it
                )
            } else {
                val syncRatio = it.elements.getItem("syncRatio", 0)
                val syncDim = it.elements.getItem("syncDim", 0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=${syncDim}")
                if (syncDim > 0) {
                    val syncValue: Int = (syncRatio.toFloat() / syncDim * value).toInt()
                    FullCmdUtil.syncEffectMaxDim(
                        it.uuid,
                        syncValue,
                        it
                    )
                    it.elements["item"] = syncValue.toString()
                } else {
                    FullCmdUtil.syncEffectMaxDim(it.uuid, value, it)
                    it.elements["item"] = value.toString()
                }
            }
            it.elements["item"]?.let { dim -> onDimChange(dim.toInt()) }
        }
    }

    /**
     * Returns the first OPT_BASE_DIM control, or null when the row has none.
     */
    private fun findDimItem(): Control? {
        for (i in 0 until mItem.controls.size) {
            if (mItem.controls[i].controlName == "OPT_BASE_DIM") {
                return mItem.controls[i]
            }
        }
        return null
    }

    /**
     * Only updates the readout; v is shown as a percent, e.g. 40 gives "40%".
     */
    private fun onDimChange(v: Int) {
        tvDimTitle.text = tvDimTitle.context.resources.getText(IndexR.string.ctl_dim)
        tvDimValue.text = "${v}%"
    }

    private fun onCctChange(ctl: Control, v: Int) {
        setCctValue(v)
        updValue(ctl, v)
    }

    private fun onGmChange(ctl: Control, v: Int) {
        setGmValue(v)
        updValue(ctl, v)
    }

    private fun onHueChange(ctl: Control, v: Int) {
        setHueValue(v)
        updValue(ctl, v)
    }

    /**
     * Saturation is sent with a byte count of 1, the other three with the default of 2.
     */
    private fun onSatChange(ctl: Control, v: Int) {
        setSatValue(v)
        updValue(ctl, v, 1)
    }


    /**
     * Stores the value as text on the control, records it in FullCmdUtil under the control name
     * and sends it to the device; the command goes out even when the value belongs to a mode that
     * is not selected.
     */
    private fun updValue(ctl: Control, v: Int, byteCount: Int = 2) {
        ctl.elements["item"] = v.toString()

        FullCmdUtil.setCmdValue(
            ctl.controlName,
            v
        )

        MessageHelper.sendNormalCmd(
            mDevice,
            ctl.cmd,
            v,
            byteCount, 50
        )
    }

    /**
     * A mode with no children shows its name and a black swatch. Otherwise each known child sets
     * its value, with 5600 as the CCT default and 0 for the rest; since each setter redraws the
     * swatch from both current fields, the last one in the loop decides the final colour.
     */
    private fun initValue(ctl: Control) {
        initColorText()
        if (ctl.controls.isEmpty()) {
            tvBlack.text = tvValue1.context.getString(SlmModeUtil.getModeName(ctl.controlName))
            tvBlack.visibility = View.VISIBLE
            setVColor(Color.BLACK)
            return
        }

        for (i in 0 until ctl.controls.size) {
            when (ctl.controls[i].controlName) {
                "OPT_GM" -> {
                    setGmValue(ctl.controls[i].elements.getItem("item", 0))
                }
                "OPT_CCT" -> {
                    setCctValue(ctl.controls[i].elements.getItem("item", 5600))
                }
                "OPT_HUE" -> {
                    setHueValue(ctl.controls[i].elements.getItem("item", 0))
                }
                "OPT_SAT" -> {
                    setSatValue(ctl.controls[i].elements.getItem("item", 0))
                }
            }
        }
    }

    /**
     * CCT and GM only show, and drive the swatch, when mode 0 is selected; the field is updated
     * either way.
     */
    private fun setCctValue(v: Int) {
        cctValue = v
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle1.text = tvTitle1.context.resources.getText(IndexR.string.ctl_cct)
            tvValue1.text = "${v}K"
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            // The swatch colour comes from ColorUtil.getCctColor with the CCT image and both
            // current values, so a later setGmValue recomputes it.
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    private fun setGmValue(v: Int) {
        gmValue = v
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle2.text = tvTitle1.context.resources.getText(IndexR.string.ctl_gm)
            tvValue2.text = v.toString()
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    private fun setHueValue(v: Int) {
        hueValue = v
        // Hue and saturation only show when mode 1 is selected; the field is updated either way.
        if (mItem.controls[optColorIndex].selectIndex == 1) {
            tvTitle1.text = tvTitle1.context.resources.getText(IndexR.string.ctl_hue)
            tvValue1.text = v.toString()
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE

            cl2.visibility = View.VISIBLE

            // Full-brightness HSV with saturation scaled from percent: hue 120 and sat 50 give
            // HSV(120, 0.5, 1), about RGB(127, 255, 127).
            setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(), satValue / 100f, 1f)))
            LogUtil.d("setHue=$v")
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
            setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(), satValue / 100f, 1f)))
        }
    }

    /**
     * Paints the top view's dark rounded background once per mount.
     */
    private fun drawView() {
        quickDrawable.color(ContextCompat.getColor(vTop.context, IndexR.color.cDark1)).corner(6).into(vTop)
    }

    /**
     * Every swatch change also goes to the editor, if it has been opened, and is kept in tempColor
     * for the next opening.
     */
    private fun setVColor(color: Int) {
        quickDrawable.color(color).corner(4).into(vColor)
        colorDesPop?.setColor(color)
        tempColor = color
    }
}
