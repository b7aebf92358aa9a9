/*
 * Binds one row per device in a group list: the name, type icon, channel, bulb, dim bar and
 * percentage, color swatch, offline or power badge, and divider margin. The dim bar, the
 * percentage and the swatch read the DeviceGroup passed to the constructor, not the row's device,
 * so every row in the group shows the same brightness and color. The two bitmaps are loaded once
 * and reused for each row's color lookup in LightColorUtil. The option and light icons are
 * registered as child click targets, so the host handles them through the adapter's child click
 * callback.
 */
package com.mimerex.index.adapter

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.common.common.BaseConfig
import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.common.util.getImage
import com.mimerex.common.widget.DimView
import com.mimerex.common.widget.VerticalTextView
import com.mimerex.index.R
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.utils.LightColorUtil
import kotlin.math.abs

/**
 * 分组列表设备适配器
 */
class GroupDeviceAdapter(val group: DeviceGroup, data: MutableList<Device>) : BaseQuickAdapter<Device, BaseViewHolder>(
    R.layout.item_groupdevice, data
) {

    /**
     * Lazy, so mContext is first read inside convert, after the base adapter has supplied it; the
     * bitmap is then kept for every later row.
     */
    private val bitmap by lazy {
        getImage(mContext.resources, 183, com.mimerex.common.R.drawable.im_temperature)
    }

    private val xyBitmap by lazy {
        getImage(mContext.resources, 993, com.mimerex.common.R.drawable.im_xy)
    }

    /**
     * One builder is shared by all rows; each use sets color and corner again before into, so no
     * earlier row's values carry over.
     */
    private val quickDrawable = QuickDrawable()
    override fun convert(helper: BaseViewHolder, item: Device) {
        if (BaseConfig.isTest()) {
            // In test builds the host device gets a "(主)" marker, and the last six characters of
            // the MAC, without colons, are appended, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "name:DDEEFF".
            val name = if (item.mac == NetrixHostManger.getHostMac()) {
                item.name + "(主)"
            } else {
                item.name
            }
            helper.setText(R.id.tv_name, name + ":" + item.mac.replace(":", "").takeLast(6))
        } else {
            helper.setText(R.id.tv_name, item.name)
        }
        helper.setImageResource(R.id.iv_type, item.getTypeIcon())
        // newAddr takes priority over channel, and the value is zero-padded to three digits, e.g.
        // "7" becomes "CH: 007"; toInt throws if newAddr is not numeric text.
        if (item.newAddr != "") {
            helper.setText(R.id.tv_ch, "CH: ${String.format("%03d", item.newAddr.toInt())}")
        } else {
            helper.setText(R.id.tv_ch, "CH: ${String.format("%03d", item.channel.toInt())}")
        }

        // The bulb icon follows the device's own getDim, while the bar and text below follow the
        // group's lightDim.
        if (item.getDim() > 0) {
            helper.setImageResource(R.id.iv_light, R.drawable.ic_light)
        } else {
            helper.setImageResource(R.id.iv_light, R.drawable.ic_light_off)
        }

        val dimView = helper.getView<DimView>(R.id.v_dim)
        dimView.dim = group.lightDim
        // The group's luminance picks the scale that dim is measured against: "LT_100" means
        // 0..100, anything else means 0..1000.
        dimView.maxDim = if (group.luminance == "LT_100") 100 else 1000
        dimView.toggleStatus = item.groupToggleStatus
        // The view is reused across rows, so it is redrawn after its fields change.
        dimView.invalidate()


        //设置亮度
        val dim = if (item.luminanceLevel == "LT_1000") {
            "${String.format("%.1f", (abs(group.lightDim) / 10f))}%"
        } else {
            "${abs(group.lightDim)}%"
        }
        // The text scale comes from the device's luminanceLevel, not the group's luminance: with
        // "LT_1000", 523 shows "52.3%"; otherwise 52 shows "52%". abs drops any sign. The text is
        // 8sp, white when groupToggleStatus is 1 and cDark5 otherwise.
        val verticalTextView = helper.getView<VerticalTextView>(R.id.tv_dim)
        verticalTextView.setText(
            dim,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, Resources.getSystem().displayMetrics),
            if (item.groupToggleStatus == 1) Color.WHITE else ContextCompat.getColor(mContext, R.color.cDark5)
        )
        // Visibility is reset on every bind because rows are reused; the color step below may
        // switch these two again.
        helper.setVisible(R.id.iv_effect, false)
        helper.setVisible(R.id.v_color, true)
        // isYoke rows hide all four dim and color views; the color step below can still show
        // iv_effect for them.
        if (item.isYoke) {
            helper.setVisible(R.id.tv_dim, false)
            helper.setVisible(R.id.v_dim, false)
            helper.setVisible(R.id.v_color, false)
            helper.setVisible(R.id.iv_light, false)
        } else {
            helper.setVisible(R.id.tv_dim, true)
            helper.setVisible(R.id.v_dim, true)
            helper.setVisible(R.id.v_color, true)
            helper.setVisible(R.id.iv_light, true)
        }
        //设置最后一次设置的颜色
        if (group.lastCmdList != "") {
            // The comma-split last command is resolved to a color using both bitmaps; a null
            // result shows the effect icon instead of the swatch, and an empty lastCmdList paints
            // a plain white swatch.
            LightColorUtil.getLightColor(
                bitmap, xyBitmap, group.lastCmdList.split(",")
            ).let {
                if (it == null) {
                    helper.setVisible(R.id.iv_effect, true)
                    helper.setVisible(R.id.v_color, false)
                } else {
                    quickDrawable.color(it).corner(2).into(helper.getView(R.id.v_color))
                }
            }
        } else {
            quickDrawable.color(Color.WHITE).corner(2).into(helper.getView(R.id.v_color))
        }
        // Runs before the onlineStatus checks below, so they read the refreshed value.
        OnlineStatusManger.refreshOnlineStatus(item)
        // Hidden by default, and shown only by one of the two branches below.
        helper.setVisible(R.id.iv_power, false)
        helper.setVisible(R.id.v_power, false)
        // netrix devices count as offline when isQuitMesh is nonzero, other devices when
        // onlineStatus is 2; && binds tighter than ||, so each type is checked only by its own
        // rule.
        if (item.deviceType == "netrix" && item.isQuitMesh != 0 ||
            item.deviceType != "netrix" && item.onlineStatus == 2
        ) {
            helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_offline)
            helper.setVisible(R.id.iv_power, true)
            helper.setVisible(R.id.v_power, true)
        } else if (item.supportStatusCmd == 1 && item.onlineStatus == 1) {
            // Reached only for online devices that support status commands. powerType "00" shows
            // the DC icon; otherwise power falls into quarters, e.g. 60 shows ic_power_3, and 0 or
            // over 100 clears the image while the badge stays visible.
            if (item.powerType == "00") {
                helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_dc)
            } else {
                when (item.power) {
                    in 1..25 -> helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_1)
                    in 26..50 -> helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_2)
                    in 51..75 -> helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_3)
                    in 76..100 -> helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_4)
                    else -> helper.getView<ImageView>(R.id.iv_power).setImageDrawable(null)
                }
            }
            helper.setVisible(R.id.iv_power, true)
            helper.setVisible(R.id.v_power, true)
        }
        val lineView = helper.getView<View>(R.id.v_line)
        // The first row's divider spans the full width; every other row's divider gets a 14dp
        // start margin.
        if (helper.absoluteAdapterPosition == 0) {
            val layoutParams = lineView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = 0
            layoutParams.marginEnd = 0
        } else {
            val layoutParams = lineView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                14f,
                Resources.getSystem().displayMetrics
            ).toInt()
        }
        helper.addOnClickListener(R.id.iv_option)
        helper.addOnClickListener(R.id.iv_light)
    }
}
