/*
 * Drives one street-light row of a control list, numbered idx + 1, from a Control tree and its
 * TargetDevice. mount binds the row's views, attaches change callbacks to the Control tree, loads
 * the cached fields and registers a dim-sync listener. Each callback or popup result goes through
 * onElementChange or onOptColorChange into an on*Change handler. The handler updates a cached
 * field, rebuilds the row's hex snapshot in createCmdList and sends a command "50" payload to the
 * device. Undo steps are recorded as FastOptionStep callbacks that replay those same handlers. The
 * OPT_DIM control's ratio, syncRatio and syncDim elements scale this row's dim against the global
 * FullCmdUtil.dim.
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
import com.mimerex.common.nancmd.CmdUtil
import com.mimerex.common.util.ColorUtil
import com.mimerex.common.util.getImage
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
 * idx is zero-based, and the light number written into payloads, hex snapshots and titles is idx +
 * 1. For example, idx 0 gives byte 1 and title "… 1".
 */
class StreetLightDesProcess(val idx: Int) : IControlProcess {
    private lateinit var cl2: View
    private lateinit var cl3: View
    private lateinit var cl1: View
    private lateinit var mItem: Control
    private lateinit var mDevice: TargetDevice
    /**
     * Shown for 2000 ms after the colour popup is cancelled and its values have been reapplied.
     */
    private val circleLoadingDialog: CircleLoadingDialog by lazy { CircleLoadingDialog() }
    //优先操作光色
    private var optColor = 1   //1:白平衡模式，2：HSI模式
    //亮度
    private var dimValue = 50
    //相关色温
    private var cctValue = 5600
    /**
     * Cached OPT_GM value, sent and shown together with cctValue when optColor is 1.
     */
    private var gmValue = 0
    //hsi
    private var hueValue = 0
    /**
     * Percent scale: setters and initColor divide it by 100 to get the HSV saturation, so 100
     * becomes 1.0.
     */
    private var satValue = 100
    //像素长度
    private var pixelLength = 1
    //间距范围
    private var intervalL = 1
    /**
     * Default 60 matches the fallback that initValue uses when the range control has no maxItem
     * element.
     */
    private var intervalH = 60
    //移动速度
    private var moveSpeed = 1

    /**
     * When true, dim values are shown divided by ten with one decimal (505 → "50.5%"), and
     * toLt1000Dim is applied to them before they are sent or snapshotted.
     */
    private var isLt1000 = false
    /**
     * When false, setDimValue shows "0%" but still caches the real value.
     */
    private var toggleState = true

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
    private lateinit var tvBlack: TextView
    /**
     * Loaded on first use from vTop's resources, so it must not be read before initView has bound
     * vTop.
     */
    private val cctBitmap: Bitmap by lazy {
        getImage(vTop.context.resources, 183, R.drawable.im_temperature)
    }
    private val quickDrawable = QuickDrawable()
    /**
     * Last colour drawn into vColor; it is handed to the popup when the popup opens.
     */
    private var tempColor = 0
    /**
     * Looked up from the hosting activity's decor view on the first tap, then reused.
     */
    private var colorDesPop : ColorDesVerticalView? = null
    /**
     * These four hold a snapshot of the dim control taken on sync event 15, which event 16 writes
     * back.
     */
    private var tempRatio: String = ""
    private var tempSyncRatio: String = ""
    private var tempSyncDim: String = ""
    private var tempGlobalDim: String = ""
    /**
     * Position of the OPT_COLOR child in mItem.controls, or -1 when there is none. The colour
     * setters index mItem.controls[radioIndex] directly, so they expect it to be set.
     */
    private var radioIndex = -1

    /**
     * Order matters: isLt1000 must be set before initView formats dim text, and views must be
     * bound before initListener uses vTop. initDimSync runs last and registers under mItem.uuid.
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
        // Toggle status 1 means on; any other value makes the dim label read "0%".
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
        // Hides both value columns; the setters then reveal only the pair belonging to the
        // selected colour mode.
        initColorText()
        tvName.text = "${tvName.context.getText(R.string.title_street_light)} ${idx + 1}"
        // Starts the preview as white; initValue and initColor then replace it once the values are
        // read.
        setVColor(Color.WHITE)
        initControls()
        drawView()
    }

    private fun initColorText(){
        // Titles and values become INVISIBLE and keep their space, while the dividers and cl2/cl3
        // become GONE and collapse.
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
        // The cast requires the row's context to be an Activity.
        colorDesPop ?:run {
            colorDesPop = (vTop.context as Activity).window.decorView.findViewById(com.mimerex.index.R.id.colorDesVerticalView)
        }
        // Runs when the popup is cancelled and receives the popup's values. It pushes them back
        // into the Control elements, FullCmdUtil and the device, then restores the undo state
        // saved on open.
        colorDesPop?.onCancelStreetLight = {c,cct,gm,hue,sat,dim,pxlLength,intervalL,intervalH,speed,gDim->
            if(radioIndex>-1){
              // All four colour values are cached before any handler runs, so each preview colour
              // computed inside the handlers pairs the new value with its new partner value, not a
              // stale one.
              setCctValue(cct)
              setGmValue(gm)
              setHueValue(hue)
              setSatValue(sat)
            }
            resetControlValue(cct,gm,hue,sat,dim,pxlLength,intervalL,intervalH,speed,gDim)
            DimSyncManger.callSub(mDevice.identifyId, mDevice.from, 16, DimContent(FullCmdUtil.dim))
            for (fi in 0 until mItem.controls.size) {
                if(mItem.controls[fi].controlName == "OPT_COLOR"){
                    radioIndex = fi
                }else if(mItem.controls[fi].controlName == "OPT_PIXEL_LENGTH"){
                    onPixelLengthChange(pxlLength)
                }else if(mItem.controls[fi].controlName == "OPT_INTERVAL_RANGE"){
                    onIntervalRangeChange("minItem",intervalL)
                    onIntervalRangeChange("maxItem",intervalH)
                }else if(mItem.controls[fi].controlName == "OPT_MOVE_SPEED"){
                    onMoveSpeedChange(speed)
                }
            }
            if(radioIndex>-1){
                // Reselecting the popup's mode c also sends the mode command and records a radio
                // undo step.
                onOptColorChange(mItem.controls[radioIndex],c)
            }
            mDevice.redoAndUndoManger?.restore()
            circleLoadingDialog.showAsTime(tvTitle1.context as Activity, 2000L)
        }
        // Event 15 snapshots the dim control's ratio fields and the global dim before the popup
        // can change them; the cancel path restores them with event 16.
        DimSyncManger.callSub(mDevice.identifyId, mDevice.from, 15, DimContent(FullCmdUtil.dim))
        colorDesPop?.setMajorDimValue(FullCmdUtil.dim)
        colorDesPop?.show()
        colorDesPop?.setData(mDevice,item.controls)
        colorDesPop?.setTitle("${vColor.context.getText(R.string.title_street_light)} ${idx + 1}")
        colorDesPop?.setColor(tempColor)
        mDevice.redoAndUndoManger?.save()
        // cc is the selected mode position, or 0 when there is no OPT_COLOR child.
        val cc = if(radioIndex>-1) mItem.controls[radioIndex].selectIndex else 0
        colorDesPop!!.setParamStreetLight(cc,cctValue,gmValue,hueValue,satValue,dimValue,pixelLength,intervalL,intervalH,moveSpeed)
        // initColor goes through setVColor, which also pushes the preview colour into the
        // now-visible popup.
        if(radioIndex>-1){
            initColor()
        }
    }

    /**
     * Writes the popup's values into the Control elements and the FullCmdUtil command values, then
     * replays the colour handlers so the device receives them. The dim part sends through the
     * OPT_DIM control's own cmd, not through the "50" payload.
     */
    private fun resetControlValue(cct: Int, gm: Int, hue: Int, sat: Int, dim: Int, pxlLength: Int, intervalL: Int, intervalH: Int, speed: Int, majorDimValue:Int) {
        //global dim
        mItem.controls.firstOrNull{it.controlName =="OPT_DIM"}?.let {
            FullCmdUtil.syncEffectMaxDim(it.uuid, dim, it)
            FullCmdUtil.dim = majorDimValue
            // For example, on an LT_1000 device dim becomes dim.toCommandDim().toLt1000Dim();
            // other devices use only toCommandDim.
            MessageHelper.sendNormalCmd(mDevice,it.cmd,if (mDevice.luminance == "LT_1000") dim.toCommandDim().toLt1000Dim() else dim.toCommandDim())
            setDimValue(dim)
            // Event 10 goes to the main listener with the popup's major dim value.
            DimSyncManger.callMain(10, DimContent(majorDimValue))
            it.elements["item"] = dim.toString()
            it.callUIChange?.invoke("item", dim)
            // saveSync runs after the item element is updated, so the new dim becomes the ratio
            // baseline against the global dim.
            saveSync(it)
        }

        for (i in 0 until mItem.controls.size) {
            if(mItem.controls[i].controlName == "OPT_PIXEL_LENGTH"){
                mItem.controls[i].elements["item"] = pxlLength.toString()
                FullCmdUtil.setCmdValue(mItem.controls[i].controlName, pxlLength)
            }else if(mItem.controls[i].controlName == "OPT_INTERVAL_RANGE"){
                FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_L",intervalL)
                FullCmdUtil.setCmdValue("OPT_INTERVAL_RANGE_H",intervalL)//直接与范围低值保持一致
                mItem.controls[i].elements["minItem"] = intervalL.toString()
                mItem.controls[i].elements["maxItem"] = intervalH.toString()
            }else if(mItem.controls[i].controlName == "OPT_MOVE_SPEED"){
                mItem.controls[i].elements["item"] = speed.toString()
                FullCmdUtil.setCmdValue(mItem.controls[i].controlName, speed)
            }
        }

        // Everything below reaches into the OPT_COLOR subtree, so it stops here when there is
        // none.
        if(radioIndex<0)return

        // Walks two levels: each colour mode child, then that mode's own child controls.
        for(a in mItem.controls[radioIndex].controls){
            for(b in a.controls)
                when (b.controlName) {
                    "OPT_GM" -> { ///gm
                        onGmChange(gm)
                    }
                    "OPT_INTERVAL_RANGE" -> {
                        onIntervalRangeChange("minItem",intervalL)
                        onIntervalRangeChange("maxItem",intervalH)
                    }
                    "OPT_CCT" -> {
                        onCctChange(cct)
                    }
                    "OPT_HUE" -> {
                        onHueChange(hue)
                    }
                    "OPT_SAT" -> {
                        onSatChange(sat)
                    }
                    "OPT_MOVE_SPEED" -> {
                        onMoveSpeedChange(speed)
                    }
                    "OPT_PIXEL_LENGTH" -> {
                        onPixelLengthChange(pxlLength)
                    }
                }
        }
        initColorText()
        // initValue reads only the selected mode's subtree, so labels and preview match the mode
        // that is now selected.
        initValue(mItem.controls[radioIndex].controls[mItem.controls[radioIndex].selectIndex])
    }

    /**
     * Attaches callbacks to each top-level control and to the grandchildren of OPT_COLOR. It then
     * loads the cached fields and seeds the dim ratio fields.
     */
    private fun initControls() {
        for (i in 0 until mItem.controls.size) {
            if(mItem.controls[i].controlName == "OPT_COLOR"){
                radioIndex = i
            }else if(mItem.controls[i].controlName =="OPT_INTERVAL_RANGE"){
                val rangeControl = mItem.controls[i]
                // Resends both range ends from rangeControl's elements (missing keys become 0),
                // then records one undo step holding both ends.
                rangeControl.onRangeChange = {c->
                    onElementChange(c,c.controlName,"minItem",getItem(rangeControl.elements,"minItem",0))
                    onElementChange(c,c.controlName,"maxItem",getItem(rangeControl.elements,"maxItem",0))
                    saveSlipRangeOptionStep(rangeControl)
                }

                // value must be an integer string because of toInt. An undo step is recorded only
                // when the caller passes save = true, and the callback always returns true.
                rangeControl.onElementChange = { c, key, value, save ->
                    LogUtil.d("onElementChangeonElementChange")
                    onElementChange(c,c.controlName,key,value.toInt())
                    if(save){
                        saveSlipOptionStep(c,key)
                    }
                    true
                }
            }else{
                mItem.controls[i].onElementChange = { c, key, value, save ->
                    onElementChange(c,c.controlName,key,value.toInt())
                    if(save){
                        saveSlipOptionStep(c,key)
                    }
                    true
                }
            }
        }

        if(radioIndex>-1){
            // Switching modes goes through onOptColorChange, which sends the mode command and
            // records a radio undo step.
            mItem.controls[radioIndex].onChildIndexChange = { c, i ->
                onOptColorChange(c, i)
            }

            // Controls inside each colour mode get the same handler as top-level controls.
            for(a in mItem.controls[radioIndex].controls){
                for(b in a.controls)
                    b.onElementChange = { c, key, value, save ->
                        onElementChange(c,c.controlName,key,value.toInt())
                        if(save){
                            saveSlipOptionStep(c,key)
                        }

                        true
                    }
            }
        }

        initColorText()
        // Walks the whole tree depth-first to fill every cached field before the dim text is
        // shown.
        initValue(mItem)

        val dm = findDimItem()
        dm?.let {
            saveSync(it)
            // Shows the stored item text directly; LT_1000 formatting parses it as a number.
            onDimChangeUI(it.elements["item"].toString())
            FullCmdUtil.syncEffectMaxDim(
                it.uuid,
                getItem(it.elements, "item", 0),
                it
            )
        }
    }

    /**
     * The parameter shadows the mItem field. On apply, both stored ends are copied into the
     * control and each end's command is sent again.
     */
    private fun saveSlipRangeOptionStep(mItem: Control) {
        val optionStepBack = FastOptionStep()
        optionStepBack.setDoOnApply { optionStep, control ->
            control.elements["minItem"] = getItem(optionStep.elements,"minItem","0")
            control.elements["maxItem"] = getItem(optionStep.elements,"maxItem","0")
            onElementChange(optionStep,optionStep.controlName,"minItem",getItem(optionStep.elements,"minItem",0))
            onElementChange(optionStep,optionStep.controlName,"maxItem",getItem(optionStep.elements,"maxItem",0))
        }
        mDevice.redoAndUndoManger?.onFastCommand(mItem, optionStepBack)
        // resetTemp with configRoot follows every recorded step.
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }

    /**
     * On apply, the stored element under key is copied back and replayed. The stored global dim is
     * then restored: if it is above 0, the effect max dim is set and main event 10 is sent with
     * flag 1. Otherwise main event 10 is sent with flag 0, followed by sub event 17 to put back
     * the close-ratio fields.
     */
    private fun saveSlipOptionStep(mItem: Control,key:String) {
        val optionStepBack = FastOptionStep()
        optionStepBack.setDoOnApply { optionStep, control ->
            control.elements[key] = getItem(optionStep.elements,key,"0")
            onElementChange(optionStep,optionStep.controlName,key,getItem(optionStep.elements,key,0))

            // A step without globalDim is treated as "0", so it takes the else branch.
            val globalDimValue = optionStep.elements["globalDim"] ?: "0"
            if(globalDimValue.toInt()>0){
                FullCmdUtil.setEffectMaxDim(optionStep.uuid,getItem(optionStep.elements,key,0),optionStep)
                FullCmdUtil.dim = globalDimValue.toInt()
                DimSyncManger.callMain(10, DimContent(globalDimValue.toInt(),0,1))
            }else{
                FullCmdUtil.dim = globalDimValue.toInt()
                DimSyncManger.callMain(10, DimContent(globalDimValue.toInt(),0,0))
                DimSyncManger.callSub(mDevice.identifyId, mDevice.from, 17, DimContent(globalDimValue.toInt()))
            }
        }

        // Written into mItem's elements before onFastCommand; the apply callback reads globalDim
        // from the step's elements.
        mItem.elements["globalDim"] = FullCmdUtil.dim.toString()
        mDevice.redoAndUndoManger?.onFastCommand(mItem, optionStepBack)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }

    /**
     * On apply, only selectIndex and the mode command are restored; labels and preview are left as
     * they are.
     */
    private fun saveRadioOptionStep(ctl: Control) {
        val optionStepBack = FastOptionStep()
        optionStepBack.setDoOnApply { optionStep, control ->
            control.selectIndex = optionStep.selectIndex
            // cmd holds a hex string, so "02" parses to 2.
            val opCol = control.controls[optionStep.selectIndex].cmd.toInt(16)
            sendOptColorCmd(opCol)
        }

        mDevice.redoAndUndoManger?.onFastCommand(ctl, optionStepBack)
        mDevice.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)
    }

    /**
     * selectIndex is set first because the setters called from initValue check it to decide which
     * labels to reveal.
     */
    private fun onOptColorChange(ctl: Control,optIndex: Int) {
        ctl.selectIndex = optIndex
        initColorText()
        initValue(ctl.controls[optIndex])
        // The mode number decides the extra bytes: 1 appends CCT and GM, 2 appends hue and
        // saturation, and any other value appends nothing.
        val opCol = ctl.controls[optIndex].cmd.toInt(16)

        sendOptColorCmd(opCol)
        saveRadioOptionStep(ctl)
    }

    /**
     * Dispatches by control name. k only matters for OPT_INTERVAL_RANGE, optionStep is only used
     * for OPT_DIM, and unknown names are ignored.
     */
    private fun onElementChange(optionStep: Control,name: String, k: String, v: Int){
        when (name) {
            "OPT_GM" -> {
                onGmChange(v)
            }
            "OPT_INTERVAL_RANGE" -> {
                onIntervalRangeChange(k, v)
            }
            "OPT_CCT" -> {
                onCctChange(v)
            }
            "OPT_DIM" -> {
                onDimChange(optionStep.uuid,v, optionStep)
            }
            "OPT_HUE" -> {
                onHueChange(v)
            }
            "OPT_SAT" -> {
                onSatChange(v)
            }
            "OPT_MOVE_SPEED" -> {
                onMoveSpeedChange(v)
            }
            "OPT_PIXEL_LENGTH" -> {
                onPixelLengthChange(v)
            }
        }
    }
    private fun initListener(){
        // Tapping the row opens the colour popup.
        vTop.setOnClickListener {
            showColorDesPop(mItem)
        }
    }
    // payload for command 0x50: street light number, operation type, value bytes
    private fun getStreetLightDesCmd(opType: Int,v: List<Byte>): MutableList<Byte> {
        // For example, idx 2 with opType 7 and value [5] gives [3, 7, 5].
        val list = mutableListOf<Byte>()
        list.add((idx+1).to1Byte())
        list.add(opType.to1Byte())
        list.addAll(v)
        return list
    }

    /**
     * Op type 2 carries dim as two bytes. FullCmdUtil.dim is reset to effectDim after
     * setEffectMaxDim, and setDimValue runs before createCmdList so the snapshot holds the new
     * dim.
     */
    private fun onDimChange(uuid: String, v: Int,item:Control) {
        FullCmdUtil.setEffectMaxDim(uuid,v,item)
        FullCmdUtil.dim = FullCmdUtil.effectDim
        setDimValue(v)
        if(mDevice.luminance== "LT_1000"){
            val cmd = getStreetLightDesCmd(2,v.toLt1000Dim().to2Byte())
            createCmdList()
            // 80.toString(16) is "50", the command the payloads are sent under.
            MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
            return
        }
        val cmd = getStreetLightDesCmd(2,v.to2Byte())
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
    }

    /**
     * Op type 7 sends pixel length as a single byte.
     */
    private fun onPixelLengthChange(v: Int) {
        setPixelLengthValue(v)
        val cmd = getStreetLightDesCmd(7,mutableListOf(v.to1Byte()))
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
    }

    /**
     * "minItem" sends the low end as op type 8; any other key is treated as the high end and sent
     * as op type 9.
     */
    private fun onIntervalRangeChange(k: String, v: Int) {
        if(k=="minItem"){
            setIntervalLValue(v)
            val cmd = getStreetLightDesCmd(8,mutableListOf(v.to1Byte()))
            createCmdList()
            MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
        }else{
            setIntervalHValue(v)
            val cmd = getStreetLightDesCmd(9,mutableListOf(v.to1Byte()))
            createCmdList()
            MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
        }
    }

    private fun onMoveSpeedChange(v: Int) {
        setMoveSpeedValue(v)
        val cmd = getStreetLightDesCmd(10,mutableListOf(v.to1Byte()))
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
    }

    /**
     * CCT (op 3) and GM (op 5) set optColor to 1, while hue (op 4) and saturation (op 6) set it to
     * 2. This happens before createCmdList, so the snapshot carries the pair that was just edited.
     */
    private fun onCctChange(v: Int) {
        setCctValue(v)
        val cmd = getStreetLightDesCmd(3,v.to2Byte())
        optColor = 1
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
    }

    private fun onGmChange(v: Int) {
        setGmValue(v)
        val cmd = getStreetLightDesCmd(5,v.to2Byte())
        optColor = 1
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
    }

    private fun onHueChange(v: Int) {
        setHueValue(v)
        val cmd = getStreetLightDesCmd(4,v.to2Byte())
        optColor = 2
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
    }

    private fun onSatChange(v: Int) {
        setSatValue(v)
        val cmd = getStreetLightDesCmd(6,v.to2Byte())
        optColor = 2
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice,80.toString(16),cmd)
    }

    /**
     * Op type 1 payload is [light number, 1, mode], followed by the current pair for modes 1 and
     * 2. For example, mode 1 with cct 5600 and gm 0 adds the two bytes of 5600 and then the two of
     * 0.
     */
    private fun sendOptColorCmd(opColor: Int){
        val list = mutableListOf<Byte>()
        list.add((idx+1).to1Byte())
        list.add(1.to1Byte())
        list.add(opColor.to1Byte())
        when(opColor){
            1 ->{
                list.addAll(cctValue.to2Byte())
                list.addAll(gmValue.to2Byte())
            }
            2 ->{
                list.addAll(hueValue.to2Byte())
                list.addAll(satValue.to2Byte())
            }
        }
        // optColor is updated before createCmdList so the snapshot matches the mode just sent.
        optColor = opColor
        createCmdList()
        MessageHelper.sendNormalCmd(mDevice,80.toString(16),list)
    }

    /**
     * Builds the row's full state as one hex string and stores it under mItem.controlName plus the
     * light number. Field widths passed to getHexStr are 2 for light, 2 for mode, 4 for dim, 4 and
     * 4 for the colour pair (or "0000""0000" for other modes), then 2 each for pixel length,
     * interval low, interval high and speed.
     */
    private fun createCmdList(){
        val list = mutableListOf<String>()
        list.add(CmdUtil.getHexStr(idx + 1, 2))
        list.add(CmdUtil.getHexStr(optColor, 2))
        list.add((if(mDevice.luminance== "LT_1000"){ CmdUtil.getHexStr(dimValue.toLt1000Dim(), 4) }else{ CmdUtil.getHexStr(dimValue, 4)}))
        when(optColor){
            1->{
                list.add(CmdUtil.getHexStr(cctValue, 4))
                list.add(CmdUtil.getHexStr(gmValue, 4))
            }
            2->{
                list.add(CmdUtil.getHexStr(hueValue, 4))
                list.add(CmdUtil.getHexStr(satValue, 4))
            }
            else->{
                list.add("0000")
                list.add("0000")
            }
        }
        list.add(CmdUtil.getHexStr(pixelLength, 2))
        list.add(CmdUtil.getHexStr(intervalL, 2))
        list.add(CmdUtil.getHexStr(intervalH, 2))
        list.add(CmdUtil.getHexStr(moveSpeed, 2))
        FullCmdUtil.setCmdValue(mItem.controlName+(idx + 1),list.joinToString(""))
    }

    /**
     * Depth-first, so children are read before their parent's entry, and a later match of the same
     * name overwrites an earlier one. Missing keys fall back to 5600 for CCT, 60 for the interval
     * high end, 1 for speed and pixel length, and 0 for the rest. Interval, speed and pixel length
     * are cached without any UI change.
     */
    private fun initValue(item: Control){
        for(j in 0 until item.controls.size) {
            if(item.controls[j].controls.isNotEmpty()){
                initValue(item.controls[j])
            }
            when(item.controls[j].controlName){
                "OPT_GM"->{
                    setGmValue(getItem(item.controls[j].elements,"item",0))
                }
                "OPT_INTERVAL_RANGE"->{
                    intervalL = getItem(item.controls[j].elements,"minItem",0)
                    intervalH = getItem(item.controls[j].elements,"maxItem",60)
                }
                "OPT_CCT"->{
                    setCctValue(getItem(item.controls[j].elements,"item",5600))
                }
                "OPT_DIM"->{
                    setDimValue(getItem(item.controls[j].elements,"item",0))
                }
                "OPT_HUE"->{
                    setHueValue(getItem(item.controls[j].elements,"item",0))
                }
                "OPT_SAT"->{
                    setSatValue(getItem(item.controls[j].elements,"item",0))
                }
                "OPT_MOVE_SPEED"->{
                    moveSpeed = getItem(item.controls[j].elements,"item",1)
                }
                "OPT_PIXEL_LENGTH"->{
                    pixelLength = getItem(item.controls[j].elements,"item",1)
                }
            }
        }

        // Runs at every recursion level, so the preview is redrawn as soon as any subtree
        // finishes.
        if(radioIndex>-1){
            initColor()
        }

    }

    /**
     * Chooses the preview from the selected mode's name; any other name leaves the current colour.
     * For example, hue 120 with sat 50 becomes HSVToColor([120, 0.5, 1]), a half-saturated green
     * at full value.
     */
    private fun initColor(){
        when(mItem.controls[radioIndex].controls[mItem.controls[radioIndex].selectIndex].controlName){
            "C_BLACK"->{
                setVColor(Color.BLACK)
            }
            "C_HSI"->{
                setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(),(satValue/100f),1f)))
            }
            "C_CCT"->{
                setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
            }
        }
    }
    private fun setDimValue(v: Int){
        tvDimTitle.text = tvDimTitle.context.resources.getText(com.mimerex.index.R.string.ctl_dim)
        // String.format uses the default locale, so the decimal separator may be a comma. For
        // example, v = 505 on LT_1000 shows "50.5%" and v = 50 elsewhere shows "50%".
        tvDimValue.text = if(toggleState) "${if(isLt1000) String.format("%.1f",v/10f)else v}%" else "0%"
        dimValue = v
    }

    /**
     * Labels are tied to child positions: position 0 shows CCT/GM and position 1 shows hue/sat. In
     * any other mode the value is only cached.
     */
    private fun setCctValue(v: Int){
        cctValue = v
        if(mItem.controls[radioIndex].selectIndex == 0){
            tvTitle1.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_cct)
            tvValue1.text = "${v}K"
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }
    private fun setGmValue(v: Int){
        gmValue = v
        if(mItem.controls[radioIndex].selectIndex == 0){
            tvTitle2.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_gm)
            tvValue2.text = "$v"
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            setVColor(ColorUtil.getCctColor(cctBitmap, cctValue, gmValue))
        }
    }
    private fun setHueValue(v: Int){
        hueValue = v
        if(mItem.controls[radioIndex].selectIndex == 1){
            tvTitle1.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_hue)
            tvValue1.text = "$v"
            tvTitle1.visibility = View.VISIBLE
            tvValue1.visibility = View.VISIBLE
            v1.visibility = View.VISIBLE
            cl2.visibility = View.VISIBLE
            setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(),(satValue/100f),1f)))
        }
    }
    private fun setSatValue(v: Int){
        satValue = v
        if(mItem.controls[radioIndex].selectIndex == 1){
            tvTitle2.text = tvTitle1.context.resources.getText(com.mimerex.index.R.string.ctl_sat)
            tvValue2.text = "${v}%"
            tvTitle2.visibility = View.VISIBLE
            tvValue2.visibility = View.VISIBLE
            v2.visibility = View.VISIBLE
            cl3.visibility = View.VISIBLE
            setVColor(Color.HSVToColor(floatArrayOf(hueValue.toFloat(),(satValue/100f),1f)))
        }
    }
    /**
     * This setter and the three below only cache values for createCmdList and the popup; they
     * change no UI.
     */
    private fun setPixelLengthValue(v: Int){
        pixelLength = v
    }
    private fun setIntervalLValue(v: Int){
        intervalL = v
    }
    private fun setIntervalHValue(v: Int){
        intervalH = v
    }
    private fun setMoveSpeedValue(v: Int){
        moveSpeed = v
    }

    /**
     * Gives vTop its rounded background, radius 6.
     */
    private fun drawView() {
        quickDrawable.color(ContextCompat.getColor(vTop.context, com.mimerex.index.R.color.cDark1))
            .corner(6)
            .into(vTop)
    }

    /**
     * Reuses the same QuickDrawable builder as vTop, so the colour and corner are set again on
     * every call. The colour is also pushed into the popup if it exists and kept in tempColor.
     */
    private fun setVColor(color: Int){
        quickDrawable.color(color)
            .corner(4)
            .into(vColor)

        colorDesPop?.setColor(color)

        tempColor = color
    }

    /**
     * The listener is keyed by the dim control's uuid, and removeDimSync takes it off again.
     * Events are ignored while mItem's "visible" element is 0; a missing element counts as 1.
     */
    private fun initDimSync(item: Control){

        DimSyncManger.addSubListener(item.uuid,object :DimSyncManger.IDimSyncListener{
            override fun onDimChange(type: Int, value: Any) {
                // 获取当前的显示状态
                val displayState = getItem(mItem.elements, "visible", 1)

                // 根据显示状态和接收的数据进行条件判断
                if (displayState == 0) {
                    return
                }
                when(type){
                    // Toggle event. On: the global dim becomes tg.value and the row dim is scaled
                    // from the stored ratio, so syncRatio 40 with syncDim 80 and value 60 gives
                    // 30. Off: the ratios are saved as close copies and the row dim is set to 0.
                    0->{
                        //数据重新整理
                        val tg = value as ToggleContent
                        val item = findDimItem()
                        if(item != null){
                            //更改UI
                            toggleState = tg.toggleState
                            mDevice.toggleStatus = if(toggleState) 1 else 0
                            if(tg.toggleState){
                                FullCmdUtil.dim = tg.value
                                val syncRatio = getItem(item.elements,"syncRatio",0)
                                val syncDim = getItem(item.elements,"syncDim",0)
                                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                                if(syncDim>0){
                                    // Float division followed by toInt truncates: 33 / 70 * 50 =
                                    // 23.57 becomes 23.
                                    val itemDimValue = (syncRatio.toFloat()/syncDim*tg.value).toInt()
                                    FullCmdUtil.syncEffectMaxDim(item.uuid,itemDimValue,item)
                                    item.elements["item"] = itemDimValue.toString()
                                }else{
                                    FullCmdUtil.syncEffectMaxDim(item.uuid,tg.value,item)
                                    item.elements["item"] = tg.value.toString()
                                }
                            }else{
                                //dimmer = false时保留之前数据
                                saveCloseRatio(item)
                                // The global dim still takes tg.value while the row itself is
                                // forced to 0.
                                FullCmdUtil.dim = tg.value
                                FullCmdUtil.syncEffectMaxDim(item.uuid,0,item)
                                item.elements["item"] = "0"
                            }
                            item.elements["item"]?.let { onDimChangeUI(it) }
                        }
                    }
                    1,4->{
                        val dm = value as DimContent
                        // Types 1 and 4 carry a DimContent whose value is the new global dim.
                        onSyncDimChange(dm.value)
                    }
                    15->{ //record current data
                        val control = findDimItem()
                        control?.let {
                            tempRatio = it.elements["ratio"].toString()
                            tempSyncRatio = it.elements["syncRatio"].toString()
                            tempSyncDim = it.elements["syncDim"].toString()
                            tempGlobalDim = FullCmdUtil.dim.toString()
                        }
                    }
                    16->{ //restore recorded data
                        findDimItem()?.let {
                            it.elements["ratio"] = tempRatio
                            it.elements["syncRatio"] = tempSyncRatio
                            it.elements["syncDim"] = tempSyncDim
                            it.elements["globalDim"] = tempGlobalDim
                            val syncRatio = getItem(it.elements,"syncRatio",0)
                            val syncDim = getItem(it.elements,"syncDim",0)
                            val tempGlobalDimValue = getItem(it.elements,"globalDim",0)
                            // Recomputes the row dim from the restored ratio and global dim. For
                            // example, syncRatio 30 with syncDim 60 and globalDim 80 gives 40; if
                            // either is 0, the row is forced to 0.
                            if(syncDim>0 && tempGlobalDimValue>0){
                                val calDimValue = (syncRatio.toFloat()/syncDim*tempGlobalDimValue).toInt()
                                FullCmdUtil.syncEffectMaxDim(it.uuid,calDimValue,it)
                                it.elements["item"] = calDimValue.toString()
                            }else{
                                FullCmdUtil.syncEffectMaxDim(it.uuid,0,it)
                                it.elements["item"] = "0"
                            }
                            it.elements["item"]?.let { it1 -> onDimChangeUI(it1) }
                        }
                    }
                    17->{ //reput data
                        findDimItem()?.let {
                            // Puts back the values saveCloseRatio stored when the toggle went off.
                            it.elements["ratio"] = it.elements["closeRatio"].toString()
                            it.elements["syncRatio"] = it.elements["closeSyncRatio"].toString()
                            it.elements["syncDim"] = it.elements["closeSyncDim"].toString()
                        }
                    }

                    6->{
                        //cmd update need refresh ratio
                        val control = findDimItem()
                        control?.let {
                            // Rebaselines ratio fields on the current item and global dim.
                            saveSync(it)
                        }
                    }
                }
            }
        })
    }

    /**
     * Acts only when the row dim is above 0 and the global dim is non-zero; it writes both live
     * and close copies. For example, item 40 with dim -60 stores 40 as the ratios and "60" as
     * syncDim.
     */
    private fun saveCloseRatio(item: Control) {
        val itemValue = item.elements["item"].toString()
        val ratioInt = itemValue.toIntOrNull() ?: 0
        if (ratioInt > 0 && abs(FullCmdUtil.dim) > 0) {
            item.elements["ratio"] = item.elements["item"].toString()
            item.elements["syncRatio"] = item.elements["item"].toString()
            item.elements["syncDim"] = abs(FullCmdUtil.dim).toString()
            item.elements["closeRatio"] = item.elements["item"].toString()
            item.elements["closeSyncRatio"] = item.elements["item"].toString()
            item.elements["closeSyncDim"] = abs(FullCmdUtil.dim).toString()
        }
    }

    /**
     * A value of 0 sets the row to 0 but leaves the ratio fields untouched, so a later non-zero
     * value scales from them again. For example, syncRatio 50 with syncDim 100 and value 80 gives
     * 40; when syncDim is 0, the row simply follows value.
     */
    private fun onSyncDimChange(value: Int) {
        val item = findDimItem()
        if(item != null){
            FullCmdUtil.dim = value
            if(value==0){
                //dim is 0 用固定值替代
                item.elements["item"] = value.toString()
                FullCmdUtil.syncEffectMaxDim(item.uuid,value,item)
            }else{
                val syncRatio = getItem(item.elements,"syncRatio",0)
                val syncDim = getItem(item.elements,"syncDim",0)
                LogUtil.d("syncRatio=$syncRatio,syncDim=$syncDim")
                if(syncDim>0){
                    val itemDimValue = (syncRatio.toFloat()/syncDim*value).toInt()
                    FullCmdUtil.syncEffectMaxDim(item.uuid,itemDimValue,item)
                    item.elements["item"] = itemDimValue.toString()
                }else{
                    FullCmdUtil.syncEffectMaxDim(item.uuid,value,item)
                    item.elements["item"] = value.toString()
                }
            }
            item.elements["item"]?.let { onDimChangeUI(it) }
        }
    }

    /**
     * Takes the current row dim as the baseline against the current global dim, so item 30 with
     * dim 60 stores 30, 30 and "60". It is skipped when the global dim is negative.
     */
    private fun saveSync(item: Control?) {
        if(FullCmdUtil.dim>=0){
            item?.let {
                it.elements["ratio"] = getItem(it.elements,"item","0")
                it.elements["syncRatio"] = getItem(it.elements,"item","0")
                it.elements["syncDim"] = FullCmdUtil.dim.toString()
            }
        }
    }

    /**
     * Searches only the top level and returns the first OPT_DIM, or null if there is none.
     */
    private fun findDimItem(): Control?{
        for (i in 0 until mItem.controls.size) {
            if(mItem.controls[i].controlName == "OPT_DIM"){
                return mItem.controls[i]
            }
        }
        return null
    }

    private fun onDimChangeUI(text: String) {
        // Unlike setDimValue, this ignores toggleState, and on LT_1000 the text must parse as a
        // number.
        tvDimValue.text = "${if(isLt1000) String.format("%.1f", text.toFloat()/10f)else text}%"
    }

    /**
     * Must be called only after mount, because it reads the lateinit mItem.
     */
    fun removeDimSync(){
        DimSyncManger.removeSubListener(mItem.uuid)
    }
}
