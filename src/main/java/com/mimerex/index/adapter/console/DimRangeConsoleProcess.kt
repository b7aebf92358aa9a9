/*
 * Binds one lighting-console list row to a two-thumb seek bar that shows a lower and an upper dim
 * percentage and sends them to a Device or DeviceGroup. mount looks up the row's views, then
 * chains initData (text, seek setup and enabled colours from the IConsole), initListener (seek,
 * +/- buttons, range and fade dialogs) and initDimSync (a DimSyncManger subscription keyed by
 * item.identify). Seek changes write consoleDimL and consoleDim back into the item, send commands
 * through sendCmd and sendCmdL, publish values to DimSyncManger keyed by the adapter position, and
 * report that position through onChangeEnd. lastTouchLeft is state shared by all these paths: it
 * records which thumb was last touched, which value the +/- buttons change, and which label is
 * highlighted.
 */
package com.mimerex.index.adapter.console

import android.annotation.SuppressLint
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
import androidx.core.view.isVisible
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
import com.mimerex.index.utils.InputDialogCreator
import com.mimerex.index.utils.checkIsInDimRangeEffect
import com.mimerex.index.utils.checkIsInEffect
import com.mimerex.nanlinksdk.utils.to2Byte
import kotlin.math.absoluteValue

/**
 * The view fields are lateinit, so every method that touches them needs mount to have run first. A
 * later mount on another holder reassigns them.
 */
class DimRangeConsoleProcess : IConsoleProcess {

    private lateinit var tvValueS: TextView
    private lateinit var tvValueE: TextView
    private lateinit var tvValue: TextView
    private lateinit var ivFade: ImageView
    private lateinit var ivGroup: ImageView
    private lateinit var tvFade: TextView
    private lateinit var seek: SingleSeekBarView
    private lateinit var vValue: View
    private lateinit var tvCh: TextView
    private lateinit var tvName: TextView
    private lateinit var ivSub: ImageView
    private lateinit var ivAdd: ImageView
    private lateinit var vLine: View
    /**
     * Time of the last throttled send from onRangeChanged. It starts at construction time, so a
     * drag within 200 ms of creating this object sends no throttled command.
     */
    private var currentTime: Long = System.currentTimeMillis()
    /**
     * One builder is shared by every background in the row. Each chain sets color and corner
     * itself before into().
     */
    private val quickDrawable = QuickDrawable()
    /**
     * Both dialogs are created on first use and kept for later shows.
     */
    private var rangeInputDialogCreator: InputDialogCreator? = null
    private var fadeInputDialogCreator: InputDialogCreator? = null

    /**
     * Receives the holder's adapter position after a change has been applied. It is set through
     * onChangeEnd(block).
     */
    var onChangeEnd: ((Int) -> Unit)? = null

    private lateinit var mHelper: BaseViewHolder
    /**
     * True when the lower (left) thumb was last touched. It is written by beforeTouchStart and at
     * the end of initData from item.checkIsLeft().
     */
    private var lastTouchLeft = false
    /**
     * The view fields are assigned first because initData, initListener and initDimSync all
     * dereference them. The chain then runs in that fixed order.
     */
    override fun mount(helper: BaseViewHolder, item: IConsole, context: Context) {
        this.apply {
            tvValueS = helper.getView(R.id.tv_value_s)
            tvValueE = helper.getView(R.id.tv_value_e)
            tvValue = helper.getView(R.id.tv_value)
            ivFade = helper.getView(R.id.iv_fade)
            tvFade = helper.getView(R.id.tv_fade)
            seek = helper.getView(R.id.seek)
            tvCh = helper.getView(R.id.tv_ch)
            tvName = helper.getView(R.id.tv_name)
            ivSub = helper.getView(R.id.iv_sub)
            ivAdd = helper.getView(R.id.iv_add)
            ivGroup = helper.getView(R.id.iv_group)
            vValue = helper.getView(R.id.v_value)
            vLine = helper.getView(R.id.v_line)

            // This row shows the two range labels and the divider line, and hides the single-value
            // label and the fade text.
            vValue.isVisible = true
            tvValueS.isVisible = true
            tvValueE.isVisible = true
            vLine.isVisible = true
            helper.setVisible(R.id.v_line, true)

            helper.addOnClickListener(R.id.iv_fade)
            tvValue.isVisible = false
            tvFade.isVisible = false

            // Converts 29 dp to whole pixels using the system display metrics rather than the
            // context's. At density 3.0 this gives 87 px, and toInt truncates any fraction.
            val dp29 = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                29F,
                Resources.getSystem().displayMetrics
            ).toInt()

            (seek.layoutParams as LinearLayout.LayoutParams).height = dp29

            // Both labels are reset to the dim colour and then the last-touched side is turned
            // white. lastTouchLeft still holds the previous bind's value here, because initData
            // updates it later.
            tvValueS.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
            tvValueE.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
            if (lastTouchLeft) {
                tvValueS.setTextColor(ContextCompat.getColor(ivFade.context, R.color.colorWhite))
            } else {
                tvValueE.setTextColor(ContextCompat.getColor(ivFade.context, R.color.colorWhite))
            }

            // The holder is kept so that listeners read absoluteAdapterPosition when an event
            // fires, not the position at bind time.
            mHelper = helper
            quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(4)
                .into(tvValue)
            quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(6)
                .into(helper.getView(R.id.v_value))

            quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(4)
                .into(ivSub)

            quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(4)
                .into(ivAdd)
        }.initData(item).initListener(item).also {
            // The sync subscription is added only after the views and listeners are in place,
            // because its callback calls seek.setProgress.
            initDimSync(item)
        }
    }


    private
    /**
     * Fills the row from the item and returns this via apply, so mount can chain initListener
     * after it.
     */
    fun initData(item: IConsole) = this.apply {
        tvCh.text = "CH: " + item.consoleCh
        tvName.text = item.consoleName

        // The seek's drawing style comes from two colour stops and sizes converted from dp with
        // the system display metrics.
        val colorSeek = RangeSeek().apply {
            initColorList(
                mutableListOf(Color.parseColor("#1C1F28"), Color.parseColor("#CECFD1")),
                ArrayList()
            )
            initCursorSize(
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
            initProgressSize(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    23f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    Resources.getSystem().displayMetrics
                ),
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    6f,
                    Resources.getSystem().displayMetrics
                )
            )
        }
        seek.setSeek(colorSeek)
        // These 0 and 100 values match the bounds that the +/- handlers check and the range
        // dialog's 0 to 100 limits.
        seek.initRange(100, 0 , 1)
        // The group icon shows only for items with isGroup set.
        if (item.isGroup) {
            ivGroup.isVisible = true
        } else {
            ivGroup.isVisible = false
        }

        // Negative stored values are shown and seeded as their absolute value. For example,
        // consoleDimL -30 gives a "30%" label and a left position of 30.
        tvValueS.text = "${item.consoleDimL.absoluteValue}%"
        tvValueE.text = "${item.consoleDim.absoluteValue}%"
        seek.setSeekMode(1)
        if (item.checkIsLeft()) {
            seek.setIsLeftChecked(true)
        } else {
            seek.setIsLeftChecked(false)
        }
        seek.initProgress(
            item.consoleDimL.absoluteValue,
            item.consoleDim.absoluteValue
        )
        // With the light on, the seek is enabled and the remembered side's label is white. With
        // the light off, changeEnable(false) greys every control and disables the seek.
        if (item.isConsoleLightOnStatus) {
            seek.setSeekEnable(true)
            changeEnable(true)

            if (item.checkIsLeft()) {
                tvValueS.setTextColor(ContextCompat.getColor(ivFade.context, com.mimerex.common.R.color.colorWhite))
                tvValueE.setTextColor(ContextCompat.getColor(ivFade.context, com.mimerex.common.R.color.cDark4))
            } else {
                tvValueS.setTextColor(ContextCompat.getColor(ivFade.context, com.mimerex.common.R.color.cDark4))
                tvValueE.setTextColor(ContextCompat.getColor(ivFade.context, com.mimerex.common.R.color.colorWhite))
            }
        } else {
            seek.setSeekEnable(false)
            changeEnable(false)

        }

        // Syncs lastTouchLeft with the item, so the +/- buttons act on the thumb the item
        // remembers.
        lastTouchLeft = item.checkIsLeft()

        // When the upper value is 0, the controls are re-enabled and then the toggle and fade
        // label are drawn as off. With the light off, the calls run changeEnable(false), then
        // changeEnable(true), then disableToggle, which leaves the seek enabled under an off
        // switch icon.
        if (item.consoleDim == 0) {
            changeEnable(true)
            disableToggle()
        }
    }

    @SuppressLint("SetTextI18n")
    private
    /**
     * Wires the seek, the +/- buttons and the two dialogs to this item. It returns this so mount's
     * chain can continue.
     */
    fun initListener(item: IConsole) = apply {
        seek.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onRangeChanged(
                view: SingleSeekBarView,
                leftValue: Int,
                rightValue: Int,
                isFromUser: Boolean,
                isLeft: Boolean
            ) {
                // Every range callback sets the item's light status to 1, whether or not the
                // change came from the user.
                item.setConsoleLightStatus(1)
                // An upper value of 0 draws the switch and fade label as off but leaves the seek
                // enabled. Any other value re-enables all controls.
                if (rightValue == 0) {
                    ivFade.imageTintList =
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                ivFade.context,
                                R.color.cDark4
                            )
                        )
                    ivFade.setImageResource(R.drawable.ic_switch_off_v2)
                    quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1))
                        .corner(4).into(tvFade)
                    tvFade.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
                } else {
                    changeEnable(true)
                    seek.setSeekEnable(true)
                }
                // While dragging, commands are sent at most once every 200 ms
                if (lastTouchLeft) {
                    // The left branch stores only the lower value and sends only sendCmdL. The
                    // right branch stores only the upper value, sends only sendCmd, and also
                    // updates tvValue, which this row hides.
                    item.consoleDimL = leftValue
                    tvValueS.text = "$leftValue%"
                    tvValueE.text = "$rightValue%"
                    // Example: callbacks arriving 120 ms and then 250 ms after the last send. Only
                    // the 250 ms one passes the > 200 check and resets currentTime.
                    if (System.currentTimeMillis() - currentTime > 200) {
                        currentTime = System.currentTimeMillis()
                        sendCmdL(item, 50)
                    }
                } else {
                    item.consoleDim = rightValue
                    tvValue.text = "$leftValue% - $rightValue%"

                    tvValueS.text = "$leftValue%"
                    tvValueE.text = "$rightValue%"


                    if (System.currentTimeMillis() - currentTime > 200) {
                        currentTime = System.currentTimeMillis()
                        sendCmd(item, delayTime = 50)
                    }
                }
                // The side reported by the seek is saved on the item, which is where initData
                // later reads it back with checkIsLeft.
                item.setIsCheckLeft(isLeft)

                // For user changes, both values are stored again and both commands are sent
                // unthrottled with reSend set, on top of any throttled send above. So one user
                // callback can send up to three commands.
                if (isFromUser) {
                    item.consoleDim = rightValue
                    sendCmd(item, delayTime = 50, reSend = true)
                    item.consoleDimL = leftValue
                    sendCmdL(item, 50, true)
                    item.setIsCheckLeft(isLeft)

                    // In a dim-range effect, the whole pair is published first as type 5 with
                    // DimRangeContent(upper, lower), then the moved side's single value. Outside
                    // an effect, only the single value is published: type 2 with the lower value,
                    // or type 1 with the upper.
                    if (item.checkIsInDimRangeEffect()) {
                        DimSyncManger.callSub(
                            mHelper.absoluteAdapterPosition.toString(),
                            "console",
                            5,
                            DimRangeContent(rightValue, leftValue)
                        )
                        if (isLeft) {
                            DimSyncManger.callSub(
                                mHelper.absoluteAdapterPosition.toString(),
                                "console",
                                2,
                                DimContent(leftValue)
                            )
                        } else {
                            DimSyncManger.callSub(
                                mHelper.absoluteAdapterPosition.toString(),
                                "console",
                                1,
                                DimContent(rightValue)
                            )
                        }
                    } else {
                        if (isLeft) {
                            DimSyncManger.callSub(
                                mHelper.absoluteAdapterPosition.toString(),
                                "console",
                                2,
                                DimContent(leftValue)
                            )
                        } else {
                            DimSyncManger.callSub(
                                mHelper.absoluteAdapterPosition.toString(),
                                "console",
                                1,
                                DimContent(rightValue)
                            )
                        }
                    }

                    // The position is reported only for user changes in this callback. Button and
                    // dialog changes report it themselves or not at all.
                    onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
                } else {
                    // Non-user changes, such as setProgress from the buttons, the dialog or the
                    // sync listener, publish only the moved side's value. Any commands for them
                    // come only from the throttled sends above.
                    if (isLeft) {
                        DimSyncManger.callSub(
                            mHelper.absoluteAdapterPosition.toString(),
                            "console",
                            2,
                            DimContent(leftValue)
                        )

                    } else {
                        DimSyncManger.callSub(
                            mHelper.absoluteAdapterPosition.toString(),
                            "console",
                            1,
                            DimContent(rightValue)
                        )
                    }
                }
            }

            // Records the thumb being touched. onRangeChanged reads it to decide which value to
            // store and send.
            override fun beforeTouchStart(view: SingleSeekBarView, isLeft: Boolean) {
                lastTouchLeft = isLeft
            }

            // No action is needed at the start of tracking; lastTouchLeft is already set by
            // beforeTouchStart.
            override fun onStartTrackingTouch(view: SingleSeekBarView, isLeft: Boolean) {
            }

            // On release, the final values are read from the view and both commands are sent with
            // reSend. The full pair is published as type 5 whatever the effect state, and then the
            // position is reported.
            override fun onStopTrackingTouch(view: SingleSeekBarView, isLeft: Boolean) {
                view.let {
                    item.consoleDim = it.getProgress()
                    item.consoleDimL = it.getProgressLeft()
                    item.setIsCheckLeft(isLeft)
                    sendCmdL(item, 50, true)
                    tvValueS.text = "${view.getProgressLeft()}%"
                    tvValueE.text = "${view.getProgressRight()}%"
                    sendCmd(item, delayTime = 50, reSend = true)

                    DimSyncManger.callSub(
                        mHelper.absoluteAdapterPosition.toString(),
                        "console",
                        5,
                        DimRangeContent(view.getProgressRight(), view.getProgressLeft())
                    )
                    onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
                }
            }
        }
        )

        // Inside a dim-range effect, the button steps down the thumb named by lastTouchLeft. At 0
        // it returns early without calling onChangeEnd. For example, a left value of 0 does
        // nothing.
        ivSub.setOnClickListener {
            val isInEffect = item.checkIsInDimRangeEffect()
            if (isInEffect) {
                if (lastTouchLeft) {
                    if (seek.getProgressLeft() - 1 >= 0) {
                        seek.setProgress(seek.getProgressLeft() - 1, seek.getProgressRight())

                        DimSyncManger.callSub(
                            mHelper.absoluteAdapterPosition.toString(),
                            "console",
                            2,
                            DimContent(seek.getProgressLeft())
                        )
                    } else {
                        return@setOnClickListener
                    }
                } else {
                    // The right side publishes seek.getProgress(), the single-value reading, after
                    // lowering the upper value.
                    if (seek.getProgressRight() - 1 >= 0) {
                        seek.setProgress(seek.getProgressLeft(), seek.getProgressRight() - 1)
                        DimSyncManger.callSub(
                            mHelper.absoluteAdapterPosition.toString(),
                            "console",
                            1,
                            DimContent(seek.getProgress())
                        )
                    } else {
                        return@setOnClickListener
                    }
                }
            } else {
                // Outside an effect, the button uses the one-argument setProgress with
                // getProgress() minus 1 and publishes nothing here.
                seek.setProgress(seek.getProgress() - 1)
            }
            onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
        }
        // Unlike the minus button, this does not check the effect state. It steps the last-touched
        // thumb up, and at 100 it returns early without calling onChangeEnd.
        ivAdd.setOnClickListener {
            if (lastTouchLeft) {
                if (seek.getProgressLeft() + 1 <= 100) {
                    seek.setProgress(seek.getProgressLeft() + 1, seek.getProgressRight())
                    DimSyncManger.callSub(
                        mHelper.absoluteAdapterPosition.toString(),
                        "console",
                        2,
                        DimContent(seek.getProgressLeft())
                    )
                } else {
                    return@setOnClickListener
                }
            } else {
                if (seek.getProgressRight() + 1 <= 100) {
                    seek.setProgress(seek.getProgressLeft(), seek.getProgressRight() + 1)
                    DimSyncManger.callSub(
                        mHelper.absoluteAdapterPosition.toString(),
                        "console",
                        1,
                        DimContent(seek.getProgress())
                    )
                } else {
                    return@setOnClickListener
                }
            }
            onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)

        }
        // Tapping the value area opens the range dialog seeded with both current positions.
        vValue.setOnClickListener {
            showRangeInput(seek)
        }

        // Tapping the fade label opens the fade-time dialog for this item.
        tvFade.setOnClickListener {
            showFadeInput(tvFade, item, mHelper)
        }

    }

    @SuppressLint("ResourceType")
    private
    /**
     * true draws the switch on in blue, the +/- buttons dark with white icons, and the line white,
     * then turns the last-touched label white. false draws every control in disabled colours and
     * disables the seek. The enabled branch does not repaint the tvFade or vValue backgrounds.
     */
    fun changeEnable(boolean: Boolean) {
        if (boolean) {
            ivFade.imageTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        ivFade.context,
                        R.color.colorBaseBlue
                    )
                )
            ivFade.setImageResource(R.drawable.ic_switch_on_v2)
            seek.setSeekEnable(true)
            quickDrawable.color(ContextCompat.getColor(ivAdd.context, R.color.cDark1)).corner(4)
                .into(ivAdd)
            ivAdd.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(ivAdd.context, R.color.colorWhite))
            quickDrawable.color(ContextCompat.getColor(ivSub.context, R.color.cDark1)).corner(4)
                .into(ivSub)
            ivSub.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(ivSub.context, R.color.colorWhite))


            quickDrawable.color(ContextCompat.getColor(tvValue.context, R.color.cDark1)).corner(4)
                .into(tvValue)
            tvValueS.setTextColor(ContextCompat.getColor(tvValueS.context, R.color.cDark4))
            tvValueE.setTextColor(ContextCompat.getColor(tvValueE.context, R.color.cDark4))
            vLine.setBackgroundColor(ContextCompat.getColor(vLine.context, R.color.colorWhite))
            if (lastTouchLeft) {
                tvValueS.setTextColor(ContextCompat.getColor(tvValueS.context, R.color.colorWhite))
            } else {
                tvValueE.setTextColor(ContextCompat.getColor(tvValueE.context, R.color.colorWhite))
            }
        } else {
            ivFade.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(ivFade.context, R.color.cDark4))
            ivFade.setImageResource(R.drawable.ic_switch_off_v2)
            seek.setSeekEnable(false)
            quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDisable1)).corner(4)
                .into(tvFade)
            tvFade.setTextColor(ContextCompat.getColor(tvFade.context, R.color.cDark4))

            quickDrawable.color(ContextCompat.getColor(ivAdd.context, R.color.cDisable1)).corner(4)
                .into(ivAdd)
            ivAdd.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(ivAdd.context, R.color.cDark4))
            quickDrawable.color(ContextCompat.getColor(ivSub.context, R.color.cDisable1)).corner(4)
                .into(ivSub)
            ivSub.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(ivSub.context, R.color.cDark4))
            vLine.setBackgroundColor(ContextCompat.getColor(vLine.context, R.color.cDark4))

            quickDrawable.color(ContextCompat.getColor(vValue.context, R.color.cDisable1)).corner(4)
                .into(vValue)
            tvValueS.setTextColor(ContextCompat.getColor(tvValueS.context, R.color.cDark4))
            tvValueE.setTextColor(ContextCompat.getColor(tvValueE.context, R.color.cDark4))
        }
    }

    /**
     * Replaces any earlier callback, because only one block is kept.
     */
    override fun onChangeEnd(block: (Int) -> Unit) {
        onChangeEnd = block
    }

    /**
     * A Device is skipped when isQuitMesh is 1, while a DeviceGroup is always sent to. The
     * sendCmdDelay path runs only when isToggle is set, the item is not in an effect, and
     * consoleDim is nonzero. Every other call sends code 1 with to2Byte(item.getDim()), passing
     * delayTime and reSend through.
     */
    private fun sendCmd(
        item: IConsole,
        isToggle: Boolean = false,
        delayTime: Int = 0,
        reSend: Boolean = false
    ) {
        if (item is Device) {
            if (item.isQuitMesh != 1) {
                // Negative values are clamped to 0 for the delayed path. For example, -5 becomes
                // 0.
                val dim =
                    if (item.consoleDim > 0) item.consoleDim else 0
                if (!item.checkIsInEffect() && !(item.consoleDim == 0) && isToggle) {
                    sendCmdDelay(dim, item)
                } else {
                    item.sendNormalCommand(
                        1,
                        to2Byte(item.getDim()),
                        true,
                        delayTime,
                        reSend
                    )
                }
            }
        } else if (item is DeviceGroup) {
            val dim: Int =
                if (item.consoleDim > 0) item.consoleDim else 0
            if (!item.checkIsInEffect() && !(item.consoleDim == 0) && isToggle) {
                sendCmdDelay(dim, item)
            } else {
                item.sendNormalCommand(
                    1,
                    to2Byte(item.getDim()),
                    true,
                    delayTime,
                    reSend
                )
            }
        }

    }

    /**
     * Sends the lower value with code 32 after clamping negatives to 0, under the same rules as
     * sendCmd: it skips a Device whose isQuitMesh is 1 and always sends to a DeviceGroup.
     */
    fun sendCmdL(
        item: IConsole,
        delayTime: Int = 0,
        reSend: Boolean = false
    ) {
        val dim = if (item.consoleDimL > 0) item.consoleDimL else 0

        if (item is Device) {
            if (item.isQuitMesh != 1) {
                item.sendNormalCommand(
                    32,
                    to2Byte(dim),
                    true,
                    delayTime,
                    reSend
                )
            }
        } else if (item is DeviceGroup) {
            item.sendNormalCommand(
                32,
                to2Byte(dim),
                true,
                delayTime,
                reSend
            )
        }
    }

    /**
     * The dialog is built once with limits 0 to 100. The completion callback is registered again
     * on every show, so it always targets the seek passed in this time. The result reaches the
     * item and the devices only through the seek's change listener.
     */
    private fun showRangeInput(seek: SingleSeekBarView) {
        if (rangeInputDialogCreator == null) {
            rangeInputDialogCreator =
                InputDialogCreator(
                    seek.context,
                    0,
                    100
                )
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .emptyTip(seek.context.resources.getString(com.mimerex.common.R.string.seek_tip_input))
                    .title(seek.context.getString(R.string.ctl_dim))
        }
        rangeInputDialogCreator?.setOnRangeInputComplete { leftValue, rightValue ->
            seek.setProgress(leftValue, rightValue)
        }
        rangeInputDialogCreator?.showRangeInput(seek.getProgressLeft(), seek.getProgressRight())
    }

    /**
     * The dialog is built once with limits 0 to 10. On completion, the label gets the number plus
     * the seconds suffix, consoleDimDelay is stored, and the position is reported. No command is
     * sent here.
     */
    private fun showFadeInput(tvFade: TextView, item: IConsole, helper: BaseViewHolder) {
        if (fadeInputDialogCreator == null) {
            fadeInputDialogCreator =
                InputDialogCreator(
                    tvFade.context,
                    0,
                    10
                )
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .emptyTip(tvFade.context.resources.getString(com.mimerex.common.R.string.seek_tip_input))
                    .title(tvFade.context.getString(R.string.fade))
        }
        fadeInputDialogCreator?.inputComplete { value ->
            tvFade.text =
                value.toString() + tvFade.context.resources.getString(com.mimerex.common.R.string.delay_second)
            item.consoleDimDelay = value
            onChangeEnd?.invoke(helper.absoluteAdapterPosition)
        }
        fadeInputDialogCreator?.showInput(item.consoleDimDelay)
    }

    /**
     * The payload is the to2Byte result for dim followed by the one for consoleDimDelay. It is
     * sent with code 2, no delay and reSend set.
     */
    private fun sendCmdDelay(dim: Int, item: IConsole) {
        val data = mutableListOf<Byte>()
        data.addAll(to2Byte(dim))
        data.addAll(to2Byte(item.consoleDimDelay))
        item.sendNormalCommand(
            2,
            data,
            true,
            0,
            true
        )
    }

    /**
     * Subscribes under item.identify and handles only type 12, ignoring every other type. A type
     * 12 payload that is not a DimRangeContent throws ClassCastException at the cast.
     */
    private fun initDimSync(item: IConsole) {
        DimSyncManger.addSubListener(
            item.identify, object : DimSyncManger.IDimSyncListener {
                override fun onDimChange(type: Int, data: Any) {
                    when (type) {
                        12 -> {
                            data as DimRangeContent
                            // Applies the synced pair as (dimL, dim), in the same lower-then-upper
                            // order that setProgress receives everywhere else.
                            seek.setProgress(data.dimL, data.dim)
                        }
                    }
                }
            }
        )
    }

    /**
     * Changes only the switch icon and the fade label's look. The seek's enabled state and the +/-
     * buttons are left as they are.
     */
    fun disableToggle() {
        ivFade.setImageResource(R.drawable.ic_switch_off_v2)
        ivFade.imageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(ivFade.context, R.color.cDark4))
        quickDrawable.color(ContextCompat.getColor(ivFade.context, R.color.cDisable1)).corner(4)
            .into(tvFade)
        tvFade.setTextColor(ContextCompat.getColor(ivFade.context, R.color.cDark4))
    }

}
