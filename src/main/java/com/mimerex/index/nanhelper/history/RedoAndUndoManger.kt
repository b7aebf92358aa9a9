/*
 * Keeps a bounded history of configuration edits so they can be undone and redone.
 * onSelectModeInit must first store a metaConfig baseline; until then every on...Command method
 * records nothing. Each command fills its step with a before state, taken from the baseline or
 * from the control in the selected mode that shares the incoming control's uuid, and an after
 * state, then appends the step through addOptionStepInChain. currentStep points at the last
 * applied step, and each step's current flag (1 applied, 0 undone) tells whether index 0 itself is
 * undone. undo and redo move that pointer, call step.apply, and report undo/redo availability
 * through onStepChange.
 */
package com.mimerex.index.nanhelper.history

import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.getItem
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FlmMode
import com.mimerex.index.common.dimsync.DimRangeContent
import com.mimerex.index.nanhelper.FullCmdUtil

/**
 * 撤销/重做 步骤管理
 * 步骤中的control 使用uuid进行对应
 */
class RedoAndUndoManger constructor(val fullCmdUtil: FullCmdUtil) {

    /**
     * 元配置信息
     */
    var metaConfig: ConfigRoot? = null

    /**
     * 操作链
     */
    private var optionChain = mutableListOf<OptionStep>()

    /**
     * 当前操作步骤 从0开始
     */
    private var currentStep = 0

    /**
     * 当前正在应用
     */
    var isPreApply = false

    /**
     * 当前正在应用的是非全局步骤
     */
    var isFastApply = false

    /**
     * 步骤状态改变
     */
    private var onStepChange: ((undo: Boolean, redo: Boolean) -> Unit)? = null

    /**
     * 选择模式初始化时调用
     */
    fun onSelectModeInit(configRoot: ConfigRoot) {
        //选择模式加载的时候，保存一次记录到 metaConfig
        if (metaConfig == null) {
            // Only the first call after construction or reSet stores a snapshot; later calls keep
            // the existing baseline until resetTemp or reSet.
            metaConfig = configRoot.clone()
        }
    }

    /**
     * 重置
     */
    fun reSet() {
        // Clearing the baseline too means no command is recorded until onSelectModeInit runs
        // again.
        metaConfig = null
        optionChain.clear()
        currentStep = 0
        //发出状态改变
        onStepChange?.invoke(false, false)
    }

    /**
     * 添加步骤
     */
    private fun addOptionStepInChain(optionStep: OptionStep) {
        // Taken when some steps were undone, so the pointer sits before the end. Example: four
        // steps, undone twice, leaves the pointer at 1; steps 0..1 are kept, the new step becomes
        // index 2.
        if (currentStep != optionChain.size - 1 && optionChain.size != 0) {
            //1 不是操作链最后一项
            //2 长度不为0
            // 将后面步骤全部删除 重置操作链 并将当前步骤写入链
            val pre0 = mutableListOf<OptionStep>()
            // At index 0 the pointer cannot show by itself whether step 0 is applied, so step 0 is
            // kept only when its current is 1; otherwise the chain restarts with just the new
            // step.
            if (currentStep == 0) {
                if (optionChain[currentStep].current == 1) {
                    pre0.add(optionChain[currentStep])
                }
            } else {
                // Steps 0..currentStep are still applied; the undone ones after them are dropped.
                for (index in 0..currentStep) {
                    pre0.add(optionChain[index])
                }
            }
            optionChain = pre0
            optionChain.add(optionStep)
            currentStep = optionChain.size - 1
        } else {

            // Here the pointer is on the last step or the chain is empty, so this case is a
            // single-step chain whose only step was undone.
            if (currentStep == 0 && optionChain.isNotEmpty()) {
                if (optionChain[0].current == 0) {
                    //如果当前操作步骤为0,而且该步骤已撤回  则清空所有记录
                    optionChain.clear()
                }
            }

            //超过10步将第一步删除
            if (optionChain.size >= 10) {
                // Since currentStep equals size - 1 here, copying indexes 1..currentStep drops
                // only the oldest step, and after the append the chain stays at ten steps.
                val pre0 = mutableListOf<OptionStep>()
                for (index in 1..currentStep) {//删除开始的步骤
                    pre0.add(optionChain[index])
                }
                optionChain = pre0
            }

            //其他情况直接添加到后面
            optionChain.add(optionStep)
            currentStep = optionChain.size - 1
        }
    }

    /**
     * 全局指令变化
     */
    fun onFullDataCommand(optionStep: FullDataOptionStep) {
        // The before state is the baseline and the after state is the live configuration held by
        // fullCmdUtil.
        if (metaConfig != null) {
            LogUtil.d("onFullDataCommand:${optionStep}")
            optionStep.beforeConfig = metaConfig!!.clone()
            optionStep.afterConfig = fullCmdUtil.configRoot.clone()
            addOptionStepInChain(optionStep)
            callStepChange()
        }
    }

    /**
     * The mode comes from the baseline, so the fast, dim and dim-range commands are ignored until
     * onSelectModeInit has run.
     */
    private fun getCurrentMode() = metaConfig?.selectedFlm

    /**
     * 快速指令变化，用于记录快速指令变化到步骤链
     * 特殊取值 第一个事件为cct或menu时在当前选中的子control中查找
     * 其他情况直接传入的control 如果可以查找到再对数值更新
     */
    fun onFastCommand(control: Control, optionStep: FastOptionStep, undo: Boolean = false) {
        if (getCurrentMode() == null) return
        LogUtil.d("onFastCommand:${control}")

        val flm = getCurrentMode()!!
        var flmControl: Control? = null
        // When the mode's first control is SLM_CCT or SLM_MENU, the uuid is searched only under
        // its subcontrol at selectIndex; otherwise all first controls of the mode are searched.
        if (flm.firstControls[0].controlName == "SLM_CCT" || flm.firstControls[0].controlName == "SLM_MENU") {
            val cctubConts = flm.firstControls[0].controls
            //查找当前对应的cct
            val currentCct = cctubConts[flm.firstControls[0].selectIndex]
            flmControl = findControl(currentCct, control.uuid)
        } else {
            flmControl = findControl(flm, control.uuid)
        }

        if (flmControl != null) {
            //更新值
            updDimValue(flmControl)
            // updDimValue has run on the control found in the selected mode, so this before
            // snapshot already carries the baseline dim item.
            optionStep.beforeControl = flmControl.clone()
            optionStep.afterControl = control.clone()
            addOptionStepInChain(optionStep)
        }
        // Listeners are notified even when no control matched and nothing was recorded.
        callStepChange()
    }

    fun onFastCommand(control: Control, optionStep: NormalOptionStep) {
        if (getCurrentMode() == null) return

        val flm = getCurrentMode()!!
        var flmControl: Control? = null
        if (flm.firstControls[0].controlName == "SLM_CCT" || flm.firstControls[0].controlName == "SLM_MENU") {
            val cctubConts = flm.firstControls[0].controls
            //查找当前对应的cct
            val currentCct = cctubConts[flm.firstControls[0].selectIndex]
            flmControl = findControl(currentCct, control.uuid)
        } else {
            flmControl = findControl(flm, control.uuid)
        }

        if (flmControl != null) {
            //更新值
            updDimValue(flmControl)
            optionStep.beforeControl = flmControl.clone()
            optionStep.afterControl = control.clone()
            // Unlike the FastOptionStep overload, this records both the control pair and full
            // configuration snapshots, and notifies listeners only when a control was found.
            optionStep.beforeConfig = metaConfig!!.clone()
            optionStep.afterConfig = fullCmdUtil.configRoot.clone()
            addOptionStepInChain(optionStep)
            callStepChange()
        }
    }

    /**
     * dim 调色相关
     */
    fun onDimCommand(optionStep: DimOptionStep) {
        if (getCurrentMode() == null) return
        // A non-null mode implies metaConfig is set, so this assertion cannot fail here.
        optionStep.beforeConfig = metaConfig!!.clone()
        optionStep.afterConfig = fullCmdUtil.configRoot.clone()
        addOptionStepInChain(optionStep)
        callStepChange()
    }

    /**
     * 滑块区间 变化，只是维度变化
     */
    fun onDimRangeCommand(control: Control, optionStep: DimRangeOptionStep) {
        if (getCurrentMode() == null) return

        val flm = getCurrentMode()!!
        var flmControl: Control? = null
        if (flm.firstControls[0].controlName == "SLM_CCT" || flm.firstControls[0].controlName == "SLM_MENU") {
            val cctubConts = flm.firstControls[0].controls
            //查找当前对应的cct
            val currentCct = cctubConts[flm.firstControls[0].selectIndex]
            flmControl = findControl(currentCct, control.uuid)
        } else {
            flmControl = findControl(flm, control.uuid)
        }

        // Only globalDim and minItem are captured, read with getItem using 0 as the fallback
        // argument, from the stored control as before and the incoming control as after.
        if (flmControl != null) {
            //更新值
            optionStep.beforeDim =
                DimRangeContent(flmControl.elements.getItem("globalDim", 0), flmControl.elements.getItem("minItem", 0))
            optionStep.afterDim =
                DimRangeContent(control.elements.getItem("globalDim", 0), control.elements.getItem("minItem", 0))
            addOptionStepInChain(optionStep)
        }
        callStepChange()
    }

    /**
     * root修改
     * 以元配置为修改前，传入的配置为修改后
     */
    fun onRootCommand(configRoot: ConfigRoot, optionStep: RootOptionStep) {
        // Gated on the baseline directly rather than on a selected mode.
        if (metaConfig == null) return
        optionStep.beforeConfig = metaConfig!!.clone()
        optionStep.afterConfig = configRoot.clone()
        addOptionStepInChain(optionStep)
        callStepChange()
    }

    /**
     * 更新dim 的值
     */
    private fun updDimValue(flmControl: Control) {
        // When toggle is 1, item is overwritten with the baseline dimItem as text; metaConfig is
        // non-null because callers return early without a selected mode.
        if (flmControl.elements.getItem("toggle", 0) == 1) { //下拉dim
            flmControl.elements["item"] = metaConfig!!.dimItem.toString()
        }
    }

    /**
     * 重置回到初始值
     */
    fun resetTemp(configRoot: ConfigRoot) {
        // Replaces the baseline unconditionally, unlike onSelectModeInit; recorded steps are kept.
        metaConfig = configRoot.clone()
    }

    /**
     * 撤销
     * 未调用 fullCmdUtil.callFull()
     * 返回 1 表示撤销 fast  2 表示撤销 full
     */
    fun undo(configRoot: ConfigRoot): Int {
        // Returns 0 without changing any state when nothing can be undone.
        if (!checkHasLast()) return 0
        isPreApply = true
        var result = 1
        //绑定步骤，获取当前配置信息到指定的模式
        val step = if (optionChain.isNotEmpty()) optionChain[currentStep] else null
        if (step != null) {
            //首先配置指针 ，current 置为 0
            if (currentStep != 0) {
                --currentStep
            }
            step.current = 0

            // apply runs after current is set to 0, so a step such as RootOptionStep applies its
            // before state.
            step.apply(configRoot)
            // isPreApply and isFastApply are only set to true here and in redo; this class never
            // resets them.
            if (step is FullDataOptionStep) {
                result = 2
            } else {
                isFastApply = true
            }
        }
        //判断是否可以 后退/重做
        callStepChange()

        return result
    }

    /**
     * 继续
     * 未调用 fullCmdUtil.callFull()
     * 返回 1 表示 fast  2 表示 full
     */
    fun redo(configRoot: ConfigRoot): Int {
        if (!checkHasNext()) return 0
        isPreApply = true
        var step: OptionStep? = null
        var result = 1
        // At pointer 0, an undone step 0 is redone in place; otherwise the pointer advances first.
        // Example: after undoing a one-step chain, redo reapplies index 0 without moving.
        if (currentStep == 0) {
            if (optionChain[currentStep].current == 0) {
                step = optionChain[currentStep]
            } else {
                step = optionChain[++currentStep]
            }
        } else {
            step = optionChain[++currentStep]
        }
        if (step != null) {
            //首先配置指针 ，current 置为 1
            step.current = 1

            // apply runs after current is set to 1, so the step applies its after state.
            step.apply(configRoot)
            if (step is FullDataOptionStep) {
                result = 2
            } else {
                isFastApply = true
            }
        }
        //判断是否可以 后退/重做
        callStepChange()

        return result
    }

    /**
     * 监听步骤状态变化
     */
    fun setOnStepChange(block: (undo: Boolean, redo: Boolean) -> Unit) {
        onStepChange = block
    }

    /**
     * 手动触发步骤状态改变
     */
    fun callStepChange() {
        val canUndo = checkHasLast()
        val canRedo = checkHasNext()
        onStepChange?.invoke(canUndo, canRedo)
    }

    /**
     * 检查是否有上一步操作
     */
    private fun checkHasLast() = if (optionChain.isNotEmpty()) (currentStep - 1 >= 0) ||
            (currentStep == 0 && optionChain[0].current == 1) else false

    /**
     * 检查是否有下一步操作
     */
    private fun checkHasNext(): Boolean =
        if (currentStep + 1 < optionChain.size) {
            // A later index exists, so at least one undone step follows the pointer.
            true
        } else if (currentStep == optionChain.size - 1 && optionChain[currentStep].current == 0) {
            //最后一个步骤已被撤销
            true
        } else {
            // An empty chain also lands here: 0 + 1 < 0 and 0 == -1 are both false, so nothing is
            // indexed.
            false
        }

    /**
     * Depth-first search returning the first control in this subtree, the root included, whose
     * uuid matches, or null.
     */
    private fun findControl(control: Control, uuid: String): Control? {
        if (control.uuid == uuid) {
            return control
        }
        for (child in control.controls) {
            findControl(child, uuid)?.let {
                return it
            }
        }
        return null
    }

    /**
     * Tries each first control of the mode in order and returns the first match.
     */
    private fun findControl(flmMode: FlmMode, uuid: String): Control? {
        for (firstControl in flmMode.firstControls) {
            findControl(firstControl, uuid)?.let {
                return it
            }
        }
        return null
    }
}
