/*
 * Binds a mixed list of section dividers, single devices and device groups to one RecyclerView,
 * choosing a layout per item type and filling in name, brightness bar and label, colour swatch,
 * power or offline badge and a selection marker. Group rows host a nested RecyclerView of their
 * member devices that expands or collapses with a 500 ms height animation. An isInAnimation flag
 * is shared between the animation callbacks and the refresh methods, so data refreshes requested
 * during an expand or collapse are dropped. Child clicks inside a group are forwarded through
 * onGroupChildClick, and each expand toggle is reported through onExpandListener.
 */
package com.mimerex.index.adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.LogUtil
import com.mimerex.index.R
import com.mimerex.common.common.BaseConfig
import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.common.util.XClickUtil
import com.mimerex.common.util.getImage
import com.mimerex.common.widget.DimView
import com.mimerex.common.widget.VerticalTextView
import com.mimerex.common.widget.ViewWrapper
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.SceneDividerBean
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.utils.LightColorUtil

import java.util.LinkedHashMap

/**
 * onExpandListener is invoked after a group's isExpand flag has been flipped, so the listener sees
 * the new state.
 */
class DeviceAdapter(data: List<MultiItemEntity>, val onExpandListener: ((DeviceGroup) -> Unit)? = null) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Item type codes returned by each entity's itemType; each is registered against its row
     * layout in the init block.
     */
    companion object {
        const val ITEM_DIVIDER = 12
        const val ITEM_DEVICE = 20
        const val ITEM_GROUP = 21
    }

    /**
     * One QuickDrawable builder is reused for every background in every row; each use sets colour,
     * corner and border before calling into().
     */
    private val quickDrawable = QuickDrawable()
    init {
        addItemType(ITEM_DEVICE, R.layout.item_device)
        addItemType(ITEM_GROUP, R.layout.item_device_group)
        addItemType(ITEM_DIVIDER, R.layout.item_device_divider)
    }

    /**
     * True from the start of an expand or collapse height animation until its onAnimationEnd, and
     * read by notifyData and notifyItemData.
     */
    private var isInAnimation = false

    /**
     * Receives the group row's absolute adapter position, the child position inside that group,
     * and the id of the clicked child view.
     */
    var onGroupChildClick: ((Int, Int, Int) -> Unit)? = null
    /**
     * Loaded lazily on first use, which only happens when an item has a non-empty lastCmdList, and
     * passed with xyBitmap to LightColorUtil.getLightColor.
     */
    private val bitmap: Bitmap by lazy {
        mContext.resources.getImage(183, com.mimerex.common.R.drawable.im_temperature)
    }

    private val xyBitmap: Bitmap by lazy {
        mContext.resources.getImage(993, com.mimerex.common.R.drawable.im_xy)
    }

    /**
     * Holds the identify of the highlighted device or group, or "quitMesh" to highlight devices
     * whose isQuitMesh is 1; compared in convert and getSelectItem.
     */
    var selectIndex = ""

    /**
     * Called by the base adapter for each visible row; sets the selection marker first, then fills
     * in the fields for the row's type.
     */
    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Dividers have no v_select view, so the selection marker is only handled for devices and
        // groups.
        if (item.itemType == ITEM_DEVICE || item.itemType == ITEM_GROUP) {
            val d: Device? = if (item is Device) item else null
            var index = ""
            index = when (item) {
                is Device -> {
                    item.identify
                }
                is DeviceGroup -> {
                    item.identify
                }
                else -> {
                    ""
                }
            }
            // A device that has quit the mesh is matched against the key "quitMesh" instead of its
            // identify, so all such devices share one selection state.
            if (d != null && d.isQuitMesh == 1) {
                index = "quitMesh"
            }
            if (selectIndex == index) {
                helper.setVisible(R.id.v_select, true)
            } else {
                helper.setVisible(R.id.v_select, false)
            }
        }
        when (item.itemType) {
            ITEM_DIVIDER -> {
                item as SceneDividerBean
                // A title of 0 means no text: the label is cleared and both v1 and v2 are hidden.
                if (item.title != 0) {
                    helper.setText(R.id.tvDesc, item.title)
                    helper.setVisible(R.id.v1, true)
                    helper.setVisible(R.id.v2, true)
                } else {
                    helper.setText(R.id.tvDesc, "")
                    helper.setVisible(R.id.v1, false)
                    helper.setVisible(R.id.v2, false)
                }
            }

            // Group row: name, member count, brightness, colour swatch, nested child list and the
            // expand and collapse controls.
            ITEM_GROUP -> {
                item as DeviceGroup
                helper.setText(R.id.tv_name, item.name)
                val tvCount = helper.getView<TextView>(R.id.tv_count)
                val ivExpandView = helper.getView<ImageView>(R.id.iv_expand)
                helper.setText(R.id.tv_count, "${mContext.resources.getString(com.mimerex.common.R.string.ld_fixture_count)}: ${item.devices.size}")
                // A non-null, non-zero tempLightDim takes priority over getDim(), so the icon, the
                // bar and the label colour follow it.
                var dim = item.getDim()
                if (item.tempLightDim != null && item.tempLightDim != 0) {
                    dim = item.tempLightDim!!
                }
                // Checked in order: 0 shows the off icon; a positive dim or toggleStatus 1 shows
                // the on icon; a negative dim or toggleStatus 0 shows off. Example: dim -5 with
                // toggleStatus 1 matches the second branch and shows the on icon.
                if (dim == 0) {
                    helper.setImageResource(R.id.iv_light, R.drawable.ic_light_off)
                } else if (dim > 0 || item.toggleStatus == 1) {
                    //开启
                    helper.setImageResource(R.id.iv_light, R.drawable.ic_light)
                } else if (dim < 0 || item.toggleStatus == 0){
                    //关闭
                    helper.setImageResource(R.id.iv_light, R.drawable.ic_light_off)
                }

                val v = helper.getView<DimView>(R.id.v_dim)
                v.dim = dim
                v.toggleStatus = item.toggleStatus
                // Any luminance other than "LT_100" uses a scale of 1000.
                v.maxDim = if (item.luminance == "LT_100") 100 else 1000
                v.invalidate()
                var dim2 = ""
                // The label uses lightDim, not the dim chosen above. At "LT_1000" it is shown in
                // tenths: lightDim 455 gives "45.5%", and at other levels 455 gives "455%".
                // Negative values lose their sign.
                dim2 = if (item.luminanceLevel == "LT_1000") {
                    "%.1f".format((Math.abs(item.lightDim)) / 10f)
                } else {
                    "${Math.abs(item.lightDim)}"
                }
                val newDim = "$dim2%"

                val v3 = helper.getView<VerticalTextView>(R.id.tv_dim)
                v3.setText(
                    newDim,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, Resources.getSystem().displayMetrics),
                    if (dim > 0) {
                        Color.WHITE
                    } else {
                        ContextCompat.getColor(mContext, R.color.cDark5)
                    }
                )
                helper.setVisible(R.id.iv_effect, false)
                helper.setVisible(R.id.v_color, true)

                // Yoke groups hide the brightness label, bar, colour swatch and light toggle; both
                // branches set all four views because recycled rows keep the previous row's
                // visibility.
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

                // An empty lastCmdList gives a white swatch. Otherwise the comma-split list is
                // turned into a colour, and a null result swaps the swatch for the effect icon.
                if (item.lastCmdList != "") {
                    val arrs = LightColorUtil.getLightColor(bitmap, xyBitmap, item.lastCmdList.split(","))
                    if (arrs == null) {
                        helper.setVisible(R.id.iv_effect, true)
                        helper.setVisible(R.id.v_color, false)
                    } else {
                        quickDrawable.color(arrs).corner(2).into(helper.getView(R.id.v_color))
                    }
                } else {
                    quickDrawable.color(Color.WHITE).corner(2).into(helper.getView(R.id.v_color))

                }

                // A new layout manager and a new GroupDeviceAdapter are attached on every bind, so
                // the child list always reflects the current item.devices.
                val rv = helper.getView<RecyclerView>(R.id.rv)
                rv.layoutManager = LinearLayoutManager(mContext)
                val adapter = GroupDeviceAdapter(item, item.devices)
                rv.adapter = adapter
                LogUtil.d("--->DeviceAdapter devices size:${item.devices.size}")
                // Sets the final state without animation. The expanded height is devices.size ×
                // 58dp + 15dp, each rounded separately: at density 2.0 three devices give 3 × 116
                // + 30 = 378 px.
                if (item.isExpand) {
                    ivExpandView.rotation = 180f
                    // The height is reassigned only when it differs from the expected value.
                    if (rv.layoutParams.height != item.devices.size * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58f, Resources.getSystem().displayMetrics).toInt()
                        + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).toInt()) {
                        rv.layoutParams.height =
                            item.devices.size * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58f, Resources.getSystem().displayMetrics).toInt() +
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).toInt()
                    }
                    rv.visibility = View.VISIBLE
                    helper.setVisible(R.id.iv_shrink, true)
                    helper.getView<View>(R.id.v_select)
                            .setBackgroundResource(R.drawable.bg_device_group_select2)
                } else {
                    ivExpandView.rotation = 0f
                    // Collapsed rows use a height of 1 px, the same value the collapse animation
                    // ends at; visibility is changed only when the height was not already 1.
                    if (rv.layoutParams.height != 1) {
                        rv.layoutParams.height = 1
                        rv.visibility = View.INVISIBLE
                    }
                    helper.setVisible(R.id.iv_shrink, false)
                    helper.getView<View>(R.id.v_select)
                            .setBackgroundResource(R.drawable.bg_device_group_select)
                }

                // Positions below 0 are ignored.
                adapter.setOnItemChildClickListener { _, view, position1 ->
                    if (helper.absoluteAdapterPosition > -1 && position1 > -1) {
                        onGroupChildClick?.invoke(helper.absoluteAdapterPosition, position1, view.id)
                    }
                }
                helper.addOnClickListener(R.id.iv_option)
                helper.addOnClickListener(R.id.iv_light)
                // Outlined count badge, dark rounded row background, and outlined collapse button.
                quickDrawable.color(0).border(1).borderColor(ContextCompat.getColor(mContext, R.color.cDark3)).corner(4).into(tvCount)
                quickDrawable.color(ContextCompat.getColor(mContext, R.color.cDark1)).corner(11).into(helper.itemView)
                quickDrawable.color(0).corner(8).border(1).borderColor(ContextCompat.getColor(mContext, R.color.cDark3)).into(helper.getView<View>(R.id.iv_shrink))

                // Tapping the count toggles expansion only for groups with at least one device,
                // and taps within 600 ms of the previous one are ignored.
                tvCount.setOnClickListener { clicked ->
                    // ignore repeated clicks within 600 ms
                    if (!XClickUtil.isFastDoubleClick(clicked, 600L)) {
                        if (item.devices.size > 0) {
                            onExpand(item, ivExpandView, rv, helper)
                        }
                    }
                }

                // The collapse button toggles without the empty-group or repeated-tap checks used
                // by the count badge.
                helper.getView<ImageView>(R.id.iv_shrink).setOnClickListener {
                    onExpand(item, ivExpandView, rv, helper)
                }
            }

            ITEM_DEVICE -> {
                item as Device

                // In test builds the name gets a marker when this device's mac equals the host
                // mac, plus the last six characters of the mac without colons: "AA:BB:CC:DD:EE:FF"
                // gives "DDEEFF".
                if (BaseConfig.isTest) {
                    val nameStr = if (item.mac == NetrixHostManger.hostMac) {
                        "${item.name}(主)"
                    } else {
                        item.name
                    }
                    helper.setText(R.id.tv_name, nameStr + ":" + item.mac.replace(":", "").takeLast(
                        6
                    ))
                } else {
                    helper.setText(R.id.tv_name, item.name)
                }
                helper.setImageResource(R.id.iv_type, item.getTypeIcon())
                // A non-empty newAddr takes precedence over channel, and both are zero-padded to
                // three digits: "7" shows as "CH: 007".
                helper.setText(
                    R.id.tv_ch, if (item.newAddr != "") {
                        "CH: ${"%03d".format(item.newAddr.toInt())}"
                    } else {
                        "CH: ${"%03d".format(item.channel.toInt())}"
                    }

                )

            // Unlike group rows, the device icon depends only on lightDim being positive;
            // toggleStatus is not consulted here.
            if (item.lightDim > 0) {
                helper.setImageResource(R.id.iv_light, R.drawable.ic_light)
            } else {
                helper.setImageResource(R.id.iv_light, R.drawable.ic_light_off)
            }

            val v = helper.getView<DimView>(R.id.v_dim)
            v.dim = item.lightDim
            v.toggleStatus = item.toggleStatus
            v.maxDim = if (item.luminance == "LT_100") 100 else 1000
            v.invalidate()
            var dim2 = ""
            dim2 = if (item.luminanceLevel == "LT_1000") {
                "%.1f".format((Math.abs(item.lightDim)) / 10f)
            } else {
                "${Math.abs(item.lightDim)}"
            }
            val newDim = "$dim2%"

            val v3 = helper.getView<VerticalTextView>(R.id.tv_dim)
            v3.setText(
                newDim,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, Resources.getSystem().displayMetrics),
                if (item.toggleStatus == 1) {
                    Color.WHITE
                } else {
                    ContextCompat.getColor(mContext, R.color.cDark5)
                }
            )
            helper.setVisible(R.id.iv_effect, false)
            helper.setVisible(R.id.v_color, true)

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
                if (item.lastCmdList != "") {
                    val arrs = LightColorUtil.getLightColor(bitmap, xyBitmap, item.lastCmdList.split(","))
                    if (arrs == null) {
                        helper.setVisible(R.id.iv_effect, true)
                        helper.setVisible(R.id.v_color, false)
                    } else {
                        quickDrawable.color(arrs).corner(2).into(helper.getView(R.id.v_color))
                    }
                } else {
                    quickDrawable.color(Color.WHITE).corner(2).into(helper.getView(R.id.v_color))

                }

                // Runs before the badge logic below, which reads onlineStatus.
                OnlineStatusManger.refreshOnlineStatus(item)
                helper.setVisible(R.id.iv_power, false)
                helper.setVisible(R.id.v_power, false)
                // Both badge views are hidden first so a recycled row starts clean. Because &&
                // binds before ||, a row is offline when it is a "netrix" device with isQuitMesh
                // not 0, or any other type with onlineStatus 2.
                if (item.deviceType == "netrix" && item.isQuitMesh != 0 || item.deviceType != "netrix" && item.onlineStatus == 2) {
                    helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_offline)
                    helper.setVisible(R.id.iv_power, true)
                    helper.setVisible(R.id.v_power, true)
                } else if (item.supportStatusCmd == 1 && item.onlineStatus == 1) {
                    if (item.powerType == "00") {
                        helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_dc)
                    } else {
                        // Buckets power into four icons: 30 shows level 2 and 80 shows level 4.
                        // Values outside 1..1000, such as 0, clear the icon while the badge stays
                        // visible.
                        item.power.let {
                            if (it in 1..25) {
                                helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_1)
                            }
                            if (it in 26..50) {
                                helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_2)
                            }
                            if (it in 51..75) {
                                helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_3)
                            }
                            if (it in 76..1000) {
                                helper.setImageResource(R.id.iv_power, com.mimerex.common.R.drawable.ic_power_4)
                            }
                            if (it !in 1..1000) {
                                helper.getView<ImageView>(R.id.iv_power).setImageDrawable(null)
                            }
                        }
                    }
                    helper.setVisible(R.id.iv_power, true)
                    helper.setVisible(R.id.v_power, true)
                }

                helper.addOnClickListener(R.id.iv_option)
                helper.addOnClickListener(R.id.iv_light)
                quickDrawable.color(ContextCompat.getColor(mContext, R.color.cDark1)).corner(11).into(helper.itemView)
            }
        }
    }

    /**
     * Rotates the arrow to 180° when expanding or 0° when collapsing, runs the height animation,
     * then flips isExpand and notifies the listener. The order matters: showRecyclerView reads
     * isExpand before the flip to decide which way to animate.
     */
    private fun onExpand(
        item: DeviceGroup,
        ivExpandView: View,
        rv: RecyclerView,
        helper: BaseViewHolder
    ) {
        if (!item.isExpand) {
            val objectAnimator =
                ObjectAnimator.ofFloat(ivExpandView, "rotation", 180.0f)
            objectAnimator.start()

            // Both branches call showRecyclerView; it makes the expand or collapse choice itself
            // from the still-unflipped flag.
            showRecyclerView(item, rv, helper)
        } else {
            val objectAnimator =
                ObjectAnimator.ofFloat(ivExpandView, "rotation", 0.0f)
            objectAnimator.start();

            showRecyclerView(item, rv, helper)
        }
        // onExpandListener runs right after this flip, while the height animation is still
        // running.
        item.isExpand = !item.isExpand
        onExpandListener?.invoke(item)
    }

    /**
     * Animates the child list between 1 px and devices.size × 58dp + 15dp over 500 ms.
     * ObjectAnimator calls the "height" setter on a ViewWrapper around the list. isExpand must
     * still hold the old state when this is called.
     */
    private fun showRecyclerView(
        item: DeviceGroup,
        rv: RecyclerView,
        helper: BaseViewHolder
    ) {
        val animator: ObjectAnimator
        if (!item.isExpand) {
            rv.visibility = View.VISIBLE
            animator = ObjectAnimator()
            animator.propertyName = "height"
            animator.target = ViewWrapper(rv)
            animator.duration = 500L
            // Expanding runs from 1 to the full height; with four devices at density 3.0 the
            // target is 4 × 174 + 45 = 741 px.
            animator.setIntValues(
                1,
                item.devices.size * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58f, Resources.getSystem().displayMetrics).toInt() +
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).toInt()
            )
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // The collapse button is shown only once the expand finishes.
                override fun onAnimationEnd(animation: Animator) {
                    isInAnimation = false
                    helper.setVisible(R.id.iv_shrink, true)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            animator.start()
            // The flag is raised after start(); the selected background switches to the expanded
            // style at once.
            isInAnimation = true
            helper.getView<View>(R.id.v_select)
                .setBackgroundResource(R.drawable.bg_device_group_select2)
        } else {
            animator = ObjectAnimator()
            animator.propertyName = "height"
            animator.target = ViewWrapper(rv)
            animator.duration = 500L
            // Collapsing runs from the full height down to 1, and the collapse button is hidden at
            // the start.
            animator.setIntValues(
                item.devices.size * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58f, Resources.getSystem().displayMetrics).toInt() +
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, Resources.getSystem().displayMetrics).toInt(),
                1
            )
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {
                }

                // At the end the list becomes GONE, the flag clears and the selected background
                // returns to the collapsed style.
                override fun onAnimationEnd(animation: Animator) {
                    rv.visibility = View.GONE
                    isInAnimation = false
                    helper.getView<View>(R.id.v_select)
                            .setBackgroundResource(R.drawable.bg_device_group_select)
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationStart(animation: Animator) {
                }
            })
            animator.start()
            helper.setVisible(R.id.iv_shrink, false)
            isInAnimation = true
        }
    }

    /**
     * The whole-list refresh is dropped, not queued, while an expand or collapse animation runs,
     * so callers must request it again afterwards.
     */
    fun notifyData() {
        if (!isInAnimation) {
            notifyDataSetChanged()
        }
    }

    /**
     * Like notifyData, but refreshes one position, and is likewise skipped during an animation.
     */
    fun notifyItemData(position: Int) {
        if (!isInAnimation) {
            notifyItemChanged(position)
        }
    }

    //改变选中
    fun changeSelect(select: String) {
        // Rebinds every row so both the old and the new highlight are updated; unlike notifyData
        // this ignores isInAnimation.
        selectIndex = select
        notifyDataSetChanged()
    }

    /**
     * Returns a one-entry map from data index to the first device or group whose identify equals
     * selectIndex, or null when nothing matches or data is null.
     */
    fun getSelectItem(): LinkedHashMap<Int, MultiItemEntity>? {
        data?.let {
            for ((index, item) in it.withIndex()) {
                if (item is Device) {
                    // Devices that have quit the mesh are skipped, so selecting "quitMesh" never
                    // returns an item here.
                    if ((item as Device).identify == selectIndex && item.isQuitMesh == 0) {
                        return linkedMapOf(index to item)
                    }
                } else if (item is DeviceGroup) {
                    if ((item as DeviceGroup).identify == selectIndex) {
                        return linkedMapOf(index to item)
                    }
                }
            }
        }
        return null
    }
}
