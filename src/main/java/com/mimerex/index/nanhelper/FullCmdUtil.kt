/*
 * Holds, in one process-wide object, the working command list for the selected light mode and the
 * brightness state tied to a mounted ConfigRoot. mount must run before any call that reads root,
 * then useCmdList or useSceondCmd fills fCmdList and seeds OPT_DIM and OPT_DIM_L from the root's
 * brightness fields. Each setCmdValue writes into the working list and the current second-level
 * list, then hands a snapshot of all command strings to DimSyncManger. Separately, dimList tracks
 * one brightness per effect control and keeps the largest in effectDim, while updateDimLValue
 * lowers OPT_DIM_RANGE minimums across effect modes.
 */
package com.mimerex.index.nanhelper

import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.getItem
import com.mimerex.common.nancmd.CmdUtil
import com.mimerex.index.bean.EffectDim
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FullCmd
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.ModeChangeContent
import com.mimerex.index.utils.toLt1000Dim

object FullCmdUtil {
    /**
     * The Java setter name is changed so it does not clash on the JVM with the explicit
     * setCurrentDeviceId below; the same reason applies to the other JvmName annotations in this
     * object.
     */
    @set:JvmName("currentDeviceIdValue")
    var currentDeviceId = ""
    /**
     * One entry per uuid; set, init, sync and getEffectMaxDim sort it so the largest dim comes
     * first.
     */
    var dimList: MutableList<EffectDim> = ArrayList<EffectDim>()
    private val fCmdList: MutableList<FullCmd> = mutableListOf<FullCmd>()
    /**
     * Keyed by second-level index and holding the Control's own cmdList objects, not copies.
     */
    private val sCmdMap: MutableMap<Int, List<FullCmd>> =
        mutableMapOf<Int, List<FullCmd>>()
    /**
     * Selects the sCmdMap entry that setCmdValue and getCmdValue use; it is not reset by
     * useCmdList, which clears the map, so those lookups then find nothing.
     */
    private var currentSecondIndex: Int = 0
    /**
     * Reading root before mount throws UninitializedPropertyAccessException; only updateDimLValue
     * checks for this.
     */
    private lateinit var root: ConfigRoot

    /**
     * 绑定root
     */
    fun mount(r: ConfigRoot) {
        root = r
    }

    fun getConfigRoot(): ConfigRoot {
        return root
    }

    val configRoot: ConfigRoot
        @JvmName("configRootValue") get() = root
    val cmdList: List<String>
        @JvmName("cmdListValue") get() = getCmdList()

    fun setCurrentDeviceId(id: String) { currentDeviceId = id }
    fun setDim(v: Int) { dim = v }
    fun setDimL(v: Int) { dimL = v }

    fun getSelectedFlmName(): String {
        // childIndex is used directly as an index into flmModeList, so an out-of-range value
        // throws.
        return root.flmModeList[root.childIndex].modeName
    }

    /**
     * 使用第一级模式的命令列表
     */
    fun useCmdList(cmd: List<FullCmd>) {
        fCmdList.clear()
        fCmdList.addAll(cmd)
        // After this, setCmdValue only updates fCmdList and getCmdValue returns null until
        // useSceondCmd stores a list.
        sCmdMap.clear()

        // Both init calls go through setCmdValue, so loading a list sends two DimSyncManger
        // notifications, OPT_DIM first.
        initDimCmd()
        initDimLCmd()
    }

    /**
     * 使用第二级模式的命令列表
     */
    fun useSceondCmd(idx: Int, item: Control) {
        currentSecondIndex = idx
        // A later call with the same idx replaces the stored list.
        sCmdMap.put(idx, item.cmdList)

        fCmdList.clear()
        // fCmdList gets the objects returned by FullCmd.copy(), while sCmdMap keeps the originals,
        // which is why setCmdValue writes to both.
        fCmdList.addAll(copyCmdList(sCmdMap[idx]!!))

        initDimCmd()
        initDimLCmd()
    }

    fun updateFCmdList(index: Int, value: String) {
        // Indexes at or past the list size are ignored.
        if (fCmdList.size > index) {
            fCmdList[index].cmd = value
        }
    }

    /**
     * 用root中的亮度初始化 OPT_DIM
     */
    private fun initDimCmd() {
        // Zero or negative dimItem becomes 0, and on LT_1000 the value is passed through
        // toLt1000Dim before formatting.
        if (root.luminance == "LT_1000")
            setCmdValue("OPT_DIM", toLt1000Dim(if (root.dimItem > 0) root.dimItem else 0))
        else setCmdValue("OPT_DIM", if (root.dimItem > 0) root.dimItem else 0)
    }

    /**
     * 用root中的dimL初始化 OPT_DIM_L
     */
    private fun initDimLCmd() {
        // A zero or negative dimLItem falls back to 40; for example dimLItem 0 seeds OPT_DIM_L
        // with 40, converted by toLt1000Dim on LT_1000.
        if (root.luminance == "LT_1000")
            setCmdValue(
                "OPT_DIM_L",
                toLt1000Dim(if (root.dimLItem > 0) root.dimLItem else 40)
            )
        else setCmdValue("OPT_DIM_L", if (root.dimLItem > 0) root.dimLItem else 40)
    }

    private fun copyCmdList(list: List<FullCmd>): List<FullCmd> {
        val _fCmdList: MutableList<FullCmd> = mutableListOf()
        for (item: FullCmd in list) {
            _fCmdList.add(item.copy())
        }
        return _fCmdList
    }

    fun setCmdValue(name: String, value: Int) {
        // Only the first entry with this name is changed; an unknown name changes nothing, but the
        // notification below is still sent.
        val item1 = fCmdList.find { it.cmdName == name }
        if (item1 != null) {
            // The value is turned into a hex string sized by the entry's byteCount.
            item1.cmd = CmdUtil.getCmdHexStr(value, item1.byteCount)
        }
        val item2 = sCmdMap[currentSecondIndex]?.find { it.cmdName == name }
        if (item2 != null) {
            item2.cmd = CmdUtil.getCmdHexStr(value, item2.byteCount)
        }

        // Sends code 14 with a fresh mutable copy of the command strings, so the receiver does not
        // get fCmdList itself.
        DimSyncManger.callMain(
            14,
            ModeChangeContent(getCmdList().toMutableList())
        )
    }

    /**
     * Unlike the Int overload, the string is stored as given without hex formatting.
     */
    fun setCmdValue(name: String, value: String) {
        val item1 = fCmdList.find { it.cmdName == name }
        if (item1 != null) {
            item1.cmd = value
        }
        val item2 = sCmdMap[currentSecondIndex]?.find { it.cmdName == name }
        if (item2 != null) {
            item2.cmd = value
        }
        DimSyncManger.callMain(
            14,
            ModeChangeContent(getCmdList().toMutableList())
        )
    }

    fun getCmdValue(name: String): Int? {
        // Parses the stored string as hex, e.g. "1F" gives 31; returns null when no list is stored
        // for the current index or the name is absent, and a non-hex string throws
        // NumberFormatException.
        return sCmdMap[currentSecondIndex]?.find { it.cmdName == name }?.cmd?.toInt(16)
    }

    fun getCmdList(): List<String> {
        return fCmdList.map { it.cmd }
    }

    fun getSceondCmd(idx: Int): List<String> {
        // Throws NullPointerException when nothing is stored under idx.
        return sCmdMap[idx]!!.map { it.cmd }
    }

    //亮度
    var dim: Int
        /**
         * Only root.dimItem changes; OPT_DIM is not rewritten until the next useCmdList or
         * useSceondCmd calls initDimCmd.
         */
        @JvmName("dimValue") set(v) { root.dimItem = v; LogUtil.d("setDim:==" + v) }
        get() {
            return root.dimItem
        }

    var dimL: Int
        get() {
            return root.dimLItem
        }
        /**
         * Like dim, this changes only root.dimLItem; OPT_DIM_L picks it up on the next list load.
         */
        @JvmName("dimLValue") set(v) {
            root.dimLItem = v
            LogUtil.d("setDimL:==" + v);
        }

    var dimDelay: Int
        @JvmName("dimDelayValue") get() {
            return root.dimDelay
        }
        set(delay) {
            root.dimDelay = delay
        }

    fun getCurrentSecondCmdMeta(): List<FullCmd> {
        // Throws NullPointerException when no list is stored for currentSecondIndex.
        return sCmdMap[currentSecondIndex]!!
    }

    /*亮度设置*/
    @get:JvmName("effectDimValue")
    var effectDim = 0

    fun getDimDelay() = dimDelay
    fun getEffectDim() = effectDim

    fun setEffectMaxDim(name: String, v: Int, ctl: Control) {
        // Updates the dim of an existing uuid, or appends a new entry.
        val firstItem = dimList.find { it.uuid == name }
        if (firstItem != null) {
            firstItem.dim = v
        } else {
            dimList.add(EffectDim(name, v, ctl))
        }

        // Any positive value resets "ratio" to "0" on every tracked control, including the one
        // just set.
        if (v > 0){
            dimList.forEach{
                it.ctrl.elements["ratio"] = "0"
            }
        }

        // Largest first, e.g. dims 30 and 80 plus a new 50 become 80, 50, 30 and effectDim becomes
        // 80.
        if (dimList.size > 1)
            dimList.sortByDescending { it.dim }

        effectDim = dimList[0].dim

        LogUtil.d("setEffectMaxDim:${ctl.controlName}-$effectDim")
    }

    /**
     * Same update and max selection as setEffectMaxDim but without resetting "ratio".
     */
    fun initEffectMaxDim(name: String, v: Int, ctl: Control) {
        val firstItem = dimList.find { it.uuid == name }
        if (firstItem != null) {
            firstItem.dim = v
        } else {
            dimList.add(EffectDim(name, v, ctl))
        }

        if (dimList.size > 1)
            dimList.sortByDescending { it.dim }

        effectDim = dimList[0].dim

        LogUtil.d("initEffectMaxDim:${ctl.controlName}-$effectDim")
    }

    /**
     * Needs at least one entry, since an empty dimList makes dimList[0] throw; it re-sorts but
     * does not update effectDim.
     */
    fun getEffectMaxDim(): Int {
        if (dimList.size > 1)
            dimList.sortByDescending { it.dim }

        return dimList[0].dim
    }

    /**
     * Does not re-sort or refresh effectDim, and an unknown uuid is ignored.
     */
    fun updateDimItem(name: String, v: Int) {
        val firstItem = dimList.find { it.uuid == name }
        if (firstItem != null) {
            firstItem.dim = v
        }
    }

    fun addDimItem(ctl: Control) {
        val firstItem = dimList.find { it.uuid == ctl.uuid }
        if (firstItem == null)
            // Adds only when the uuid is absent, taking the starting dim from the control's "item"
            // element via getItem with 0.
            dimList.add(EffectDim(ctl.uuid, ctl.elements.getItem("item", 0), ctl))
    }

    fun removeDimItem(name: String) {
        dimList.find { it.uuid == name }?.let {
            // effectDim keeps its old value until the next set, init or sync call.
            dimList.remove(it)
        }
        LogUtil.d("removeDimItem:${name},${dimList.size}")
    }

    /**
     * Same update and max selection as initEffectMaxDim; the log also prints the control's
     * elements.
     */
    fun syncEffectMaxDim(name: String, v: Int, ctl: Control) {
        val item = dimList.find { it.uuid == name }
        if (item != null)
            item.dim = v
        else dimList.add(EffectDim(name, v, ctl))

        if (dimList.size > 1)
            dimList.sortByDescending { it.dim }

        effectDim = dimList[0].dim

        LogUtil.d("syncEffectMaxDim:${ctl.controlName}-$effectDim:ctl:${ctl.elements}")
    }

    /**
     * Step sizes for the minimum-brightness rule: 10 normally, 100 on LT_1000.
     */
    private val DIM_UNIT_DIVIDER = 10
    private val DIM_UNIT_INCOME = 100
    fun updateDimLValue(
        dimValue: Int,
        isLt1000Dim: Boolean,
        lightDimLCallBack: ((String) -> Unit)? = null
    ) {
        // Does nothing until mount has set root.
        if (::root.isInitialized) {
            val dimUnitIncome = if (isLt1000Dim) DIM_UNIT_INCOME else DIM_UNIT_DIVIDER

            // Only FLM_EFFECT, FLM_PIXEL_EFFECT and FLM_GROUP_EFFECT are visited, and within each
            // only the listed loop controls.
            root.flmModeList.forEach {
                if (it.modeName == "FLM_EFFECT") {
                    it.firstControls.forEach { item ->
                        item.controls.forEach { ctrl ->
                            if (ctrl.controlName == "SLM_INT_LOOP" ||
                                ctrl.controlName == "SLM_WELDING" ||
                                ctrl.controlName == "SLM_CANDLE_FIRE" ||
                                ctrl.controlName == "SLM_TV"
                            ) {
                                ctrl.controls.forEach {
                                    if (it.controlName == "OPT_DIM_RANGE") {
                                        // A missing minItem defaults to 0 and maxItem to 100; a
                                        // non-numeric value throws NumberFormatException.
                                        var minItem = it.elements["minItem"]?.toInt() ?: 0
                                        val maxItem = it.elements["maxItem"]?.toInt() ?: 100
                                        //当前亮度不在范围内：如果当前亮度小于最小值，则取：当前亮度-步进；否则不变
                                        if (minItem > dimValue || dimValue >= maxItem) {
                                            // If dimValue is below minItem, minItem is lowered.
                                            // For example, dimValue 30 with minItem 50 gives 30 -
                                            // 10 = 20 (LT_1000: 300 - 100 = 200). When
                                            // dimValue is one step or less, minItem becomes 0. If
                                            // dimValue is at or above maxItem but not below
                                            // minItem, minItem stays the same.
                                            if (dimValue > dimUnitIncome && dimValue < minItem) {
                                                minItem = dimValue - dimUnitIncome
                                            } else if (dimValue <= dimUnitIncome && dimValue < minItem) {
                                                minItem = 0
                                            }
                                        }
                                        // minItem is written back even when unchanged, and the
                                        // callback runs once for every OPT_DIM_RANGE control
                                        // visited.
                                        it.elements["minItem"] = "${minItem}"

                                        if (lightDimLCallBack != null) {
                                            lightDimLCallBack("${minItem}")
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (it.modeName == "FLM_PIXEL_EFFECT") {
                    it.firstControls.forEach { item ->
                        item.controls.forEach { ctrl ->
                            if (ctrl.controlName == "SLM_PIXEL_INT_LOOP") {
                                ctrl.controls.forEach {
                                    if (it.controlName == "OPT_DIM_RANGE") {
                                        var minItem = it.elements["minItem"]?.toInt() ?: 0
                                        val maxItem = it.elements["maxItem"]?.toInt() ?: 100
                                        //当前亮度不在范围内：如果当前亮度小于最小值，则取：当前亮度-步进；否则不变
                                        if (minItem > dimValue || dimValue >= maxItem) {
                                            // Same rule as in FLM_EFFECT; for example dimValue 5,
                                            // minItem 20 and step 10 set minItem to 0.
                                            if (dimValue > dimUnitIncome && dimValue < minItem) {
                                                minItem = dimValue - dimUnitIncome
                                            } else if (dimValue <= dimUnitIncome && dimValue < minItem) {
                                                minItem = 0
                                            }
                                        }
                                        it.elements["minItem"] = "${minItem}"

                                        if (lightDimLCallBack != null) {
                                            lightDimLCallBack("${minItem}")
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (it.modeName == "FLM_GROUP_EFFECT") {
                    it.firstControls.forEach { item ->
                        item.controls.forEach { ctrl ->
                            if (ctrl.controlName == "SLM_GROUP_INT_LOOP") {
                                ctrl.controls.forEach {
                                    if (it.controlName == "OPT_DIM_RANGE") {
                                        var minItem = it.elements["minItem"]?.toInt() ?: 0
                                        val maxItem = it.elements["maxItem"]?.toInt() ?: 100
                                        //当前亮度不在范围内：如果当前亮度小于最小值，则取：当前亮度-步进；否则不变
                                        if (minItem > dimValue || dimValue >= maxItem) {
                                            // Same rule again for the group loop control.
                                            if (dimValue > dimUnitIncome && dimValue < minItem) {
                                                minItem = dimValue - dimUnitIncome
                                            } else if (dimValue <= dimUnitIncome && dimValue < minItem) {
                                                minItem = 0
                                            }
                                        }
                                        it.elements["minItem"] = "${minItem}"

                                        if (lightDimLCallBack != null) {
                                            lightDimLCallBack("${minItem}")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
