/*
 * Drives one list row of a console screen that sets a single light level between 0 and 1000 tenths
 * of a percent, and sends that level to a Device or DeviceGroup. mount binds the row's views and
 * hides the range widgets, then initData styles the seek bar and shows the item's stored state,
 * and initListener wires the seek bar, the step buttons and the two input dialogs. Every change is
 * written back into the IConsole item, pushed to the hardware through sendCmd, and reported
 * through DimSyncManger under the adapter position. It also reports through onChangeEnd so the
 * owner can react. Sends while dragging are throttled through the shared currentTime timestamp,
 * and the released value is always sent again.
 */
package com.mimerex.index.adapter.console

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.common.interfaces.OnSeekChangeListener
import com.mimerex.common.widget.SingleSeek
import com.mimerex.common.widget.control.SingleSeekBarView
import com.mimerex.index.R
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.DimRangeContent
import com.mimerex.index.common.dimsync.ToggleContent
import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.nanhelper.FullCmdUtil
import com.mimerex.index.utils.InputDialogCreator
import com.mimerex.index.utils.checkIsInDimRangeEffect
import com.mimerex.index.utils.checkIsInEffect
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.nanlinksdk.utils.to2Byte
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs

class DimLt1000ConsoleProcess : IConsoleProcess {
    private lateinit var mHelper: BaseViewHolder
    private lateinit var tvTitle: TextView
    private lateinit var tvValue: TextView
    private lateinit var ivFade: ImageView
    private lateinit var tvFade: TextView
    private lateinit var seek: SingleSeekBarView
    /**
     * Callback registered through onChangeEnd(block); it receives the adapter position after each
     * user-driven change, step, fade edit and drag release.
     */
    var onChangeEnd: ((index: Int) -> Unit)? = null
    private lateinit var tvCh: TextView
    private lateinit var tvName: TextView
    private lateinit var ivSub: ImageView
    private lateinit var ivAdd: ImageView
    private lateinit var ivGroup: ImageView
    private lateinit var tvValueS: TextView
    private lateinit var tvValueE: TextView
    private lateinit var vValue: View
    private lateinit var vLine: View
    /**
     * Both dialog creators are built lazily on first use and then reused for later clicks on this
     * row.
     */
    private var inputDialogCreator: InputDialogCreator? = null
    private var fadeInputDialogCreator: InputDialogCreator? = null
    /**
     * Time of the last throttled send in onRangeChanged. Starting at construction time means a
     * change within 200 ms of creation is not sent until the drag ends. The step buttons reset it
     * to 0 so that the next throttle check passes.
     */
    private var currentTime = System.currentTimeMillis()

    /**
     * Must run before any other method, because every lateinit view field is assigned here;
     * initData and initListener then depend on them.
     */
    override fun mount(helper: BaseViewHolder, item: IConsole, context: Context) {
        tvTitle = helper.getView(R.id.tv_value)
        tvValue = helper.getView(R.id.tv_value)
        ivFade = helper.getView(R.id.iv_fade)
        tvFade = helper.getView(R.id.tv_fade)
        seek = helper.getView(R.id.seek)
        tvCh = helper.getView(R.id.tv_ch)
        tvName = helper.getView(R.id.tv_name)
        ivSub = helper.getView(R.id.iv_sub)
        ivAdd = helper.getView(R.id.iv_add)
        ivGroup = helper.getView(R.id.iv_group)
        tvValueS = helper.getView(R.id.tv_value_s)
        tvValueE = helper.getView(R.id.tv_value_e)
        vValue = helper.getView(R.id.v_value)
        vLine = helper.getView(R.id.v_line)
        helper.addOnClickListener(R.id.iv_fade)
        // Only the single-value layout is used, so the range markers and the start and end labels
        // are hidden, and the value and fade fields are shown.
        vValue.visibility = View.GONE
        tvValueS.visibility = View.GONE
        tvValueE.visibility = View.GONE
        vLine.visibility = View.GONE
        tvValue.visibility = View.VISIBLE
        tvFade.visibility = View.VISIBLE
        mHelper = helper
        // The one QuickDrawable builder is reused for every background, so each chain sets color
        // and corner again before into().
        quickDrawable.color(ContextCompat.getColor(tvValue.context, R.color.cDark2)).corner(4)
            .into(tvValue)
        quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(4)
            .into(tvFade)
        quickDrawable.color(ContextCompat.getColor(ivSub.context, R.color.cDark2)).corner(4)
            .into(ivSub)
        quickDrawable.color(ContextCompat.getColor(ivAdd.context, R.color.cDark2)).corner(4)
            .into(ivAdd)
        initData(item)
        initListener(helper, item, context)
    }

    private fun initData(item: IConsole) {
        tvCh.text = "CH: ${item.consoleCh}"
        tvName.text = item.consoleName
        if (item.isGroup) {
            ivGroup.visibility = View.VISIBLE
        } else {
            ivGroup.visibility = View.GONE
        }
        // Builds a two-color seek bar with equal cursor sizes. Dimensions are converted from dp
        // using the system display metrics, so the row context is not needed.
        val seekBean = SingleSeek()
        seekBean.initColorList(
            mutableListOf(Color.parseColor("#1C1F28"), Color.parseColor("#CECFD1")),
            arrayListOf()
        )
        val cursorSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, Resources.getSystem().displayMetrics)
        seekBean.initCursorSize(cursorSize, cursorSize, cursorSize, cursorSize)
        val progressSize =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, Resources.getSystem().displayMetrics)
        val progressWidth =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics)
        seekBean.initProgressSize(progressSize, progressWidth, progressWidth)
        seek.setSeek(seekBean)
        seek.initRange(1000, 0, 1)
        // The stored level is shown through abs, so a negative consoleDim of -250 displays as
        // 25.0% and puts the cursor at 250.
        tvValue.text = "${convertValue(abs(item.consoleDim))}%"
        seek.setSeekMode(0)
        seek.initProgress(abs(item.consoleDim))
        // The fade delay field is shown only when checkIsInEffect is false. Its text is the stored
        // delay followed by the seconds suffix.
        if (!checkIsInEffect(item)) {
            tvFade.visibility = View.VISIBLE
            tvFade.text = "${item.consoleDimDelay}${tvFade.context.resources.getString(R.string.delay_second)}"
        } else {
            tvFade.visibility = View.GONE
        }
        if (item.isConsoleLightOnStatus) {
            seek.setSeekEnable(true)
            changeEnable(true)
        } else {
            seek.setSeekEnable(false)
            changeEnable(false)
        }
        // A level of 0 first restores the active styling for the step buttons and the value, then
        // disableToggle overrides the toggle and fade styling. The order matters: reversing it
        // would leave the toggle shown as on.
        if (item.consoleDim == 0) {
            changeEnable(true)
            disableToggle()
        }
    }

    private fun initListener(helper: BaseViewHolder, item: IConsole, context: Context) {
        seek.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onRangeChanged(view: SingleSeekBarView, leftValue: Int, rightValue: Int, isFromUser: Boolean, fromLeft: Boolean) {
                // Moving the slider while the light is off first reports a toggle-on with the new
                // level through sync code 0. It then marks the item as on, so later moves skip
                // this step.
                if (!item.isConsoleLightOnStatus) {
                    DimSyncManger.callSub(mHelper.absoluteAdapterPosition.toString(), "console", 0, ToggleContent(true, rightValue, false))
                    item.consoleLightStatus = 1
                }
                // Reaching 0 only greys the toggle and fade, matching the initData case. Any
                // non-zero level re-enables the whole row.
                if (rightValue == 0) {
                    ivFade.setImageResource(R.drawable.ic_switch_off_v2)
                    ivFade.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ivFade.context, R.color.cDark4))
                    quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1)).corner(4).into(tvFade)
                    tvFade.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
                } else {
                    changeEnable(true)
                    seek.setSeekEnable(true)
                }
                item.consoleDim = rightValue
                tvValue.text = "${convertValue(rightValue)}%"
                // Throttles hardware sends to at most one every 200 ms during a drag. Because the
                // level is stored on the item before this check, the skipped values are covered by
                // the send in onStopTrackingTouch.
                if (System.currentTimeMillis() - currentTime > 200) {
                    currentTime = System.currentTimeMillis()
                    sendCmd(item)
                }
                // User drags are reported with sync code 4, or with code 5 plus the left value
                // when checkIsInDimRangeEffect holds. Programmatic changes are reported with code
                // 1 and do not fire onChangeEnd.
                if (isFromUser) {
                    item.consoleDim = rightValue
                    if (checkIsInDimRangeEffect(item)) {
                        item.consoleDimL = leftValue
                        DimSyncManger.callSub(mHelper.absoluteAdapterPosition.toString(), "console", 5, DimRangeContent(rightValue, leftValue))
                    } else {
                        DimSyncManger.callSub(mHelper.absoluteAdapterPosition.toString(), "console", 4, DimContent(rightValue))
                    }
                    onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
                } else {
                    DimSyncManger.callSub(mHelper.absoluteAdapterPosition.toString(), "console", 1, DimContent(rightValue))
                }
            }

            override fun onStartTrackingTouch(view: SingleSeekBarView, fromLeft: Boolean) {

            }

            override fun beforeTouchStart(view: SingleSeekBarView, fromLeft: Boolean) {

            }

            // On release the final value is stored, sent with reSend set, and reported with code
            // 4. This happens regardless of the throttle.
            override fun onStopTrackingTouch(view: SingleSeekBarView, fromLeft: Boolean) {
                item.consoleDim = view.getProgress()
                tvValue.text = "${convertValue(view.getProgressRight())}%"
                sendCmd(item, reSend = true)
                DimSyncManger.callSub(mHelper.absoluteAdapterPosition.toString(), "console", 4, DimContent(view.getProgressRight()))
                onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
                // The adapter position is compared as a string with FullCmdUtil.currentDeviceId.
                // Only when they match is that helper's left value updated.
                if (helper.absoluteAdapterPosition.toString() == FullCmdUtil.currentDeviceId) {

                    FullCmdUtil.updateDimLValue(view.getProgressRight(), true)
                }
                // 设置左范围
                val map = linkedMapOf<String, Any>(
                    "index" to mHelper.absoluteAdapterPosition,
                    "lightDimL" to when (view.getProgressRight() - 100) {
                        in 1..Int.MAX_VALUE -> {
                            view.getProgressRight() - 100
                        }
                        else -> {
                            0
                        }
                    }
                )
                EventBus.getDefault().post(
                    NormalEventBean(551, map)
                )
            }

        })
        // Each step moves the level by 1, which is 0.1%, and stays within 0 to 1000. Setting
        // currentTime to 0 lets the next throttled check in onRangeChanged pass at once. A step at
        // a bound does nothing and reports nothing.
        ivSub.setOnClickListener {
            if (seek.getProgress() - 1 >= 0) {
                currentTime = 0L
                seek.setProgress(seek.getProgress() - 1)
                DimSyncManger.callSub(mHelper.absoluteAdapterPosition.toString(), "console", 1, DimContent(seek.getProgress()))
                onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
            }
        }
        ivAdd.setOnClickListener {
            if (seek.getProgress() + 1 <= 1000) {
                currentTime = 0L
                seek.setProgress(seek.getProgress() + 1)
                DimSyncManger.callSub(mHelper.absoluteAdapterPosition.toString(), "console", 1, DimContent(seek.getProgress()))
                onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
            }
        }
        tvValue.setOnClickListener {
            showInput(context, seek)
        }
        tvFade.setOnClickListener {
            showFadeInput(context, tvFade, item, mHelper)
        }
    }

    /**
     * Switches the whole row between active styling (blue toggle-on icon, dark backgrounds, white
     * text) and disabled styling (grey toggle-off icon, disabled backgrounds, grey text). It also
     * sets whether the seek bar accepts input.
     */
    private fun changeEnable(b: Boolean) {
        if (b) {
            ivFade.imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        ivFade.context,
                        R.color.colorBaseBlue
                    )
                )
            ivFade.setImageResource(R.drawable.ic_switch_on_v2)
            seek.setSeekEnable(true)
            quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark1)).corner(4)
                .into(tvFade)
            tvFade.setTextColor(ContextCompat.getColor(ivFade.context, R.color.colorWhite))
            tvValueS.setTextColor(ContextCompat.getColor(ivFade.context, R.color.colorWhite))
            quickDrawable.color(ContextCompat.getColor(ivAdd.context, R.color.cDark1)).corner(4)
                .into(ivAdd)
            ivAdd.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivAdd.context,
                    R.color.colorWhite
                )
            )
            quickDrawable.color(ContextCompat.getColor(ivSub.context, R.color.cDark1)).corner(4)
                .into(ivSub)
            ivSub.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivSub.context,
                    R.color.colorWhite
                )
            )
            quickDrawable.color(ContextCompat.getColor(tvValue.context, R.color.cDark1)).corner(4)
                .into(tvValue)
            tvValue.setTextColor(
                ContextCompat.getColor(
                    tvValue.context,
                    R.color.colorWhite
                )
            )
        } else {
            ivFade.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(ivFade.context, R.color.cDark4))
            ivFade.setImageResource(R.drawable.ic_switch_off_v2)
            seek.setSeekEnable(false)
            quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDisable1))
                .corner(4).into(tvFade)
            tvFade.setTextColor(ContextCompat.getColor(tvFade.context, R.color.cDark4))
            tvValueS.setTextColor(ContextCompat.getColor(tvValueS.context, R.color.cDark4))
            quickDrawable.color(ContextCompat.getColor(ivAdd.context, R.color.cDisable1)).corner(4)
                .into(ivAdd)
            ivAdd.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ivAdd.context, R.color.cDark4))
            quickDrawable.color(ContextCompat.getColor(ivSub.context, R.color.cDisable1)).corner(4)
                .into(ivSub)
            ivSub.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ivSub.context, R.color.cDark4))
            quickDrawable.color(ContextCompat.getColor(tvValue.context, R.color.cDisable1))
                .corner(4).into(tvValue)
            tvValue.setTextColor(ContextCompat.getColor(tvValue.context, R.color.cDark4))
        }
    }

    override fun onChangeEnd(block: ((index: Int) -> Unit)) {
        onChangeEnd = block
    }

    /**
     * Declared after the methods but initialized with the instance, so it already exists when
     * mount first uses it.
     */
    private val quickDrawable = QuickDrawable()

    /**
     * The dialog is created once with bounds 0 to 1000. The completion and conversion callbacks
     * are registered again on every call, so they always refer to the seek bar passed in.
     */
    private fun showInput(context: Context, seek: SingleSeekBarView) {
        if (inputDialogCreator == null) {
            inputDialogCreator = InputDialogCreator(context, 0, 1000)
                .inputType(InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_CLASS_NUMBER)
                .emptyTip(context.resources.getString(com.mimerex.common.R.string.seek_tip_input))
                .title(context.getString(R.string.ctl_dim))
        }
        inputDialogCreator?.inputComplete {
            seek.setProgress(it)
            DimSyncManger.callSub(mHelper.absoluteAdapterPosition.toString(), "console", 1, DimContent(it))
        }
        inputDialogCreator?.setConvertValue { convertValue(it) }
        // Input is typed in percent and stored in tenths. For example, "25,5" becomes "25.5", then
        // 25.5 × 10 gives 255.
        inputDialogCreator?.setConvertInput {
            (convertStringToDot(it).toFloat() * 10).toInt()
        }
        // The dialog opens with the current seek progress, which is displayed through
        // convertValue.
        inputDialogCreator?.showInput(seek.getProgress())
    }

    /**
     * Turns tenths into a one-decimal percent string, for example 537 into "53.7" and 1000 into
     * "100.0". String.format uses the default locale, so the separator may be a comma;
     * convertStringToDot maps it back.
     */
    private fun convertValue(v: Int): String {
        return "%.1f".format(v.toFloat() / 10f)
    }


    /**
     * For Device and DeviceGroup it sends command 1 with the item's getDim() converted by
     * toLt1000Dim and packed into two bytes. Other IConsole types send nothing.
     */
    private fun sendCmd(item: IConsole, isFade: Boolean = false, delayTime: Int = 0, reSend: Boolean = false) {
        when (item) {
            is Device -> {
                // A device with isQuitMesh equal to 1 is skipped entirely.
                if (item.isQuitMesh == 1) {
                    return
                }
                val fans = if (item.consoleDim > 0) item.consoleDim else 0
                // The fade path is taken only when isFade is true, the level is non-zero and
                // checkIsInEffect is false. In that case sendCmdDelay replaces the normal command,
                // using the level floored at 0.
                if (!checkIsInEffect(item) && item.consoleDim != 0 && isFade) {
                    sendCmdDelay(fans, item)
                    return
                }
                item.sendNormalCommand(
                    1,
                    to2Byte(toLt1000Dim(item.getDim())),
                    true,
                    delayTime,
                    reSend
                )
            }
            is DeviceGroup -> {
                val fans = if (item.consoleDim > 0) item.consoleDim else 0
                if (!checkIsInEffect(item) && item.consoleDim != 0 && isFade) {
                    sendCmdDelay(fans, item)
                    return
                }
                item.sendNormalCommand(
                    1,
                    to2Byte(toLt1000Dim(item.getDim())),
                    true,
                    delayTime,
                    reSend
                )
            }
        }
    }

    private fun showFadeInput(
        context: Context,
        tvFade: TextView,
        item: IConsole,
        helper: BaseViewHolder
    ) {
        // The fade dialog accepts whole numbers from 0 to 10 and opens pre-filled with the item's
        // current delay.
        if (fadeInputDialogCreator == null) {
            fadeInputDialogCreator = InputDialogCreator(context, 0, 10)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .emptyTip(context.resources.getString(com.mimerex.common.R.string.seek_tip_input))
                .title(context.getString(com.mimerex.common.R.string.fade))
        }
        // A confirmed delay updates the label and the item, notifies the owner, then reports the
        // value with sync code 11.
        fadeInputDialogCreator?.inputComplete {
            tvFade.text =
                "$it${tvFade.context.resources.getString(com.mimerex.common.R.string.delay_second)}"
            item.consoleDimDelay = it
            onChangeEnd?.invoke(helper.absoluteAdapterPosition)
            DimSyncManger.callSub(mHelper.absoluteAdapterPosition.toString(), "console", 11, DimContent(it))
        }
        fadeInputDialogCreator?.showInput(item.consoleDimDelay)
    }


    /**
     * Sends command 119 with one 16-bit value: bit 15 set, the converted level shifted into bits 5
     * and up, and the fade delay in the low five bits. A delay of 0 to 10 fits there. For example,
     * a converted level of 3 with delay 2 packs to 0x8000 | 0x60 | 2 = 0x8062.
     */
    private fun sendCmdDelay(dim: Int, item: IConsole) {
        item.sendNormalCommand(
            119,
            to2Byte((0x8000 or (toLt1000Dim(dim) shl 5) or item.consoleDimDelay)),
            true,
            0,
            true
        )
    }

    // Shows the toggle as off and greys out the fade field
    fun disableToggle() {
        // Leaves the step buttons, the value field and the seek bar in whatever state they were
        // in. Only the toggle icon and the fade field change.
        ivFade.setImageResource(R.drawable.ic_switch_off_v2)
        ivFade.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(ivFade.context, R.color.cDark4))
        quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1)).corner(4)
            .into(tvFade)
        tvFade.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
    }

    // Accepts '*' and ',' as decimal separators
    private fun convertStringToDot(input: String): String {
        // Only '*' and ',' are replaced, so "12*5" becomes "12.5". Every other character reaches
        // toFloat unchanged.
        return Regex("[*,]").replace(input, ".")
    }
}
