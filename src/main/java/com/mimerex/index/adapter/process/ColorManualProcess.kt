/*
 * Builds a list of hue sliders from the control's children. Each child becomes a ColorBlock titled
 * by its position, and ColorSeekAdapter takes over sending and storing; mount only seeds the list.
 */
package com.mimerex.index.adapter.process

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.index.R
import com.mimerex.index.adapter.ColorSeekAdapter
import com.mimerex.index.bean.ColorBlock
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

/**
 * Manual colours: one hue slider per child control (ColorSeekAdapter), each sending that child's
 * cmd and keeping its hue under the child's name in this control's elements.
 */
class ColorManualProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        helper.setText(R.id.tv_title, com.mimerex.common.R.string.ctl_color_manual)
        // A hue saved in the parent's elements under the child's name wins over the child's own
        // item, and saturation defaults to 100; e.g. child 0 with no entries is titled with number
        // 1 and starts at hue 0.
        val blocks = control.controls.mapIndexed { i, c ->
            ColorBlock(
                hue = control.elements.getItem(c.controlName, c.elements.getItem("item", 0)),
                sat = c.elements.getItem("sat", 100),
                title = "${helper.itemView.context.getString(com.mimerex.common.R.string.title_color)} ${i + 1}",
                name = c.controlName,
                hueCmd = c.cmd
            )
        }
        val rv = helper.getView<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = ColorSeekAdapter(device, control, blocks)
    }
}
