/*
 * Binds a hue control row to its seek bar. mount casts the list item to Control, then initView
 * paints the bar with a rainbow gradient and gives range settings to SeekDelegate. initListener
 * then has SeekDelegate attach change handling for the target device. Both steps work on the same
 * R.id.seekBar view, in that order. The class is open, with the title and default step as
 * constructor parameters.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.common.widget.SingleSeek

/**
 * 色调处理类
 * **/
open class HueProcess(
    private val title: Int = com.mimerex.common.R.string.ctl_hue,
    private val defaultStep: Int = 0
) : IControlProcess {

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // Throws ClassCastException if the item is not a Control.
        val control = item as Control
        // 初始化
        initView(helper, control)
        // 编写事件的逻辑
        initListener(device, helper, control)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        val singleSeek = SingleSeek()
        // 色调渐变色
        val list = mutableListOf<Int>().apply {
            // Seven stops 60 degrees apart, at saturation 0.6 and full value; 0 and 360 both give
            // red, so the gradient starts and ends on the same color.
            this.add(Color.HSVToColor(floatArrayOf(0f, 0.6f, 1f)))
            this.add(Color.HSVToColor(floatArrayOf(60f, 0.6f, 1f)))
            this.add(Color.HSVToColor(floatArrayOf(120f, 0.6f, 1f)))
            this.add(Color.HSVToColor(floatArrayOf(180f, 0.6f, 1f)))
            this.add(Color.HSVToColor(floatArrayOf(240f, 0.6f, 1f)))
            this.add(Color.HSVToColor(floatArrayOf(300f, 0.6f, 1f)))
            this.add(Color.HSVToColor(floatArrayOf(360f, 0.6f, 1f)))
        }
        singleSeek.initColorList(list, mutableListOf())
        // Range settings come from the control's elements, with 360, 0, defaultStep and 1 passed
        // to getItem as fallbacks for max, min, step and item.
        SeekDelegate.initView(
            helper.getView<View>(R.id.seekBar) as SingleSeekView,
            mutableMapOf(
                "max" to getItem(item.elements, "max", 360),
                "min" to getItem(item.elements, "min", 0),
                "step" to getItem(item.elements, "step", defaultStep),
                "item" to getItem(item.elements, "item", 1),
            ),
            pUnit,
            title,
            singleSeek
        )
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        SeekDelegate.initListener(
            helper,
            device,
            helper.getView<View>(R.id.seekBar) as SingleSeekView,
            item
        )
    }

    companion object {
        private const val pUnit = ""
    }
}
