/*
 * Bottom panel showing a list of light controls for one target device, a color swatch and
 * Cancel/OK buttons. On dismissal it either hands the stored starting values back to the cancel
 * callbacks or, after OK, posts an event. The view starts GONE, show() makes it visible and
 * dismiss() hides it again. Before showing, a caller stores the values to restore through one of
 * the setParam methods, registers the cancel callbacks it needs and supplies rows through setData.
 * The isConfirm flag links the buttons to dismiss(), and all callbacks are cleared after every
 * dismissal.
 */
package com.mimerex.index.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.common.widget.NanRecyclerView
import com.mimerex.index.R
import com.mimerex.index.adapter.LightControlAdapter
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import org.greenrobot.eventbus.EventBus

class ColorDesVerticalView : ConstraintLayout {
    /**
     * Values reported by the cancel callbacks; they keep these defaults, or earlier stored values,
     * until a setParam method overwrites them.
     */
    private var dimValue = 0
    private var gmValue = 0
    private var hueValue = 0
    private var satValue = 100
    private var cctValue = 5600
    private var majorDimValue = 0
    private var intervalRangeLValue = 1
    private var intervalRangeHValue = 1
    private var moveSpeedValue = 1
    private var transitionValue = 0
    private var pixelLengthValue = 1
    private var intShiftValue = 1
    private var shiftingSpeedValue = 1
    private var optColor = 0
    private var lightToggleStatus = true
    private lateinit var clRoot: ConstraintLayout
    private lateinit var clBg: ConstraintLayout
    private lateinit var tvTitle: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvOk: TextView
    private lateinit var vColor: View
    private lateinit var rv: NanRecyclerView
    private lateinit var adp: LightControlAdapter
    private val quickDrawable = QuickDrawable()
    private val list = mutableListOf<MultiItemEntity>()

    /**
     * Every one of the three cancel callbacks that is set gets invoked on cancel, so a caller
     * normally sets only the one matching the setParam variant it used.
     */
    var onCancel: ((optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int, pixelLength: Int, transition: Int, lightStatus: Boolean, majorDim: Int) -> Unit)? =
        null

    var onCancelAmbient: ((optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int, intShiftValue:Int,shiftingSpeedValue: Int,  majorDim: Int) -> Unit)? =
        null


    var onCancelStreetLight: ((optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int,
                               pixelLength: Int, intervalRangeLValue: Int, intervalRangeHValue: Int, moveSpeedValue: Int,majorDim: Int) -> Unit)? =
        null

    /**
     * Set only by OK and cleared only by the setParam methods, not by show() or dismiss(), so
     * reopening after a confirmed dismissal without a setParam call takes the OK branch again.
     */
    private var isConfirm = false
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_pop_color_des_vertical, this)

        clBg = findViewById(R.id.cl_bg)
        clRoot = findViewById(R.id.cl_root)
        vColor = findViewById(R.id.v_color)
        tvTitle = findViewById(R.id.tv_title)
        tvCancel = findViewById(R.id.tv_cancel)
        tvOk = findViewById(R.id.tv_ok)

        tvCancel.setOnClickListener {
            dismiss()
        }
        tvOk.setOnClickListener {
            isConfirm = true
            dismiss()
        }
        rv = findViewById(R.id.rvControl)

        // One QuickDrawable instance paints several backgrounds, each call setting its own color
        // and corners before into().
        quickDrawable.color(ContextCompat.getColor(context, R.color.cDark3)).corner(22).into(tvCancel)
        quickDrawable.color(ContextCompat.getColor(context, R.color.colorBaseBlue)).corner(22).into(tvOk)
        quickDrawable.corner(17, 17, 0, 0).color(ContextCompat.getColor(context, R.color.cPrimary)).into(clBg)
        // An empty listener still makes the root clickable, so taps on the panel are consumed here
        // instead of reaching views behind it.
        clRoot.setOnClickListener { }
        visibility = GONE
    }

    fun setTitle(@StringRes title: Int) {
        tvTitle.setText(title)
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setParam(
        optColor: Int,
        cct: Int,
        gm: Int,
        hue: Int,
        sat: Int,
        dim: Int,
        majorDimValue: Int
    ) {
        this.optColor = optColor
        this.cctValue = cct
        this.gmValue = gm
        this.hueValue = hue
        this.satValue = sat
        this.dimValue = dim
        this.majorDimValue = majorDimValue
        this.isConfirm = false
    }

    /**
     * Unlike the shorter overload, this one also stores pixel length and transition, which only
     * onCancel receives; the shorter one leaves them at their previous values.
     */
    fun setParam(
        optColor: Int,
        cct: Int,
        gm: Int,
        hue: Int,
        sat: Int,
        dim: Int,
        pixelLength: Int,
        transition: Int,
        majorDimValue: Int
    ) {
        this.optColor = optColor
        this.cctValue = cct
        this.gmValue = gm
        this.hueValue = hue
        this.satValue = sat
        this.dimValue = dim
        this.pixelLengthValue = pixelLength
        this.transitionValue = transition
        this.majorDimValue = majorDimValue
        this.isConfirm = false
    }

    fun setMajorDimValue(majorDimValue: Int) {
        this.majorDimValue = majorDimValue
    }

    fun setParamAmbient(optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int, intShift: Int, shiftingSpeed: Int) {
        this.optColor = optColor
        this.cctValue = cct
        this.gmValue = gm
        this.hueValue = hue
        this.satValue = sat
        this.dimValue = dim
        this.intShiftValue = intShift
        this.shiftingSpeedValue = shiftingSpeed
        this.isConfirm = false
    }

    fun setParamStreetLight(optColor: Int, cct: Int, gm: Int, hue: Int, sat: Int, dim: Int, pixelLength: Int,
                            intervalL: Int, intervalH: Int, moveSpeed: Int) {
        this.optColor = optColor
        this.cctValue = cct
        this.gmValue = gm
        this.hueValue = hue
        this.satValue = sat
        this.dimValue = dim
        this.pixelLengthValue = pixelLength
        this.intervalRangeLValue = intervalL
        this.intervalRangeHValue = intervalH
        this.moveSpeedValue = moveSpeed
        this.isConfirm = false
    }

    /**
     * Replaces the rows and builds a new adapter over that same list instance on every call; it
     * must run before dismiss(), since adp is lateinit.
     */
    fun setData(mDevice: TargetDevice, lst: List<Control>) {
        list.clear()
        list.addAll(lst)
        adp = LightControlAdapter(mDevice, list)
        rv.layoutManager = LinearLayoutManager(context)
        rv.adapter = adp
        rv.setIntercept(true)
    }

    fun setColor(@ColorInt i: Int) {
        quickDrawable.color(i).corner(3).into(vColor)
    }

    fun setLightToggleStatus(lightToggleStatus: Boolean) {
        this.lightToggleStatus = lightToggleStatus
    }

    fun dismiss() {
        // Runs on both the cancel and OK paths, before any callback or event.
        adp.removeDimSync()

        // Cancel path: each registered callback gets the stored values, for example cct 5600 and
        // sat 100 if no setParam method was ever called.
        if (!isConfirm) {
            onCancel?.invoke(
                optColor,
                cctValue,
                gmValue,
                hueValue,
                satValue,
                dimValue,
                pixelLengthValue,
                transitionValue,
                lightToggleStatus,
                majorDimValue
            )
            onCancelAmbient?.invoke(
                optColor,
                cctValue,
                gmValue,
                hueValue,
                satValue,
                dimValue,
                intShiftValue,
                shiftingSpeedValue,
                majorDimValue
            )
            onCancelStreetLight?.invoke(
                optColor,
                cctValue,
                gmValue,
                hueValue,
                satValue,
                dimValue,
                pixelLengthValue,
                intervalRangeLValue,
                intervalRangeHValue,
                moveSpeedValue,
                majorDimValue
            )
        } else {
            // OK path: no values are handed back; an event with code 523 and an empty string is
            // posted on the default EventBus instead.
            EventBus.getDefault().post(NormalEventBean(523, ""))
        }
        // Cleared on both paths, so each registration fires at most once and callbacks must be set
        // again before the next show().
        onCancel = null
        onCancelAmbient = null
        onCancelStreetLight = null
        visibility = GONE
    }

    /**
     * Each constructor runs init(), so the child views exist as soon as the view is created.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    fun show() {
        visibility = VISIBLE
    }
}
