/*
 * Base of the icon-radio rows. A subclass's `mount` calls `init`, which fills the title and the
 * block strip and wires `onChange` to `onSelect`, then may call `initWidth`. `onSelect` takes a
 * temp snapshot and stores the index. It then hands the choice to `onChildIndexChange`, or sends
 * it and records an undo step. Subclasses may wrap `mvMode.onChange` after `init`, as
 * `SourceModeProcess` does.
 */
package com.mimerex.index.adapter.processv2.component

import android.widget.TextView
import androidx.annotation.StringRes
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.common.widget.controlv2.BaseMultiBlockView
import com.mimerex.common.widget.controlv2.MultiBlockItem
import com.mimerex.common.widget.controlv2.MultiBlockTextView
import com.mimerex.index.R
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionStep
import com.mimerex.index.bean.control.SlmModeUtil
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper

/**
 * A single-choice row (item_control_radio): a title and a strip with one block per child control,
 * the child at item.selectIndex selected. A choice sends the child's cmd value (1 byte) under the
 * item's cmd and records an undo step; when the item has onChildIndexChange, that handler takes
 * the choice instead.
 */
open class BaseIconRadio {
    /**
     * Set only by `init`. Calling `initWidth` or reading this before `init` throws
     * `UninitializedPropertyAccessException`.
     */
    protected lateinit var mvMode: BaseMultiBlockView

    protected fun init(@StringRes title: Int, device: TargetDevice, helper: BaseViewHolder, item: Control) {
        init(title, device, helper, item, null, null)
    }

    protected fun init(
        @StringRes title: Int, device: TargetDevice, helper: BaseViewHolder, item: Control,
        bgColor: Int?, selectColor: Int?
    ) {
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        tvTitle.text = tvTitle.context.getString(title)
        mvMode = helper.getView(R.id.mvMode)
        val painter = MultiBlockTextView()
        if (bgColor != null) painter.bgColor = bgColor
        if (selectColor != null) painter.selectColor = selectColor
        mvMode.iMultiBlock = painter
        val items = item.controls.map {
            // A child whose `getModeName` result is non-zero shows that string resource. A result
            // of 0 falls back to the raw `controlName`.
            val name = SlmModeUtil.getModeName(it.controlName)
            MultiBlockItem(title = if (name != 0) tvTitle.context.getString(name) else it.controlName)
        }
        // Clamps the start index into the list: `selectIndex` 5 with 3 children starts at 2. With
        // no children both bounds are 0.
        mvMode.initData(items, item.selectIndex.coerceIn(0, maxOf(items.size - 1, 0)))
        mvMode.onChange = { i -> onSelect(device, item, i) }
    }

    protected fun initWidth(widthPx: Float) {
        mvMode.layoutParams = mvMode.layoutParams.apply { width = widthPx.toInt() }
    }

    private fun onSelect(device: TargetDevice, item: Control, i: Int) {
        // Indexes outside the children are ignored before any state changes.
        if (i !in item.controls.indices) return
        device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
        item.selectIndex = i
        val handler = item.onChildIndexChange
        if (handler != null) {
            handler.invoke(item, i)
            return
        }
        send(device, item, i)
        val step = FastOptionStep()
        // A replayed step copies the snapshot's index onto the live control and resends it
        // directly, so `onChildIndexChange` is not called on undo or redo.
        step.setDoOnApply { snapshot, live ->
            live.selectIndex = snapshot.selectIndex
            send(device, live, snapshot.selectIndex)
        }
        device.redoAndUndoManger?.onFastCommand(item, step)
        device.redoAndUndoManger?.resetTemp(FullCmdUtil.getConfigRoot())
    }

    private fun send(device: TargetDevice, item: Control, i: Int) {
        // Child `cmd` is hex text, so "0A" sends 10. `FullCmdUtil` keeps the same value under the
        // parent's `controlName`.
        val value = item.controls[i].cmd.toInt(16)
        FullCmdUtil.setCmdValue(item.controlName, value)
        MessageHelper.sendNormalCmd(device, item.cmd, value, 1)
    }
}
