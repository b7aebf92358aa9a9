/*
 * Shows a full-screen popup with a title, a color swatch, a RecyclerView of light controls and
 * cancel and OK buttons. The caller sets one group of light values with a setParam variant, sets
 * the control list with setData, and registers one or more onCancel callbacks. On any dismissal
 * without OK, each registered callback gets the stored values back, so the caller can restore the
 * state from before the popup opened. createView binds the list view, while iniUi binds the other
 * views and must run before setTitle or setColor.
 */
package com.mimerex.index.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.widget.pop.BasePopWindow
import com.mimerex.common.widget.NanRecyclerView
import com.mimerex.index.R
import com.mimerex.index.adapter.LightControlAdapter
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

class ColorDesVerticalPop(context: Context) : BasePopWindow(context) {

    private lateinit var clBg: ConstraintLayout
    private lateinit var rv: NanRecyclerView
    private lateinit var vColor: View
    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private lateinit var adp: LightControlAdapter

    private val quickDrawable = QuickDrawable()

    /**
     * Each callback takes the six shared color values plus its own extra fields. Fields not set by
     * the matching setParam variant keep their defaults, such as pixel length 1, or keep values
     * from an earlier call.
     */
    var onCancel: ((optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int, pixelLength:Int,transitionTime:Int) -> Unit)? = null
    var onCancelAmbient: ((optColor: Int,cct: Int, gm: Int, hue: Int, sat: Int, dim: Int,intShift:Int,shiftingSpeed:Int) -> Unit)? = null
    var onCancelStreetLight: ((optColor: Int,cct: Int, gm: Int, hue: Int, sat: Int, dim: Int,pixelLength:Int,IntervalRangeL:Int,IntervalRangeH:Int,MoveSpeed:Int) -> Unit)? = null
    private var list: MutableList<MultiItemEntity> = ArrayList()
    private var optColor = 0
    private var cctValue = 5600
    private var gmValue = 0
    private var hueValue = 0
    private var satValue = 100
    private var dimValue = 0

    private var transitionValue = 0
    private var pixelLengthValue =1
    private var intShiftValue = 1
    private var shiftingSpeedValue = 1
    private var intervalRangeLValue = 1
    private var intervalRangeHValue = 1
    private var moveSpeedValue = 1

    /**
     * Set only by the OK button. Every setParam variant clears it, so after one confirmed close,
     * later dismissals skip the callbacks until new values are set.
     */
    private var isConfirm = false

    /**
     * Only the RecyclerView is bound here. setData depends on this step, while the other views
     * wait for iniUi.
     */
    override fun createView() {
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = 0
        rv = findViewById(R.id.rvControl)
    }

    fun iniUi() {
        clBg = findViewById(R.id.cl_bg)
        vColor = findViewById(R.id.v_color)
        tvTitle = findViewById(R.id.tv_title)
        tvCancel = findViewById(R.id.tv_cancel)
        tvOk = findViewById(R.id.tv_ok)


        // Cancel goes through the overridden dismiss with isConfirm still false, so the cancel
        // callbacks fire.
        tvCancel.setOnClickListener { dismiss() }
        tvOk.setOnClickListener {
            isConfirm = true
            dismiss()
        }

        // Both buttons get solid backgrounds with a corner radius of 22.
        quickDrawable.color(ContextCompat.getColor(context, R.color.cDark3)).corner(22).into(tvCancel)
        quickDrawable.color(ContextCompat.getColor(context, R.color.colorBaseBlue)).corner(22).into(tvOk)
    }

    fun setTitle(title: Int) {
        tvTitle.setText(title)
    }

    fun setTitle(title: String) {
        tvTitle.setText(title)
    }

    override fun mergeWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun mergeHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.view_pop_color_des_vertical
    }

    /**
     * Sets only the six shared values, so pixel, transition, shift, interval and speed fields keep
     * what they held before.
     */
    fun setParam(optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int) {
        this.optColor = optColor
        cctValue = cct
        gmValue = gm
        hueValue = hue
        satValue = sat
        dimValue = dim
        isConfirm = false
    }

    //set param for pixel light
    fun setParam(optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int, pixelLength: Int,transition:Int) {
        this.optColor = optColor
        cctValue = cct
        gmValue = gm
        hueValue = hue
        satValue = sat
        dimValue = dim
        pixelLengthValue = pixelLength
        transitionValue = transition
        isConfirm = false
    }

    //set param for Ambient Light
    fun setParamAmbient(optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int, intShift: Int, shiftingSpeed: Int) {
        this.optColor = optColor
        cctValue = cct
        gmValue = gm
        hueValue = hue
        satValue = sat
        dimValue = dim
        intShiftValue = intShift
        shiftingSpeedValue = shiftingSpeed
        isConfirm = false
    }

    //set param for StreetLight
    fun setParamStreetLight(optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int,
                            pixelLength: Int,intervalL:Int,intervalH:Int,moveSpeed:Int) {
        this.optColor = optColor
        cctValue = cct
        gmValue = gm
        hueValue = hue
        satValue = sat
        dimValue = dim
        pixelLengthValue = pixelLength
        intervalRangeLValue = intervalL
        intervalRangeHValue = intervalH
        moveSpeedValue = moveSpeed
        isConfirm = false
    }

    /**
     * The list is cleared and refilled, and a new adapter is built on each call.
     * setIntercept(true) is applied to the NanRecyclerView as well.
     */
    fun setData(mDevice: TargetDevice, lst: List<Control>) {
        list.clear()
        list.addAll(lst)
        adp = LightControlAdapter(mDevice, list)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adp
        rv.setIntercept(true)
    }


    /**
     * Depends on iniUi having bound vColor. The swatch is painted with a corner radius of 3.
     */
    fun setColor(@ColorInt color: Int) {
        quickDrawable.color(color).corner(3).into(vColor)
    }

    override fun dismiss() {
        // When isConfirm is false, all three callbacks are tried in order and each non-null one
        // runs. For example, when only onCancelAmbient is set, it receives intShiftValue and
        // shiftingSpeedValue along with the six shared values.
        if (!isConfirm) {
            onCancel?.invoke(optColor, cctValue, gmValue, hueValue, satValue, dimValue, pixelLengthValue,transitionValue)
            onCancelAmbient?.invoke(optColor,cctValue, gmValue, hueValue, satValue, dimValue,intShiftValue,shiftingSpeedValue)
            onCancelStreetLight?.invoke(optColor,cctValue, gmValue, hueValue, satValue, dimValue,
                pixelLengthValue,intervalRangeLValue,intervalRangeHValue,moveSpeedValue)
        }
        super.dismiss()
    }

}
