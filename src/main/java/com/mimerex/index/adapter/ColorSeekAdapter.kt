/*
 * Binds one hue slider row for each ColorBlock of a control, with a swatch showing the block's hue
 * and saturation. All rows share one SingleSeek that draws a rainbow track, and one QuickDrawable
 * paints the swatches. Dragging sends the hue command live and stores the value in the control and
 * in FullCmdUtil. Releasing records an undo step for the device and then sends the final hue again
 * with toTemp set.
 */
package com.mimerex.index.adapter

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.getItem
import com.mimerex.common.widget.control.SingleSeekView
import com.mimerex.index.R
import com.mimerex.index.adapter.process.util.SeekDelegate
import com.mimerex.index.bean.ColorBlock
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FastOptionExtraStep
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.nanhelper.MessageHelper
import com.mimerex.common.widget.SingleSeek
import com.mimerex.nanlinksdk.utils.to2Byte

class ColorSeekAdapter(val device:TargetDevice,val control:Control,data: List<ColorBlock>): BaseQuickAdapter<ColorBlock, BaseViewHolder>(R.layout.item_control_color_seek,data) {
    /**
     * Saturation of the track's color stops, on HSV's 0..1 scale. The swatches use each block's
     * own saturation instead.
     */
    val hueSat = 0.6f

    /**
     * Seven stops at 0, 60 … 360 degrees with full value give a red-to-red rainbow that spans the
     * 0..360 slider range. Because the instance is shared, every row uses the same track and
     * cursor settings.
     */
    private val iSeek = SingleSeek().apply { initColorList(mutableListOf(Color.HSVToColor(floatArrayOf(0f,hueSat,1f)),
    Color.HSVToColor(floatArrayOf( 60f,hueSat,1f)),
    Color.HSVToColor(floatArrayOf(120f,hueSat, 1f)),
    Color.HSVToColor(floatArrayOf(180f,hueSat, 1f)),
    Color.HSVToColor(floatArrayOf(240f,hueSat, 1f)),
    Color.HSVToColor(floatArrayOf(300f, hueSat,1f)),
    Color.HSVToColor(floatArrayOf(360f,hueSat, 1f))),
    mutableListOf()) }

    private val quickDrawable = QuickDrawable()


    override fun convert(helper: BaseViewHolder, item: ColorBlock) {

        // The block's sat is divided by 100 to fit HSV's 0..1 range. For example, hue 120 with sat
        // 80 gives green at saturation 0.8 and full value.
        quickDrawable
            .color(Color.HSVToColor(floatArrayOf(item.hue.toFloat(),item.sat/100f, 1f)))
            .corner(6)
            .into(helper.getView(R.id.v_color))

        // The range 0..360 with step 1 matches hue in degrees and starts at the block's current
        // hue.
        // The block's title is text, not a string id, so the row is set up without initView.
        helper.getView<SingleSeekView>(R.id.seekBar).apply { setTitle(item.title); initData(360, 0, item.hue, 1, "", iSeek) }
        // Converts 32 dp to pixels with the system display metrics for both cursor dimensions.
        // This runs on every bind, although the result is the same each time.
        iSeek.initCursorSize(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32f,
                Resources.getSystem().displayMetrics
            ),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                32f,
                Resources.getSystem().displayMetrics
            ),
            0f,0f
        )

        // On each change, the block stores the value as text in control.elements, updates
        // FullCmdUtil, sends hueCmd with to2Byte of the value, saves it in item.hue and repaints
        // the swatch. onEnd builds a step whose extra holds the block's name and command. Applying
        // that step reads the name from the given elements (defaulting to 0), writes the value
        // into oldItem, sends it with toTemp and repaints the swatch this bind captured. The step
        // goes to the undo manager, the temp state is reset to configRoot, and then the final hue
        // is sent with toTemp.
        SeekDelegate.initListener(
            helper,
            device,
            helper.getView<SingleSeekView>(R.id.seekBar),
            null,
            block = {
                control.elements[item.name] = it.toString()
                FullCmdUtil.setCmdValue(item.name, it)
                MessageHelper.sendNormalCmd(device, item.hueCmd, it.to2Byte())
                item.hue = it

                quickDrawable
                    .color(Color.HSVToColor(floatArrayOf(item.hue.toFloat(),item.sat/100f, 1f)))
                    .corner(6)
                    .into(helper.getView(R.id.v_color))
                true
            },
            customCmd = item.hueCmd,
            onEnd = {
                val step = FastOptionExtraStep()
                step.extra["huename"] = item.name
                step.extra["huecmd"] = item.hueCmd
                // 应用该步骤时按扩展信息中的名称和指令恢复色相
                step.doOnApplyExtra = { it, oldItem, extra ->
                    val name = extra["huename"]!! as String
                    val value = getItem(it.elements, name, 0)

                    oldItem.elements[name] = value.toString()
                    FullCmdUtil.setCmdValue(name, value)
                    item.hue = value
                    MessageHelper.sendNormalCmd(device, extra["huecmd"]!! as String, value.to2Byte(), toTemp = true)

                    quickDrawable
                        .color(Color.HSVToColor(floatArrayOf(item.hue.toFloat(),item.sat/100f, 1f)))
                        .corner(6)
                        .into(helper.getView(R.id.v_color))
                }
                device.redoAndUndoManger?.onFastCommand(control, step)
                device.redoAndUndoManger?.resetTemp(FullCmdUtil.configRoot)

                MessageHelper.sendNormalCmd(device, item.hueCmd, item.hue.to2Byte(), toTemp = true)
            }
        )





    }


}
