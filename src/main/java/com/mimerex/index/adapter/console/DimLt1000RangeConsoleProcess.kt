/*
 * Binds one console row to an IConsole item so its dimming can be set as a range on a two-thumb
 * seek bar. The bar uses a 0..1000 scale, and the labels show that scale as a percentage with one
 * decimal. mount looks up the row's views and styles them, then calls initData to show the item's
 * values, initListener to wire the seek, the +/- buttons and the input dialogs, and initDimSync to
 * take range updates from DimSyncManger. Changes are written back to the item and sent as
 * commands: the low end as command 0x20, the high end as command 1, and a dim with fade time as
 * command 2. They are also published to DimSyncManger, keyed by adapter position. The
 * lastTouchLeft flag is shared by all of these and picks the thumb that the +/- buttons move and
 * the label shown in white. Every method touches lateinit views, so mount must run first.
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
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseViewHolder
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.common.interfaces.OnSeekChangeListener
import com.mimerex.common.widget.RangeSeek
import com.mimerex.common.widget.control.SingleSeekBarView
import com.mimerex.index.R
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.common.DimSyncManger
import com.mimerex.index.common.dimsync.DimContent
import com.mimerex.index.common.dimsync.DimRangeContent
import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.utils.checkIsInDimRangeEffect
import com.mimerex.index.utils.checkIsInEffect
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.index.utils.InputDialogCreator
import com.mimerex.nanlinksdk.utils.to2Byte

import kotlin.math.abs

/**
 * The row's views and state are held in fields, so one instance serves the one holder passed to
 * mount and is rebound by calling mount again.
 */
class DimLt1000RangeConsoleProcess : IConsoleProcess {

    /**
     * Holds the bound holder; its absoluteAdapterPosition is the DimSyncManger key and the value
     * passed to onChangeEnd.
     */
    private lateinit var mHelper: BaseViewHolder
    private val quickDrawable = QuickDrawable()
    private lateinit var ivFade: ImageView
    private lateinit var tvValue: TextView
    private lateinit var tvCh: TextView
    private lateinit var tvName: TextView
    private lateinit var tvFade: TextView
    private lateinit var seek: SingleSeekBarView
    private lateinit var ivSub: ImageView
    private lateinit var ivAdd: ImageView
    private lateinit var ivGroup: ImageView
    /**
     * Time of the last throttled send in onRangeChanged, starting at construction; a send happens
     * only when more than 200 ms have passed since it.
     */
    private var currentTime = System.currentTimeMillis()
    /**
     * Callback given the adapter position after a change is finished; set directly or through
     * onChangeEnd(block).
     */
    var onChangeEnd: ((Int) -> Unit)? = null
    private lateinit var vLine: View
    private lateinit var vValue: View
    /**
     * True when the left (low) thumb was touched last. The +/- buttons move that thumb, and its
     * label is the one drawn white.
     */
    private var lastTouchLeft = false
    /**
     * Both dialog creators are built on first use and then reused for later inputs.
     */
    private var fadeInputDialogCreator: InputDialogCreator? = null
    private var rangeInputDialogCreator: InputDialogCreator? = null
    private lateinit var tvValueS: TextView
    private lateinit var tvValueE: TextView
    /**
     * The steps run in order: find views, style them, load data, wire listeners, then subscribe to
     * sync. Each later step reads views assigned here.
     */
    override fun mount(helper: BaseViewHolder, item: IConsole, context: Context) {
        tvValue = helper.getView(R.id.tv_value)
        tvValueS = helper.getView(R.id.tv_value_s)
        tvValueE = helper.getView(R.id.tv_value_e)
        ivFade = helper.getView(R.id.iv_fade)
        tvFade = helper.getView(R.id.tv_fade)
        seek = helper.getView(R.id.seek)
        tvCh = helper.getView(R.id.tv_ch)
        tvName = helper.getView(R.id.tv_name)
        ivSub = helper.getView(R.id.iv_sub)
        ivAdd = helper.getView(R.id.iv_add)
        ivGroup = helper.getView(R.id.iv_group)
        vLine = helper.getView(R.id.v_line)
        vValue = helper.getView(R.id.v_value)

        // The range-specific views are forced visible, and the single-value label and fade label
        // are hidden, so a reused row shows the range layout.
        vValue.visibility = View.VISIBLE
        tvValueE.visibility = View.VISIBLE
        tvValueS.visibility = View.VISIBLE
        vLine.visibility = View.VISIBLE

        helper.setVisible(R.id.v_line, true)
        helper.addOnClickListener(R.id.iv_fade)
        tvValue.visibility = View.GONE
        tvFade.visibility = View.GONE
        (seek.layoutParams as LinearLayout.LayoutParams).height = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            29f,
            Resources.getSystem().displayMetrics
        ).toInt()
        // Both end labels start grey, and the label for the last touched thumb is then made white;
        // initData may recolor them again from the item.
        tvValueE.setTextColor(
            ContextCompat.getColor(
                ivFade.context,
                R.color.cDark4
            )
        )
        tvValueS.setTextColor(
            ContextCompat.getColor(
                ivFade.context,
                R.color.cDark4
            )
        )
        // This reads lastTouchLeft from the previous bind, because initData reassigns it from the
        // item only afterwards.
        if (lastTouchLeft)
            tvValueS.setTextColor(
                ContextCompat.getColor(
                    ivFade.context,
                    R.color.colorWhite
                )
            )
        else
            tvValueE.setTextColor(
                ContextCompat.getColor(
                    ivFade.context,
                    R.color.colorWhite
                )
            )



        mHelper = helper
        // Rounded cDark2 backgrounds; changeEnable later repaints the buttons and labels to match
        // the on or off state.
        quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(4)
            .into(tvValue)
        quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(6)
            .into(helper.getView(R.id.v_value))
        quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(4)
            .into(ivSub)
        quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(4)
            .into(ivAdd)

        // Data is loaded before the listeners are attached, and initData's
        // changeEnable/disableToggle calls also run before them.
        initData(item)
        initListener(item)

        initDimSync(item)
    }

    private fun initData(item: IConsole) {
        tvCh.text = "CH: ${item.consoleCh}"
        tvName.text = item.consoleName

        // The dp values are converted with the system display metrics, not the row context's.
        val dp26 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            26f,
            Resources.getSystem().displayMetrics
        )
        val dp32 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            32f,
            Resources.getSystem().displayMetrics
        )
        val dp23 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            23f,
            Resources.getSystem().displayMetrics
        )
        val dp6 = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            6f,
            Resources.getSystem().displayMetrics
        )
        // Styles the bar with two colors and the cursor and progress sizes worked out above.
        val rangeSeek = RangeSeek().apply {
            initColorList(
                mutableListOf(
                    Color.parseColor("#1C1F28"),
                    Color.parseColor("#CECFD1")
                ), mutableListOf()
            )
            initCursorSize(
                dp26, dp26, dp32, dp32
            )
            initProgressSize(
                dp23, dp6, dp6
            )
        }
        seek.apply {
            setSeek(rangeSeek)
            // These arguments match the 0..1000 scale that the +/- bounds and convertValue assume;
            // one step of 1 is shown as 0.1%.
            initRange(1000, 0, 1)
        }
        if (item.isGroup)
            ivGroup.visibility = View.VISIBLE
        else
            ivGroup.visibility = View.GONE


        // abs makes a stored negative value display as positive; for example consoleDimL = 255
        // shows "25.5%" and consoleDim = -300 shows "30.0%".
        tvValueS.text = "${abs(item.consoleDimL).convertValue()}%"
        tvValueE.text = "${abs(item.consoleDim).convertValue()}%"
        seek.setSeekMode(1)
        seek.setIsLeftChecked(item.checkIsLeft())
        seek.initProgress(abs(item.consoleDimL), abs(item.consoleDim))
        // When the light is on, the bar and buttons are enabled and the label of the item's
        // checked thumb is white. When it is off, changeEnable(false) greys the whole row and
        // locks the bar.
        if (item.isConsoleLightOnStatus) {
            seek.setSeekEnable(true)
            changeEnable(true)
            if (item.checkIsLeft()) {
                tvValueS.setTextColor(
                    ContextCompat.getColor(
                        ivFade.context,
                        com.mimerex.common.R.color.colorWhite
                    )
                )
                tvValueE.setTextColor(
                    ContextCompat.getColor(
                        ivFade.context,
                        com.mimerex.common.R.color.cDark4
                    )
                )
            } else {
                tvValueS.setTextColor(
                    ContextCompat.getColor(
                        ivFade.context,
                        com.mimerex.common.R.color.cDark4
                    )
                )
                tvValueE.setTextColor(
                    ContextCompat.getColor(
                        ivFade.context,
                        com.mimerex.common.R.color.colorWhite
                    )
                )
            }

        } else {
            seek.setSeekEnable(false)
            changeEnable(false)
        }
        // Restores the active thumb from the item so that +/- and highlighting follow the saved
        // choice.
        lastTouchLeft = item.checkIsLeft()
        // An upper end of 0 leaves the bar and buttons usable, but disableToggle draws the switch
        // as off. For example, consoleDim = 0 with the light status off still ends up enabled.
        if (item.consoleDim == 0) {
            changeEnable(true)
            disableToggle()
        }
    }

    private fun initListener(item: IConsole) {
        seek.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onStartTrackingTouch(view: SingleSeekBarView, isLeft: Boolean) {

            }

            // Runs before a drag starts and records which thumb was grabbed; onRangeChanged reads
            // it to choose the value to store and send.
            override fun beforeTouchStart(view: SingleSeekBarView, isLeft: Boolean) {
                lastTouchLeft = isLeft
            }


            override fun onRangeChanged(
                view: SingleSeekBarView,
                progressLeft: Int,
                progressRight: Int,
                isFromUser: Boolean,
                isFromLeft: Boolean
            ) {
                // Any movement marks the item's light status as 1.
                item.setConsoleLightStatus(1)
                //为0时 开关显示为关闭状态
                if (progressRight == 0) {
                    ivFade.imageTintList = ColorStateList.valueOf(
                        ContextCompat.getColor(
                            ivFade.context,
                            R.color.cDark4
                        )
                    )
                    ivFade.setImageResource(R.drawable.ic_switch_off_v2)
                    quickDrawable.color(
                        ContextCompat.getColor(
                            ivFade.context,
                            R.color.cDisable1
                        )
                    ).corner(4).into(tvFade)
                    tvFade.setTextColor(
                        ContextCompat.getColor(
                            ivFade.context,
                            R.color.cDark4
                        )
                    )
                } else {
                    changeEnable(true)
                    seek.setSeekEnable(true)
                }

                // Only the end belonging to the touched thumb is stored and sent here, at most
                // once per 200 ms. For example, events at 0, 150 and 260 ms after the last send
                // send at 260 ms only, resetting currentTime.
                if (lastTouchLeft) {
                    item.consoleDimL = progressLeft
                    tvValueS.text = "${progressLeft.convertValue()}%"
                    tvValueE.text = "${progressRight.convertValue()}%"
                    if (System.currentTimeMillis() - currentTime > 200) {
                        currentTime = System.currentTimeMillis()
                        sendCmdL(item)
                    }
                } else {
                    item.consoleDim = progressRight
                    // tvValue is hidden in mount, but its text is still kept as "low% - high%".
                    tvValue.text =
                        "${progressLeft.convertValue()}% - ${progressRight.convertValue()}%"
                    tvValueS.text = "${progressLeft.convertValue()}%"
                    tvValueE.text = "${progressRight.convertValue()}%"
                    if (System.currentTimeMillis() - currentTime > 200) {
                        currentTime = System.currentTimeMillis()
                        sendCmd(item)
                    }
                }
                // For user changes, both ends are stored and sent with delay 50 and reSend
                // regardless of the throttle. They are then published as type 5 (both ends) when
                // the item is in range-dim effect, otherwise as type 4 with only the high end.
                item.setIsCheckLeft(isFromLeft)
                if (isFromUser) {
                    item.consoleDim = progressRight
                    sendCmd(item, delayTime = 50,reSend = true)
                    item.consoleDimL = progressLeft
                    sendCmdL(item, delayTime = 50,reSend = true)
                    item.setIsCheckLeft(isFromLeft)

                    if (item.checkIsInDimRangeEffect()) {
                        DimSyncManger.callSub(
                            mHelper.absoluteAdapterPosition.toString(),
                            "console",
                            5,
                            DimRangeContent(progressRight, progressLeft)
                        )
                    } else {
                        DimSyncManger.callSub(
                            mHelper.absoluteAdapterPosition.toString(),
                            "console",
                            4,
                            DimContent(progressRight)
                        )

                    }

                    onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
                } else if (isFromLeft) {
                    DimSyncManger.callSub(
                        mHelper.absoluteAdapterPosition.toString(),
                        "console",
                        2,
                        DimContent(progressLeft)
                    )
                } else {
                    DimSyncManger.callSub(
                        mHelper.absoluteAdapterPosition.toString(),
                        "console",
                        1,
                        DimContent(progressRight)
                    )
                }

            }

            // When a drag ends, the final ends are read back from the bar, both are sent, type 5
            // is always published and onChangeEnd fires, so the last value is delivered even if
            // the throttle skipped it.
            override fun onStopTrackingTouch(view: SingleSeekBarView, isFromLeft: Boolean) {
                item.consoleDim = view.getProgress()
                item.consoleDimL = view.getProgressLeft()
                item.setIsCheckLeft(isFromLeft)
                sendCmdL(item, delayTime = 50,reSend = true)
                tvValueS.text = "${view.getProgressLeft().convertValue()}%"
                tvValueE.text = "${view.getProgressRight().convertValue()}%"
                sendCmd(item, delayTime = 50,reSend = true)
                DimSyncManger.callSub(
                    mHelper.absoluteAdapterPosition.toString(),
                    "console",
                    5,
                    DimRangeContent(view.getProgressRight(), view.getProgressLeft())
                )
                onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
            }
        })
        // In range-dim effect, this lowers the active thumb by 1 (0.1%), stops at 0 and publishes
        // type 2 or 1. Otherwise it only sets the single progress 1 lower, with no publish.
        ivSub.setOnClickListener {
            //如果支持范围调光 就对应不同的值相加减

            if (item.checkIsInDimRangeEffect()) {
                if (lastTouchLeft) {
                    if (seek.getProgressLeft() - 1 < 0) {
                        return@setOnClickListener
                    }
                    seek.setProgress(seek.getProgressLeft() - 1, seek.getProgressRight())
                    DimSyncManger.callSub(
                        mHelper.absoluteAdapterPosition.toString(),
                        "console",
                        2,
                        DimContent(seek.getProgressLeft())
                    )
                } else {
                    // For example, a high end of 0 returns here before setProgress and before
                    // onChangeEnd.
                    if (seek.getProgressRight() - 1 < 0)
                        return@setOnClickListener
                    seek.setProgress(seek.getProgressLeft(), seek.getProgressRight() - 1)
                    DimSyncManger.callSub(
                        mHelper.absoluteAdapterPosition.toString(),
                        "console",
                        1,
                        DimContent(seek.getProgress())
                    )
                }
            } else {
                seek.setProgress(seek.getProgress() - 1)
            }
            onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
        }
        // Unlike ivSub, this has no range-effect check: it always raises the active thumb by 1,
        // capped at 1000. For example, a left end of 1000 returns without changes.
        ivAdd.setOnClickListener {
            if (lastTouchLeft) {
                if (seek.getProgressLeft() + 1 > 1000) {
                    return@setOnClickListener
                }

                seek.setProgress(seek.getProgressLeft() + 1, seek.getProgressRight())
                DimSyncManger.callSub(
                    mHelper.absoluteAdapterPosition.toString(),
                    "console",
                    2,
                    DimContent(seek.getProgressLeft())
                )
            } else {
                if (seek.getProgressRight() + 1 > 1000) {
                    return@setOnClickListener
                }
                seek.setProgress(seek.getProgressLeft(), seek.getProgressRight() + 1)
                // The high-end publish reads getProgress(), while the low-end one reads
                // getProgressLeft().
                DimSyncManger.callSub(
                    mHelper.absoluteAdapterPosition.toString(),
                    "console",
                    1,
                    DimContent(seek.getProgress())
                )
            }
            onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
        }

        // Tapping the value area opens the range dialog, and tapping tvFade opens the fade-time
        // dialog.
        vValue.setOnClickListener {
            showRangeInput(seek)
        }
        tvFade.setOnClickListener {
            showFadeInput(tvFade, item, mHelper)
        }
    }

    /**
     * true 可以操作
     * false 不可以操作
     */
    private fun changeEnable(enable: Boolean) {
        // Enabled: the switch is on, the bar is enabled, +/- are dark with white icons, the line
        // is white, and only the active thumb's label is white. vValue and tvFade keep their
        // current backgrounds.
        if (enable) {
            ivFade.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivFade.context,
                    R.color.colorBaseBlue
                )
            )
            ivFade.setImageResource(R.drawable.ic_switch_on_v2)
            seek.setSeekEnable(true)
            quickDrawable.color(
                ContextCompat.getColor(
                    ivAdd.context,
                    R.color.cDark1
                )
            ).corner(4).into(ivAdd)
            ivAdd.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivAdd.context,
                    R.color.colorWhite
                )
            )
            quickDrawable.color(
                ContextCompat.getColor(
                    ivSub.context,
                    R.color.cDark1
                )
            ).corner(4).into(ivSub)
            ivSub.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivSub.context,
                    R.color.colorWhite
                )
            )
            quickDrawable.color(
                ContextCompat.getColor(
                    tvValue.context,
                    R.color.cDark1
                )
            ).corner(4).into(tvValue)
            tvValueS.setTextColor(
                ContextCompat.getColor(
                    tvValueS.context,
                    R.color.cDark4
                )
            )
            tvValueE.setTextColor(
                ContextCompat.getColor(
                    tvValueE.context,
                    R.color.cDark4
                )
            )
            vLine.setBackgroundColor(ContextCompat.getColor(vLine.context, R.color.colorWhite))

            if (lastTouchLeft)
                tvValueS.setTextColor(
                    ContextCompat.getColor(
                        tvValueS.context,
                        R.color.colorWhite
                    )
                )
            else
                tvValueE.setTextColor(
                    ContextCompat.getColor(
                        tvValueE.context,
                        R.color.colorWhite
                    )
                )
        } else {
            // Disabled: the switch is off, the bar is locked, and the fade label, +/-, line, value
            // area and both end labels are all greyed.
            ivFade.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivFade.context,
                    R.color.cDark4
                )
            )
            ivFade.setImageResource(R.drawable.ic_switch_off_v2)
            seek.setSeekEnable(false)
            quickDrawable.color(
                ContextCompat.getColor(
                    tvFade.context,
                    R.color.cDisable1
                )
            ).corner(4).into(tvFade)
            tvFade.setTextColor(
                ContextCompat.getColor(
                    tvFade.context,
                    R.color.cDark4
                )
            )
            quickDrawable.color(
                ContextCompat.getColor(
                    ivAdd.context,
                    R.color.cDisable1
                )
            ).corner(4).into(ivAdd)
            ivAdd.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivAdd.context,
                    R.color.cDark4
                )
            )

            quickDrawable.color(
                ContextCompat.getColor(
                    ivSub.context,
                    R.color.cDisable1
                )
            ).corner(4).into(ivSub)
            ivSub.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivSub.context,
                    R.color.cDark4
                )
            )
            vLine.setBackgroundColor(ContextCompat.getColor(vLine.context, R.color.cDark4))
            quickDrawable.color(
                ContextCompat.getColor(
                    vValue.context,
                    R.color.cDisable1
                )
            ).corner(4).into(vValue)
            tvValueS.setTextColor(
                ContextCompat.getColor(
                    tvValueS.context,
                    R.color.cDark4
                )
            )
            tvValueE.setTextColor(
                ContextCompat.getColor(
                    tvValueE.context,
                    R.color.cDark4
                )
            )
        }
    }


    /**
     * Stores the block; listeners call it with the adapter position after user changes, button
     * steps and fade input.
     */
    override fun onChangeEnd(block: (Int) -> Unit) {
        onChangeEnd = block
    }

    /**
     * A Device with isQuitMesh == 1 sends nothing. A fade command (2) is sent only when isToggle
     * is set, the dim is nonzero and the item is not in effect. Every call in this class leaves
     * isToggle false, so they all send command 1 with toLt1000Dim(item.getDim()) as two bytes.
     */
    private fun sendCmd(
        item: IConsole,
        isToggle: Boolean = false,
        delayTime: Int = 0,
        reSend: Boolean = false
    ) {
        if (item is Device) {
            if (item.isQuitMesh != 1) {
                // A negative consoleDim is clamped to 0, and this value is used only on the fade
                // path.
                val dim = if (item.consoleDim > 0) item.consoleDim else 0
                if (!item.checkIsInEffect()) {
                    if (item.consoleDim != 0 && isToggle) {
                        //发送带渐变时间的调光命令
                        sendCmdDelay(dim, item)
                        return
                    }
                }
                item.sendNormalCommand(1, toLt1000Dim(item.getDim()).to2Byte(), true, delayTime, reSend)
            }
        } else if (item is DeviceGroup) {
            val dim = if (item.consoleDim > 0) item.consoleDim else 0
            if (!item.checkIsInEffect()) {
                if (item.consoleDim != 0 && isToggle) {
                    //发送带渐变时间的调光命令
                    sendCmdDelay(dim, item)
                    return
                }
            }
            item.sendNormalCommand(1, toLt1000Dim(item.getDim()).to2Byte(), true, delayTime, reSend)
        }
    }

    /**
     * Sends the low end as command 0x20, with negatives clamped to 0 (for example -5 sends
     * toLt1000Dim(0)). A Device with isQuitMesh == 1 is skipped, the same as in sendCmd.
     */
    fun sendCmdL(item: IConsole, delayTime: Int = 0,reSend: Boolean = false) {
        val dim = if (item.consoleDimL > 0) item.consoleDimL else 0
        if (item is Device) {
            if (item.isQuitMesh != 1) {
                item.sendNormalCommand(0x20, toLt1000Dim(dim).to2Byte(), true, delayTime, reSend)
            }
        } else if (item is DeviceGroup) {
            item.sendNormalCommand(0x20, toLt1000Dim(dim).to2Byte(), true, delayTime, reSend)
        }
    }


    /**
     * Opens the two-value dialog on the 0..1000 scale. Values are shown as percentages (255
     * becomes "25.5"), and input is multiplied by 10 ("25.5" becomes 255). On completion the bar
     * is set to both ends.
     */
    private fun showRangeInput(seek: SingleSeekBarView) {
        if (rangeInputDialogCreator == null) {
            rangeInputDialogCreator = InputDialogCreator(seek.context, 0, 1000)
                .inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
                .emptyTip(seek.context.resources.getString(com.mimerex.common.R.string.seek_tip_input))
                .title(seek.context.getString(R.string.ctl_dim))
        }
        // The completion callback is set again on each call so it acts on the bar passed in now,
        // even though the dialog is reused.
        rangeInputDialogCreator?.setOnRangeInputComplete { minValue, maxValue ->
            seek.setProgress(minValue.toInt(), maxValue.toInt())
        }
        rangeInputDialogCreator?.setConvertValue { value -> value.convertValue() }
        rangeInputDialogCreator?.setConvertInput { value -> (value.toFloat() * 10).toInt() }
        rangeInputDialogCreator?.showRangeInput(seek.getProgressLeft(), seek.getProgressRight())
    }


    /**
     * Opens an integer dialog from 0 to 10 for the fade time. The result goes into
     * consoleDimDelay, tvFade shows it with the seconds suffix, and onChangeEnd fires.
     */
    private fun showFadeInput(tvFade: TextView, item: IConsole, helper: BaseViewHolder) {
        if (fadeInputDialogCreator == null) {
            fadeInputDialogCreator = InputDialogCreator(tvFade.context, 0, 10)
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .emptyTip(tvFade.context.resources.getString(com.mimerex.common.R.string.seek_tip_input))
                .title(tvFade.context.getString(R.string.fade))
        }
        // It is set again each time because the cached dialog would otherwise keep the item and
        // holder from the first call.
        fadeInputDialogCreator?.inputComplete { value ->
            tvFade.text =
                "${value}${tvFade.context.resources.getString(com.mimerex.common.R.string.delay_second)}"
            item.consoleDimDelay = value
            onChangeEnd?.invoke(helper.absoluteAdapterPosition)
        }
        fadeInputDialogCreator?.showInput(item.consoleDimDelay)
    }

    /**
     * 发送渐变数据
     * @param dim Int
     */
    private fun sendCmdDelay(dim: Int, item: IConsole) {
        // The payload is four bytes: the dim as two bytes, then consoleDimDelay as two bytes. It
        // is sent as command 2 with delay 0 and reSend.
        val cmdData = mutableListOf<Byte>()
        cmdData.addAll(dim.to2Byte())
        cmdData.addAll(item.consoleDimDelay.to2Byte())
        item.sendNormalCommand(2, cmdData, true, 0, true)
    }

    /**
     * The listener is keyed by item.identify and acts only on type 0x0C, moving both thumbs to the
     * received low and high ends; other types are ignored.
     */
    private fun initDimSync(item: IConsole) {
        DimSyncManger.addSubListener(item.identify, object : DimSyncManger.IDimSyncListener {
            override fun onDimChange(type: Int, data: Any) {
                if (type == 0x0C) {
                    val vertical = data as DimRangeContent
                    seek.setProgress(vertical.dimL, vertical.dim)
                }
            }
        })
    }

    // 0~1000 转为保留一位小数的百分比文字
    private fun Int.convertValue(): String = String.format("%.1f", this / 10f)


    /**
     * Draws only the switch and fade label as off; the bar and +/- buttons keep their current
     * state.
     */
    fun disableToggle() {
        ivFade.setImageResource(R.drawable.ic_switch_off_v2)
        ivFade.imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                ivFade.context,
                R.color.cDark4
            )
        )
        quickDrawable.color(
            ContextCompat.getColor(
                ivFade.context,
                R.color.cDisable1
            )
        ).corner(4).into(tvFade)
        tvFade.setTextColor(
            ContextCompat.getColor(
                ivFade.context,
                R.color.cDark4
            )
        )
    }
}
