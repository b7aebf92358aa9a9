/*
 * Binds one ambient-light row in a list to its device. It fills the row's views from a Control
 * tree, turns slider and mode edits into device commands, and keeps the row's dim value in step
 * with dim-sync events. mount binds the views and scans the controls for the OPT_BASE_DIM and
 * OPT_COLOR children, then adds the click listener, then subscribes to dim sync. Value edits flow
 * through onElementChange into per-field handlers. These update the cached values, labels and
 * swatch, the FullCmdUtil values and the commands sent through MessageHelper. Finished slides and
 * mode switches become undo steps. Clicking the row opens a shared popup, and its cancel callback
 * pushes the popup's values back through the same paths.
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
import com.mimerex.base.utils.getItem
import com.mimerex.common.R
import com.mimerex.common.util.ColorUtil
import com.mimerex.common.util.getImage
import com.mimerex.common.widget.CircleLoadingDialog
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

/**
 * Holds lateinit view and Control references, so mount must run before any other method. The
 * cached values below reflect only the edits this instance has seen.
 */
class AmbientLt1000Process : IControlProcess {

    /**
     * Created on first use and shown for 2000 ms after the popup's cancel path resends its values.
     */
    private val circleLoadingDialog by lazy {
        CircleLoadingDialog()
    }

    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice
    /**
     * Holds the index of the OPT_COLOR child in mItem.controls, or -1 when there is none;
     * initControls sets it. The label setters index with it, so they rely on it being set.
     */
    private var optColorIndex: Int = -1
    private lateinit var vTop: View
    /**
     * Decoded lazily from vTop's resources, so nothing may touch it before initView assigns vTop.
     * setCctValue and setGmValue sample it through ColorUtil.getCctColor to colour the swatch.
     */
    private val cctBitmap: Bitmap by lazy {
        getImage(vTop.context.resources, 183, R.drawable.im_temperature)
    }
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
    /**
     * The same instance is reused for both the row background and the colour swatch.
     */
    private var quickDrawable: QuickDrawable = QuickDrawable()
    /**
     * Cached last values. The HSV swatch is built from hueValue and satValue together, and the CCT
     * swatch from cctValue and gmValue, so each setter stores its own value before redrawing from
     * the pair.
     */
    private var dimValue = 0
    private var cctValue = 5600
    private var gmValue = 0
    private var hueValue = 0
    private var satValue = 100
    /**
     * Mirrors mDevice.toggleStatus == 1; the sync listener writes it back to the device.
     */
    private var toggleState = true

    /**
     * Found once in the activity's decor view on first open. The hosting context must therefore be
     * an Activity whose layout contains colorDesVerticalView.
     */
    private var colorDesPop: ColorDesVerticalView? = null

    /**
     * Order matters: initView binds the views and scans the controls before the click listener can
     * open the popup. The dim-sync subscription comes last, so incoming events find the views
     * already bound.
     */
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mItem = item as Control
        mDevice = device
        initView(helper)
        initListener()
        initDimSync(mItem)
    }

    /**
     * Binds every view by id first, because initControls and the setters it triggers write to
     * them. initColorText then hides the optional rows, and initControls re-shows only those the
     * selected mode uses.
     */
    private fun initView(helper: BaseViewHolder) {
        toggleState = mDevice.toggleStatus == 1
        vTop = helper.getView(com.mimerex.index.R.id.v_top)
        vColor = helper.getView(com.mimerex.index.R.id.v_color)
        tvName = helper.getView(com.mimerex.index.R.id.tv_name)
        tvDimTitle = helper.getView(com.mimerex.index.R.id.tv_dim_title)
        tvDimValue = helper.getView(com.mimerex.index.R.id.tv_dim_value)
        tvTitle1 = helper.getView(com.mimerex.index.R.id.tv_title1)
        tvValue1 = helper.getView(com.mimerex.index.R.id.tv_value1)
        tvTitle2 = helper.getView(com.mimerex.index.R.id.tv_title2)
        tvValue2 = helper.getView(com.mimerex.index.R.id.tv_value2)
        v1 = helper.getView(com.mimerex.index.R.id.v_1)
        v2 = helper.getView(com.mimerex.index.R.id.v_2)
        cl1 = helper.getView(com.mimerex.index.R.id.cl1)
        cl2 = helper.getView(com.mimerex.index.R.id.cl2)
        cl3 = helper.getView(com.mimerex.index.R.id.cl3)
        tvBlack = helper.getView(com.mimerex.index.R.id.tv_black)
        initColorText()
        tvName.text = tvName.context.getText(R.string.title_ambient_light).toString()
        // The swatch stays white until a mode's values are applied; initValue turns it black for
        // modes without sub-controls.
        setVColor(Color.WHITE)
        initControls()
        drawView()
    }

    /**
     * Resets to the baseline layout with both value rows, their dividers and the mode-name text
     * hidden. INVISIBLE keeps the space for the labels and tvBlack, while GONE collapses v1, v2,
     * cl2 and cl3.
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
     * Each call reinstalls the cancel callback, so the callback always reads the current mItem and
     * mDevice.
     */
    private fun showColorDesPop(item: Control) {
        if (colorDesPop == null) {
            colorDesPop =
                (vTop.context as Activity).window.decorView.findViewById(com.mimerex.index.R.id.colorDesVerticalView)
        }
        // Reapplies the popup's values in order. The labels update first, and only when a colour
        // control exists, since the setters index it. Stored elements and dim follow through
        // resetControlValue, then the shift and speed commands, then the mode selection. Finally
        // the undo manager restores its saved state.
        colorDesPop?.onCancelAmbient = { idx, cct, gm, hue, sat, dim, ctlIntShift, ctlSpeed, majorDim ->
            if (optColorIndex > -1) {
                setCctValue(cct)
                setGmValue(gm)
                setHueValue(hue)
                setSatValue(sat)
                onDimChange(dim)
            }
            resetControlValue(cct, gm, hue, sat, dim, ctlIntShift, ctlSpeed, majorDim)
            DimSyncManger.callSub(
                mDevice.identifyId,
                mDevice.from,
                16,
                DimContent(FullCmdUtil.dim)
            )
            for (i in mItem.controls.indices) {
                when (mItem.controls[i].controlName) {
                    "OPT_INT_SHIFT" -> {
                        MessageHelper.sendNormalCmd(
                            mDevice,
                            mItem.controls[i].cmd,
                            ctlIntShift,
                            1
                        )
                    }
                    "OPT_SHIFTING_SPEED" -> {
                        MessageHelper.sendNormalCmd(
                            mDevice,
                            mItem.controls[i].cmd,
                            ctlSpeed,
                            1
                        )
                    }
                }
            }
            if (optColorIndex > -1) {
                // Re-selecting the popup's mode sends the mode command and records a radio undo
                // step.
                onOptColorChange(mItem.controls[optColorIndex], idx)
            }
            mDevice.redoAndUndoManger?.restore()
            circleLoadingDialog.showAsTime(tvTitle1.context as Activity, 2000L)
        }

        // Sent before the popup shows, so a listener that snapshots on 15 sees the values in force
        // when it opens; the cancel path pairs it with 16.
        DimSyncManger.callSub(
            mDevice.identifyId,
            mDevice.from,
            15,
            DimContent(FullCmdUtil.dim)
        )

        colorDesPop?.show()
        colorDesPop?.setData(mDevice, item.controls)
        colorDesPop?.setTitle(com.mimerex.index.R.string.title_ambient_light)
        // tempColor holds the last swatch colour, so the popup opens with the same colour as the
        // row.
        colorDesPop?.setColor(tempColor)

        // The state saved here is what the cancel callback restores.
        mDevice.redoAndUndoManger?.save()

        // Both default to 1 when the control or its item element is missing.
        var ctlIntShift = 1
        var ctlSpeed = 1
        for (i in mItem.controls.indices) {
            when (mItem.controls[i].controlName) {
                "OPT_INT_SHIFT" -> {
                    ctlIntShift = getItem(mItem.controls[i].elements, "item", 1)
                }
                "OPT_SHIFTING_SPEED" -> {
                    ctlSpeed = getItem(mItem.controls[i].elements, "item", 1)
                }
            }
        }

        // The popup gets the OPT_BASE_DIM item value, not the cached dimValue. It gets 0 when
        // there is no dim control.
        val dim = mItem.controls.firstOrNull { it.controlName == "OPT_BASE_DIM" }
            ?.let { getItem(it.elements, "item", 0) } ?: 0
        // The mode index falls back to 0 when no OPT_COLOR control exists.
        colorDesPop?.setParamAmbient(
            if (optColorIndex > -1) {
                mItem.controls[optColorIndex].selectIndex
            } else {
                0
            },
            cctValue,
            gmValue,
            hueValue,
            satValue,
            dim,
            ctlIntShift,
            ctlSpeed
        )
    }

    /**
     * Writes the popup's values into the Control tree and to the device. The dim control is synced
     * and sent even without a colour control. Colour values need optColorIndex and are skipped
     * when it is -1.
     */
    private fun resetControlValue(
        cct: Int, gm: Int, hue: Int, sat: Int, dim: Int, ctlIntShift: Int, ctlIntSpeed: Int,
        majorDim: Int
    ) {
        val ctlDim = mItem.controls.firstOrNull { it.controlName == "OPT_BASE_DIM" }
        ctlDim?.let {
            FullCmdUtil.syncEffectMaxDim(it.uuid, dim, ctlDim)
            // Global dim takes majorDim while the control's own item takes dim, so the two can
            // differ.
            FullCmdUtil.dim = majorDim
            // The dim goes through toCommandDim().toLt1000Dim() before sending, the same
            // conversion the undo step applies to OPT_BASE_DIM. It is sent with a 50 ms delay.
            MessageHelper.sendNormalCmd(
                mDevice, ctlDim.cmd,
                dim.toCommandDim().toLt1000Dim(), delayMillis = 50
            )
            onDimChange(dim)
            DimSyncManger.callMain(
                10,
                DimContent(FullCmdUtil.effectDim)
            )
            // Stored as a string like every element; callUIChange then lets whatever is bound to
            // the control redraw.
            ctlDim.elements["item"] = dim.toString()
            ctlDim.callUIChange?.invoke("item", dim)
        }

        // Only the element and the FullCmdUtil state change here; the popup's cancel callback
        // sends these two commands itself.
        for (i in mItem.controls.indices) {
            when (mItem.controls[i].controlName) {
                "OPT_INT_SHIFT" -> {
                    mItem.controls[i].elements["item"] = ctlIntShift.toString()
                    FullCmdUtil.setCmdValue(mItem.controls[i].controlName, ctlIntShift)
                }
                "OPT_SHIFTING_SPEED" -> {
                    FullCmdUtil.setCmdValue(mItem.controls[i].controlName, ctlIntSpeed)
                    mItem.controls[i].elements["item"] = ctlIntSpeed.toString()
                }
            }
        }

        if (optColorIndex == -1) return
        // Applies the values to the sub-controls of every mode, not just the selected one. Each
        // matching child sends its own command.
        mItem.controls[optColorIndex].controls.forEach {
            it.controls.forEach {
                when (it.controlName) {
                    "OPT_GM" -> {
                        onGmChange(it, gm)
                    }
                    "OPT_CCT" -> {
                        onCctChange(it, cct)
                    }
                    "OPT_HUE" -> {
                        onHueChange(it, hue)
                    }
                    "OPT_SAT" -> {
                        onSatChange(it, sat)
                    }
                }
            }
        }
        // Refreshes the labels from the selected mode's stored values, which were just written
        // above.
        mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex].let {
            initValue(it)
        }
    }

    /**
     * Scans mItem.controls once to wire the dim slider and record the OPT_COLOR index, then wires
     * every slider inside every colour mode. If several OPT_COLOR controls exist, the last one
     * wins.
     */
    private fun initControls() {

        for (i in mItem.controls.indices) {
            when (mItem.controls[i].controlName) {

                "OPT_BASE_DIM" -> {
                    mItem.controls[i].setOnElementChange { ctl, key, value, isUp ->
                        onElementChange(ctl, value.toInt())
                        if (isUp) {
                            // Undo steps are recorded only when the slide ends (isUp), not on each
                            // move.
                            saveSlipOptionStep(ctl, key)
                        }
                        false
                    }
                    // Records the current item and global dim as the ratio baseline that later
                    // sync events scale from.
                    saveSync(mItem.controls[i])
                    onDimChange(getItem(mItem.controls[i].elements, "item", 0))
                }

                "OPT_COLOR" -> {
                    optColorIndex = i
                }
            }
        }

        if (optColorIndex > -1) {
            // Mode switches go through onOptColorChange, which both sends the change and records
            // it.
            mItem.controls[optColorIndex].setOnChildIndexChange { ctl, idx ->
                onOptColorChange(ctl, idx)
            }
            mItem.controls[optColorIndex].controls.forEach {
                it.controls.forEach {
                    it.setOnElementChange { ctl, key, value, isUp ->
                        onElementChange(ctl, value.toInt())
                        if (isUp) {
                            saveSlipOptionStep(ctl, key)
                        }
                        true
                    }
                }
            }
        }

        if (optColorIndex > -1) {
            // Draws the selected mode's values once all listeners are in place.
            mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex].let {
                initValue(it)
            }
        }
    }

    /**
     * Records an undo step for a finished slide. The global dim at this moment is stamped into the
     * control's globalDim element. On apply, the lambda reads that stamp back to decide between
     * restoring the dim (above 0) and switching output off.
     */
    private fun saveSlipOptionStep(ctl: Control, key: String) {
        val item = FastOptionStep()
        // The lambda's ctl is the control passed in on apply, shadowing the outer one. Its key
        // value is copied onto oldItem and replayed through onElementChange.
        item.setDoOnApply { ctl, oldItem ->
            oldItem.elements[key] = getItem(ctl.elements, key, "0")
            onElementChange(ctl, getItem(ctl.elements, key, 0))
            val curDim = (ctl.elements["globalDim"] ?: "0").toInt()
            // For example, a globalDim of "500" takes this branch and restores global dim 500 with
            // toggle 1, while "0" or a missing value takes the else branch.
            if (curDim > 0) {
                FullCmdUtil.setEffectMaxDim(ctl.uuid, getItem(ctl.elements, key, 0), ctl)
                if (ctl.controlName == "OPT_BASE_DIM") {
                    MessageHelper.sendNormalCmd(
                        mDevice, oldItem.cmd,
                        getItem(ctl.elements, key, 0).toCommandDim().toLt1000Dim()
                    )
                }
                FullCmdUtil.dim = curDim
                DimSyncManger.callMain(
                    10,
                    DimContent(curDim, toggle = 1)
                )
            } else {
                // Only the dim control sends a zero-dim command here; colour sliders just update
                // state.
                if (ctl.controlName == "OPT_BASE_DIM") {
                    MessageHelper.sendNormalCmd(
                        mDevice, oldItem.cmd,
                        0.toCommandDim().toLt1000Dim()
                    )
                }
                FullCmdUtil.dim = curDim
                DimSyncManger.callMain(
                    10,
                    DimContent(curDim, toggle = 0)
                )
                // Also signals event 17, whose listener branch copies the close-time ratio copies
                // back into ratio, syncRatio and syncDim.
                DimSyncManger.callSub(
                    mDevice.identifyId,
                    mDevice.from,
                    17,
                    DimContent(curDim)
                )
            }
        }
        // The value read back by the apply lambda: the global dim when the slide finished.
        ctl.elements["globalDim"] = FullCmdUtil.dim.toString();
        mDevice.redoAndUndoManger?.onFastCommand(ctl, item)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
    }

    /**
     * Records a mode switch. On apply, it copies the selected index onto oldItem and resends that
     * mode's cmd, parsed as hex, with a one-byte payload.
     */
    private fun saveRadioOptionStep(ctl: Control) {
        val item = FastOptionStep()
        item.setDoOnApply { ctl, oldItem ->
            oldItem.selectIndex = ctl.selectIndex
            FullCmdUtil.setCmdValue(
                oldItem.controlName,
                oldItem.controls[ctl.selectIndex].cmd.toInt(16)
            )
            MessageHelper.sendNormalCmd(
                mDevice, oldItem.cmd,
                oldItem.controls[ctl.selectIndex].cmd.toInt(16),
                1
            )
        }
        mDevice.redoAndUndoManger?.onFastCommand(ctl, item)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
    }

    /**
     * Selects mode idx, redraws its values, then sends the mode's cmd string parsed as hex, so
     * "0A" becomes 10. For an OPT_BASE_DIM control the value also goes through toLt1000Dim and is
     * sent as two bytes; anything else is sent as one byte.
     */
    private fun onOptColorChange(ctl: Control, idx: Int) {
        ctl.selectIndex = idx
        ctl.controls[idx].let {
            initValue(it)
        }
        var value =
            if (ctl.controlName == "OPT_BASE_DIM") ctl.controls[idx].cmd.toInt(16)
                .toLt1000Dim() else
                ctl.controls[idx].cmd.toInt(16)
        var dataLength =
            if (ctl.controlName == "OPT_BASE_DIM") 2 else 1
        FullCmdUtil.setCmdValue(ctl.controlName, value)
        MessageHelper.sendNormalCmd(mDevice, ctl.cmd, value, dataLength)
        // Every switch through here, including the popup's cancel path, becomes an undo step.
        saveRadioOptionStep(ctl)
    }

    /**
     * Routes a slider value by control name; names not listed are ignored.
     */
    private fun onElementChange(ctl: Control, v: Int) {
        when (ctl.controlName) {

            "OPT_CCT" -> {
                onCctChange(ctl, v)
            }

            "OPT_HUE" -> {
                onHueChange(ctl, v)
            }

            "OPT_SAT" -> {
                onSatChange(ctl, v)
            }

            "OPT_GM" -> {
                onGmChange(ctl, v)
            }

            "OPT_BASE_DIM" -> {
                onDimChange(v)
            }

            "OPT_HUE_SHIFT" -> {
                onHueShiftChange(ctl, v)
            }

            "OPT_CCT_SHIFT" -> {
                onCctShiftChange(ctl, v)
            }
        }
    }

    private fun initListener() {

        vTop.setOnClickListener {
            showColorDesPop(mItem)
        }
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
     * Saturation is sent with a one-byte payload; every other value uses the two-byte default of
     * updValue.
     */
    private fun onSatChange(ctl: Control, v: Int) {
        setSatValue(v)
        updValue(ctl, v, byteCount = 1)
    }

    /**
     * Shift values only update state and send; they have no label or swatch.
     */
    private fun onCctShiftChange(ctl: Control, v: Int) {
        updValue(ctl, v)
    }

    private fun onHueShiftChange(ctl: Control, v: Int) {
        updValue(ctl, v)
    }

    /**
     * Keeps three copies in step: the element as a string, the FullCmdUtil value keyed by control
     * name, and a command to the device sent after a 50 ms delay.
     */
    private fun updValue(ctl: Control, v: Int, byteCount: Int = 2) {
        ctl.elements["item"] = v.toString()
        FullCmdUtil.setCmdValue(ctl.controlName, v)
        MessageHelper.sendNormalCmd(mDevice, ctl.cmd, v, byteCount, delayMillis = 50)
    }

    /**
     * Redraws the labels for one colour mode. A mode with no sub-controls shows its mode name on a
     * black swatch instead. Otherwise each known child's item is read, defaulting to 5600 for CCT
     * and to 0 for the others.
     */
    private fun initValue(item: Control) {
        initColorText()

        if (item.controls.isEmpty()) {
            tvBlack.text = tvValue1.context.getString(SlmModeUtil.getModeName(item.controlName))
            tvBlack.visibility = View.VISIBLE
            setVColor(Color.BLACK)
            return
        }

        // Each setter redraws only if its field belongs to the selected mode. The swatch therefore
        // ends up drawn by whichever matching setter runs last, from both cached values of its
        // pair.
        item.controls.forEach {
            when (it.controlName) {
                "OPT_CCT" -> {
                    setCctValue(getItem(it.elements, "item", 5600))
                }
                "OPT_GM" -> {
                    setGmValue(getItem(it.elements, "item", 0))
                }
                "OPT_HUE" -> {
                    setHueValue(getItem(it.elements, "item", 0))
                }
                "OPT_SAT" -> {
                    setSatValue(getItem(it.elements, "item", 0))
                }
            }
        }
    }

    /**
     * Shows the value in tenths of a percent: 505 becomes "50.5%" and 1000 becomes "100.0%".
     */
    private fun onDimChange(v: Int) {
        tvDimTitle.text = tvDimTitle.context.resources.getText(com.mimerex.index.R.string.ctl_dim)
        tvDimValue.text = String.format("%.1f", v / 10f) + "%"
        dimValue = v
    }

    /**
     * Stores the value always but redraws only when mode 0 is selected. It indexes
     * mItem.controls[optColorIndex], so optColorIndex must already be set.
     */
    private fun setCctValue(v: Int) {
        cctValue = v
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle1.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_cct)
            tvValue1.text = v.toString() + "K"
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    /**
     * Follows the same mode-0 rule as setCctValue; the GM value uses the second title/value pair
     * together with v2 and cl3.
     */
    private fun setGmValue(v: Int) {
        gmValue = v
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle2.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_gm)
            tvValue2.text = v.toString()
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    /**
     * Mode 1 is drawn as HSV at full brightness: hue 120 with saturation 50 gives
     * floatArrayOf(120f, 0.5f, 1f).
     */
    private fun setHueValue(v: Int) {
        hueValue = v
        if (mItem.controls[optColorIndex].selectIndex == 1) {
            tvTitle1.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_hue)
            tvValue1.text = v.toString()
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            var hsv =
                floatArrayOf(hueValue.toFloat(), satValue / 100f, 1f)
            setVColor(Color.HSVToColor(hsv))
        }
    }

    /**
     * Shares mode 1 with setHueValue and redraws from both cached values, so saturation 100 with
     * hue 0 gives full red.
     */
    private fun setSatValue(v: Int) {
        satValue = v
        if (mItem.controls[optColorIndex].selectIndex == 1) {
            tvTitle2.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_sat)
            tvValue2.text = v.toString() + "%"
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            var hsv =
                floatArrayOf(hueValue.toFloat(), satValue / 100f, 1f)
            setVColor(Color.HSVToColor(hsv))
        }
    }

    /**
     * Paints the row background in the cDark1 colour with corner(6).
     */
    private fun drawView() {
        val drawable = quickDrawable
            .color(ContextCompat.getColor(vTop.context, com.mimerex.index.R.color.cDark1))
            .corner(6)
        drawable.into(vTop)
    }

    /**
     * Holds the last colour given to setVColor; it is handed to the popup when the popup opens.
     */
    private var tempColor: Int = 0
    /**
     * Paints the swatch and, once the popup has been found, keeps the popup's colour in step.
     */
    private fun setVColor(color: Int) {
        val drawable = quickDrawable
            .color(color)
            .corner(4)
        drawable.into(vColor)
        colorDesPop?.setColor(color)
        tempColor = color
    }

    /**
     * Subscribes under the control's uuid. The listener ignores events while mItem's visible
     * element is 0, then branches on the event type. Most branches work on the OPT_BASE_DIM child
     * from findDimItem and end by refreshing the dim label from its item.
     */
    private fun initDimSync(item: Control) {
        DimSyncManger.addSubListener(
            item.uuid,
            object : DimSyncManger.IDimSyncListener {

                override fun onDimChange(eventType: Int, data: Any) {
                    if (getItem(mItem.elements, "visible", 1) == 0) {
                        // 隐藏情况下无需同步
                        return
                    }
                    when (eventType) {
                        0 -> {
                            // Toggle on: global dim takes the event value and item is scaled by
                            // syncRatio/syncDim, so syncRatio 300, syncDim 600 and value 800 give
                            // 400; without a syncDim the raw value is used. Toggle off: the ratios
                            // are saved before item is zeroed, because saveCloseRatio reads item.
                            data as ToggleContent
                            val item = findDimItem()
                            item?.let {
                                toggleState = data.toggleState
                                mDevice.toggleStatus = if (toggleState) 1 else 0
                                if (data.toggleState) {
                                    FullCmdUtil.dim = data.value
                                    val syncRatio = getItem(item.elements, "syncRatio", 0)
                                    val syncDim = getItem(item.elements, "syncDim", 0)
                                    LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                                    if (syncDim > 0) {
                                        // Float division is truncated toward zero, so 300/700*800
                                        // = 342.85 gives 342.
                                        val calcItem = (syncRatio.toFloat() / syncDim * data.value).toInt()
                                        FullCmdUtil.syncEffectMaxDim(item.uuid, calcItem, item)
                                        item.elements["item"] = calcItem.toString()
                                    } else {
                                        FullCmdUtil.syncEffectMaxDim(item.uuid, data.value, item)
                                        item.elements["item"] = data.value.toString()
                                    }

                                } else {
                                    saveCloseRatio(item)
                                    FullCmdUtil.dim = data.value
                                    FullCmdUtil.syncEffectMaxDim(item.uuid, 0, item)
                                    item.elements["item"] = "0"
                                }
                                item.elements["item"]?.toInt()?.let(this@AmbientLt1000Process::onDimChange)
                            }
                        }
                        1, 4 -> {

                            // Scales the dim item from the event's value through onSyncDimChange.
                            onSyncDimChange((data as DimContent).value)
                        }
                        17 -> {
                            findDimItem()?.let {
                                // Copies the close-time values that saveCloseRatio stored back
                                // into the working ratio fields.
                                it.elements["ratio"] = it.elements["closeRatio"].toString()
                                it.elements["syncRatio"] = it.elements["closeSyncRatio"].toString()
                                it.elements["syncDim"] = it.elements["closeSyncDim"].toString()
                            }
                        }
                        16 -> {
                            findDimItem()?.let {
                                // Restores the snapshot taken by the 15 branch, then recomputes
                                // item from the restored global dim. Item becomes 0 unless both
                                // syncDim and globalDim are above 0.
                                it.elements["ratio"] = tempRatio
                                it.elements["syncRatio"] = tempSyncRatio
                                it.elements["syncDim"] = tempSyncDim
                                it.elements["globalDim"] = tempGlobalDim
                                val syncRatio = getItem(it.elements, "syncRatio", 0)
                                val syncDim = getItem(it.elements, "syncDim", 0)
                                val globalDim = getItem(it.elements, "globalDim", 0)
                                if (syncDim > 0 && globalDim > 0) {
                                    val calcItem = (syncRatio.toFloat() / syncDim * globalDim).toInt()
                                    FullCmdUtil.syncEffectMaxDim(it.uuid, calcItem, it)
                                    it.elements["item"] = calcItem.toString()
                                } else {
                                    FullCmdUtil.syncEffectMaxDim(it.uuid, 0, it)
                                    it.elements["item"] = "0"
                                }
                                it.elements["item"]?.toInt()?.let(this@AmbientLt1000Process::onDimChange)
                            }
                        }
                        6 -> {
                            findDimItem()?.let {
                                // Re-baselines the ratios from the current item and global dim.
                                saveSync(it)
                            }
                        }
                        15 -> {
                            findDimItem()?.let {
                                // The snapshot that the 16 branch writes back.
                                tempRatio = it.elements["ratio"].toString()
                                tempSyncRatio = it.elements["syncRatio"].toString()
                                tempSyncDim = it.elements["syncDim"].toString()
                                tempGlobalDim = FullCmdUtil.dim.toString()
                            }

                        }
                    }
                }
            })
    }

    /**
     * Filled by the 15 branch of the sync listener and written back by the 16 branch.
     */
    private var tempRatio = ""
    private var tempSyncRatio = ""
    private var tempSyncDim = ""
    private var tempGlobalDim = ""

    /**
     * Keeps the ratio in force when output switches off. It acts only when item and the global dim
     * are both nonzero. It then stores item as ratio and syncRatio and the absolute dim as
     * syncDim, plus a close copy of each that event 17 restores.
     */
    private fun saveCloseRatio(item: Control) {

        val ratio = item.elements["item"].toString().toIntOrNull() ?: 0
        if (ratio > 0 && abs(FullCmdUtil.dim) > 0) {
            item.elements["ratio"] = item.elements["item"].toString()
            item.elements["syncRatio"] = item.elements["item"].toString()
            item.elements["syncDim"] = abs(FullCmdUtil.dim).toString()

            item.elements["closeRatio"] = item.elements["item"].toString()
            item.elements["closeSyncRatio"] = item.elements["item"].toString()
            item.elements["closeSyncDim"] = abs(FullCmdUtil.dim).toString()
        }

    }

    /**
     * Sets the global dim and rescales item. A value of 0 forces item to 0. Otherwise item =
     * syncRatio / syncDim * value, so 200/400*600 gives 300, falling back to value itself when
     * syncDim is 0.
     */
    private fun onSyncDimChange(value: Int) {
        val dimItem = findDimItem()
        dimItem?.let {

            FullCmdUtil.dim = value
            if (value == 0) {
                it.elements["item"] = value.toString()
                FullCmdUtil.syncEffectMaxDim(it.uuid, value, it)
            } else {
                val syncRatio = getItem(it.elements, "syncRatio", 0)
                val syncDim = getItem(it.elements, "syncDim", 0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                if (syncDim > 0) {
                    val calcItem = (syncRatio.toFloat() / syncDim * value).toInt()
                    FullCmdUtil.syncEffectMaxDim(it.uuid, calcItem, it)
                    it.elements["item"] = calcItem.toString()
                } else {
                    FullCmdUtil.syncEffectMaxDim(it.uuid, value, it)
                    it.elements["item"] = value.toString()
                }
            }
            val dimChangeValue = it.elements["item"]
            dimChangeValue?.toInt()?.let(this::onDimChange)

        }
    }

    /**
     * Baselines the ratio: ratio and syncRatio take the current item, and syncDim takes the
     * current global dim. It is skipped while the global dim is negative.
     */
    private fun saveSync(item: Control) {
        if (FullCmdUtil.dim >= 0) {
            item.elements["ratio"] = getItem(item.elements, "item", "0")
            item.elements["syncRatio"] = getItem(item.elements, "item", "0")
            item.elements["syncDim"] = FullCmdUtil.dim.toString()
        }
    }

    /**
     * Returns the first OPT_BASE_DIM child of mItem, or null when there is none; in that case
     * every sync branch that uses it does nothing.
     */
    private fun findDimItem(): Control? {
        for (i in mItem.controls.indices) {
            if (mItem.controls[i].controlName == "OPT_BASE_DIM") {
                return mItem.controls[i]
            }
        }
        return null
    }

}
