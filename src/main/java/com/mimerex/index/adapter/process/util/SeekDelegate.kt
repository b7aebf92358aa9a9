/*
 * Connects a single seek view to a Control and a device. During a drag, every move updates the
 * caller and the command value cache, but a device command goes out at most once per more than
 * twice the command gap. On release the final value is always sent, with abort set to true. Then
 * either onEnd runs or an undoable step is recorded. updValue first offers the change to the
 * item's element-change handler, and only falls back to writing the elements and sending the
 * command when the handler does not consume it.
 */
package com.mimerex.index.adapter.process.util

import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.NormalOptionStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.common.interfaces.ISeek

object SeekDelegate{
    fun initView(seek: SingleSeekView, values: Map<String, Int>, unit: String, titleId: Int, iSeek: ISeek) {
        seek.setTitle(titleId)
        // Every key is required, and a missing one throws a NullPointerException.
        val max = values.get("max")!!
        val min = values.get("min")!!
        val step = values.get("step")!!
        val item = values.get("item")!!
        seek.initData(max, min, item, step, unit, iSeek)
    }
    fun initListener(
        helper: BaseViewHolder,
        device: TargetDevice,
        seek: SingleSeekView,
        item: Control?,
        key: String? = "item",
        block: (Int) -> Boolean={false},
        upd: ((Int) -> Unit)? = {},
        customCmd: String? = "",
        byteCount: Int = 2,
        onEnd:((Int)->Unit)?=null
    ) {
        var time = System.currentTimeMillis()
        val key = key ?: "item"
        var cmd = customCmd ?: ""
        // A null or empty customCmd falls back to item.cmd, so item must then be non-null.
        if (cmd == "") {
            cmd = item!!.cmd
        }


        seek.setBeforeTouchStart {
            device.redoAndUndoManger?.resetTemp(
                FullCmdUtil.getConfigRoot()
            )
        }
        seek.setBeforeToggleChange {
            device.redoAndUndoManger?.resetTemp(
                FullCmdUtil.getConfigRoot()
            )
        }

        seek.setSeekListener({ v ->

            upd?.invoke(v)
            if (item != null) {
                FullCmdUtil.setCmdValue(item.controlName, v)
            }
            // While dragging, send at most one command per two command gaps
            val now = System.currentTimeMillis()
            // With a 40 ms gap, a move 70 ms after the last send is dropped because 70 is not more
            // than 80, while one at 90 ms is sent and restarts the clock.
            if (now - time > device.commandGapTime * 2) {
                time = System.currentTimeMillis()

                updValue(item, key, block, device, cmd, byteCount, v)
            }


        }, { it ->
            if (item?.onElementChange!=null){
                // The handler is notified here with abort false, and the updValue call below
                // notifies it again with abort true.
                item?.setElementChange(key, "${it}", false)
            }
            upd?.invoke(it)
            // Release bypasses the throttle, so the final position always reaches the device.
            updValue(item, key, block, device, cmd, byteCount, it,true)
            // When an element-change handler exists, neither onEnd nor undo recording runs.
            if (onEnd!=null && item?.onElementChange==null) {
                onEnd.invoke(it)
            }else if(item?.onElementChange==null){
                // Record the final value as an undoable step
                var step=NormalOptionStep()
                // On undo or redo, the step re-reads the value under key from the step's control
                // (default 0) and resends it with the same byteCount.
                step.doOnApply={
                    FullCmdUtil.setCmdValue(it.controlName,it.elements.getItem(key,0)!!)
                    MessageHelper.sendNormalCmd(device,it.cmd,it.elements.getItem(key,0)!!,byteCount)

                }
                device.redoAndUndoManger?.onFastCommand(item!!,step)
                // The reset follows the recording, so the next change starts from the current
                // config.
                device.redoAndUndoManger?.resetTemp(
                    FullCmdUtil.getConfigRoot()
                )

            }
        })
    }

    private fun updValue(
        item: Control?,
        key: String,
        block: (Int) -> Boolean,
        device: TargetDevice,
        cmd: String,
        byteCount: Int,
        v: Int,
        abort: Boolean=false
    ) {
        var res=false
        if (item?.onElementChange!=null){
            res=item.setElementChange(key, "${v}",abort)
        }
        // A true result means the handler consumed the change, so nothing is stored or sent.
        if (res){
            return
        }
        // The default block returns false and so never vetoes. A true result skips both the
        // element write and the command.
        if (!block.invoke(v)) {
            item?.elements?.set(key, "$v")

            if (item != null) FullCmdUtil.setCmdValue(item.controlName,v)
            MessageHelper.sendNormalCmd(
                device,
                cmd,
                v,
                byteCount, device.commandGapTime.toInt() * 2,abort
            )
        }
    }
}
