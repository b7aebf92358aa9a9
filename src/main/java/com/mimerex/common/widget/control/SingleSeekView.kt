package com.mimerex.common.widget.control

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.text.InputType
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R
import com.mimerex.common.interfaces.ISeek
import com.mimerex.common.interfaces.OnSeekChangeListener
import com.mimerex.common.widget.dialog.InputDialog

/**
 * Single-value control row, the sibling of RangeSeekView: title, value, −/+ by step, a seek bar,
 * an optional on/off switch with a fade-delay field, and a numeric input dialog (tap the title or
 * the value). Drags report through onChange; the release, −/+ and typed input through onEnd.
 */
class SingleSeekView : ConstraintLayout {
    private lateinit var tvTitle: TextView
    private lateinit var tvValue: TextView
    private lateinit var tvFade: TextView
    private lateinit var vValue: View
    private lateinit var ivSub: ImageView
    private lateinit var ivAdd: ImageView
    private lateinit var ivFade: ImageView
    private lateinit var ivS: ImageView
    private lateinit var ivE: ImageView
    private lateinit var vLine: View
    private lateinit var seekBar: SingleSeekBarView

    private var mUnit = ""
    private var mMax = 100
    private var mMin = 0
    private var mStep = 1
    private var toggle = true
    private var fadeDelay = 0

    var convertValue: ((Int) -> String)? = null
    var convertInput: ((String) -> Int) = { it.toInt() }
    var inputType = InputType.TYPE_CLASS_NUMBER
    private var beforeTouchStart: (() -> Unit)? = null
    private var beforeToggleChange: (() -> Unit)? = null
    private var onToggleChange: ((Boolean) -> Unit)? = null
    private var fadeChange: ((Int) -> Unit)? = null
    private var onChange: ((Int) -> Unit)? = null
    private var onEnd: ((Int) -> Unit)? = null
    private var inputDialog: InputDialog? = null
    private var fadeDialog: InputDialog? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : this(context, null)

    val process: Int
        get() = seekBar.getProgress()

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_single_seek, this)
        tvTitle = findViewById(R.id.tv_title)
        tvValue = findViewById(R.id.tv_value)
        tvFade = findViewById(R.id.tv_fade)
        vValue = findViewById(R.id.v_value)
        ivSub = findViewById(R.id.iv_sub)
        ivAdd = findViewById(R.id.iv_add)
        ivFade = findViewById(R.id.iv_fade)
        ivS = findViewById(R.id.iv_s)
        ivE = findViewById(R.id.iv_e)
        vLine = findViewById(R.id.v_line)
        seekBar = findViewById(R.id.seek)
        seekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onRangeChanged(view: SingleSeekBarView, leftValue: Int, rightValue: Int, isFromUser: Boolean, isLeft: Boolean) {
                setValue(rightValue)
                // Moves under the finger come with isFromUser false; set values (−/+, input) with true.
                if (!isFromUser) onChange?.invoke(rightValue)
            }

            override fun beforeTouchStart(view: SingleSeekBarView, isLeft: Boolean) {
                beforeTouchStart?.invoke()
            }

            override fun onStartTrackingTouch(view: SingleSeekBarView, isLeft: Boolean) {}

            override fun onStopTrackingTouch(view: SingleSeekBarView, isLeft: Boolean) {
                onEnd?.invoke(view.getProgress())
            }
        })
        ivAdd.setOnClickListener { step(mStep) }
        ivSub.setOnClickListener { step(-mStep) }
        ivFade.setOnClickListener {
            beforeToggleChange?.invoke()
            toggle = !toggle
            if (toggle) enable() else disable()
            onToggleChange?.invoke(toggle)
        }
        tvTitle.setOnClickListener { showInput() }
        vValue.setOnClickListener { showInput() }
        tvValue.setOnClickListener { showInput() }
        tvFade.setOnClickListener { showFadeInput() }
    }

    private fun step(delta: Int) {
        val v = seekBar.getProgress() + delta
        if (v < mMin || v > mMax) return
        beforeTouchStart?.invoke()
        seekBar.setProgress(v)
        onEnd?.invoke(seekBar.getProgress())
    }

    fun setTitle(strId: Int) {
        tvTitle.setText(strId)
    }

    fun setTitle(tit: String) {
        tvTitle.text = tit
    }

    fun initData(max: Int, min: Int, item: Int, step: Int, unit: String, iSeek: ISeek) {
        mUnit = unit
        mMax = max
        mMin = min
        mStep = step
        val dp = { v: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, Resources.getSystem().displayMetrics) }
        iSeek.initCursorSize(dp(26f), dp(26f), dp(32f), dp(32f))
        seekBar.setSeek(iSeek)
        seekBar.setSeekMode(SingleSeekBarView.MODE_SIGNLE)
        seekBar.initRange(max, min, step)
        seekBar.initProgress(item)
        setValue(seekBar.getProgress())
    }

    fun iniIcon(iconS: Int, iconE: Int) {
        ivS.visibility = VISIBLE
        ivE.visibility = VISIBLE
        ivS.setImageResource(iconS)
        ivE.setImageResource(iconE)
    }

    @JvmName("setConvertValueFn") fun setConvertValue(block: ((Int) -> String)?) {
        convertValue = block
        setValue(seekBar.getProgress())
    }
    @JvmName("setConvertInputFn") fun setConvertInput(block: (String) -> Int) { convertInput = block }
    @JvmName("setInputTypeFn") fun setInputType(type: Int) { inputType = type }
    fun setBeforeTouchStart(block: () -> Unit) { beforeTouchStart = block }
    fun setBeforeToggleChange(block: () -> Unit) { beforeToggleChange = block }
    fun setOnToggleChange(block: (Boolean) -> Unit) { onToggleChange = block }
    fun setFadeChange(block: (Int) -> Unit) { fadeChange = block }

    fun setSeekListener(onChange: (Int) -> Unit, onEnd: (Int) -> Unit) {
        this.onChange = onChange
        this.onEnd = onEnd
    }

    /** Moves the value without calling back. */
    fun setProcessUnCall(value: Int) {
        seekBar.setProgressUnCall(value)
        setValue(seekBar.getProgress())
    }

    /**
     * Shows the on/off switch in the given state (off greys the row) and, when showDelay is 1,
     * the fade-delay field with delay.
     */
    fun showFade(toggle: Boolean, delay: Int, dim: Int, showDelay: Int) {
        ivFade.visibility = VISIBLE
        this.toggle = toggle
        if (toggle) enable() else disable()
        if (showDelay == 1) {
            tvFade.visibility = VISIBLE
            setFadeDelay(delay)
        } else {
            tvFade.visibility = GONE
        }
    }

    fun setFadeDelay(delay: Int) {
        fadeDelay = delay
        tvFade.text = "${delay}s"
    }

    private fun colors(on: Boolean) {
        val text = ContextCompat.getColor(context, if (on) R.color.colorWhite else R.color.cDark4)
        tvTitle.setTextColor(text)
        tvValue.setTextColor(text)
        vLine.setBackgroundColor(text)
        ivAdd.imageTintList = ColorStateList.valueOf(text)
        ivSub.imageTintList = ColorStateList.valueOf(text)
    }

    fun enable() {
        toggle = true
        seekBar.setSeekEnable(true)
        colors(true)
        ivFade.imageTintList = null
        ivFade.setImageResource(R.drawable.ic_switch_on_v2)
    }

    fun disable() {
        toggle = false
        seekBar.setSeekEnable(false)
        colors(false)
        ivFade.setImageResource(R.drawable.ic_switch_off_v2)
    }

    /** Shows the switch as off without changing the seek. */
    fun disableToggle() {
        ivFade.setImageResource(R.drawable.ic_switch_off_v2)
    }

    private fun setValue(v: Int) {
        tvValue.text = getConvert(v) + mUnit
    }

    private fun getConvert(v: Int): String = convertValue?.invoke(v) ?: "$v"

    private fun rangeTip() = String.format(context.resources.getString(R.string.seek_tip_input), getConvert(mMin), getConvert(mMax))

    private fun showInput() {
        val dialog = inputDialog ?: InputDialog().cancelable(false).title(tvTitle.text.toString())
            .empty(rangeTip()).inputType(inputType).maxLength(6)
            .confirmText(context.resources.getString(R.string.confirm)).also { inputDialog = it }
        dialog.setOnConfrim { s ->
            val v = try { convertInput.invoke(s) } catch (e: NumberFormatException) { Int.MIN_VALUE }
            if (v in mMin..mMax) {
                beforeTouchStart?.invoke()
                seekBar.setProgress(v)
                onEnd?.invoke(seekBar.getProgress())
                dialog.dismiss()
            } else {
                ToastUtil.show(rangeTip())
            }
        }
        dialog.showInActivity(context as Activity)
        dialog.setContent(getConvert(seekBar.getProgress()))
    }

    private fun showFadeInput() {
        val dialog = fadeDialog ?: InputDialog().cancelable(false).title(tvTitle.text.toString())
            .inputType(InputType.TYPE_CLASS_NUMBER).maxLength(3)
            .confirmText(context.resources.getString(R.string.confirm)).also { fadeDialog = it }
        dialog.setOnConfrim { s ->
            val v = s.toIntOrNull()
            if (v != null && v >= 0) {
                setFadeDelay(v)
                fadeChange?.invoke(v)
                dialog.dismiss()
            }
        }
        dialog.showInActivity(context as Activity)
        dialog.setContent(fadeDelay.toString())
    }

    /** Keeps a scrolling parent from taking over a drag that started here. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val result = super.dispatchTouchEvent(ev)
        if (result && ev.actionMasked == MotionEvent.ACTION_DOWN) parent?.requestDisallowInterceptTouchEvent(true)
        return result
    }
}
