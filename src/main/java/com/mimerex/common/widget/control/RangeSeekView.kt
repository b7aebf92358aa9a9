/*
 * Builds a compound range control: a two-thumb seek bar, a start and an end value label with a
 * unit, plus and minus buttons, an on/off icon and a typed-input dialog. initData must run before
 * the buttons or dialog are used, because it sets the min, max, step and unit they read. Drag
 * events from the bar come back through one listener that updates the labels, restyles the
 * controls and forwards to the public callbacks. lastTouchLeft, shared by all of these paths,
 * picks which thumb the buttons move and which label is highlighted. toggle records whether the
 * control is switched on.
 */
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
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R
import com.mimerex.common.widget.dialog.RangeInputDialog
import com.mimerex.common.widget.dialogv2.TipDialog
import com.mimerex.common.interfaces.ISeek
import com.mimerex.common.interfaces.OnSeekChangeListener
import com.mimerex.nancomponent.view.NormalRangeSeek
import com.mimerex.common.widget.control.SingleSeekBarView as SeekBar

/**
 * Every colour change below goes through the shared quickDrawable builder or sets text and tint
 * directly. The on and off looks are therefore repeated in showToggle, enable, disable, the range
 * listener and the icon click handler, and an edit to one look must be made in each place.
 */
class RangeSeekView: ConstraintLayout {

    private lateinit var tvTitle: TextView
    private lateinit var tvValueS: TextView
    private lateinit var tvValueE: TextView
    private lateinit var vValue: View
    private lateinit var ivSub: ImageView
    private lateinit var ivAdd: ImageView
    private lateinit var seekBar: SeekBar
    private lateinit var ivFade: ImageView
    private lateinit var vLine: View
    private lateinit var ivS: ImageView
    private lateinit var ivE: ImageView

    /**
     * Bounds, step and unit default to 0..100, step 1 and no unit until initData replaces them;
     * the plus, minus and dialog range checks all read these fields.
     */
    private var mUnit = ""
    private var mMax = 100
    private var mMin = 0
    private var mStep = 1

    /**
     * Fired after the plus button moves a thumb, with true for the left thumb and that thumb's new
     * progress.
     */
    var onDimAddChange: ((Boolean, Int) -> Unit)? = null
    var onDimSubChange: ((Boolean, Int) -> Unit)? = null
    /**
     * Fired only from the input dialog, with the accepted pair already put in ascending order.
     */
    var onDimRangeChange: ((Int, Int) -> Unit)? = null
    /**
     * Fired for range changes the bar reports as not from the user, with the last-touched side as
     * the third argument; user drags go to changeByUser instead.
     */
    var seekChange: ((Int, Int, Boolean) -> Unit)? = null
    var changeByUser : ((min: Int, max: Int) -> Unit)?=null
    var stopTouch: ((Int,Boolean) -> Unit)? = null
    var beforeTouchStart:((Boolean) -> Unit)?=null
    /**
     * When set, it formats every shown number (labels, dialog hints and prefilled text); when
     * null, plain decimal is used.
     */
    var convertValue: ((Int) -> String)? = null
    /**
     * Read only when the input dialog is first built, so a change after the first showInput does
     * not reach the cached dialog.
     */
    var inputType = InputType.TYPE_CLASS_NUMBER
    /**
     * Read on every dialog confirm, unlike inputType, so replacing it takes effect at once; it
     * must reverse convertValue so that prefilled text parses back.
     */
    var convertInput:((String)->Int) = { it.toInt() }
    var beforeToggleChange: (()->Unit)?=null
    var onToggleChange:((Boolean)-> Unit)?=null
    private var inputDialog: RangeInputDialog? = null
    /**
     * Starts as on; it is set by showToggle, updateToggle and the icon click, and a non-zero right
     * value in onRangeChanged forces it back to true.
     */
    private var toggle:Boolean=true

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context) : this(context, null)
    /**
     * One builder instance is reused for every background, and each use sets colour and corner
     * again before into, so no setting carries over between views.
     */
    private val quickDrawable = QuickDrawable()

    /**
     * Property initialisers run before the secondary constructor body, so this is already false
     * when init reads it and the end label starts highlighted.
     */
    private var lastTouchLeft: Boolean = false
    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_range_seek, this)
        tvTitle = findViewById(R.id.tv_title)
        tvValueS = findViewById(R.id.tv_value_s)
        tvValueE = findViewById(R.id.tv_value_e)
        vValue = findViewById(R.id.v_value)
        ivSub = findViewById(R.id.iv_sub)
        ivAdd = findViewById(R.id.iv_add)
        seekBar = findViewById(R.id.seek)
        ivFade = findViewById(R.id.iv_fade)
        vLine = findViewById(R.id.v_line)
        ivS = findViewById(R.id.iv_s)
        ivE = findViewById(R.id.iv_e)
        tvValueS.setTextColor(ContextCompat.getColor(context,R.color.cDark4))
        tvValueE.setTextColor(ContextCompat.getColor(context,R.color.cDark4))
        // With lastTouchLeft still false here, this always whitens the end label; the branch keeps
        // the rule "the last-touched side is white" in one shape everywhere.
        if(lastTouchLeft){
            tvValueS.setTextColor(ContextCompat.getColor(context,R.color.colorWhite))
        }else{
            tvValueE.setTextColor(ContextCompat.getColor(context,R.color.colorWhite))
        }
        quickDrawable.color(ContextCompat.getColor(tvTitle.context, R.color.cDark1))
            .corner(4)
            .into(ivSub)
        quickDrawable.color(ContextCompat.getColor(tvTitle.context, R.color.cDark1))
            .corner(4)
            .into(ivAdd)
        ivSub.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
        ivAdd.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))

        quickDrawable.color(ContextCompat.getColor(tvTitle.context, R.color.cDark1))
            .corner(6)
            .into(vValue)
        // Listeners are attached last because they capture the views found above.
        initListener()
    }

    /**
     * Stores the bounds before touching the bar, so the plus, minus and dialog checks use the new
     * range from the first tap.
     */
    fun initData(
        max: Int,
        min: Int,
        currentMin: Int,
        currentMax: Int,
        step: Int,
        unit: String,
        iSeek: ISeek
    ) {
        mUnit = unit
        mMax = max
        mMin = min
        mStep = step

        // Cursor sizes are pushed into any seek other than NormalRangeSeek: two 26dp and two 32dp
        // values, converted to pixels with the system display metrics rather than this view's
        // context.
        if(iSeek !is NormalRangeSeek) {
            iSeek.initCursorSize(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    26f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    26f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    32f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    32f,
                    Resources.getSystem().displayMetrics
                )
            )
        }
        seekBar.setSeek(iSeek)
        // Range mode, range and step are given to the bar before the starting progress.
        seekBar.setSeekMode(1)
        seekBar.initRange(max, min, step)
        seekBar.initProgress(currentMin, currentMax)
        // Labels are filled directly from the given values, so they show the start state even when
        // the bar raises no change event.
        setValue(currentMin, currentMax)

    }
    /**
     * Reveals both edge icons, which stay hidden unless this is called.
     */
    fun iniIcon(iconS: Int,iconE: Int){
        ivS.visibility= VISIBLE
        ivE.visibility= VISIBLE
        ivS.setImageResource(iconS)
        ivE.setImageResource(iconE)
    }
    /**
     * With toggle on, only the on icon is shown and the current colours and bar state are left as
     * they are. With toggle off, the controls are greyed and the bar locked only when dim is
     * non-zero; with dim 0, only the off icon is shown.
     */
    fun showToggle(toggle:Boolean,dim: Int){
        ivFade.visibility= VISIBLE
        this.toggle=toggle
        if(toggle){
            ivFade.setImageResource(R.drawable.ic_switch_on_v2)
            return
        }
        if(dim!=0){
            seekBar.setSeekEnable(false)
            quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
                .corner(4)
                .into(ivAdd)
            ivAdd.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark4))
            quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
                .corner(4)
                .into(ivSub)
            ivSub.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark4))
            quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
                .corner(4)
                .into(vValue)
            tvValueS.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
            tvValueE.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
            tvTitle.setTextColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
            vLine.setBackgroundColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
        }
        ivFade.setImageResource(R.drawable.ic_switch_off_v2)
    }
    /**
     * Restores the on look and unlocks the bar. The last-touched side decides which value label is
     * white, matching setIsLeftChecked; the toggle flag is not changed.
     */
    fun enable(){
        seekBar.setSeekEnable(true)

        quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDark1))
            .corner(4)
            .into(ivAdd)
        ivAdd.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
        quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDark1))
            .corner(4)
            .into(ivSub)
        ivSub.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
        quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDark1))
            .corner(4)
            .into(vValue)
        if(lastTouchLeft){
            tvValueS.setTextColor(ContextCompat.getColor(ivFade.context, R.color.colorWhite))
            tvValueE.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
        }else{
            tvValueS.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
            tvValueE.setTextColor(ContextCompat.getColor(ivFade.context, R.color.colorWhite))
        }
        tvTitle.setTextColor( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
        vLine.setBackgroundColor( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
        ivFade.imageTintList= ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorBaseBlue))
        ivFade.setImageResource(R.drawable.ic_switch_on_v2)
    }
    /**
     * Counterpart of enable: locks the bar and greys every control, including the icon tint,
     * without changing the toggle flag.
     */
    fun disable(){
        seekBar.setSeekEnable(false)
        quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
            .corner(4)
            .into(ivAdd)
        ivAdd.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark4))
        quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
            .corner(4)
            .into(ivSub)
        ivSub.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark4))
        quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
            .corner(4)
            .into(vValue)
        tvValueS.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
        tvValueE.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
        tvTitle.setTextColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
        vLine.setBackgroundColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
        ivFade.imageTintList= ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark4))
        ivFade.setImageResource(R.drawable.ic_switch_off_v2)
    }
    private fun initListener() {
        seekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            // Stores the side before anything else so the plus and minus buttons act on the thumb
            // just grabbed, then forwards the side to the outside hook.
            override fun beforeTouchStart(view: SeekBar,isLeft:Boolean) {
                lastTouchLeft=isLeft
                beforeTouchStart?.let {
                    it.invoke(isLeft)
                }
            }
            override fun onRangeChanged(
                view: SeekBar,
                leftValue: Int,
                rightValue: Int,
                isFromUser: Boolean,
                isLeft: Boolean
            ) {
                LogUtil.d("isf=$isFromUser")
                // Every change, from the user or from code, re-enables the bar and repaints the
                // buttons and icon in the on style, whatever the toggle state was before.
                setValue(leftValue, rightValue)
                view.setSeekEnable(true)
                tvTitle.setTextColor( ContextCompat.getColor(tvTitle.context, R.color.colorWhite))
                quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDark1))
                    .corner(4)
                    .into(ivAdd)
                ivAdd.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
                quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDark1))
                    .corner(4)
                    .into(ivSub)
                ivSub.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
                ivFade.imageTintList= ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorBaseBlue))
                ivFade.setImageResource(R.drawable.ic_switch_on_v2)
                // User drags and programmatic moves go to separate callbacks; only seekChange also
                // receives the last-touched side.
                if (isFromUser) {
                    changeByUser?.invoke(leftValue,rightValue)
                } else {
                    seekChange?.invoke(leftValue, rightValue, lastTouchLeft)

                }
                // A right value of 0 shows the off icon (its tint is set twice; the cDark4 tint is
                // the one kept) but leaves toggle as it was, and the icon click handler ignores
                // taps while the right value is 0. Any other right value switches toggle back on.
                if(rightValue==0){
                    ivFade.imageTintList=ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark3))
                    ivFade.setImageResource(R.drawable.ic_switch_off_v2)
                    ivFade.imageTintList=(ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark4)))
                }else{
                    toggle=true
                    seekBar.setSeekEnable(true)
                    tvTitle.setTextColor( ContextCompat.getColor(tvTitle.context, R.color.colorWhite))
                    quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDark1))
                        .corner(4)
                        .into(ivAdd)
                    ivAdd.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
                    quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDark1))
                        .corner(4)
                        .into(ivSub)
                    ivSub.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
                    ivFade.imageTintList= ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorBaseBlue))
                    ivFade.setImageResource(R.drawable.ic_switch_on_v2)
                    ivFade.imageTintList=(ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorBaseBlue)))
                }
                // Both labels are reset to grey and then only the last-touched side is made white,
                // so exactly one label is highlighted.
                tvValueS.setTextColor(ContextCompat.getColor(context,R.color.cDark4))
                tvValueE.setTextColor(ContextCompat.getColor(context,R.color.cDark4))
                vLine.setBackgroundColor( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
                if(lastTouchLeft){
                    tvValueS.setTextColor(ContextCompat.getColor(context,R.color.colorWhite))
                }else{
                    tvValueE.setTextColor(ContextCompat.getColor(context,R.color.colorWhite))

                }
            }
            override fun onStartTrackingTouch(view: SeekBar, isLeft: Boolean) {
                lastTouchLeft=isLeft
            }

            // Reports the progress of the thumb that was released, not both values.
            override fun onStopTrackingTouch(view: SeekBar, isLeft: Boolean) {
                lastTouchLeft = isLeft
                if(isLeft){
                    stopTouch?.invoke(view.getProgressLeft(),isLeft)
                }else{
                    stopTouch?.invoke(view.getProgressRight(),isLeft)
                }

            }
        })
        // Moves only the last-touched thumb up by one step, and only while the result stays within
        // mMax. For example, with mMax 100, step 5 and the left thumb at 97, 102 fails the check
        // and nothing happens. The callback reads the progress back from the bar after the move.
        ivAdd.setOnClickListener {
            if (lastTouchLeft) {
                //左
                if (seekBar.getProgressLeft() + mStep <= mMax) {
                    seekBar.setProgress(seekBar.getProgressLeft() + mStep, seekBar.getProgressRight())

                    onDimAddChange?.invoke(true, seekBar.getProgressLeft())
                }
            } else {
                //右
                if (seekBar.getProgressRight() + mStep <= mMax) {
                    seekBar.setProgress(seekBar.getProgressLeft(), seekBar.getProgressRight() + mStep)
                    onDimAddChange?.invoke(false, seekBar.getProgressRight())

                }
            }
        }
        // Mirror of the plus button: moves the last-touched thumb down by one step while the
        // result stays at or above mMin, then reports the value read back from the bar.
        ivSub.setOnClickListener {
            if (lastTouchLeft) {
                if (seekBar.getProgressLeft() - mStep >= mMin) {
                    seekBar.setProgress( seekBar.getProgressLeft() - mStep, seekBar.getProgressRight())
                    onDimSubChange?.invoke(true, seekBar.getProgressLeft())
                }
            } else {
                if (seekBar.getProgressRight() - mStep >= mMin) {
                    seekBar.setProgress(seekBar.getProgressLeft(), seekBar.getProgressRight() - mStep)
                    onDimSubChange?.invoke(false, seekBar.getProgressRight())

                }
            }
        }
        // Taps do nothing while the right value is 0. Otherwise beforeToggleChange runs before the
        // flip, and onToggleChange runs last with the new state.
        ivFade.setOnClickListener {
            if(seekBar.getProgressRight()!=0){
                beforeToggleChange?.invoke()
                if(toggle){
                    toggle=!toggle
                    ivFade.imageTintList=(ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark4)))
                    ivFade.setImageResource(R.drawable.ic_switch_off_v2)
                    // Switching off locks the bar and greys the buttons, value box, labels, title
                    // and divider.
                    seekBar.setSeekEnable(false)


                    quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
                        .corner(4)
                        .into(ivAdd)
                    ivAdd.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark4))
                    quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
                        .corner(4)
                        .into(ivSub)
                    ivSub.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.cDark4))

                    quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
                        .corner(4)
                        .into(vValue)
                    tvValueS.setTextColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
                    tvValueE.setTextColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
                    tvTitle.setTextColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
                    vLine.setBackgroundColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
                    onToggleChange?.invoke(false)
                }else{
                    toggle=!toggle
                    ivFade.imageTintList=(ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorBaseBlue)))
                    ivFade.setImageResource(R.drawable.ic_switch_on_v2)
                    // Switching on unlocks the bar and restores the on colours. Only the label of
                    // the last-touched side is whitened again.
                    seekBar.setSeekEnable(true)
                    quickDrawable.color( ContextCompat.getColor(ivFade.context, R.color.cDark1))
                        .corner(4)
                        .into(vValue)
                    tvValueS.setTextColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
                    tvValueE.setTextColor( ContextCompat.getColor(ivFade.context, R.color.cDark4))
                    tvTitle.setTextColor( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
                    vLine.setBackgroundColor( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
                    if(lastTouchLeft){
                        tvValueS.setTextColor( ContextCompat.getColor(context, R.color.colorWhite))
                    }else{
                        tvValueE.setTextColor( ContextCompat.getColor(context, R.color.colorWhite))
                    }
                    quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDark1))
                        .corner(4)
                        .into(ivAdd)
                    ivAdd.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
                    quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDark1))
                        .corner(4)
                        .into(ivSub)
                    ivSub.imageTintList = ColorStateList.valueOf( ContextCompat.getColor(ivFade.context, R.color.colorWhite))
                    onToggleChange?.invoke(true)
                }
            }
        }
        // Tapping either the title or the value box opens the same typed-input dialog.
        tvTitle.setOnClickListener {
            showInput()
        }
        vValue.setOnClickListener {
            showInput()
        }
    }

    fun setTitle(strId: Int) {
        tvTitle.setText(strId)
    }

    fun setTitle(tit: String) {
        tvTitle.setText(tit)
    }

    /**
     * Moves the left thumb and keeps the current right value, going through the bar's normal
     * setProgress path.
     */
    fun setProgressLeft(value: Int) {
        seekBar.setProgress(value, seekBar.getProgressRight())
    }

    fun setProgressRight(value: Int) {
        seekBar.setProgress(seekBar.getProgressLeft(),value )
    }

    /**
     * Updates the thumb through the bar's un-called setter and writes the label itself, skipping
     * convertValue. With isLt1000, the value is shown in tenths with one decimal in the default
     * locale: 125 with unit "x" becomes "12.5x".
     */
    fun setProgressLeftUnCall(value: Int,isLt1000:Boolean=false) {
        seekBar.setProgressLeftUnCall(value)
        tvValueS.setText((if(isLt1000)String.format("%.1f",(value/10.0f))else "$value")+ mUnit)
    }

    /**
     * Same as the left version, but for the end thumb and end label.
     */
    fun setProgressRightUnCall(value: Int,isLt1000:Boolean=false) {
        seekBar.setProgressUnCall(value)
        tvValueE.setText((if(isLt1000)String.format("%.1f",(value/10.0f))else "$value") + mUnit)

    }

    /**
     * The dialog is built once and cached, so its title, empty hint, input type and length limit
     * are fixed at first use; the tip and the two prefilled values are refreshed on every call.
     * The view's context must be an Activity for the show cast to succeed.
     */
    private fun showInput() {
        if (inputDialog == null) {
            inputDialog =
                RangeInputDialog().cancelable(false).title(tvTitle.text.toString())
                    .empty(
                        String.format(context.resources.getString(R.string.seek_tip_input), getConvert(mMin), getConvert(
                            mMax
                        ))
                    )
                    .inputType(inputType)
                    .maxLength(6)
                    .confirmText(context.resources.getString(R.string.confirm))
            // Both texts go through convertInput; text it cannot read (NumberFormatException)
            // counts as out of range.
            inputDialog!!.setOnConfrim { s, e ->
                val ml = try { convertInput.invoke(s) } catch (ex: NumberFormatException) { Int.MIN_VALUE }
                // A parse failure yields Int.MIN_VALUE, which fails the range check below unless
                // mMin is itself Int.MIN_VALUE; other exceptions from a custom convertInput are
                // not caught.
                val mr = try { convertInput.invoke(e) } catch (ex: NumberFormatException) { Int.MIN_VALUE }
                // Both values must lie in mMin..mMax inclusive. The order the user typed them in
                // does not matter.
                if (ml in mMin..mMax && mr in mMin..mMax) {
                    //设置滑块
                    if (mr < ml) {
                        // Reversed input is swapped before it reaches the bar: entering 80 then 20
                        // sets the range to 20..80. The external hook is told the left side, but
                        // lastTouchLeft itself is not changed by this call.
                        beforeTouchStart?.invoke(true)
                        seekBar.setProgress( mr, ml)
                        // Reapplies the label highlight and pushes the current side to the bar
                        // after the move.
                        setIsLeftChecked(lastTouchLeft)
                        onDimRangeChange?.invoke(mr, ml)
                    } else {
                        beforeTouchStart?.invoke(false)
                        seekBar.setProgress( ml, mr)
                        setIsLeftChecked(lastTouchLeft)
                        onDimRangeChange?.invoke(ml, mr)
                    }
                } else {
                    // Out-of-range or unreadable input opens a tip naming the allowed bounds, and
                    // its retry button reopens this dialog with the current values prefilled.
                    val tit = tvTitle.text.toString()
                    val content = String.format(context.resources.getString(R.string.seek_tip_input),getConvert(mMin),getConvert(mMax))
                    showTipDialog(tit,content){
                        showInput()
                    }
                }
                // The dialog closes after every confirm, valid or not; on invalid input the tip
                // dialog takes its place.
                inputDialog!!.dismiss()
            }

        }

        if (!inputDialog!!.isShowing) {
            inputDialog!!.showInActivity(context as Activity)
        }
        // Prefills both boxes with the bar's current values in display form, which convertInput
        // has to parse back on confirm.
        inputDialog!!.setContentS(getConvert(seekBar.getProgressLeft()))
        inputDialog!!.setContentE(getConvert(seekBar.getProgressRight()))
        inputDialog!!.setTip(  String.format(
            context.resources.getString(R.string.seek_tip_input),
            getConvert(mMin),
            getConvert(mMax)))
    }

    private var tipDialog: TipDialog? = null
    /**
     * The tip dialog is cached too, so its title and content come from the first call. The confirm
     * handler is replaced on each call so that it runs the latest block.
     */
    private fun showTipDialog(tit: String, content: String, block: () -> Unit) {
        if (tipDialog == null) {
            tipDialog =
                TipDialog().title(tit).content(content).confirmText(context.resources.getString(R.string.retry))
        }
        tipDialog!!.setOnConfrim {
            block.invoke()
            tipDialog?.dismiss()
        }
        if (!tipDialog!!.isShowing) {
            tipDialog!!.showInActivity(context as Activity)
        }
    }
    /**
     * Labels use convertValue when it is set, otherwise plain decimal, with the unit appended to
     * both.
     */
    private fun setValue(left: Int, right: Int) {
        var l = "${left}"
        var r = "${right}"
        convertValue?.let {
            l = it.invoke(left)
            r = it.invoke(right)
        }
        tvValueS.setText(l + mUnit)
        tvValueE.setText(r + mUnit)
    }
    /**
     * Same conversion as setValue without the unit; used for dialog hints and prefilled text so
     * both match the labels.
     */
    private fun getConvert(v: Int):String{
        convertValue?.let {
          return  it.invoke(v)
        }
        return "$v"
    }

    // Callers use both the setX { } and the property forms of these members.
    @JvmName("setOnDimAddChangeFn") fun setOnDimAddChange(b: ((Boolean, Int) -> Unit)?) { onDimAddChange = b }
    /**
     * Each property already has a JVM setter with the same name and signature, so the explicit
     * setters carry a distinct JVM name to avoid the clash.
     */
    @JvmName("setOnDimSubChangeFn") fun setOnDimSubChange(b: ((Boolean, Int) -> Unit)?) { onDimSubChange = b }
    @JvmName("setOnDimRangeChangeFn") fun setOnDimRangeChange(b: ((Int, Int) -> Unit)?) { onDimRangeChange = b }
    @JvmName("setSeekChangeFn") fun setSeekChange(b: ((Int, Int, Boolean) -> Unit)?) { seekChange = b }
    @JvmName("setChangeByUserFn") fun setChangeByUser(b: ((Int, Int) -> Unit)?) { changeByUser = b }
    @JvmName("setStopTouchFn") fun setStopTouch(b: ((Int, Boolean) -> Unit)?) { stopTouch = b }
    @JvmName("setBeforeTouchStartFn") fun setBeforeTouchStart(b: ((Boolean) -> Unit)?) { beforeTouchStart = b }
    @JvmName("setConvertValueFn") fun setConvertValue(b: ((Int) -> String)?) { convertValue = b }
    @JvmName("setConvertInputFn") fun setConvertInput(b: (String) -> Int) { convertInput = b }
    @JvmName("setInputTypeFn") fun setInputType(t: Int) { inputType = t }
    @JvmName("setBeforeToggleChangeFn") fun setBeforeToggleChange(b: (() -> Unit)?) { beforeToggleChange = b }
    @JvmName("setOnToggleChangeFn") fun setOnToggleChange(b: ((Boolean) -> Unit)?) { onToggleChange = b }
    /**
     * The getter and setter are renamed on the JVM because getProcessLeft() below already has the
     * default getter name. Assigning the property moves the left thumb through setProgressLeft.
     */
    var processLeft: Int
        @JvmName("processLeftProp") get() = getProcessLeft()
        @JvmName("processLeftSet") set(v) = setProgressLeft(v)
    var processRight: Int
        @JvmName("processRightProp") get() = getProcessRight()
        @JvmName("processRightSet") set(v) = setProgressRight(v)

    /**
     * Reads straight from the bar, so it reflects button, drag and dialog changes alike.
     */
    fun getProcessRight(): Int {
        return seekBar.getProgressRight()
    }

    fun getProcessLeft(): Int {
        return seekBar.getProgressLeft()
    }

    /**
     * Label colours change only while toggle is on, so a switched-off control stays grey. The side
     * is still stored and passed to the bar in every case.
     */
    fun setIsLeftChecked(isLeftChecked: Boolean) {
        if (toggle) {
            if (isLeftChecked) {
                tvValueS.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                tvValueE.setTextColor(ContextCompat.getColor(context, R.color.cDark4))
            } else {
                tvValueS.setTextColor(ContextCompat.getColor(context, R.color.cDark4))
                tvValueE.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
            }
        }
        lastTouchLeft=isLeftChecked
        seekBar.setIsLeftChecked(isLeftChecked)
    }

    /**
     * Only stores the flag; nothing is repainted and the bar is not locked or unlocked.
     */
    fun updateToggle(toggle: Boolean) {
        this.toggle=toggle
    }

    /**
     * When a child consumes the down event, the parent is asked not to intercept the gesture, so a
     * scrolling container does not take over a thumb drag.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val result = super.dispatchTouchEvent(ev)
        if (result) {
            //事件已被消费 阻止父view拦截滚动
            if (ev.actionMasked == MotionEvent.ACTION_DOWN) {//手指落下
                parent.requestDisallowInterceptTouchEvent(true)
            }
        }
        return result
    }

    /**
     * Changes only the icon look; the toggle flag, the bar's enabled state and the other colours
     * are left as they are.
     */
    fun disableToggle() {
        ivFade.imageTintList=(ColorStateList.valueOf(  ContextCompat.getColor(ivFade.context, R.color.cDark4)))
        ivFade.setImageResource(R.drawable.ic_switch_off_v2)
    }

}
