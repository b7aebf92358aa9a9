/*
 * Shows the control's children as a grid of radio blocks through `RadioAdapter`. A tap marks the
 * block, then `select` stores the index and sends the child's value. The tap also records a
 * `FastOptionStep` whose replay runs `select` again. `onChildIndexChange` is told last, after the
 * send and the undo step.
 */
package com.mimerex.index.adapter.process

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.index.R
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper

/**
 * SLM mode menu: one entry per child mode, in up to columns columns. The chosen block sends the
 * control's cmd with the child's cmd (one byte) and records an undo step, as the colour selects do
 * for OPT_COLOR.
 */
open class SlmMenuProcess(
    private val title: Int = com.mimerex.common.R.string.ctl_slm_menu,
    private val columns: Int = 3
) : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        helper.setText(R.id.tv_title, title)
        val rv = helper.getView<RecyclerView>(R.id.rv)
        val adp = RadioAdapter(control.controls, 14f)
        // The span is the child count clamped to `1..columns`: 2 children give 2 columns and 7
        // give 3. With no children the span is still 1, since `GridLayoutManager` needs a span of
        // at least 1.
        rv.layoutManager = GridLayoutManager(rv.context, control.controls.size.coerceIn(1, columns))
        rv.adapter = adp
        adp.changeSelectTab(control.selectIndex)
        adp.setOnItemClickListener { _, _, i ->
            adp.changeSelectTab(i)
            select(device, control, i)
            val step = FastOptionStep()
            step.setDoOnApply { newItem, oldItem ->
                select(device, oldItem, newItem.selectIndex)
                adp.changeSelectTab(newItem.selectIndex)
            }
            device.redoAndUndoManger?.onFastCommand(control, step)
            device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
            control.onChildIndexChange?.invoke(control, i)
        }
    }

    private fun select(device: TargetDevice, ctl: Control, i: Int) {
        ctl.selectIndex = i
        // Child `cmd` is hex text, so "1A" gives 26. Text that is not hex throws
        // `NumberFormatException`. The same value is stored in `FullCmdUtil` under the parent's
        // `controlName`.
        FullCmdUtil.setCmdValue(ctl.controlName, ctl.controls[i].cmd.toInt(16))
        MessageHelper.sendNormalCmd(device, ctl.cmd, ctl.controls[i].cmd.toInt(16), 1)
    }
}
