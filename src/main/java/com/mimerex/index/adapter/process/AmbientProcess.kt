/*
 * Drives the ambient-light card of a device control list: mount binds a Control and a TargetDevice
 * to the row's views, locates the OPT_COLOR mode selector and the OPT_BASE_DIM brightness control,
 * and hooks their element and child-index callbacks. Each edit flows through onElementChange or
 * onOptColorChange into updValue or a radio send, which writes the element map, FullCmdUtil's
 * command values and a MessageHelper command, then records a FastOptionStep with the device's
 * redo/undo manager. Label text and the color swatch follow cached cct, gm, hue and sat fields,
 * with selectIndex 0 showing CCT/GM and 1 showing hue/sat. A DimSyncManger listener rescales the
 * ambient brightness against the global dim through ratio fields kept in the dim control's
 * elements. The ColorDesVerticalView popup snapshots all of these values when it opens and
 * restores them on cancel.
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
import com.mimerex.base.utils.getItem
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R as CommonR
import com.mimerex.common.util.getImage
import com.mimerex.common.util.ColorUtil
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.index.R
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

class AmbientProcess : IControlProcess {
    private lateinit var tvName: TextView
    private lateinit var tvDimTitle: TextView
    private lateinit var tvDimValue: TextView
    private lateinit var tvTitle1: TextView
    private lateinit var tvValue1: TextView
    private lateinit var tvTitle2: TextView
    private lateinit var tvValue2: TextView
    private lateinit var tvBlack: TextView
    private lateinit var mItem: Control
    private lateinit var vTop: View
    private lateinit var vColor: View
    private lateinit var mDevice: TargetDevice
    /**
     * Last color painted into vColor by setVColor; it is handed to the popup when the popup opens,
     * so the popup starts with the swatch's color.
     */
    private var tempColor: Int = 0
    private var dimValue: Int = 0
    /**
     * Position of the OPT_COLOR control in mItem.controls, or -1 when none was found. setHueValue,
     * setSatValue, setCctValue and setGmValue index with it unchecked, so their callers only reach
     * them once it is set.
     */
    private var optColorIndex=-1

    /**
     * 色温值
     */
    private var cctValue: Int = 5600

    /**
     * Gm 值
     */
    private var gmValue: Int = 0

    private lateinit var v1: View
    private lateinit var v2: View
    private lateinit var cl1: View
    private lateinit var cl2: View
    private lateinit var cl3: View

    /**
     * Looked up in the hosting Activity's decor view on the first click and reused afterwards; it
     * stays null until then, so setVColor's forwarding does nothing before the popup has been
     * opened.
     */
    private var colorDesPop: ColorDesVerticalView? = null
    /**
     * Loaded on first use, which needs vTop already bound by initView; ColorUtil samples this
     * image to get the CCT/GM swatch color.
     */
    private val cctBitmap: Bitmap by lazy {
        getImage(vTop.context.resources, 183, CommonR.drawable.im_temperature)
    }

    /**
     * One builder shared by drawView and setVColor; each call sets both color and corner before
     * into, so no setting from the other view carries over.
     */
    private val quickDrawable = QuickDrawable()
    /**
     * Order matters: initView binds the views and runs initControls, which finds optColorIndex and
     * fills the labels, before initListener attaches the click and initDimSync registers the sync
     * listener. Any item that is not a Control makes the cast throw.
     */
    override fun mount(
        device: TargetDevice,
        helper: BaseViewHolder,
        item: MultiItemEntity
    ) {
        val data = item as Control
        mItem = data
        mDevice = device
        initView(helper)
        initListener()
        initDimSync(data)
    }


    /**
     * toggleState is read from the device's toggleStatus, where 1 means on. initColorText hides
     * the detail fields and the swatch starts white, so only what initControls reveals ends up
     * showing.
     */
    private fun initView(helper: BaseViewHolder) {
        toggleState = mDevice.toggleStatus==1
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
        initColorText()
        tvName.text = "" + tvName.context.getText(CommonR.string.title_ambient_light)
        setVColor(Color.WHITE)
        initControls()
        drawView()
    }

    /**
     * Resets the card to its bare state: detail titles and values, their separators and the two
     * right-hand groups are hidden, and the setters below reveal only the pair that matches the
     * selected mode.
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
     * 显示弹窗
     */
    private fun showColorDesPop(item: Control) {
        // Looked up once from the Activity's window; vTop's context must be an Activity or the
        // cast throws.
        if (colorDesPop == null) {
            colorDesPop =
                (vTop.context as Activity).window.decorView.findViewById<ColorDesVerticalView>(R.id.colorDesVerticalView)
        }
        // Cancel handler. With a mode selector it first reapplies the snapshot values to the
        // labels and swatch. resetControlValue then resends the dim, shift and color values, the
        // shift and speed commands go out again, the saved mode index is reselected, and the undo
        // manager is restored to the state saved when the popup opened.
        colorDesPop?.onCancelAmbient = { currentIndex, cct, gm, hue, sat, dim,intShift, shiftingSpeed,majorDimValue ->
            if (optColorIndex>-1) {
                setCctValue(cct)
                setGmValue(gm)
                setHueValue(hue)
                setSatValue(sat)
                onDimChange(dim)
            }
            resetControlValue(
                cct,
                gm,
                hue,
                sat, dim,
                intShift, shiftingSpeed,majorDimValue
            )
            DimSyncManger.callSub(
                mDevice.identifyId,
                mDevice.from,
                16,
                DimContent(FullCmdUtil.dim)
            )
            for (i in mItem.controls.indices) {
                //中频 松开后发送数据
                if (mItem.controls[i].controlName == "OPT_INT_SHIFT") {
                    // Shift and speed are resent as one-byte values from the numbers the popup
                    // reports, after resetControlValue has stored them.
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        mItem.controls[i].cmd,
                        intShift, 1
                    )
                } else if (mItem.controls[i].controlName == "OPT_SHIFTING_SPEED") {
                    //频率移动速度 松开后发送数据
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        mItem.controls[i].cmd,
                        shiftingSpeed, 1
                    )
                }
            }
            if (optColorIndex>-1) {
                // Reselecting through onOptColorChange sends the mode command again and records a
                // radio step, both before the manager's restore below.
                onOptColorChange(mItem.controls[optColorIndex], currentIndex)
            }
            mDevice.redoAndUndoManger?.restore()
            circleLoadingDialog.showAsTime(tvTitle1.context as Activity, 2000)
        }
        // The initDimSync listener handles code 15 by copying ratio, syncRatio, syncDim and the
        // current global dim into its temp fields, and handles code 16, sent on cancel, by writing
        // them back.
        DimSyncManger.callSub(
            mDevice.identifyId,
            mDevice.from,
            15,
            DimContent(FullCmdUtil.dim)
        )
        // The popup receives the global dim, the control list and the current swatch color. The
        // undo state is saved here so that cancel can restore it.
        colorDesPop?.setMajorDimValue(FullCmdUtil.dim)
        colorDesPop?.show()
        colorDesPop?.setData(mDevice, item.controls)
        colorDesPop?.setTitle(R.string.title_ambient_light)
        colorDesPop?.setColor(tempColor)
        mDevice.redoAndUndoManger?.save()
        // Both stay 1 when the control is missing or its item element is absent.
        var intShift = 1
        var shiftingSpeed = 1
        for (i in mItem.controls.indices) {
            if (mItem.controls[i].controlName == "OPT_INT_SHIFT") {
                intShift = getItem(mItem.controls[i].elements, "item", 1)
            } else if (mItem.controls[i].controlName == "OPT_SHIFTING_SPEED") {
                shiftingSpeed = getItem(mItem.controls[i].elements, "item", 1)
            }
        }
        // The dim passed is the OPT_BASE_DIM item value, or 0 when the card has no such control;
        // the mode index falls back to 0 without a selector.
        val ambientItem = findDimItem()
        colorDesPop?.setParamAmbient(
            if (optColorIndex>-1)
                mItem.controls[optColorIndex].selectIndex
            else 0,
            cctValue,
            gmValue,
            hueValue,
            satValue,
            if (ambientItem != null) getItem(ambientItem.elements, "item", 0) else 0,
            intShift,
            shiftingSpeed)
    }


    /**
     * 重置控制点的值
     */
    private fun resetControlValue(
        cct: Int,
        gm: Int,
        hue: Int,
        sat: Int,
        dim: Int,
        intShift: Int,
        shiftingSpeed: Int,
        majorDimValue: Int
    ) {
        //频率和频率移动速度还原上次设置的值
        val ambientItem = findDimItem()
        // Brightness is reset in this order: effect max dim for the control, global dim from
        // majorDimValue, a device command with the converted dim after a delay of 50, the label, a
        // main-sync broadcast of FullCmdUtil.effectDim, the element and its UI callback, and
        // finally saveSync so later global changes scale from this dim.
        if (ambientItem != null) {
            FullCmdUtil.setEffectMaxDim(ambientItem.uuid, dim, ambientItem)
            FullCmdUtil.dim = majorDimValue
            MessageHelper.sendNormalCmd(
                mDevice,
                ambientItem.cmd,
                dim.toCommandDim(),
                delay = 50
            )
            onDimChange(dim)
            DimSyncManger.callMain(
                10,
                DimContent(FullCmdUtil.effectDim)
            )
            // saveSync copies this item value into ratio and syncRatio, so it has to be written
            // first.
            ambientItem.elements["item"] = dim.toString()
            ambientItem.callUIChange?.invoke("item", dim)
            saveSync(ambientItem)
        }

        // Only the stored values are updated here; the shift and speed commands themselves are
        // sent by the cancel handler.
        for (i in mItem.controls.indices) {
            if (mItem.controls[i].controlName == "OPT_INT_SHIFT") {
                mItem.controls[i].elements["item"] = intShift.toString()
                FullCmdUtil.setCmdValue(
                    mItem.controls[i].controlName,
                    intShift
                )
            } else if (mItem.controls[i].controlName == "OPT_SHIFTING_SPEED") {
                FullCmdUtil.setCmdValue(
                    mItem.controls[i].controlName,
                    shiftingSpeed
                )
                mItem.controls[i].elements["item"] = shiftingSpeed.toString()
            }
        }
        // Without a mode selector there are no color values to resend.
        if (optColorIndex==-1)return
        //发送模式和数值
        for (type in mItem.controls[optColorIndex].controls) {
            // Every mode's children are resent, not only the selected mode's. For an unselected
            // mode the setters update the cached values but not the labels, since they check
            // selectIndex.
            for (ctl in type.controls) {
                when (ctl.controlName) {
                    "OPT_GM" -> {
                        //GM
                        onGmChange(ctl, gm)
                    }

                    "OPT_CCT" -> {
                        //色温
                        onCctChange(ctl, cct)
                    }

                    "OPT_HUE" -> {
                        //Hue
                        onHueChange(ctl, hue)
                    }

                    "OPT_SAT" -> {
                        //饱和度
                        onSatChange(ctl, sat)
                    }
                }
            }
        }
        // Refreshes the labels and swatch from the selected mode's elements, which the loop above
        // has just overwritten.
        initValue(mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex])
    }

    /**
     * 初始化控制
     */
    private fun initControls() {
        //查找到操作灯光的索引
        for (i in mItem.controls.indices) {
            if (mItem.controls[i].controlName == "OPT_COLOR") {
                optColorIndex = i
            } else if (mItem.controls[i].controlName == "OPT_BASE_DIM") {
                // Slider callback: every change updates the dim label, and only the final change
                // (end true) records an undo step. It returns false, while the color children's
                // callback returns true.
                mItem.controls[i].onElementChange = { ctl, key, value, end -> //基础参数内嵌套的cmd值变换
                    onElementChange(ctl, value.toInt())
                    if (end) {
                        saveSlipOptionStep(ctl, key)
                    }
                    false
                }
                // Seeds ratio, syncRatio and syncDim from the initial item value, so sync events
                // can scale the dim before any user edit.
                saveSync(mItem.controls[i])
                FullCmdUtil.syncEffectMaxDim(
                    mItem.controls[i].uuid,
                    getItem(mItem.controls[i].elements, "item", 0),
                    mItem
                )
                // Shows the stored dim straight away, e.g. an item of 35 shows "35%".
                onDimChange( getItem(mItem.controls[i].elements, "item", 0) )
            }
        }
        if (optColorIndex>-1) {
            //选择灯光模式
            mItem.controls[optColorIndex].onChildIndexChange =
                { ctl, index ->
                    onOptColorChange(ctl, index)
                }

            for (type in mItem.controls[optColorIndex].controls) {
                for (ctl in type.controls) {
                    // Each child of each mode shares one handler: live values go to the device on
                    // every move, and an undo step is recorded only when isEnd is true.
                    ctl.onElementChange = { ctl, key, value, isEnd -> //基础参数内嵌套的cmd值变换
                        onElementChange(ctl, value.toInt())
                        if (isEnd) {
                            saveSlipOptionStep(ctl, key)
                        }
                        true
                    }
                }
            }
        }
        if (optColorIndex>-1)
        // Fills the labels and swatch from the currently selected mode, e.g. selectIndex 0 shows
        // CCT and GM.
        initValue(mItem.controls[optColorIndex].controls[mItem.controls[optColorIndex].selectIndex])
    }

    /**
     * 保存操作块数据点，用于撤回或重做
     */
    private fun saveSlipOptionStep(ctl: Control, key: String) {
        val step = FastOptionStep()
        // Applying a step copies the key's value from source to target and reruns onElementChange.
        // A globalDim above 0 then restores the effect max dim, resends the base dim for
        // OPT_BASE_DIM and broadcasts code 10 with last flag 1. A globalDim of 0 or below sends a
        // zero base dim, broadcasts with flag 0 and emits sub code 17.
        step.doOnApply = { source, target ->
            target.elements[key] = getItem(source.elements, key, "0")
            onElementChange(source, getItem(source.elements, key, 0))
            val tempDim = source.elements["globalDim"] ?: "0"
            val finalDim = Integer.parseInt(tempDim)
            if (finalDim > 0) {
                FullCmdUtil.setEffectMaxDim(
                    source.uuid,
                    getItem(source.elements, key, 0),
                    source
                )
                if (source.controlName == "OPT_BASE_DIM") {
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        target.cmd,
                        getItem(source.elements, key, 0).toCommandDim()
                    )
                }
                FullCmdUtil.dim = tempDim.toInt()
                DimSyncManger.callMain(
                    10,
                    DimContent(tempDim.toInt(), 0, 1)
                )
            } else {
                if (source.controlName == "OPT_BASE_DIM") {
                    MessageHelper.sendNormalCmd(
                        mDevice,
                        target.cmd,
                        0.toCommandDim()
                    )
                }
                FullCmdUtil.dim = tempDim.toInt()
                DimSyncManger.callMain(
                    10,
                    DimContent(tempDim.toInt(), 0, 0)
                )
                DimSyncManger.callSub(
                    mDevice.identifyId,
                    mDevice.from,
                    17,
                    DimContent(tempDim.toInt())
                )
            }
        }
        // Must come before onFastCommand, because doOnApply reads globalDim from the source
        // control's elements and treats a missing key as "0".
        ctl.elements["globalDim"] = FullCmdUtil.dim.toString()
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot
        )
    }

    //点选块的每一项操作
    private fun saveRadioOptionStep(ctl: Control) {
        val step = FastOptionStep()
        // Applying copies the source's selectIndex and resends that mode's command; the stored
        // command value is the child's cmd parsed as base 16, e.g. "10" gives 16.
        step.doOnApply = { source, target ->
           target.selectIndex= source.selectIndex
            FullCmdUtil.setCmdValue(target.controlName, target.controls[source.selectIndex].cmd.toInt(16))
            MessageHelper.sendNormalCmd(mDevice, target.cmd, target.controls[source.selectIndex].cmd.toInt(), 1)
        }
        mDevice.redoAndUndoManger?.onFastCommand(ctl, step)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot
        )
    }

    /**
     * 选择基础灯光模式变化的操作
     */
    private fun onOptColorChange(ctl: Control, index: Int) {
        // selectIndex is set before initValue so that the setters show the new mode's fields.
        ctl.selectIndex = index
        initValue(ctl.controls[index])
        FullCmdUtil.setCmdValue(ctl.controlName, ctl.controls[index].cmd.toInt(16))
        //单选命令立即生效
        MessageHelper.sendNormalCmd(mDevice, ctl.cmd, ctl.controls[index].cmd.toInt(), 1)
        // Every selection, including the reselect on popup cancel, records a radio step.
        saveRadioOptionStep(ctl)
    }

    /**
     * Routes by controlName, and names not listed are ignored. For OPT_BASE_DIM this method only
     * updates the label and sends no command.
     */
    private fun onElementChange(ctl: Control, v: Int) {
        when (ctl.controlName) {
            "OPT_HUE_SHIFT" -> {
                //Hue微调
                onHueShiftChange(ctl, v)
            }

            "OPT_CCT" -> {
                //色温
                onCctChange(ctl, v)
            }

            "OPT_CCT_SHIFT" -> {
                //色温微调
                onCctShiftChange(ctl, v)
            }

            "OPT_GM" -> {
                //GM
                onGmChange(ctl, v)
            }

            "OPT_HUE" -> {
                //Hue
                onHueChange(ctl, v)
            }

            "OPT_SAT" -> {
                //饱和度
                onSatChange(ctl, v)
            }

            "OPT_BASE_DIM" -> {
                onDimChange(v)
            }
        }
    }

    /**
     * 监听
     */
    private fun initListener() {
        // Tapping the card's top area opens the color popup for this item.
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

    private fun onSatChange(ctl: Control, v: Int) {
        setSatValue(v)
        updValue(ctl, v, byteCount = 1)
    }

    /**
     * Shift values go to the device without touching the cached color values or the swatch.
     */
    private fun onCctShiftChange(ctl: Control, v: Int) {
        updValue(ctl, v)
    }

    private fun onHueShiftChange(ctl: Control, v: Int) {
        updValue(ctl, v)
    }

    /**
     * Each value change writes the item element, FullCmdUtil's command value and a device command
     * sent with a delay of 50. The width is 2 bytes unless given; onSatChange uses 1.
     */
    private fun updValue(ctl: Control, v: Int, byteCount: Int = 2) {
        ctl.elements["item"] = v.toString()
        FullCmdUtil.setCmdValue(ctl.controlName, v)
        MessageHelper.sendNormalCmd(mDevice, ctl.cmd, v, byteCount = byteCount, delay = 50)
    }

    /**
     * 初始化值
     */
    private fun initValue(item: Control) {
        // Hides all detail fields first, so switching modes never leaves the other pair showing.
        initColorText()
        //选择灯光模式带出数值
        if (item.controls.isEmpty()) {
            tvBlack.text = tvValue1.context.getString(SlmModeUtil.getModeName(item.controlName))
            tvBlack.visibility = View.VISIBLE
            setVColor(Color.BLACK)
            return
        }
        // Each setter updates its cached value and reveals fields only for the matching
        // selectIndex; CCT defaults to 5600 when unset, the others to 0.
        for (ctl in item.controls) {
            when (ctl.controlName) {
                "OPT_HUE" -> {
                    // Hue
                    setHueValue(getItem(ctl.elements, "item", 0))
                }

                "OPT_SAT" -> {
                    // Sat
                    setSatValue(getItem(ctl.elements, "item", 0))
                }

                "OPT_GM" -> {
                    //GM
                    setGmValue(getItem(ctl.elements, "item", 0))
                }

                "OPT_CCT" -> {
                    //色温
                    setCctValue(getItem(ctl.elements, "item", 5600))
                }
            }
        }
    }

    //调光参数
    private fun onDimChange(v: Int) {
        // Only the label and dimValue change; v is shown as a percentage, e.g. 40 becomes "40%".
        LogUtil.d("---》环境光 v:" + v)
        tvDimTitle.text = tvDimTitle.context.resources.getText(R.string.ctl_dim)
        tvDimValue.text = "${v}%"
        dimValue = v

    }

    /**
     * Hue and sat are cached alongside cct and gm, so the swatch can be recomputed when only one
     * value of a pair changes.
     */
    private var hueValue = 0
    private var satValue = 100
    /**
     * With selectIndex 1 the swatch is the HSV color at full value, with saturation scaled from
     * percent: hue 120 and sat 50 give HSV (120, 0.5, 1).
     */
    private fun setHueValue(v: Int) {
        hueValue = v
        //Hue
        if (mItem.controls[optColorIndex].selectIndex == 1) { //hue sat
            tvTitle1.text = tvTitle1.context.resources.getText(R.string.ctl_hue)
            tvValue1.text = v.toString()
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(), satValue / 100.0F, 1f)))
        }
    }

    private fun setSatValue(v: Int) {
        satValue = v
        //饱和度
        if (mItem.controls[optColorIndex].selectIndex == 1) { //hue sat
            tvTitle2.text = tvTitle1.context.resources.getText(R.string.ctl_sat)
            tvValue2.text = "${v}%"
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(), satValue / 100.0F, 1f)))
        }
    }

    /**
     * With selectIndex 0 the swatch color is sampled from cctBitmap for the current cct and gm, so
     * both cached values must be current.
     */
    private fun setCctValue(v: Int) {
        cctValue = v
        if (mItem.controls[optColorIndex].selectIndex == 0) { //色温 gm
            tvTitle1.text = tvTitle1.context.resources.getText(R.string.ctl_cct)
            tvValue1.text = "${v}K"
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE // Cct 与Gm 是一组 两边都显示
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }

    private fun setGmValue(v: Int) {
        // gmValue is updated before recoloring, so the swatch uses the new gm with the cached cct.
        gmValue = v
        if (mItem.controls[optColorIndex].selectIndex == 0) { //色温 gm
            tvTitle2.text = tvTitle1.context.resources.getText(R.string.ctl_gm)
            tvValue2.text = v.toString()
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE // Cct 与Gm 是一组 两边都显示
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }


    /**
     * Mirrors the device's toggleStatus; sync code 0 updates both together.
     */
    private var toggleState: Boolean = true
    /**
     * Dark background with corners of 6 for the top area.
     */
    private fun drawView() {
        val drawable = quickDrawable
            .color(ContextCompat.getColor(vTop.context, R.color.cDark1))
            .corner(6)
        drawable.into(vTop)
    }

    /**
     * Besides painting, this caches the color and forwards it to the popup when one exists.
     */
    private fun setVColor(tempColor: Int) {
        val drawable = quickDrawable
            .color(tempColor)
            .corner(4)
        drawable.into(vColor)
        colorDesPop?.setColor(tempColor)
        this.tempColor = tempColor
    }

    /**
     * Snapshot written on sync code 15 and written back on code 16; the fields are empty strings
     * until the first 15.
     */
    private var tempRatio = ""
    private var tempSyncRatio = ""
    private var tempSyncDim = ""
    private var tempGlobalDim = ""
    private fun initDimSync(
        item: Control,
    ) { //改变环境光的亮度
        // Registered under the item's uuid. Every event is dropped while the item's visible
        // element is 0, and an absent element counts as 1.
        DimSyncManger.addSubListener(item.uuid, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(cmd: Int, content: Any) {
                val visible = getItem(mItem.elements, "visible", 1)
                if (visible == 0) {
                    return
                }
                when (cmd) {
                    // Codes 1 and 4 carry a new global dim, which onSyncDimChange rescales.
                    1, 4 -> {
                        val dimContent = content as DimContent
                        onSyncDimChange(dimContent.value)
                    }

                    // Reverts the ratio fields to the values saveCloseRatio stored when the light
                    // was last turned off.
                    17 -> {
                        // 接收调光，关闭上次比例
                        val ambientItem =
                            findDimItem()
                        if (ambientItem == null) return
                        ambientItem.elements["ratio"] = ambientItem.elements["closeRatio"].toString()
                        ambientItem.elements["syncRatio"] = ambientItem.elements["closeSyncRatio"].toString()
                        ambientItem.elements["syncDim"] = ambientItem.elements["closeSyncDim"].toString()
                    }
                    15 -> {
                        val ambientItem =
                            findDimItem()
                        if (ambientItem == null) return
                        tempRatio = ambientItem.elements["ratio"].toString()
                        tempSyncRatio = ambientItem.elements["syncRatio"].toString()
                        tempSyncDim = ambientItem.elements["syncDim"].toString()
                        tempGlobalDim = FullCmdUtil.dim.toString()
                    }

                    16 -> {
                        val ambientItem =
                            findDimItem()
                        if (ambientItem == null) return
                        ambientItem.elements["ratio"] = tempRatio
                        ambientItem.elements["syncRatio"] = tempSyncRatio
                        ambientItem.elements["syncDim"] = tempSyncDim
                        ambientItem.elements["globalDim"] = tempGlobalDim
                        val syncRatio = getItem(ambientItem.elements, "syncRatio", 0)
                        val syncDim = getItem(ambientItem.elements, "syncDim", 0)
                        val globalDim = getItem(ambientItem.elements, "globalDim", 0)
                        // Scales the saved ambient dim by the restored global dim: syncRatio 30,
                        // syncDim 60 and globalDim 80 give 30/60*80 = 40. A zero syncDim or
                        // globalDim forces 0.
                        if (syncDim > 0 && globalDim > 0) {
                            val temp = (syncRatio.toFloat() / syncDim * globalDim).toInt()
                            FullCmdUtil.syncEffectMaxDim(
                                ambientItem.uuid,
                                temp,
                                ambientItem
                            )
                            ambientItem.elements["item"] = temp.toString()
                        } else {
                            FullCmdUtil.syncEffectMaxDim(
                                ambientItem.uuid,
                                0,
                                ambientItem
                            )
                            ambientItem.elements["item"] = "0"
                        }

                        ambientItem.elements["item"]?.let {
                            onDimChange(
                                it.toInt(),
                            )
                        }
                    }
                    0 -> {
                        val toggleContent = content as ToggleContent
                        val ambientItem =
                            findDimItem()
                        if (ambientItem == null) return
                        // When turned on, the ambient dim follows the toggle value through the
                        // saved ratio, or equals the value when no syncDim was saved. When turned
                        // off, the ratio is saved first and the ambient dim drops to 0.
                        toggleState = toggleContent.toggleState
                        mDevice.toggleStatus = if (toggleState) 1 else 0
                        if (toggleContent.toggleState) {
                            FullCmdUtil.dim = toggleContent.value
                            val syncRatio = getItem(ambientItem.elements, "syncRatio", 0)
                            val syncDim = getItem(ambientItem.elements, "syncDim", 0)
                            LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                            if (syncDim > 0) {
                                val temp = (syncRatio.toFloat() / syncDim * toggleContent.value).toInt()
                                FullCmdUtil.syncEffectMaxDim(
                                    ambientItem.uuid,
                                    temp,
                                    ambientItem
                                )
                                ambientItem.elements["item"] = temp.toString()
                            } else {
                                FullCmdUtil.syncEffectMaxDim(
                                    ambientItem.uuid,
                                    toggleContent.value,
                                    ambientItem
                                )
                                ambientItem.elements["item"] = toggleContent.value.toString()
                            }
                        } else {
                            // 关闭,保存关闭时的值，打开时再用
                            saveCloseRatio(ambientItem)
                            // The global dim is set only after saveCloseRatio, which reads the
                            // previous value.
                            FullCmdUtil.dim = toggleContent.value
                            FullCmdUtil.syncEffectMaxDim(
                                ambientItem.uuid,
                                0,
                                ambientItem
                            )
                            ambientItem.elements["item"] = "0"
                        }
                        ambientItem.elements["item"]?.let {
                            onDimChange(
                                it.toInt(),
                            )
                        }
                    }
                    // Code 6 reseeds the ratio from the current item value and global dim.
                    6 -> {
                        val ambientItem =
                            findDimItem()
                        if (ambientItem == null) return
                        saveSync(ambientItem)
                    }

                    else -> {

                    }
                }
            }

        })
    }

    /**
     * Records nothing when the ambient dim or the global dim is 0, so a later code 17 reverts to
     * an earlier snapshot. Otherwise it stores the item value as both the live ratio and the close
     * ratio, with the magnitude of the global dim as divisor, e.g. item 30 and dim -50 give
     * syncDim 50.
     */
    private fun saveCloseRatio(item: Control) {
        val closeValue = item.elements["item"].toString().toIntOrNull() ?: 0
        if (closeValue > 0 && abs(FullCmdUtil.dim) > 0) {

            item.elements["ratio"] = item.elements["item"].toString()
            item.elements["syncRatio"] = item.elements["item"].toString()
            item.elements["syncDim"] = abs(FullCmdUtil.dim).toString()
            item.elements["closeRatio"] = item.elements["item"].toString()
            item.elements["closeSyncRatio"] = item.elements["item"].toString()
            item.elements["closeSyncDim"] = abs(FullCmdUtil.dim).toString()

        }
    }

    /**
     * A zero global dim forces the ambient dim to 0. Otherwise it scales like code 16 but with the
     * incoming value: syncRatio 20, syncDim 50 and value 99 give 39.6, truncated to 39. With no
     * saved syncDim the ambient dim takes the value directly.
     */
    private fun onSyncDimChange(value: Int) {
        val ambientItem =
            findDimItem()
        if (ambientItem == null) return
        FullCmdUtil.dim = value
        if (value == 0) {
            ambientItem.elements["item"] = value.toString()
            FullCmdUtil.syncEffectMaxDim(
                ambientItem.uuid,
                value,
                ambientItem
            )
        } else {
            val syncRatio = getItem(ambientItem.elements, "syncRatio", 0)
            val syncDim = getItem(ambientItem.elements, "syncDim", 0)
            LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
            if (syncDim > 0) {
                val temp = (syncRatio.toFloat() / syncDim * value).toInt()
                FullCmdUtil.syncEffectMaxDim(
                    ambientItem.uuid,
                    temp,
                    ambientItem
                )
                ambientItem.elements["item"] = temp.toString()
            } else {
                FullCmdUtil.syncEffectMaxDim(
                    ambientItem.uuid,
                    value,
                    ambientItem
                )
                ambientItem.elements["item"] = value.toString()
            }

        }

        ambientItem.elements["item"]?.let {
            onDimChange(
                it.toInt(),
            )

        }
    }

    /**
     * Skipped while the global dim is negative; otherwise the current item value becomes the ratio
     * numerator and the global dim its divisor.
     */
    private fun saveSync(item: Control) {
        if (FullCmdUtil.dim >= 0) {
            item.elements["ratio"] = getItem(item.elements, "item", "0")
            item.elements["syncRatio"] = getItem(item.elements, "item", "0")
            item.elements["syncDim"] = FullCmdUtil.dim.toString()
        }
    }

    /**
     * Returns the first OPT_BASE_DIM control, or null when the card has none; every dim path stops
     * on null.
     */
    private fun findDimItem(): Control? {
        for (i in mItem.controls.indices) {
            if (mItem.controls[i].controlName == "OPT_BASE_DIM") {
                return mItem.controls[i]
            }
        }
        return null
    }

    /**
     * Created on the first popup cancel, then shown over the Activity with a time argument of 2000
     * after the values are restored.
     */
    private val circleLoadingDialog: CircleLoadingDialog by lazy {
        CircleLoadingDialog()
    }

}
