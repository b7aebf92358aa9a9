/*
 * Binds console rows for devices and device groups and sends their brightness commands. Each row's
 * controls come from the object ConsoleFactory.create returns for the item, and that object's
 * end-of-change callback is forwarded to onChangeEnd. selectIndex marks one row by adapter
 * position, changeSelect moves it, and getSelectItem maps it back to its item. sendCmd and
 * sendCmdL clamp the item's console values, convert them with toLtDim and to2Byte, and pass them
 * to sendNormalCommand.
 */
package com.mimerex.index.adapter

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.index.R
import com.mimerex.index.adapter.console.ConsoleFactory
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.utils.checkIsInEffect
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.index.utils.toLtDim
import com.mimerex.nanlinksdk.utils.to2Byte

class ConsoleAdapter(data: MutableList<IConsole>) :
    BaseQuickAdapter<IConsole, BaseViewHolder>(R.layout.item_console, data) {


    /**
     * One drawable builder is shared by all rows, and it is set up again just before each into
     * call.
     */
    private var quickDrawable = QuickDrawable()

    //修改选中的下标
    var selectIndex: Int = -1

    /**
     * Receives the Int that each mounted console reports when a change ends; while this is null,
     * the event is dropped.
     */
    var onChangeEnd: ((Int) -> Unit)? = null


    override fun convert(helper: BaseViewHolder, item: IConsole) {


        ConsoleFactory.create(item).apply {
            this.mount(helper, item, mContext)
            this.onChangeEnd {
                onChangeEnd?.invoke(it)
            }
        }

        if (item.isUYoke){

        }

        // This is compared with absoluteAdapterPosition, so the default of -1 frames no row.
        if (selectIndex == helper.absoluteAdapterPosition) {
            quickDrawable.corner(11)
                .borderColor(ContextCompat.getColor(mContext, R.color.colorBaseBlue))
                .color(Color.TRANSPARENT)
                .into(helper.getView(R.id.v_select))
            helper.setVisible(R.id.v_select, true)
        } else {
            helper.setVisible(R.id.v_select, false)
        }

        // The divider is hidden only under the last row.
        helper.setVisible(R.id.v_line_horizon, helper.absoluteAdapterPosition != data.size - 1)
    }

    fun sendCmd(item: IConsole, isToggle: Boolean = false) {
        when (item) {
            is Device -> {
                // A device whose isQuitMesh is 1 gets no command; groups have no such check.
                if (item.isQuitMesh == 1) return
                // A negative consoleDim is clamped to 0, but the test below excludes only exactly
                // 0, so a negative value still takes the delayed path and sends 0.
                val dim = if (item.consoleDim > 0) item.consoleDim else 0
                // The delayed command is used only for a toggle with a nonzero consoleDim while
                // checkIsInEffect is false; otherwise the current getDim level is sent with
                // command 1.
                if (!checkIsInEffect(item) && item.consoleDim != 0 && isToggle) {
                    sendCmdDelay(dim, item)
                } else {
                    item.sendNormalCommand(1, to2Byte(toLtDim(item.getDim(), item.luminanceLevel)), false, 0, false)
                }
            }
            is DeviceGroup -> {
                val dim = if (item.consoleDim > 0) item.consoleDim else 0
                if (!checkIsInEffect(item) && item.consoleDim != 0 && isToggle) {
                    sendCmdDelay(dim, item)
                } else {
                    item.sendNormalCommand(
                        1,
                        to2Byte(toLtDim(item.getDim(), item.luminanceLevel)),
                        true,
                        0,
                        false
                    )
                }
            }
        }
    }

    fun sendCmdL(item: IConsole) {
        // consoleDimL is clamped to 0 the same way, and unlike sendCmd this always sends command
        // 32 with the third argument true.
        val dim = (if (item.consoleDimL > 0) item.consoleDimL else 0)
        when (item) {
            is Device -> {
                if (item.isQuitMesh == 1) return
                item.sendNormalCommand(32, to2Byte(toLtDim(dim, item.luminanceLevel)), true, 0, false)
            }
            is DeviceGroup -> {
                item.sendNormalCommand(32, to2Byte(toLtDim(dim, item.luminanceLevel)), true, 0, false)
            }
        }
    }

    private fun sendCmdDelay(dim: Int, item: IConsole) {
        // For LT_1000, level and delay share one 16-bit word: toLt1000Dim(dim) is shifted left 5,
        // the top bit is set, and consoleDimDelay is ORed into the low bits. For example, 3 and 4
        // give 0x8000 or 0x60 or 4 = 0x8064.
        if (item.luminanceLevel == "LT_1000") {
            item.sendNormalCommand(
                119,
                to2Byte((toLt1000Dim(dim) shl 5) or 0x8000 or item.consoleDimDelay),
                true,
                0,
                false
            )
        } else {
            // Other levels send the raw dim and the delay as two separate 2-byte values under
            // command 2.
            val content: MutableList<Byte> = mutableListOf()
            content.addAll(to2Byte(dim))
            content.addAll(to2Byte(item.consoleDimDelay))
            item.sendNormalCommand(2, content, true, 0, false)
        }
    }


    fun changeSelect(newPos: Int) {
        selectIndex = newPos
        // Rebinding every row clears the old frame as well as drawing the new one.
        notifyDataSetChanged()
    }

    /**
     * Counts every item of any type while walking data. It returns a one-entry map of selectIndex
     * to that item only when the item is a Device or DeviceGroup; a selection of -1, one out of
     * range or one on another type returns null.
     */
    fun getSelectItem(): LinkedHashMap<Int, MultiItemEntity>? {
        var index = 0
        data.forEach {it ->
            when (it) {
                is Device -> {
                    if (index == selectIndex)
                        // Because forEach is inline, this return leaves getSelectItem itself.
                        return linkedMapOf(index to it)
                }
                is DeviceGroup -> {
                    if (index == selectIndex)
                        return linkedMapOf(index to it)

                }
            }
            index++
        }
        return null
    }


}
