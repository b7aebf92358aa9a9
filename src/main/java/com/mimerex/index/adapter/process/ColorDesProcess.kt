/*
 * Drives one colour-slot card. mount binds the card views, initControls finds the mode radio and
 * hooks its children, and a tap opens the shared editor. The fields hold the slot's live CCT, G/M,
 * hue and saturation. Element listeners and mode changes update them, send a partial frame,
 * refresh createCmdList's full-state entry in FullCmdUtil and redraw through showValues. Final
 * slider moves and mode changes are each recorded as a FastOptionStep, and opening the editor
 * saves an undo point that cancel restores.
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
import com.mimerex.base.utils.getItem
import com.mimerex.common.nancmd.CmdUtil
import com.mimerex.common.util.ColorUtil
import com.mimerex.common.util.getImage
import com.mimerex.index.R
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.index.widget.ColorDesVerticalView
import com.mimerex.nanlinksdk.utils.to1Byte
import com.mimerex.nanlinksdk.utils.to2Byte

/**
 * Colour-description card of slot idx: ColorDimDesProcess without the dim. The card shows the
 * slot's colour (CCT/GM or hue/sat of the selected OPT_COLOR child); a tap opens the editor
 * ColorDesVerticalView. Each change goes out as command "4e" with [idx+1, field, value…]
 * (1 mode, 3 cct, 4 hue, 5 gm, 6 sat). It registers no dim-sync listener.
 */
class ColorDesProcess(val idx: Int) : IControlProcess {
    private lateinit var mDevice: TargetDevice
    private lateinit var mItem: Control
    private var colorDesPop: ColorDesVerticalView? = null
    private lateinit var vTop: View
    private lateinit var vColor: View
    private lateinit var tvTitle1: TextView
    private lateinit var tvValue1: TextView
    private lateinit var tvTitle2: TextView
    private lateinit var tvValue2: TextView
    private lateinit var v1: View
    private lateinit var v2: View
    private lateinit var cl2: View
    private lateinit var cl3: View

    /**
     * Mode byte of the slot: sendOptColorCmd appends CCT and G/M for 1 and hue and sat for 2, and
     * createCmdList writes zeros for any other value.
     */
    private var optColor = 1
    private var cctValue = 5600
    private var gmValue = 0
    private var hueValue = 0
    private var satValue = 100
    /**
     * Index of the OPT_COLOR child in mItem.controls, or -1 when there is none; radio() may only
     * be called while it is above -1.
     */
    private var radioIndex = -1
    /**
     * Last colour drawn in the swatch, handed to the editor when it opens.
     */
    private var tempColor = Color.WHITE
    private val quickDrawable = QuickDrawable()
    private val cctBitmap by lazy { vTop.context.resources.getImage(183, com.mimerex.common.R.drawable.im_temperature) }

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mItem = item as Control
        mDevice = device
        vTop = helper.getView(R.id.v_top)
        vColor = helper.getView(R.id.v_color)
        tvTitle1 = helper.getView(R.id.tv_title1)
        tvValue1 = helper.getView(R.id.tv_value1)
        tvTitle2 = helper.getView(R.id.tv_title2)
        tvValue2 = helper.getView(R.id.tv_value2)
        v1 = helper.getView(R.id.v_1)
        v2 = helper.getView(R.id.v_2)
        cl2 = helper.getView(R.id.cl2)
        cl3 = helper.getView(R.id.cl3)
        // No dim on this card.
        helper.getView<View>(R.id.cl1).visibility = View.GONE
        helper.getView<View>(R.id.tv_black).visibility = View.INVISIBLE
        helper.setText(R.id.tv_name, title(vTop))
        quickDrawable.color(ContextCompat.getColor(vTop.context, R.color.cDark1)).corner(6).into(vTop)
        initControls()
        vTop.setOnClickListener { showColorDesPop() }
    }

    private fun title(v: View) = "${v.context.getText(com.mimerex.common.R.string.title_color)} ${idx + 1}"

    private fun radio() = mItem.controls[radioIndex]

    private fun initControls() {
        // If several children are named OPT_COLOR, indexOfLast picks the last one.
        radioIndex = mItem.controls.indexOfLast { it.controlName == "OPT_COLOR" }
        if (radioIndex > -1) {
            radio().setOnChildIndexChange { ctl, index -> onOptColorChange(ctl, index) }
            // Listeners go on the controls of every mode, not only the selected one;
            // onElementChange ignores names other than the four colour fields.
            radio().controls.forEach { mode ->
                mode.controls.forEach { m ->
                    m.setOnElementChange { ctl, key, value, end ->
                        onElementChange(ctl.controlName, value.toInt())
                        // Only the end of a drag is recorded as an undo step; intermediate values
                        // are just sent.
                        if (end) saveSlipOptionStep(ctl, key)
                        true
                    }
                }
            }
        }
        // initValue runs even without a mode radio, so the fields still take the stored values.
        initValue(mItem)
    }

    private fun showColorDesPop() {
        if (colorDesPop == null) {
            // The editor is one view found in the host Activity's decor view, so the card's
            // context must be an Activity; if the view is absent, the tap does nothing.
            colorDesPop = (vTop.context as Activity).window.decorView.findViewById(R.id.colorDesVerticalView)
        }
        val pop = colorDesPop ?: return
        // Reassigned on every open, so the callback acts on whichever card opened the shared
        // editor last.
        pop.onCancel = { ctl, cct, gm, hue, sat, _, _, _, _, _ ->
            // Cancel puts back the values the card had when the editor opened.
            if (radioIndex > -1) {
                radio().controls[radio().selectIndex].controls.forEach {
                    when (it.controlName) {
                        "OPT_CCT" -> it.elements["item"] = "$cct"
                        "OPT_GM" -> it.elements["item"] = "$gm"
                        "OPT_HUE" -> it.elements["item"] = "$hue"
                        "OPT_SAT" -> it.elements["item"] = "$sat"
                    }
                }
                // The fields are restored before onOptColorChange, so the re-sent mode frame
                // carries the old values; ctl here is the mode index the editor reports.
                cctValue = cct; gmValue = gm; hueValue = hue; satValue = sat
                onOptColorChange(radio(), ctl)
            }
            mDevice.redoAndUndoManger?.restore()
        }
        pop.show()
        pop.setData(mDevice, mItem.controls)
        pop.setTitle(title(vColor))
        pop.setColor(tempColor)
        // The undo point is saved as the editor opens, and onCancel restores it after re-sending
        // the old values.
        mDevice.redoAndUndoManger?.save()
        pop.setParam(if (radioIndex > -1) radio().selectIndex else 0, cctValue, gmValue, hueValue, satValue, 0, FullCmdUtil.dim)
    }

    private fun onOptColorChange(ctl: Control, index: Int) {
        // selectIndex is set first because initValue and showValues read the selected mode.
        ctl.selectIndex = index
        initValue(mItem)
        // The chosen child's cmd is hex text read as the mode byte, e.g. "02" becomes 2.
        sendOptColorCmd(ctl.controls[index].cmd.toInt(16))
        val step = FastOptionStep()
        step.setDoOnApply { current, oldItem ->
            oldItem.selectIndex = current.selectIndex
            sendOptColorCmd(oldItem.controls[current.selectIndex].cmd.toInt(16))
        }
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
    }

    private fun saveSlipOptionStep(ctl: Control, key: String) {
        val step = FastOptionStep()
        step.setDoOnApply { current, oldItem ->
            oldItem.elements[key] = current.elements.getItem(key, "0")
            // Replaying copies the stored value ("0" if missing) back and re-sends it as the same
            // field.
            onElementChange(current.controlName, current.elements.getItem(key, 0))
        }
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
    }

    private fun onElementChange(name: String, v: Int) {
        // CCT and G/M switch the slot to mode 1, hue and saturation to mode 2; other names return
        // before the redraw.
        when (name) {
            "OPT_CCT" -> { cctValue = v; send(3, v, 1) }
            "OPT_GM" -> { gmValue = v; send(5, v, 1) }
            "OPT_HUE" -> { hueValue = v; send(4, v, 2) }
            "OPT_SAT" -> { satValue = v; send(6, v, 2) }
            else -> return
        }
        showValues()
    }

    private fun send(field: Int, v: Int, mode: Int) {
        optColor = mode
        createCmdList()
        // 78 is 0x4e. The frame is slot number, field number, then the value via to2Byte, e.g.
        // slot idx 0 with hue 200 gives [1, 4, to2Byte(200)].
        MessageHelper.sendNormalCmd(mDevice, 78.toString(16), mutableListOf(to1Byte(idx + 1), to1Byte(field)) + to2Byte(v))
    }

    private fun sendOptColorCmd(color: Int) {
        // Field 1 is the mode, followed by that mode's two values.
        val list = mutableListOf(to1Byte(idx + 1), to1Byte(1), to1Byte(color))
        when (color) {
            1 -> { list.addAll(to2Byte(cctValue)); list.addAll(to2Byte(gmValue)) }
            2 -> { list.addAll(to2Byte(hueValue)); list.addAll(to2Byte(satValue)) }
        }
        optColor = color
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice, 78.toString(16), list)
    }

    /** Keeps the slot's full state [idx+1, mode, cct+gm or hue+sat] under the control name + slot. */
    private fun createCmdList() {
        // Holds slot, mode and two values, with zeros for a mode other than 1 or 2.
        val list = mutableListOf(to1Byte(idx + 1), to1Byte(optColor))
        when (optColor) {
            1 -> { list.addAll(to2Byte(cctValue)); list.addAll(to2Byte(gmValue)) }
            2 -> { list.addAll(to2Byte(hueValue)); list.addAll(to2Byte(satValue)) }
            else -> { list.addAll(to2Byte(0)); list.addAll(to2Byte(0)) }
        }
        // Keyed by control name plus slot number, e.g. slot idx 2 of a control named X is stored
        // under X3.
        FullCmdUtil.setCmdValue("${mItem.controlName}${idx + 1}", CmdUtil.formatHexString(list.toByteArray()))
    }

    private fun initValue(item: Control) {
        item.controls.forEach {
            // Children are read before their parent is matched, and values come from every mode,
            // not just the selected one; the last match in tree order wins.
            if (it.controls.isNotEmpty()) initValue(it)
            // Missing entries fall back to 5600 for CCT and to 0 for the rest, including
            // saturation, whose field starts at 100.
            when (it.controlName) {
                "OPT_GM" -> gmValue = it.elements.getItem("item", 0)
                "OPT_CCT" -> cctValue = it.elements.getItem("item", 5600)
                "OPT_HUE" -> hueValue = it.elements.getItem("item", 0)
                "OPT_SAT" -> satValue = it.elements.getItem("item", 0)
            }
        }
        showValues()
    }

    /** Selected child 0 (C_CCT) shows CCT and G/M, 1 (C_HSI) hue and saturation, C_BLACK black. */
    private fun showValues() {
        // Without a mode radio the swatch is plain white and the labels keep their state.
        if (radioIndex == -1) return setVColor(Color.WHITE)
        val mode = radio().controls[radio().selectIndex].controlName
        // Any mode other than C_CCT and C_HSI hides the labels; of those other modes, only C_BLACK
        // also sets a swatch colour.
        val shown = mode == "C_CCT" || mode == "C_HSI"
        listOf(tvTitle1, tvValue1, tvTitle2, tvValue2).forEach { it.visibility = if (shown) View.VISIBLE else View.INVISIBLE }
        listOf(v1, v2, cl2, cl3).forEach { it.visibility = if (shown) View.VISIBLE else View.GONE }
        when (mode) {
            "C_BLACK" -> setVColor(Color.BLACK)
            "C_CCT" -> {
                tvTitle1.setText(R.string.ctl_cct); tvValue1.text = "${cctValue}K"
                tvTitle2.setText(R.string.ctl_gm); tvValue2.text = "$gmValue"
                setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
            }
            "C_HSI" -> {
                tvTitle1.setText(R.string.ctl_hue); tvValue1.text = "$hueValue"
                tvTitle2.setText(R.string.ctl_sat); tvValue2.text = "$satValue%"
                // Saturation 0..100 is scaled to 0..1 with brightness fixed at 1, e.g. hue 120 and
                // sat 50 give a light green.
                setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(), satValue / 100f, 1f)))
            }
        }
    }

    private fun setVColor(color: Int) {
        quickDrawable.color(color).corner(4).into(vColor)
        // If the editor has already been found, it mirrors the swatch.
        colorDesPop?.setColor(color)
        tempColor = color
    }
}
