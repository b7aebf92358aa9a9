/*
 * Binds one front-color control card to a lighting device. The card shows the dim percentage, the
 * values of the selected color mode (CCT and GM, or hue and saturation) and a swatch of the
 * resulting color, and it turns edits into device commands. mount must run first: it stores the
 * Control and TargetDevice, then wires the views, the element listeners and a dim-sync listener.
 * Element edits flow through onElementChange into per-value setters that refresh the card, record
 * the value in FullCmdUtil and send it through MessageHelper, while saveSlipOptionStep and
 * saveRadioOptionStep register undo/redo steps. Dim state is shared through FullCmdUtil.dim and
 * through element keys such as "syncRatio" and "syncDim", which DimSyncManger events read and
 * rewrite.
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
 * Keeps the card's view references and the last known color values, so every method other than
 * mount assumes mount has already run; optColorIndex stays -1 when the item has no OPT_COLOR
 * child, and the color setters must not be reached then.
 */
class FrontColorSelectLt1000Process : IControlProcess {
    /**
     * Created only when first needed, which is inside the popup's onCancel callback, where it is
     * shown with a time of 2000.
     */
    private val circleLoadingDialog: CircleLoadingDialog by lazy {
        CircleLoadingDialog()
    }
    /**
     * Found once by id in the hosting window in showColorDesPop and reused afterwards; it stays
     * null until the card is first tapped, so setVColor skips it before then.
     */
    private var colorDesPop: ColorDesVerticalView? = null

    /**
     * Position of the OPT_COLOR child in mItem.controls, set by initControls; -1 means there is no
     * color-mode control.
     */
    private var optColorIndex: Int = -1
    /**
     * Last CCT, GM, hue and saturation values. Each setter stores its value whatever mode is
     * selected, so the swatch for either mode can be computed from the stored pair, and the popup
     * receives all four when it opens.
     */
    private var cctValue: Int = 5600
    private var gmValue: Int = 0
    private var hueValue: Int = 0
    private var satValue: Int = 100
    /**
     * Light on/off flag, read from mDevice.toggleStatus (1 means on) and written back to it
     * whenever the popup or a toggle sync event changes it.
     */
    private var toggleState: Boolean = true
    /**
     * Snapshot of the dim item's "ratio", "syncRatio" and "syncDim" values and of FullCmdUtil.dim,
     * taken on sync event 15 and written back on event 16, so ratios changed while the popup is
     * open are put back when onCancel fires.
     */
    private var tempRatio = ""
    private var tempSyncRatio = ""
    private var tempSyncDim = ""
    private var tempGlobalDim = ""

    private lateinit var tvDimValue: TextView
    private lateinit var tvDimTitle: TextView
    private lateinit var cl1: View
    private lateinit var cl2: View
    private lateinit var cl3: View
    private lateinit var tvBlack: TextView
    private lateinit var tvValue1: TextView
    private lateinit var tvValue2: TextView
    private lateinit var tvTitle1: TextView
    private lateinit var tvTitle2: TextView
    private lateinit var vColor: View
    private lateinit var tvName: TextView
    private lateinit var v1: View
    private lateinit var v2: View

    /**
     * Casts the list item to Control, so any other MultiItemEntity throws ClassCastException.
     * mItem and mDevice must be set before initView, which reads mDevice.toggleStatus, and
     * initView must come before initListener, which attaches a click listener to vTop.
     */
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val data = item as Control
        mItem = data
        mDevice = device
        initView(helper, data)
        initListener(data)
    }
    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice
    private lateinit var vTop: View
    /**
     * Loaded lazily through vTop's context, so it must not be read before initView has assigned
     * vTop; the first read happens when a CCT or GM value is shown.
     */
    private val cctBitmap: Bitmap by lazy {
        val resources = vTop.context.resources
        getImage(resources, 183, R.drawable.im_temperature)
    }

    /**
     * Shared by drawView and setVColor; each call sets both color and corner before drawing into
     * its target view.
     */
    private val quickDrawable = QuickDrawable()

    /**
     * Looks up every child view by id, hides the value rows and shows a white swatch as a start.
     * It then lets initControls find the color and dim children, which may recolor the swatch
     * through initValue, and finally paints the card background.
     */
    private fun initView(helper: BaseViewHolder, item: Control) {
        toggleState = mDevice.toggleStatus == 1
        vTop = helper.getView<View>(com.mimerex.index.R.id.v_top)
        vColor = helper.getView<View>(com.mimerex.index.R.id.v_color)
        tvName = helper.getView<TextView>(com.mimerex.index.R.id.tv_name)
        tvDimTitle = helper.getView<TextView>(com.mimerex.index.R.id.tv_dim_title)
        tvDimValue = helper.getView<TextView>(com.mimerex.index.R.id.tv_dim_value)
        tvTitle1 = helper.getView<TextView>(com.mimerex.index.R.id.tv_title1)
        tvValue1 = helper.getView<TextView>(com.mimerex.index.R.id.tv_value1)
        tvTitle2 = helper.getView<TextView>(com.mimerex.index.R.id.tv_title2)
        tvValue2 = helper.getView<TextView>(com.mimerex.index.R.id.tv_value2)
        v1 = helper.getView<View>(com.mimerex.index.R.id.v_1)
        v2 = helper.getView<View>(com.mimerex.index.R.id.v_2)
        cl1 = helper.getView<View>(com.mimerex.index.R.id.cl1)
        cl2 = helper.getView<View>(com.mimerex.index.R.id.cl2)
        cl3 = helper.getView<View>(com.mimerex.index.R.id.cl3)
        tvBlack = helper.getView<TextView>(com.mimerex.index.R.id.tv_black)

        // Hiding all value rows first means only the rows that a setter later reveals for the
        // selected mode stay visible.
        initColorText()

        tvName.text = tvName.context.getText(R.string.title_front_color).toString()
        setVColor(Color.WHITE)
        initControls()
        drawView()
    }

    /**
     * Returns the card to a state with no mode values. Titles and values become INVISIBLE and keep
     * their space, while the dividers v1 and v2 and the rows cl2 and cl3 become GONE. The setters
     * and initValue's no-child branch then reveal what the selected mode needs.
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
     * Opens the shared color popup for this card. Before the popup is filled it sends sync event
     * 15 so the dim ratios are snapshotted, and it saves a redo/undo point. setParam then passes
     * the mode index, the four color values, base dim, pixel length, transition index and
     * FullCmdUtil.dim. The onCancel callback is replaced on every open; it applies what the popup
     * returns to the item and device, then calls restore on the redo/undo manager.
     */
    private fun showColorDesPop(item: Control) {
        // The popup is looked up in the window of the hosting Activity, so vTop's context must be
        // an Activity or the cast throws.
        if (colorDesPop == null) {
            colorDesPop = (vTop.context as Activity).window.decorView
                .findViewById<ColorDesVerticalView>(com.mimerex.index.R.id.colorDesVerticalView)
        }
        colorDesPop?.onCancel = { colorIdx, cct, gm, hue, sat, dim, pixelLength, transition, toggle, majorDimValue ->
            if (optColorIndex > -1) {
                setCctValue(cct)
                setGmValue(gm)
                setHueValue(hue)
                setSatValue(sat)
            }

            toggleState = toggle
            mDevice.toggleStatus = if (toggleState) 1 else 0
            resetControlValue(cct, gm, hue, sat, dim, pixelLength, transition, majorDimValue)
            DimSyncManger.callSub(mDevice.identifyId,
                mDevice.from,
                16, DimContent(FullCmdUtil.dim))

            for (i in 0..<mItem.controls.size) {
                // Pixel length and transition are sent here with length 1, because
                // resetControlValue only stores them; it has already sent base dim and the color
                // values.
                if (mItem.controls[i].controlName == "OPT_PIXEL_LENGTH") {
                    MessageHelper.sendNormalCmd(mDevice, mItem.controls[i].cmd, pixelLength, 1)
                } else if (mItem.controls[i].controlName == "OPT_TRANSITION") {
                    // The popup reports transition as an index into the OPT_TRANSITION choices,
                    // and the chosen choice's cmd is parsed as hex, so "1E" is sent as 30.
                    MessageHelper.sendNormalCmd(mDevice, mItem.controls[i].cmd, mItem.controls[i].controls[transition].cmd.toInt(16), 1)
                }
            }

            if (optColorIndex > -1) {
                // Applies the mode index from the popup, which also sends the mode command and
                // registers an undo step for it.
                onOptColorChange(mItem.controls[optColorIndex], colorIdx)
            }
            mDevice.redoAndUndoManger?.restore()
            circleLoadingDialog.showAsTime(tvTitle1.context as Activity, 2000)
        }
        // The listener in initDimSync handles event type 15 by copying the dim item's ratio fields
        // into the temp snapshot fields.
        DimSyncManger.callSub(
            mDevice.identifyId,
            mDevice.from,
            15,
            DimContent(FullCmdUtil.dim)
        )
        colorDesPop?.setLightToggleStatus(toggleState)
        colorDesPop?.show()
        colorDesPop?.setData(mDevice, item.controls)
        colorDesPop?.setTitle(com.mimerex.index.R.string.title_front_color)
        // tempColor is the swatch color last drawn by setVColor, so the popup starts with the
        // card's current color.
        colorDesPop?.setColor(tempColor)

        // Saved before any edit, so the restore call in onCancel returns to this point.
        mDevice.redoAndUndoManger?.save()

        // Defaults used when the item lacks those children: pixel length 1 and transition index 0.
        var pixelLength = 1
        var transition = 0
        for (i in 0..<mItem.controls.size) {
            if (mItem.controls[i].controlName == "OPT_PIXEL_LENGTH") {
                pixelLength = mItem.controls[i].elements.getItem("item", 1)
            } else if (mItem.controls[i].controlName == "OPT_TRANSITION") {
                transition = mItem.controls[i].selectIndex
            }
        }
        // Also writes the current toggle state into the base dim element as "1" or "0"; dim is 0
        // when there is no OPT_BASE_DIM child.
        val dim = mItem.controls.firstOrNull {
            it.controlName == "OPT_BASE_DIM"
        }?.let {
            it.elements.put("toggle", if (toggleState) "1" else "0")
            it.elements.getItem("item", 0)
        } ?: 0

        // Without an OPT_COLOR child the popup is given mode 0.
        var colorIndex = 0
        if (optColorIndex > -1) {
            colorIndex = mItem.controls[optColorIndex].selectIndex
        }
        colorDesPop!!.setParam(
            colorIndex,
            cctValue,
            gmValue,
            hueValue,
            satValue,
            dim,
            pixelLength,
            transition,
            FullCmdUtil.dim)
    }

    /**
     * Writes the popup's values into the item and device. Base dim is sent once, while pixel
     * length and transition are only stored in the item and FullCmdUtil. When an OPT_COLOR child
     * exists, every CCT, GM, hue and saturation child of every mode gets the new value and a
     * command, and the selected mode is then redrawn with initValue.
     */
    private fun resetControlValue(
        cct: Int,
        gm: Int,
        hue: Int,
        sat: Int,
        dim: Int,
        pixelLength: Int,
        transition: Int,
        majorDimValue: Int,
    ) {
        // toggleState becomes true only when majorDimValue is above 0, overriding the popup's flag
        // for event 10; mDevice.toggleStatus keeps the popup's flag.
        mItem.controls.firstOrNull {
            it.controlName == "OPT_BASE_DIM"
        }?.let {
            toggleState = (majorDimValue > 0)
            FullCmdUtil.setEffectMaxDim(it.uuid, dim, it)
            FullCmdUtil.dim = majorDimValue
            // dim passes through toCommandDim and then toLt1000Dim before it is sent, with a delay
            // of 50.
            MessageHelper.sendNormalCmd(mDevice, it.cmd, dim.toCommandDim().toLt1000Dim(), delay = 50)
            // Event 10 publishes majorDimValue, with toggle 1 or 0, to the main side.
            DimSyncManger.callMain(
                10,
                DimContent(majorDimValue, toggle = if (toggleState) 1 else 0)
            )
            // The label takes dim in tenths of a percent, so 455 reads as 45.5%.
            onDimChange(dim)
            it.elements.put("item", dim.toString())
            it.callUIChange?.invoke("item", dim)
        }

        for (i in 0..<mItem.controls.size) {
            if (mItem.controls[i].controlName == "OPT_PIXEL_LENGTH") {
                mItem.controls[i].elements.put("item", pixelLength.toString())
                FullCmdUtil.setCmdValue(mItem.controls[i].controlName, pixelLength)
            } else if (mItem.controls[i].controlName == "OPT_TRANSITION") {
                FullCmdUtil.setCmdValue(mItem.controls[i].controlName, transition)
                mItem.controls[i].selectIndex = transition
            } else if (mItem.controls[i].controlName == "OPT_BG_DIM") {
                // An OPT_BG_DIM child only refreshes the label with the base dim value; nothing is
                // sent for it.
                onDimChange(dim)
            }
        }

        // Without a color-mode control there are no CCT, GM, hue or saturation children to update.
        if (optColorIndex < 0) {
            return
        }

        val colorItems = mItem.controls[optColorIndex].controls
        // Every mode's children are updated, not just those of the selected mode, and each
        // matching child sends its own command through updValue.
        for (i in 0..<colorItems.size) {
            for (j in 0..<colorItems[i].controls.size) {
                when (colorItems[i].controls[j].controlName) {
                    "OPT_GM" -> {
                        onGmChange(colorItems[i].controls[j], gm)
                    }

                    "OPT_CCT" -> {
                        onCctChange(colorItems[i].controls[j], cct)
                    }

                    "OPT_HUE" -> {
                        onHueChange(colorItems[i].controls[j], hue)
                    }

                    "OPT_SAT" -> {
                        onSatChange(colorItems[i].controls[j], sat)
                    }

                }

            }

        }
        // Redraws the card from the selected mode; for example, selectIndex 1 shows the hue and
        // saturation rows.
        val completeColorItem =
            mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex]
        initValue(completeColorItem)
    }

    /**
     * Scans the item's children once. It records the OPT_COLOR position (the last one wins if
     * there are several), and for each OPT_BASE_DIM child it attaches onElementChange and undo
     * steps, seeds the sync ratio and effect max dim, and sets the dim label. When a color control
     * exists it wires mode switching and each mode's sub-controls, then shows the selected mode.
     */
    private fun initControls() {

        for (i in 0..<mItem.controls.size) {
            if (mItem.controls[i].controlName == "OPT_COLOR") {
                optColorIndex = i
            } else if (mItem.controls[i].controlName == "OPT_BASE_DIM") {
                mItem.controls[i].setOnElementChange { ctl, key, value, save ->
                    LogUtil.d("on BaseDim Change")
                    onElementChange(ctl, value.toInt())
                    if (save) {
                        saveSlipOptionStep(ctl, key)
                    }
                    false
                }
                // Seeds "ratio" and "syncRatio" from the current item value and "syncDim" from
                // FullCmdUtil.dim, so later sync events can scale this item.
                saveSync(mItem.controls[i])
                FullCmdUtil.syncEffectMaxDim(mItem.controls[i].uuid, mItem.controls[i].elements.getDimValue("item"), mItem.controls[i])
                // Uses 0 when "item" is missing.
                onDimChange(mItem.controls[i].elements.getItem("item", 0))
            }
        }

        if (optColorIndex > -1) {
            // Choosing another mode goes through onOptColorChange, which sends the mode command
            // and records an undo step.
            mItem.controls[optColorIndex].setOnChildIndexChange { ctl, index ->
                onOptColorChange(ctl, index)
            }
            for (i in 0..<mItem.controls[optColorIndex].controls.size) {
                for (j in 0..<mItem.controls[optColorIndex].controls[i].controls.size) {
                    // Every sub-control of every mode gets the same handler. A change stores the
                    // value on the card, refreshes the rows only if that value's mode is selected,
                    // and sends a command.
                    mItem.controls[optColorIndex].controls[i].controls[j].setOnElementChange { ctl, key, value, save ->
                        onElementChange(ctl, value.toInt())
                        if (save) {
                            saveSlipOptionStep(ctl, key)
                        }
                        true
                    }
                }
            }

        }
        if (optColorIndex > -1) {
            // selectIndex must be a valid index into the mode list; initValue then fills the card
            // for that mode.
            val completeColorItem = mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex]
            initValue(completeColorItem)
        }
    }

    /**
     * Registers an undo/redo step for a slider change. When the step is applied, the value under
     * key is copied from the step's control into oldItem and handled again by onElementChange. The
     * "globalDim" stored on the control then decides between two paths: the light reports on at
     * that dim, or it goes dark with sync event 17.
     */
    private fun saveSlipOptionStep(ctl: Control, key: String) {
        val step = FastOptionStep()
        // Values flow from it into oldItem, and commands use oldItem's cmd.
        step.setDoOnApply { it, oldItem ->
            oldItem.elements.put(
                key, it.elements.getItem(key, "0")
            )
            onElementChange(it, it.elements.getItem(key, 0))
            val globalDim = it.elements["globalDim"] ?: "0"
            // A positive globalDim means the light was on: the effect max dim is set from the
            // value, base dim is sent again, and event 10 reports toggle 1.
            if (globalDim.toInt() > 0) {
                FullCmdUtil.setEffectMaxDim(
                    it.uuid, it.elements.getItem(key, 0), it
                )
                if (it.controlName == "OPT_BASE_DIM") {
                    MessageHelper.sendNormalCmd(mDevice, oldItem.cmd, it.elements.getItem(key, 0).toCommandDim().toLt1000Dim())
                }

                FullCmdUtil.dim = globalDim.toInt()
                DimSyncManger.callMain(
                    10,
                    DimContent(globalDim.toInt(), toggle = 1)
                )
            } else {
                // With globalDim at 0 or below, base dim is sent as 0, and event 17 brings back
                // the close ratios saved by saveCloseRatio.
                if (it.controlName == "OPT_BASE_DIM") {
                    MessageHelper.sendNormalCmd(mDevice, oldItem.cmd, 0.toCommandDim().toLt1000Dim())
                }

                FullCmdUtil.dim = globalDim.toInt()
                DimSyncManger.callMain(
                    10,
                    DimContent(globalDim.toInt(), toggle = 0)
                )
                DimSyncManger.callSub(
                    mDevice.identifyId,
                    mDevice.from,
                    17,
                    DimContent(globalDim.toInt())
                )
            }
        }
        // Records FullCmdUtil.dim on the control when the step is saved; the step reads it back as
        // "globalDim" when applied.
        ctl.elements.put("globalDim", FullCmdUtil.dim.toString())
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }

    /**
     * Registers an undo/redo step for a choice change. Applying it copies selectIndex into oldItem
     * and sends the chosen child's hex cmd with length 1; the cmd passes through toLt1000Dim only
     * for OPT_BASE_DIM.
     */
    private fun saveRadioOptionStep(ctl: Control) {
        val step = FastOptionStep()
        step.setDoOnApply { it, oldItem ->
            oldItem.selectIndex = it.selectIndex
            val cmd = if (oldItem.controlName == "OPT_BASE_DIM") {
                oldItem.controls[it.selectIndex].cmd.toInt(16).toLt1000Dim()
            } else {
                oldItem.controls[it.selectIndex].cmd.toInt(16)
            }
            FullCmdUtil.setCmdValue(oldItem.controlName, cmd)
            MessageHelper.sendNormalCmd(mDevice, oldItem.cmd, cmd, 1)
        }
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }
    /**
     * Sets the mode index and redraws the card before sending, because the setters called by
     * initValue check selectIndex to decide which rows to show. The chosen child's cmd is parsed
     * as hex, so "02" gives 2. OPT_BASE_DIM values go through toLt1000Dim and use length 2;
     * everything else uses length 1.
     */
    private fun onOptColorChange(ctl: Control, index: Int) {
        ctl.selectIndex = index
        initValue(ctl.controls[index])
        val cmd = if (ctl.controlName == "OPT_BASE_DIM") {
            ctl.controls[index].cmd.toInt(16).toLt1000Dim()
        } else {
            ctl.controls[index].cmd.toInt(16)
        }
        var length = 1
        if (ctl.controlName == "OPT_BASE_DIM") {
            length = 2
        }
        FullCmdUtil.setCmdValue(ctl.controlName, cmd)
        MessageHelper.sendNormalCmd(mDevice, ctl.cmd, cmd, length)
        saveRadioOptionStep(ctl)
    }
    /**
     * Routes an element change by controlName and ignores other names. OPT_BASE_DIM only updates
     * the label here, while the four color values also send a command.
     */
    private fun onElementChange(ctl: Control, value: Int) {
        when (ctl.controlName) {
            "OPT_GM" -> {
                onGmChange(ctl, value)
            }

            "OPT_BASE_DIM" -> {
                onDimChange(value)
            }
            "OPT_CCT" -> {
                onCctChange(ctl, value)
            }

            "OPT_HUE" -> {
                onHueChange(ctl, value)
            }

            "OPT_SAT" -> {
                onSatChange(ctl, value)
            }
        }
    }
    /**
     * The card click and the dim-sync listener are both set on every mount.
     */
    private fun initListener(item: Control) {
        vTop.setOnClickListener {
            showColorDesPop(mItem)
        }
        initDimSync(item)

    }

    /**
     * Subscribes under the item's uuid. Each event works on the first OPT_BASE_DIM child and keeps
     * its "item" value proportional to the global dim through the pair syncRatio/syncDim, with
     * item = syncRatio / syncDim × global dim, truncated.
     */
    private fun initDimSync(item: Control) {
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {

            override fun onDimChange(eventType: Int, data: Any) {
                // Reads mItem rather than the item passed in, so events use whatever Control was
                // mounted last. A "visible" element of 0 ignores all events, and a missing one
                // counts as visible.
                val ctl = mItem
                if (ctl.elements.getItem("visible", 1) == 0) {
                    return
                }


                when (eventType) {
                    // Types 1 and 4 carry a new global dim.
                    1, 4 -> {

                        val dimContent = data as DimContent
                        onSyncDimChange(dimContent.value)
                    }
                    // Type 0 turns the light on or off. When on, the item is rescaled from the new
                    // global dim, or set to it directly when syncDim is 0. When off,
                    // saveCloseRatio runs first because it reads FullCmdUtil.dim before that value
                    // is overwritten, and the item drops to 0.
                    0 -> {

                        val content = data as ToggleContent
                        val item = findDimItem()
                        if (item != null) {
                            toggleState = content.toggleState
                            mDevice.toggleStatus = if (toggleState) 1 else 0
                            if (content.toggleState) {
                                FullCmdUtil.dim = content.value
                                val ratio = item.elements.getItem("syncRatio", 0)
                                val dim = item.elements.getItem("syncDim", 0)
                                LogUtil.d("syncRatio=${ratio},syncDim=${dim}")
                                if (dim > 0) {
                                    // For example, syncRatio 200, syncDim 500 and content.value
                                    // 1000 give 200 / 500 × 1000 = 400.
                                    val itemValue = (ratio.toFloat() / dim * content.value).toInt()
                                    FullCmdUtil.syncEffectMaxDim(item.uuid, itemValue, item)
                                    item.elements.put("item", itemValue.toString())
                                } else {
                                    FullCmdUtil.syncEffectMaxDim(item.uuid, content.value, item)
                                    item.elements.put("item", content.value.toString())

                                }

                            } else {
                                saveCloseRatio(item)
                                FullCmdUtil.dim = content.value
                                FullCmdUtil.syncEffectMaxDim(item.uuid, 0, item)
                                item.elements.put("item", "0")

                            }
                            // Refreshes the label from whichever value was stored above.
                            item.elements.get("item")?.let {
                                this@FrontColorSelectLt1000Process.onDimChange(it.toInt())
                            }
                        }
                    }
                    // Type 6 re-bases the ratio on the item's current value and FullCmdUtil.dim.
                    6 -> {
                        val item = findDimItem()
                        if (item != null) {
                            saveSync(item)
                        }
                    }

                    // Type 15, sent when the popup opens, snapshots the ratio fields and the
                    // global dim as strings.
                    15 -> {
                        val item = findDimItem()
                        if (item != null) {
                            tempRatio = item.elements.get("ratio").toString()
                            tempSyncRatio = item.elements.get("syncRatio").toString()
                            tempSyncDim = item.elements.get("syncDim").toString()
                            tempGlobalDim = FullCmdUtil.dim.toString()
                        }
                    }

                    // Type 16, sent from onCancel, writes the snapshot back and rescales; the item
                    // is 0 unless both syncDim and the restored globalDim are above 0.
                    16 -> {
                        val item = findDimItem()
                        if (item != null) {
                            item.elements.put("ratio", tempRatio)
                            item.elements.put("syncRatio", tempSyncRatio)
                            item.elements.put("syncDim", tempSyncDim)
                            item.elements.put("globalDim", tempGlobalDim)
                            val ratio = item.elements.getItem("syncRatio", 0)
                            val dim = item.elements.getItem("syncDim", 0)
                            val globalDim = item.elements.getItem("globalDim", 0)
                            if (dim > 0 && globalDim > 0) {
                                val itemValue = (ratio.toFloat() / dim * globalDim).toInt()
                                FullCmdUtil.syncEffectMaxDim(item.uuid, itemValue, item)
                                item.elements.put("item", itemValue.toString())
                            } else {
                                FullCmdUtil.syncEffectMaxDim(item.uuid, 0, item)
                                item.elements.put("item", "0")
                            }
                            item.elements.get("item")?.let {
                                this@FrontColorSelectLt1000Process.onDimChange(it.toInt())
                            }
                        }
                    }

                    // Type 17, sent when an undo step turns the light off, restores the ratio
                    // fields from the close copies saved by saveCloseRatio.
                    17 -> {
                        val item = findDimItem()
                        if (item != null) {
                            item.elements.put("ratio", item.elements.get("closeRatio").toString())
                            item.elements.put("syncRatio", item.elements.get("closeSyncRatio").toString())
                            item.elements.put("syncDim", item.elements.get("closeSyncDim").toString())
                        }
                    }
                }

            }
        })
    }

    /**
     * Saves the current item value and |FullCmdUtil.dim| as both the active ratio pair and a close
     * copy, but only when the item is above 0 and dim is not 0; a non-numeric item counts as 0.
     * For example, item 300 with dim -600 stores syncDim 600, so switching back on at 900 gives
     * 300 / 600 × 900 = 450.
     */
    private fun saveCloseRatio(item: Control) {
        val itemValue = item.elements.get("item").toString().toIntOrNull()
        if ((itemValue ?: 0) > 0 && abs(FullCmdUtil.dim) > 0) {
            item.elements.put("ratio", item.elements.get("item").toString())
            item.elements.put("syncRatio", item.elements.get("item").toString())
            item.elements.put("syncDim", abs(FullCmdUtil.dim).toString())
            item.elements.put("closeRatio", item.elements.get("item").toString())
            item.elements.put("closeSyncRatio", item.elements.get("item").toString())
            item.elements.put("closeSyncDim", abs(FullCmdUtil.dim).toString())
        }
    }

    /**
     * Applies a new global dim. A value of 0 forces the item to 0. Otherwise the item is scaled by
     * syncRatio/syncDim, or takes the global value itself when syncDim is 0. For example,
     * syncRatio 500, syncDim 1000 and value 600 give 300.
     */
    private fun onSyncDimChange(value: Int) {
        val item = findDimItem()
        if (item != null) {
            FullCmdUtil.dim = value
            if (value == 0) {
                item.elements.put("item", value.toString())
                FullCmdUtil.syncEffectMaxDim(item.uuid, value, item)
            } else {
                val ratio = item.elements.getItem("syncRatio", 0)
                val dim = item.elements.getItem("syncDim", 0)
                LogUtil.d("syncRatio=${ratio},syncDim=${dim}")
                if (dim > 0) {
                    val itemValue = (ratio.toFloat() / dim * value).toInt()
                    FullCmdUtil.syncEffectMaxDim(item.uuid, itemValue, item)
                    item.elements.put("item", itemValue.toString())
                } else {
                    FullCmdUtil.syncEffectMaxDim(item.uuid, value, item)
                    item.elements.put("item", value.toString())
                }
            }
            item.elements.get("item")?.let {
                onDimChange(it.toInt())
            }
        }
    }

    /**
     * A negative global dim leaves the ratio untouched. A dim of 0 is stored, and a syncDim of 0
     * later makes sync events copy the global value directly.
     */
    private fun saveSync(item: Control) {
        if (FullCmdUtil.dim < 0) {
            return
        }
        item.elements.put("ratio", item.elements.getItem("item", "0"))
        item.elements.put("syncRatio", item.elements.getItem("item", "0"))
        item.elements.put("syncDim", FullCmdUtil.dim.toString())
    }

    /**
     * Returns the first OPT_BASE_DIM child, or null when there is none, which turns every sync
     * event into a no-op.
     */
    private fun findDimItem(): Control? {
        for (i in 0..<mItem.controls.size) {
            if (mItem.controls[i].controlName == "OPT_BASE_DIM") {
                return mItem.controls[i]
            }
        }
        return null
    }
    /**
     * The value is in tenths of a percent, so 456 is shown as "45.6%"; String.format uses the
     * default locale, so the decimal separator follows it.
     */
    private fun onDimChange(value: Int) {
        tvDimTitle.text = tvDimTitle.context.resources.getText(com.mimerex.index.R.string.ctl_dim)
        val dim = String.format("%.1f", value / 10f)
        tvDimValue.text = "$dim%"
    }
    /**
     * CCT, GM and hue are sent with length 2, while saturation is sent with length 1.
     */
    private fun onCctChange(ctl: Control, value: Int) {
        setCctValue(value)
        updValue(ctl, value)
    }

    private fun onGmChange(ctl: Control, value: Int) {
        setGmValue(value)
        updValue(ctl, value)
    }
    private fun onHueChange(ctl: Control, value: Int) {
        setHueValue(value)
        updValue(ctl, value)
    }

    private fun onSatChange(ctl: Control, value: Int) {
        setSatValue(value)
        updValue(ctl, value, 1)
    }
    /**
     * Stores the value as the control's "item", records it in FullCmdUtil under the control name,
     * then sends it with 50 as the last argument.
     */
    private fun updValue(ctl: Control, value: Int, cmdLen: Int = 2) {
        ctl.elements.put("item", value.toString())
        FullCmdUtil.setCmdValue(ctl.controlName, value)
        MessageHelper.sendNormalCmd(mDevice, ctl.cmd, value, cmdLen, 50)
    }

    /**
     * Redraws the value rows for one mode. A mode with no sub-controls shows its name from
     * SlmModeUtil and a black swatch. Otherwise each known child feeds its setter, with a default
     * of 5600 for CCT and 0 for the rest, and the setters decide what to show from the selected
     * mode index.
     */
    private fun initValue(item: Control) {
        initColorText()
        if (item.controls.isEmpty()) {
            tvBlack.text = tvValue1.context.getString(
                SlmModeUtil.getModeName(item.controlName)
            )
            tvBlack.visibility = View.VISIBLE
            setVColor(Color.BLACK)
            return
        }

        for (i in 0..<item.controls.size) {
            when (item.controls[i].controlName) {
                "OPT_GM" -> {
                    setGmValue(item.controls[i].elements.getItem("item", 0))
                }

                "OPT_CCT" -> {
                    setCctValue(item.controls[i].elements.getItem("item", 5600))
                }

                "OPT_HUE" -> {
                    setHueValue(item.controls[i].elements.getItem("item", 0))
                }

                "OPT_SAT" -> {
                    setSatValue(item.controls[i].elements.getItem("item", 0))

                }
            }
        }
    }

    /**
     * Always stores the value, but touches the rows only in mode 0, where the swatch is looked up
     * from cctBitmap with the current CCT and GM. Requires optColorIndex to be 0 or more.
     */
    private fun setCctValue(value: Int) {
        cctValue = value
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle1.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_cct)
            tvValue1.text = "${value}K"
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    /**
     * Same rule as setCctValue: GM fills the second row only in mode 0.
     */
    private fun setGmValue(value: Int) {
        gmValue = value
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle2.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_gm)
            tvValue2.text = value.toString()
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    /**
     * Mode 1 shows hue and saturation, and the swatch is a full-brightness HSV color: hue 120 with
     * saturation 50 gives HSV (120, 0.5, 1), a pale green.
     */
    private fun setHueValue(value: Int) {
        hueValue = value
        if (mItem.controls[optColorIndex].selectIndex == 1) {
            tvTitle1.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_hue)
            tvValue1.text = value.toString()
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(), satValue.toFloat() / 100, 1F)))
            LogUtil.d("setHue=${value}")

        }

    }

    /**
     * In mode 1, saturation fills the second row with a percent sign and redraws the same HSV
     * swatch.
     */
    private fun setSatValue(value: Int) {
        satValue = value
        if (mItem.controls[optColorIndex].selectIndex == 1) {
            tvTitle2.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_sat)
            tvValue2.text = "${value}%"
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(), satValue.toFloat() / 100, 1F)))

        }
    }
    /**
     * Paints vTop with the cDark1 color and a corner of 6.
     */
    private fun drawView() {
        val color = ContextCompat.getColor(vTop.context, com.mimerex.index.R.color.cDark1)
        quickDrawable.color(color).corner(6)
            .into(vTop)
    }
    /**
     * Last color drawn into vColor; showColorDesPop hands it to the popup.
     */
    private var tempColor: Int = 0
    /**
     * Also pushes the color to the popup once the popup has been found, so it receives each new
     * swatch color.
     */
    private fun setVColor(color: Int) {
        quickDrawable.color(color).corner(4)
            .into(vColor)
        colorDesPop?.setColor(color)
        tempColor = color
    }
}
