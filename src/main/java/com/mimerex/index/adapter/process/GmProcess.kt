/*
 * Binds a signed seek bar for the gm control, defaulting to a range of -100 to 100 with a
 * three-colour track. The row's visibility can follow the device's source. mount stores the item,
 * optionally hooks device.onSourceChange, then runs initView and initListener, which hand range
 * setup and value sending to SeekDelegate.
 */
package com.mimerex.index.adapter.process

import android.graphics.Color
import android.text.InputType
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

class GmProcess : IControlProcess {

    /**
     * Both lateinit fields are set during mount, so they are only usable after mount has run.
     */
    private lateinit var mItem: Control
    private lateinit var seek: SingleSeekView

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mItem = item as Control
        // A missing "relation" reads as -1 and skips the visibility logic. A value of 1 hides the
        // row at first, and 0 leaves it visible until the source changes.
        if (item.elements.getItem("relation", -1) > -1) {
            if (mItem.elements.getItem("relation", -1) == 1) {
                helper.itemView.visibility = View.GONE
            }
            // Assigning this replaces any earlier handler on the device. It captures this holder
            // and shows the row only when the source is 0.
            device.onSourceChange = {
                if (it == 0) {
                    helper.itemView.visibility = View.VISIBLE
                } else {
                    helper.itemView.visibility = View.GONE
                }
            }
        }
        initView(helper, item)
        initListener(device, helper, item)
    }

    companion object {
        private const val pUnit = ""
    }

    private fun initView(helper: BaseViewHolder, item: Control) {
        // This local SingleSeek shadows the seek field. The field holds the view, while this
        // object, coloured with three colours, is passed to SeekDelegate as the seek model.
        val seek = SingleSeek()
        seek.initColorList(mutableListOf(Color.parseColor("#F36B76"), Color.parseColor("#E4F1FC"), Color.parseColor("#63E182")), arrayListOf())
        this.seek = helper.getView(R.id.seekBar)
        SeekDelegate.initView(
            this.seek,
            mutableMapOf(
                "max" to item.elements.getItem("max", 100),
                "min" to item.elements.getItem("min", -100),
                "step" to item.elements.getItem("step", 1),
                "item" to item.elements.getItem("item", 0)
            ),
            pUnit,
            com.mimerex.common.R.string.ctl_gm,
            seek
        )
        // The signed flag lets negative values down to the minimum be typed.
        this.seek.inputType = (InputType.TYPE_CLASS_NUMBER.or(InputType.TYPE_NUMBER_FLAG_SIGNED))
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {
        // No byteCount is passed here, unlike DelayTimeProcess, so SeekDelegate's own default
        // applies.
        SeekDelegate.initListener(
            helper,
            device,
            helper.getView(R.id.seekBar),
            item,
        )
    }
}
