/*
 * Records edits to a ConfigRoot as an undo/redo history and replays them. Each command method
 * clones the state before and after an edit into an OptionStep and appends it to optionChain,
 * which is capped at ten steps. Undo and redo move currentStep along the chain, set the step's
 * current flag and call its apply on the given ConfigRoot. A baseline, metaConfig, must be set
 * through onSelectModeInit or resetTemp first, because every recorder returns early without it.
 * After each change callStepChange tells the registered listener whether undo and redo are
 * possible, and save/restore snapshot and bring back the whole history.
 */
package com.mimerex.index.nanhelper

import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.getItem
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.DimOptionStep
import com.mimerex.index.bean.control.DimRangeOptionStep
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.FlmMode
import com.mimerex.index.bean.control.FullDataOptionStep
import com.mimerex.index.bean.control.NormalOptionStep
import com.mimerex.index.bean.control.OptionStep
import com.mimerex.index.bean.control.RootOptionStep
import com.mimerex.index.common.dimsync.DimRangeContent
import com.mimerex.index.common.dimsync.ToggleContent

class RedoAndUndoManger {
    private var metaConfig: ConfigRoot? = null
    private var tempMetaConfig: ConfigRoot? = null
    private var onStepChange: ((isCanUndo: Boolean, isCanRedo: Boolean) -> Unit)? = null
    /**
     * Index of the newest step counted as applied. Index 0 is ambiguous, so whether step 0 is
     * applied is read from its current flag (1 applied, 0 undone), which the history logic checks
     * throughout.
     */
    private var currentStep: Int = 0
    private var tempStep: Int = 0

    fun onSelectModeInit(configRoot: ConfigRoot) {
        // Only the first call sets the baseline; later calls are ignored until reSet clears it or
        // resetTemp replaces it.
        if (null == metaConfig)
            metaConfig = configRoot.clone()
    }

    /**
     * Clears the history and baseline but leaves the save snapshot alone, so a later restore can
     * still bring back the saved chain.
     */
    fun reSet() {
        metaConfig = null
        optionChain.clear()
        currentStep = 0
        onStepChange?.invoke(false, false)
    }

    private var optionChain = mutableListOf<OptionStep>()
    private var tempChain = mutableListOf<OptionStep>()
    private var tempCurrents = listOf<Int>()

    private fun addOptionStepInChain(optionStep: OptionStep) {
        if (currentStep == optionChain.size - 1 || optionChain.size == 0) {
            LogUtil.d("addOptionStepInChain-1")
            if (currentStep == 0) {
                if (optionChain.isNotEmpty()) {
                    // Here the chain holds a single step that has been undone; it is discarded so
                    // the new step starts a fresh history.
                    if (optionChain[0].current == 0) optionChain.clear()
                }
            }
            // Caps the history at ten by keeping entries 1..currentStep and dropping the oldest.
            // With ten steps and currentStep 9, indices 1-9 survive and the new step brings the
            // size back to ten.
            if (optionChain.size >= 10) {
                val temp = mutableListOf<OptionStep>()
                for (i in 1..currentStep) {
                    temp.add(optionChain[i])
                }
                optionChain = temp
            }
            optionChain.add(optionStep)
            currentStep = optionChain.size - 1
        } else {
            LogUtil.d("addOptionStepInChain-2")
            // The cursor is mid-chain after undos, so every step past currentStep is dropped and
            // redo can no longer reach it. Example: size 5 and currentStep 2 keeps indices 0-2,
            // appends, and leaves currentStep at 3.
            val temp = mutableListOf<OptionStep>()
            if (currentStep == 0) {
                // At index 0 the first step is kept only if it is still applied; an undone first
                // step is dropped with the rest.
                if (optionChain[0].current == 1) {
                    temp.add(optionChain[currentStep])
                }
            } else {
                for (i in 0..currentStep) {
                    temp.add(optionChain[i])
                }
            }
            optionChain = temp
            // temp and optionChain now name the same list, so appending here puts the new step
            // into optionChain.
            temp.add(optionStep)
            currentStep = optionChain.size - 1

        }
    }

    fun onFullDataCommand(optionStep: FullDataOptionStep) {
        if (null == metaConfig) return
        LogUtil.d("onFullDataCommand:$optionStep")
        optionStep.beforeConfig = metaConfig!!.clone()
        // The before state is the baseline and the after state comes from FullCmdUtil.configRoot;
        // the baseline itself is not advanced here.
        optionStep.afterConfig = FullCmdUtil.configRoot.clone()
        addOptionStepInChain(optionStep)
        callStepChange()
    }

    private fun getCurrentMode(): FlmMode? {
        return metaConfig?.selectedFlm
    }

    /**
     * Records only the before/after control pair, not whole configs, and notifies the listener
     * even when no matching control is found.
     */
    fun onFastCommand(control: Control, optionStep: FastOptionStep, undo: Boolean = false) {
        if (getCurrentMode() == null) return
        // If the mode's first top-level control is SLM_CCT or SLM_MENU, the search is limited to
        // that control's selected child; otherwise all of the mode's top-level controls are
        // searched.
        LogUtil.d("onFastCommand:$control")
        //找到修改前的控件
        val findControl = if (getCurrentMode()!!.firstControls[0].controlName == "SLM_CCT"
            || getCurrentMode()!!.firstControls[0].controlName == "SLM_MENU"
        ) {
            findControl(
                getCurrentMode()!!.firstControls[0].controls[getCurrentMode()!!.firstControls[0].selectIndex],
                control.uuid
            )
        } else {
            findControl(getCurrentMode()!!, control.uuid)
        }

        //给修改后的控件赋值
        if (null != findControl) {
            // The found control lives inside metaConfig, so the baseline's dim values are written
            // into it before it is cloned as the before state.
            updDimValue(findControl)
            optionStep.beforeControl = findControl.clone()
            optionStep.afterControl = control.clone()
            addOptionStepInChain(optionStep)
        }
        callStepChange()
    }

    /**
     * Records the control pair plus whole before/after configs; when no control matches, nothing
     * is recorded and the listener is not called.
     */
    fun onFastCommand(control: Control, optionStep: NormalOptionStep) {
        if (getCurrentMode() != null) {
            //找到修改前的控件
            val findControl = if (getCurrentMode()!!.firstControls[0].controlName == "SLM_CCT"
                || getCurrentMode()!!.firstControls[0].controlName == "SLM_MENU"
            ) {
                findControl(
                    getCurrentMode()!!.firstControls[0].controls[getCurrentMode()!!.firstControls[0].selectIndex],
                    control.uuid
                )
            } else {
                findControl(getCurrentMode()!!, control.uuid)
            }
            //给修改后的控件赋值
            if (null != findControl) {
                updDimValue(findControl)
                optionStep.beforeControl = findControl.clone()
                optionStep.afterControl = control.clone()
                optionStep.beforeConfig = metaConfig!!.clone()
                optionStep.afterConfig = FullCmdUtil.configRoot.clone()
                addOptionStepInChain(optionStep)
                callStepChange()
            }
        }
    }

    fun onRootCommand(configRoot: ConfigRoot, optionStep: RootOptionStep) {
        if (null == metaConfig) return
        optionStep.beforeConfig = metaConfig!!.clone()
        optionStep.afterConfig = configRoot.clone()
        addOptionStepInChain(optionStep)
        callStepChange()
    }

    /**
     * Writes metaConfig.dimItem as a string into the globalDim element and, for an OPT_DIM control
     * whose toggle element is 1, into item as well. Requires a non-null metaConfig, which the
     * callers' mode checks imply.
     */
    private fun updDimValue(control: Control) {

        if (control.controlName == "OPT_DIM"){
            val toggle = control.elements.getItem("toggle",0)
            if (toggle==1){
                control.elements["item"] = metaConfig!!.dimItem.toString()
            }
        }

        control.elements["globalDim"] = metaConfig!!.dimItem.toString()
    }

    fun onDimCommand(optionStep: DimOptionStep, toggleContent: ToggleContent? = null) {
        if (getCurrentMode() == null) return
        optionStep.beforeConfig = metaConfig!!.clone()
        optionStep.afterConfig = FullCmdUtil.configRoot.clone()
        // A supplied ToggleContent overrides the after config's dimItem with its value.
        toggleContent?.let {
            optionStep.afterConfig.dimItem = it.value
        }
        addOptionStepInChain(optionStep)
        callStepChange()
    }

    fun onDimRangeCommand(control: Control, optionStep: DimRangeOptionStep) {
        if (getCurrentMode() == null) return
        //找到修改前的控件
        val findControl = if (getCurrentMode()!!.firstControls[0].controlName == "SLM_CCT"
            || getCurrentMode()!!.firstControls[0].controlName == "SLM_MENU"
        ) {
            findControl(
                getCurrentMode()!!.firstControls[0].controls[getCurrentMode()!!.firstControls[0].selectIndex],
                control.uuid
            )
        } else {
            findControl(getCurrentMode()!!, control.uuid)
        }

        //给修改后的控件赋值
        if (null != findControl) {
            // The before-state operates the toggle only when the global dim is above 0.
            optionStep.beforeDim = DimRangeContent(
                metaConfig!!.dimItem,
                findControl.elements.getItem("minItem", 0),
                isToggle = metaConfig!!.dimItem > 0
            )
            // The after state reads globalDim and minItem from the edited control, not from the
            // baseline.
            optionStep.afterDim = DimRangeContent(
                control.elements.getItem("globalDim", 0),
                control.elements.getItem("minItem", 0)
            )
            addOptionStepInChain(optionStep)
        }
        callStepChange()
    }

    fun resetTemp(configRoot: ConfigRoot) {
        // Replaces the baseline with a copy, unlike onSelectModeInit, which keeps an existing one.
        this.metaConfig = configRoot.clone()
    }

    fun resetGlobalDim(globalDim: Int) {
        this.metaConfig?.dimItem = globalDim
    }

    /**
     * Overwrites any earlier snapshot. The chain is copied into a new list that holds the same
     * step objects, so each step's current flag is recorded separately in tempCurrents.
     */
    fun save() {
        tempChain.clear()
        tempMetaConfig = null
        tempStep = currentStep
        tempMetaConfig = metaConfig?.clone()
        tempChain.addAll(optionChain)
        tempCurrents = optionChain.map { it.current }
    }

    fun restore() {
        // The saved config is handed over, not copied. Without a prior save this leaves metaConfig
        // null and the chain empty, so commands are ignored until a baseline is set again. The
        // steps are shared with the live chain, so their applied flags are put back as saved.
        metaConfig = tempMetaConfig
        optionChain.clear()
        optionChain.addAll(tempChain)
        tempChain.forEachIndexed { i, step -> step.current = tempCurrents[i] }
        currentStep = tempStep
        tempMetaConfig = null
        tempChain.clear()
        tempStep = 0
        callStepChange()
    }

    /**
     * Set by undo and redo before a step is applied.
     */
    var isPreApply = false
    var isFastApply = false // 上次最后的一个步骤应用操作是快速操作

    /** 返回 0：无可撤回步骤；1：撤回快速动作；2：撤回全数据动作 */
    fun undo(configRoot: ConfigRoot): Int {

        // Undoes the step at currentStep and moves the cursor back, except at index 0. Example: at
        // currentStep 3, step 3 is marked 0 and applied, and the cursor moves to 2; at 0 the
        // cursor stays and only step 0's flag records the undo.
        if (!checkHasLast()) return 0
        isPreApply = true
        val step = if (optionChain.isNotEmpty()) optionChain[currentStep] else null
        if (step != null) {
            if (currentStep != 0) currentStep--
            step.current = 0
            step.apply(configRoot)
        }

        val path:Int

        // Full-data steps return 2 and leave isFastApply unchanged; all other steps return 1 and
        // set it.
        if (step==null){
            path = 1
        }else if (step is FullDataOptionStep){
            path = 2 // 撤回全数据动作
        }else {
            path = 1 // 撤回快速动作
            isFastApply = true
        }
        callStepChange()
        return path
    }

    /** 返回 0：无可重做步骤；1：重做快速动作；2：重做全数据动作 */
    fun redo(configRoot: ConfigRoot): Int {

        if (!checkHasNext()) return 0
        val op: OptionStep
        isPreApply = true
        // At index 0 the step to redo is step 0 itself if it is undone, otherwise step 1;
        // elsewhere it is the step after the cursor. Example: after undoing from index 1 the
        // cursor is 0 with step 0 applied, so step 1 is redone and the cursor returns to 1.
        if (currentStep == 0) {
            if (optionChain[currentStep].current == 0) {
                op = optionChain[currentStep]
            } else {
                op = optionChain[++currentStep]
            }
        } else {
            op = optionChain[++currentStep]
        }
        op.current = 1
        op.apply(configRoot)
        val path:Int
        if (op is FullDataOptionStep){
            path = 2 // 重做全数据动作
        }else {
            path = 1 // 重做快速动作
            isFastApply = true
        }

        callStepChange()
        return path
    }

    fun setOnStepChange(block: (isCanUndo: Boolean, isCanRedo: Boolean) -> Unit) {
        onStepChange = block
    }

    /**
     * Recomputes both flags from the chain and the cursor; if no listener is registered, nothing
     * is reported.
     */
    fun callStepChange() {
        val has1 = checkHasLast()
        val has2 = checkHasNext()
        onStepChange?.invoke(has1, has2)
    }

    /**
     * Undo is possible when a step lies before the cursor, or when the cursor is at 0 and step 0
     * is still applied; an empty chain never allows it.
     */
    private fun checkHasLast(): Boolean {
        if (optionChain.isNotEmpty()) {
            if (currentStep - 1 >= 0) return true
            else if (currentStep == 0 && optionChain[0].current == 1) return true
        }
        return false
    }

    /**
     * Redo is possible when a step lies past the cursor, or when the cursor is on the last step
     * and that step is undone. On an empty chain the second test compares 0 with -1, so it returns
     * false without indexing.
     */
    private fun checkHasNext(): Boolean {
        if (currentStep + 1 < optionChain.size) return true
        else if (currentStep == optionChain.size - 1 && optionChain[currentStep].current == 0) return true
        return false
    }

    /**
     * Depth-first and pre-order: a control is checked before its children and the first match
     * wins, so a repeated uuid resolves to the earliest one in that order.
     */
    private fun findControl(control: Control, uuid: String): Control? {
        if (control.uuid == uuid) return control
        for (con in control.controls) {
            val temp = findControl(con, uuid)
            if (temp != null) return temp
        }
        return null
    }

    /**
     * Searches each top-level control in order and returns the first match, or null.
     */
    private fun findControl(flmMode: FlmMode, uuid: String): Control? {
        for (con in flmMode.firstControls) {
            val temp = findControl(con, uuid)
            if (temp != null) return temp
        }
        return null
    }

    var isFirstLoad = true
}
