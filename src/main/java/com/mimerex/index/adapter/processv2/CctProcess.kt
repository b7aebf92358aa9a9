/*
 * Binds a colour temperature slider in kelvin, 2700..7500 in steps of 100 by default, whose track
 * is coloured by sampling a temperature image. initView builds one colour per 100 K from min up to
 * but not including max. It passes these colours and the range to SeekDelegate, and installs an
 * input converter that snaps typed values to the step grid. initListener registers SeekDelegate's
 * listeners without any progress or fast-stop callbacks of its own, so this process adds no
 * FullCmdUtil or command handling.
 */
package com.mimerex.index.adapter.processv2

import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.content.res.Resources
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.getItem
import com.mimerex.common.util.getImage
import com.mimerex.common.widget.controlv2.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.IControlProcess
import com.mimerex.index.adapter.processv2.util.SeekDelegate
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.common.widget.SingleSeek

class CctProcess : IControlProcess {

    companion object {
        private const val pUnit = "K"
    }

    private lateinit var seek:SingleSeekView

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        // Throws ClassCastException when the item is not a Control.
        val item1 = item as Control
        initView(helper,item1)
        initListener(device,helper,item1)
    }

    private fun initView(helper: BaseViewHolder, item: Control) {

        val seek=helper.getView<SingleSeekView>(R.id.seekBar)
        this.seek=seek

        val singleSeek = SingleSeek()

        // Loaded on each bind and read only by getCctColor for the track colours.
        val image = getImage(
            seek.context.resources,
            183,
            com.mimerex.common.R.drawable.im_temperature
        )
        val arrayList=ArrayList<Int>()

        // until excludes max, so the defaults give 48 colours, 2700 through 7400. The loop always
        // steps by 100 even when the element's step differs, and the list is empty when min is not
        // below max.
        for (i in getItem(item.elements,"min",2700) until getItem(item.elements,"max",7500) step 100){
            arrayList.add(getCctColor(image,i))
        }
        singleSeek.initColorList(
            arrayList,
            ArrayList()
        )
        singleSeek.initCursorSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                23f, Resources.getSystem().displayMetrics
            )
        )
        singleSeek.initProgressSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f, Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                3f, Resources.getSystem().displayMetrics
            )
        )
        SeekDelegate.initView(
            seek, mutableMapOf(
                "max" to getItem(item.elements, "max", 7500),
                "min" to getItem(item.elements, "min", 2700),
                "step" to getItem(item.elements, "step", 100),
                "item" to getItem(item.elements, "item", 5600)
            ), pUnit, com.mimerex.common.R.string.ctl_cct, singleSeek
        )
        // Round typed values inside the range to the nearest step
        seek.setConvertInput {
            // These defaults match the slider's 2700/7500 range. toInt throws on empty or
            // decimal text.
            val min=getItem(item.elements, "min", 2700)
            val max=getItem(item.elements, "max", 7500)
            if (it.toInt() in min..max){
                val step = getItem(item.elements, "step", 100)
                val reminder = it.toInt() % step
                when {
                    // Example with step 100: 5649 has remainder 49 and becomes 5600, 5651 becomes
                    // 5700, and 5650 (remainder 50, not above half) rounds down to 5600. The grid
                    // is multiples of step counted from zero, not from min.
                    reminder == 0 -> it.toInt()
                    reminder > step / 2 -> it.toInt() - reminder + step
                    else -> it.toInt() - reminder
                }
            }else{
                // Values outside min..max are returned unchanged, e.g. 9000 stays 9000.
                it.toInt()
            }


        }
    }

    private fun initListener(device: TargetDevice, helper: BaseViewHolder, item: Control) {



        // No doOnProgress or doOnFastStop is passed, so unlike the dim processes nothing is
        // written to FullCmdUtil here.
        SeekDelegate.initListener(helper,device,helper.getView(R.id.seekBar),item)
    }

    // Samples the temperature image at the column matching the given CCT
    private fun getCctColor(image: Bitmap, cct: Int): Int {

        // A CCT of 0, reached only when min is 0, gives white without reading the image.
        if (cct == 0) return Color.WHITE
        // Integer division drops the last two digits, so 2700 maps to column 182-(27-18)=173 and
        // 7400 to 126. Higher temperatures sample further left, and 2750 shares the column of
        // 2700.
        val x = 182 - (cct / 100 - 18)
        // Columns past the right edge fall back to column 182, and every sample comes from row
        // 200.
        return if (x >= image.width) image.getPixel(182, 200)
        else image.getPixel(x, 200)

    }
}
