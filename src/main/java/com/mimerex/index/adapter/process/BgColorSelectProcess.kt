/*
 * Drives one background-color card in a device control list: it binds the card's views, mirrors
 * the OPT_BG_COLOR and OPT_BG_DIM child controls into labels and a color swatch, and turns user
 * edits into device commands through MessageHelper and FullCmdUtil. mount must run first, since
 * every other method reads mItem, mDevice and the bound views. Slider and option edits flow
 * through onElementChange or onOptColorChange into the per-value setters, which update the swatch
 * and send a command; finished slider drags and mode picks are also recorded as FastOptionStep
 * entries for redo and undo. Tapping the card opens a shared ColorDesVerticalView, whose cancel
 * callback pushes the popup's values back through resetControlValue, while DimSyncManger events
 * keep the dim value proportional to the global dim through the dim control's ratio, syncRatio and
 * syncDim elements.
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
import com.mimerex.index.widget.ColorDesVerticalView

class BgColorSelectProcess : IControlProcess {

    //预览面板
    private var colorDesPop: ColorDesVerticalView? = null

    private lateinit var tvDimTitle: TextView
    private lateinit var tvDimValue: TextView

    /**
     * Created on first use; only the popup's cancel path shows it, for 2000.
     */
    private val circleLoadingDialog by lazy {
        CircleLoadingDialog()
    }

    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice

    private lateinit var vTop: View
    private lateinit var vColor: View
    private lateinit var tvName: TextView

    private lateinit var tvTitle1: TextView
    private lateinit var tvValue1: TextView

    private lateinit var tvTitle2: TextView
    private lateinit var tvValue2: TextView

    private lateinit var v1: View
    private lateinit var cl1: View

    private lateinit var v2: View
    private lateinit var cl2: View
    private lateinit var cl3: View

    private lateinit var tvBlack: TextView

    /**
     * Index of the OPT_BG_COLOR entry in mItem.controls, or -1 when there is none. The color
     * setters index mItem.controls with it, so they must only run once it is 0 or more. With
     * duplicate entries the last one wins, because initControls keeps overwriting it.
     */
    private var optColorIndex = -1
    /**
     * Last values shown on the swatch. cct and gm feed getCctColor together, and hue and sat feed
     * HSVToColor together, so each setter redraws with its partner's last stored value.
     */
    private var cctValue = 5600 //k
    private var gmValue = 0
    private var satValue = 100
    private var hueValue = 0
    /**
     * Light on/off state, seeded from mDevice.toggleStatus (1 means on) and written back to it
     * whenever it changes here.
     */
    private var toggleState = true

    /**
     * Snapshot of the dim control's ratio, syncRatio and syncDim elements and of the global dim,
     * taken on sync event 15 and written back on event 16.
     */
    private var tempRatio: String = ""
    private var tempSyncRatio: String = ""
    private var tempSyncDim: String = ""
    private var tempGlobalDim: String = ""

    /**
     * Decoded once, on the first CCT color, using the vTop context; getCctColor reads it, so vTop
     * must be bound before any CCT setter runs.
     */
    private val cctBitmap: Bitmap by lazy {
        getImage(vTop.context.resources, 183, R.drawable.im_temperature)
    }

    /**
     * One drawable builder shared by drawView and setVColor; each call sets color and corner again
     * before into, so neither relies on the other's settings.
     */
    private var quickDrawable = QuickDrawable()

    override fun mount(
        device: TargetDevice,
        helper: BaseViewHolder,
        item: MultiItemEntity
    ) {
        // The adapter passes a generic entity; this process handles only Control items, and the
        // cast throws for anything else.
        mItem = item as Control
        mDevice = device
        // initView must come before initListener, because both listeners use the views and fields
        // set there.
        initView(helper, mItem)
        initListener(mItem)
    }

    private fun initView(holder: BaseViewHolder, item: Control) {
        toggleState = mDevice.toggleStatus == 1
        vTop = holder.getView(com.mimerex.index.R.id.v_top)
        vColor = holder.getView(com.mimerex.index.R.id.v_color)
        tvName = holder.getView(com.mimerex.index.R.id.tv_name)
        tvDimTitle = holder.getView(com.mimerex.index.R.id.tv_dim_title)
        tvDimValue = holder.getView(com.mimerex.index.R.id.tv_dim_value)
        tvTitle1 = holder.getView(com.mimerex.index.R.id.tv_title1)
        tvValue1 = holder.getView(com.mimerex.index.R.id.tv_value1)
        tvTitle2 = holder.getView(com.mimerex.index.R.id.tv_title2)
        tvValue2 = holder.getView(com.mimerex.index.R.id.tv_value2)
        v1 = holder.getView(com.mimerex.index.R.id.v_1)
        v2 = holder.getView(com.mimerex.index.R.id.v_2)
        cl1 = holder.getView(com.mimerex.index.R.id.cl1)
        cl2 = holder.getView(com.mimerex.index.R.id.cl2)
        cl3 = holder.getView(com.mimerex.index.R.id.cl3)
        tvBlack = holder.getView(com.mimerex.index.R.id.tv_black)
        // Hide every value label first; the setters reached from initControls reveal only those of
        // the selected mode.
        initColorText()
        tvName.text = tvName.context.getText(R.string.title_bg_color).toString()

        // Default swatch, kept only if no color option sets another color in initControls.
        setVColor(Color.WHITE)
        //初始化可以切换的选项
        initControls()
        drawView()
    }

    /**
     * Resets the label area to a blank state. The black-mode text, titles and values use INVISIBLE
     * and keep their layout space, while v1, v2, cl2 and cl3 use GONE and collapse. initValue
     * calls it before each mode is shown, so labels of the previous mode do not linger.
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

    private fun showColorDesPop(item: Control) {
        if (colorDesPop == null) {
            // The cast needs vTop to sit inside an Activity; the popup view is found once and
            // cached in colorDesPop.
            colorDesPop =
                (vTop.context as Activity).window.decorView?.findViewById(com.mimerex.index.R.id.colorDesVerticalView)
        }
        // Runs when the popup is dismissed. The setters here only refresh labels and swatch;
        // resetControlValue then sends the commands, and onOptColorChange sends the chosen mode
        // and records it as an undo step.
        colorDesPop?.onCancel = { pos, cct, gm, hue, sat, dim, _, _, toggle, extData ->
            if (optColorIndex > -1) {
                setCctValue(cct)
                setGmValue(gm)
                setHueValue(hue)
                setSatValue(sat)
            }
            toggleState = toggle
            mDevice.toggleStatus = if (toggleState) 1 else 0

            resetControlValue(cct, gm, hue, sat, dim, extData)
            //关闭的时候
            DimSyncManger.callSub(
                mDevice.identifyId, mDevice.from, 16,
                DimContent(FullCmdUtil.dim)
            )
            if (optColorIndex > -1) {
                // pos is the mode picked in the popup; this sets selectIndex, resends the mode
                // command and records the radio step.
                onOptColorChange(mItem.controls[optColorIndex], pos)
            }
            mDevice.redoAndUndoManger?.restore()
            circleLoadingDialog.showAsTime(tvTitle1.context as Activity, 2000L)
        }
        // Event 15 is the code whose handler in initDimSync snapshots the dim fields; the cancel
        // callback sends 16, whose handler restores them.
        DimSyncManger.callSub(mDevice.identifyId, mDevice.from, 15, DimContent(FullCmdUtil.dim))
        colorDesPop?.setLightToggleStatus(toggleState)
        colorDesPop?.show()
        colorDesPop?.setData(mDevice, item.controls)
        colorDesPop?.setTitle(com.mimerex.index.R.string.title_bg_color)
        colorDesPop?.setColor(tempColor)
        // Taken after the popup is filled but before any edit in it, and paired with the restore
        // call in the cancel callback.
        mDevice.redoAndUndoManger?.save()
        var dim = 0
        // Marks the dim control with the current toggle as "1" or "0" and reads its item, so dim
        // stays 0 when there is no dim control.
        val dimOptItem = mItem.controls.firstOrNull { it.controlName == "OPT_BG_DIM" }
        dimOptItem?.let {
            it.elements["toggle"] = if (toggleState) "1" else "0"
            dim = it.elements.getItem("item", 0)
        }
        // The mode index falls back to 0 when there is no OPT_BG_COLOR; the last argument is the
        // global dim, separate from this control's own dim.
        colorDesPop?.setParam(
            if (optColorIndex > -1)
                mItem.controls[optColorIndex].selectIndex else 0,
            cctValue, gmValue, hueValue, satValue, dim, FullCmdUtil.dim
        )
    }

    /**
     * Applies values coming back from the popup. The dim part runs whenever an OPT_BG_DIM control
     * exists: extData becomes the global dim and decides the toggle (on when above 0), while dim
     * becomes the control's own value and is sent, shown, stored and passed to callUIChange. The
     * color part then walks every group under OPT_BG_COLOR, so CCT, GM, hue and saturation
     * controls of all modes get a command, not only those of the selected mode.
     */
    private fun resetControlValue(
        cct: Int,
        gm: Int,
        hue: Int,
        sat: Int,
        dim: Int,
        extData: Int
    ) {

        val dimItem = mItem.controls.firstOrNull { it.controlName == "OPT_BG_DIM" }
        dimItem?.let {
            toggleState = extData > 0
            FullCmdUtil.syncEffectMaxDim(it.uuid, dim, it)
            FullCmdUtil.dim = extData
            DimSyncManger.callMain(10, DimContent(extData, toggle = if (toggleState) 1 else 0))
            // Sent with delay 50 like the color commands; the command carries the control's own
            // dim through toCommandDim, not extData.
            MessageHelper.sendNormalCmd(mDevice, it.cmd, toCommandDim(dim), delay = 50)
            //发送完命令手动更新一次值
            onDimChange(dim)
            // Stored as text because the element map holds strings; callUIChange lets whatever
            // displays this control follow the new value.
            it.elements["item"] = dim.toString()
            it.callUIChange?.invoke("item", dim)
        }
        if (optColorIndex < 0) {
            return
        }
        mItem.controls[optColorIndex].controls.forEach { group ->
            group.controls.forEach { ctl ->
                when (ctl.controlName) {
                    "OPT_BG_CCT" -> {
                        onCctChange(ctl, cct)
                    }

                    "OPT_BG_HUE" -> {
                        onHueChange(ctl, hue)
                    }

                    "OPT_BG_SAT" -> {
                        onSatChange(ctl, sat)
                    }

                    "OPT_BG_GM" -> {
                        onGmChange(ctl, gm)
                    }
                }
            }
        }
        // Redraws labels and swatch for the selected mode from the item values just stored.
        initValue(mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex])
    }

    /**
     * Finds the OPT_BG_COLOR index and wires listeners. For OPT_BG_DIM, saveSync records the
     * current item and global dim as the baseline that sync events scale from, and the max dim and
     * label are set from the stored item.
     */
    private fun initControls() {
        for (i in mItem.controls.indices) {
            if (mItem.controls[i].controlName == "OPT_BG_COLOR") {
                optColorIndex = i
            } else if (mItem.controls[i].controlName == "OPT_BG_DIM") {
                // Every slider change updates display and device; only a change that ends on the
                // slider is recorded as an undo step, keyed by the element that changed.
                mItem.controls[i].setOnElementChange { ctl, key, value, fromSlip ->
                    onElementChange(ctl, value.toInt())
                    if (fromSlip) {
                        //通过滑动栏结束
                        saveSlipOptionStep(ctl, key)
                    }
                    // This listener returns false, while the color sliders' listener below returns
                    // true.
                    false
                }
                saveSync(mItem.controls[i])
                FullCmdUtil.syncEffectMaxDim(
                    mItem.controls[i].uuid,
                    mItem.controls[i].elements.getDimValue("item"),
                    mItem.controls[i]
                )
                onDimChange(mItem.controls[i].elements.getItem("item", 0))
            }
        }
        if (optColorIndex > -1) {
            // Switches between modes, where index 0 shows CCT and GM and index 1 hue and
            // saturation, go through onOptColorChange.
            mItem.controls[optColorIndex].setOnChildIndexChange { optCtl, i ->
                onOptColorChange(optCtl, i)
            }
            //选项下的滑动进度条
            mItem.controls[optColorIndex].controls.forEach { group ->
                group.controls.forEach {
                    it.setOnElementChange { ctl, key, value, fromSlip ->
                        onElementChange(ctl, value.toInt())
                        if (fromSlip) {
                            //通过滑动栏结束
                            saveSlipOptionStep(ctl, key)
                        }
                        true
                    }
                }
            }
        }
        if (optColorIndex > -1) {
            // Reached only when optColorIndex is 0 or more, as the setters require.
            initValue(mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex])
        }
    }

    /**
     * Records a finished slider drag as a FastOptionStep. Right before registering, the current
     * global dim is stored in ctl's globalDim element, so replaying the step can bring that level
     * back too. On apply, the tag value is copied to oldItem and replayed through onElementChange;
     * a positive globalDim then turns the light on at that level, while 0 or less turns it off,
     * sends a dim of 0 for OPT_BG_DIM and raises sub event 17, whose handler here reloads the
     * close ratios.
     */
    private fun saveSlipOptionStep(ctl: Control, tag: String) {
        val step = FastOptionStep()
        step.setDoOnApply { newItem, oldItem ->
            oldItem.elements[tag] = newItem.elements.getItem(tag, "0")
            onElementChange(newItem, newItem.elements.getItem(tag, 0))
            val global = newItem.elements["globalDim"] ?: "0"
            // Example: a globalDim of "70" sets FullCmdUtil.dim to 70 and reports 70 with toggle 1
            // to the main side; "0" sets dim to 0 and reports toggle 0.
            if (global.toInt() > 0) {
                FullCmdUtil.setEffectMaxDim(
                    newItem.uuid,
                    newItem.elements.getItem(tag, 0),
                    newItem
                )
                if (newItem.controlName == "OPT_BG_DIM") {
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        oldItem.cmd,
                        toCommandDim(newItem.elements.getItem(tag, 0))
                    )
                }
                FullCmdUtil.dim = global.toInt()
                DimSyncManger.callMain(10, DimContent(global.toInt(), toggle = 1))
            } else {
                FullCmdUtil.dim = global.toInt()
                if (newItem.controlName == "OPT_BG_DIM") {
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        oldItem.cmd,
                        toCommandDim(0)
                    )
                }
                DimSyncManger.callMain(10, DimContent(global.toInt(), toggle = 0))
                DimSyncManger.callSub(
                    mDevice.identifyId,
                    mDevice.from,
                    17,
                    DimContent(global.toInt())
                )
            }
        }
        ctl.elements["globalDim"] = FullCmdUtil.dim.toString()
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        // Each recorded step is followed by resetTemp with FullCmdUtil.configRoot;
        // saveRadioOptionStep does the same.
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }

    /**
     * Records a mode switch. On apply, oldItem takes newItem's selectIndex, and the chosen child's
     * cmd is parsed as hex, stored in FullCmdUtil and sent with length 1; for example a cmd of
     * "0A" sends 10.
     */
    private fun saveRadioOptionStep(ctl: Control) {
        val step = FastOptionStep()
        step.setDoOnApply { newItem, oldItem ->
            oldItem.selectIndex = newItem.selectIndex
            FullCmdUtil.setCmdValue(
                oldItem.controlName,
                oldItem.controls[newItem.selectIndex].cmd.toInt(16)
            )
            MessageHelper.sendNormalCmd(
                mDevice,
                oldItem.cmd,
                oldItem.controls[newItem.selectIndex].cmd.toInt(16),
                1
            )
        }
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }

    /**
     * Stores i as selectIndex before initValue, because the setters it calls decide what to show
     * from selectIndex. The chosen child's hex cmd is then stored and sent, and the switch is
     * recorded for undo.
     */
    private fun onOptColorChange(ctl: Control, i: Int) {
        ctl.selectIndex = i
        initValue(ctl.controls[i])
        FullCmdUtil.setCmdValue(ctl.controlName, ctl.controls[i].cmd.toInt(16))
        MessageHelper.sendNormalCmd(
            mDevice, ctl.cmd, ctl.controls[i].cmd.toInt(16), 1
        )
        saveRadioOptionStep(ctl)
    }

    /**
     * Routes a slider value by control name and ignores unknown names; OPT_BG_DIM only refreshes
     * the label here and sends no command.
     */
    private fun onElementChange(ctl: Control, index: Int) {
        when (ctl.controlName) {
            "OPT_BG_CCT" -> {
                onCctChange(ctl, index)
            }
            "OPT_BG_DIM" -> {
                onDimChange(index)
            }
            "OPT_BG_HUE" -> {
                onHueChange(ctl, index)
            }
            "OPT_BG_SAT" -> {
                onSatChange(ctl, index)
            }
            "OPT_BG_GM" -> {
                onGmChange(ctl, index)
            }
        }
    }


    private fun initListener(item: Control) {
        vTop.setOnClickListener {
            showColorDesPop(mItem)
        }
        initDimSync(item)
    }

    /**
     * Listens for dim sync events under the card's uuid and keeps the dim control's item
     * proportional to the global dim. Events are dropped while the card's visible element is 0,
     * with 1 as the default. Handled codes are 0 for toggle, 1 and 4 for a new global dim, 6 for a
     * new baseline, 15 to snapshot, 16 to restore the snapshot and 17 to reload the close ratios;
     * other codes do nothing.
     */
    private fun initDimSync(item: Control) {
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(optType: Int, content: Any) {
                if (mItem.elements.getItem("visible", 1) == 0) {
                    return
                }
                when (optType) {
                    0 -> {
                        content as ToggleContent
                        val item = findDimItem()
                        item?.let {
                            toggleState = content.toggleState
                            this@BgColorSelectProcess.mDevice.toggleStatus =
                                if (toggleState) 1 else 0
                            // Turning on scales the stored proportion to the new global dim:
                            // syncRatio 40 over syncDim 80 at a global of 50 gives 40 / 80 * 50 =
                            // 25. Without a baseline (syncDim 0 or less) the global value is used
                            // as is.
                            if (content.toggleState) {
                                FullCmdUtil.dim = content.value
                                val syncRatio = it.elements.getItem("syncRatio", 0)
                                val syncDim = it.elements.getItem("syncDim", 0)

                                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                                if (syncDim > 0) {
                                    val ratio = syncRatio / syncDim.toFloat() * content.value
                                    FullCmdUtil.syncEffectMaxDim(it.uuid, ratio.toInt(), it)
                                    it.elements["item"] = "${ratio.toInt()}"
                                } else {
                                    FullCmdUtil.syncEffectMaxDim(it.uuid, content.value, it)
                                    it.elements["item"] = "${content.value}"
                                }
                            } else {
                                // saveCloseRatio runs before FullCmdUtil.dim changes, so it keeps
                                // the proportion at the level the light had before switching off;
                                // the item then drops to 0.
                                saveCloseRatio(it)
                                FullCmdUtil.dim = content.value
                                FullCmdUtil.syncEffectMaxDim(it.uuid, 0, it)
                                it.elements["item"] = "0"
                            }
                            // Refreshes the label from whichever item was just stored.
                            it.elements["item"]?.let { value ->
                                this@BgColorSelectProcess.onDimChange(value.toInt())
                            }
                        }
                    }
                    1, 4 -> {
                        onSyncDimChange((content as DimContent).value)
                    }

                    6 -> {
                        val item = findDimItem()
                        item?.let {
                            saveSync(it)
                        }
                    }

                    15 -> {
                        val item = findDimItem()
                        item?.let {
                            // Kotlin's toString turns a missing entry into the text "null", and
                            // event 16 writes that text back as is.
                            tempRatio = it.elements["ratio"].toString()
                            tempSyncRatio = it.elements["syncRatio"].toString()
                            tempSyncDim = it.elements["syncDim"].toString()
                            tempGlobalDim = FullCmdUtil.dim.toString()
                        }
                    }

                    17 -> {
                        val item = findDimItem()
                        item?.let {
                            // Replaces the live proportion with the copy saveCloseRatio made at
                            // the last switch-off.
                            it.elements["ratio"] = it.elements["closeRatio"].toString()
                            it.elements["syncRatio"] = it.elements["closeSyncRatio"].toString()
                            it.elements["syncDim"] = it.elements["closeSyncDim"].toString()
                        }
                    }
                    16 -> {
                        // Restores the event 15 snapshot, including globalDim, and recomputes item
                        // from it: syncRatio 30, syncDim 60 and globalDim 80 give (30 / 60 *
                        // 80).toInt() = 40. If syncDim or globalDim is 0 or less, item becomes 0.
                        val item = findDimItem()
                        item?.let {
                            it.elements["ratio"] = tempRatio
                            it.elements["syncRatio"] = tempSyncRatio
                            it.elements["syncDim"] = tempSyncDim
                            it.elements["globalDim"] = tempGlobalDim

                            val syncRatio = it.elements.getItem("syncRatio", 0)
                            val syncDim = it.elements.getItem("syncDim", 0)
                            val globalDim = it.elements.getItem("globalDim", 0)
                            if (syncDim > 0 && globalDim > 0) {
                                val ratio = (syncRatio / syncDim.toFloat() * globalDim).toInt()
                                FullCmdUtil.syncEffectMaxDim(it.uuid, ratio, it)
                                it.elements["item"] = "$ratio"
                            } else {
                                FullCmdUtil.syncEffectMaxDim(it.uuid, 0, it)
                                it.elements["item"] = "0"
                            }
                            it.elements["item"]?.let { value ->
                                this@BgColorSelectProcess.onDimChange(value.toInt())
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Saves the current item and global dim as both the live proportion and the close copy, but
     * only when the item is above 0 and the global dim is not 0, so a light that is already dark
     * keeps its older proportion. A non-numeric item counts as 0. The absolute global dim is used:
     * item 30 with dim -60 stores syncRatio 30 and syncDim 60.
     */
    private fun saveCloseRatio(item: Control) {
        if ((item.elements["item"].toString()
                .toIntOrNull() ?: 0) > 0 && Math.abs(FullCmdUtil.dim) > 0
        ) {
            item.elements["ratio"] = item.elements["item"].toString()
            item.elements["syncRatio"] = item.elements["item"].toString()
            item.elements["syncDim"] = Math.abs(FullCmdUtil.dim).toString()

            item.elements["closeRatio"] = item.elements["item"].toString()
            item.elements["closeSyncRatio"] = item.elements["item"].toString()
            item.elements["closeSyncDim"] = Math.abs(FullCmdUtil.dim).toString()

        }
    }

    /**
     * Applies a new global dim. A value of 0 forces the item to 0; otherwise the item is syncRatio
     * / syncDim * value truncated toward zero, for example 25 / 50 * 60 = 30, or the value itself
     * when syncDim is 0 or less. The label then shows the stored item.
     */
    private fun onSyncDimChange(value: Int) {
        val item = findDimItem()
        item?.let {
            FullCmdUtil.dim = value
            if (value == 0) {
                item.elements["item"] = "$value"
                FullCmdUtil.syncEffectMaxDim(it.uuid, value, it)
            } else {
                val syncRatio = it.elements.getItem("syncRatio", 0)
                val syncDim = it.elements.getItem("syncDim", 0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                if (syncDim > 0) {
                    val ratio = syncRatio / syncDim.toFloat() * value
                    FullCmdUtil.syncEffectMaxDim(it.uuid, ratio.toInt(), it)
                    item.elements["item"] = "${ratio.toInt()}"
                } else {
                    FullCmdUtil.syncEffectMaxDim(it.uuid, value, it)
                    item.elements["item"] = "$value"
                }
            }
            item.elements["item"]?.let { value ->
                onDimChange(value.toInt())
            }
        }
    }

    /**
     * Takes the current item and global dim as the new baseline for proportional scaling, writing
     * the item to ratio and syncRatio and the dim to syncDim; skipped while the global dim is
     * negative.
     */
    private fun saveSync(item: Control) {
        if (FullCmdUtil.dim >= 0) {
            item.elements["ratio"] = item.elements.getItem("item", "0")
            item.elements["syncRatio"] = item.elements.getItem("item", "0")
            item.elements["syncDim"] = FullCmdUtil.dim.toString()
        }
    }

    /**
     * 查找亮度组件
     */
    private fun findDimItem(): Control? {
        // Returns the first OPT_BG_DIM child, or null so callers skip all dim handling.
        mItem.controls.forEach {
            if (it.controlName == "OPT_BG_DIM") {
                return it
            }
        }
        return null
    }

    /**
     * Only updates the dim label, so 45 shows as 45%; it neither stores nor sends anything.
     */
    private fun onDimChange(v: Int) {
        tvDimTitle.text = tvDimTitle.context.resources.getText(com.mimerex.index.R.string.ctl_dim)
        tvDimValue.text = "$v%"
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
     * Same as the other value handlers, but passes 1 instead of the default 2 as the command
     * length.
     */
    private fun onSatChange(ctl: Control, v: Int) {
        setSatValue(v)
        updValue(ctl, v, 1)
    }

    /**
     * Stores v as the control's item, mirrors it into FullCmdUtil under the control's name and
     * sends it with the given length and delay 50; the setter called before it only affects the
     * display.
     */
    private fun updValue(ctl: Control, v: Int, length:Int = 2) {
        ctl.elements["item"] = "$v"
        FullCmdUtil.setCmdValue(ctl.controlName, v)
        MessageHelper.sendNormalCmd(mDevice, ctl.cmd, v, length, 50)
    }

    /**
     * Shows a mode's stored values. A mode without child controls is shown as its SlmModeUtil name
     * with a black swatch. Otherwise each known child feeds its setter, with 5600 K for CCT and 0
     * for the others when item is missing.
     */
    private fun initValue(item: Control) {
        initColorText()
        if (item.controls.isEmpty()) {
            tvBlack.text =
                tvValue1.context.getString(SlmModeUtil.getModeName(item.controlName))
            tvBlack.visibility = View.VISIBLE
            setVColor(Color.BLACK)
            return
        }
        item.controls.forEach {
            when (it.controlName) {
                "OPT_BG_CCT" -> {
                    setCctValue(it.elements.getItem("item", 5600))
                }
                "OPT_BG_HUE" -> {
                    setHueValue(it.elements.getItem("item", 0))
                }
                "OPT_BG_SAT" -> {
                    setSatValue(it.elements.getItem("item", 0))
                }
                "OPT_BG_GM" -> {
                    setGmValue(it.elements.getItem("item", 0))
                }
            }
        }
    }

    /**
     * The value is stored even when another mode is selected, so a later GM change still mixes
     * with it; labels and swatch change only in mode 0.
     */
    private fun setCctValue(v: Int) {
        cctValue = v
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle1.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_cct)
            tvValue1.text = "${v}K"
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            setVColor(
                ColorUtil.getCctColor(cctBitmap, cctValue, gmValue)
            )
        }
    }

    /**
     * Labels update before gmValue is stored, but the swatch is computed after, so it uses the new
     * gm.
     */
    private fun setGmValue(v: Int) {
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            tvTitle2.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_gm)
            tvValue2.text = "$v"
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
        }
        gmValue = v
        if (mItem.controls[optColorIndex].selectIndex == 0) {
            setVColor(
                ColorUtil.getCctColor(cctBitmap, cctValue, gmValue)
            )
        }
    }

    /**
     * In mode 1 the swatch is the HSV color at full value: hue 120 with saturation 50 gives a
     * half-saturated green, since sat is divided by 100 into 0.5.
     */
    private fun setHueValue(v: Int) {
        hueValue = v
        if (mItem.controls[optColorIndex].selectIndex == 1) {
            tvTitle1.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_hue)
            tvValue1.text = "$v"
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            setVColor(
                android.graphics.Color.HSVToColor(
                    floatArrayOf(
                        hueValue.toFloat(),
                        satValue / 100f,
                        1f
                    )
                )
            )
        }
    }

    /**
     * Mirrors setHueValue for saturation, shown with a percent sign; both setters read hueValue
     * and satValue, so either redraws with the other's last value.
     */
    private fun setSatValue(v: Int) {
        satValue = v
        if (mItem.controls[optColorIndex].selectIndex == 1) {
            tvTitle2.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_sat)
            tvValue2.text = "$v%"
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            setVColor(
                android.graphics.Color.HSVToColor(
                    floatArrayOf(
                        hueValue.toFloat(),
                        satValue / 100f,
                        1f
                    )
                )
            )
        }
    }

    /**
     * Paints vTop's card background in cDark1 with corner 6.
     */
    private fun drawView() {
        quickDrawable
            .color(ContextCompat.getColor(vTop.context, com.mimerex.index.R.color.cDark1))
            .corner(6)
            .into(vTop)
    }


    /**
     * Last swatch color, handed to the popup each time it opens.
     */
    private var tempColor: Int = 0
    /**
     * Paints the swatch with corner 4, forwards the color to the popup once it exists, and
     * remembers it in tempColor.
     */
    private fun setVColor(color: Int) {
        quickDrawable
            .color(color)
            .corner(4)
            .into(vColor)
        colorDesPop?.setColor(color)
        tempColor = color
    }
}
