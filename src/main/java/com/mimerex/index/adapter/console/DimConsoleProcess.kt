/*
 * Binds one dim console row of a list: mount looks up the row's views, styles them, fills them
 * from the IConsole item in initData, then wires the listeners in initListener. Seek-bar moves,
 * the +/- buttons and two number dialogs update item.consoleDim or consoleDimDelay. They send
 * commands through sendCmd to a Device or DeviceGroup, and report each change to
 * DimSyncManger.callSub keyed by the current adapter position, plus the onChangeEnd callback.
 * changeEnable and disableToggle switch the fade switch, delay label and buttons between an active
 * look and a greyed look. mount must run before any other method, because the view fields and
 * mHelper are lateinit and only assigned there.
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
import com.mimerex.common.R as SeekR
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
import com.mimerex.nanlinksdk.utils.to2Byte
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs

/**
 * Holds references to the views of the row it last mounted. Each mount reassigns every view field,
 * so an instance always follows the most recent holder it was bound to.
 */
class DimConsoleProcess : IConsoleProcess {
    private lateinit var tvValueS: TextView
    private lateinit var tvValueE: TextView
    private lateinit var vValue: View
    private lateinit var vLine: View
    internal lateinit var tvValue: TextView
    internal lateinit var ivFade: ImageView
    internal lateinit var tvFade: TextView
    internal lateinit var seek: SingleSeekBarView
    private lateinit var tvCh: TextView
    private lateinit var ivSub: ImageView
    private lateinit var ivAdd: ImageView
    private lateinit var ivGroup: ImageView
    private lateinit var tvName: TextView
    /**
     * Created lazily on the first tap and then reused, so it keeps the context it was first built
     * with.
     */
    private var inputDialogCreator: InputDialogCreator? = null
    private var fadeInputDialogCreator: InputDialogCreator? = null
    internal lateinit var mHelper: BaseViewHolder
    /**
     * One QuickDrawable serves every background in the row. Each use sets the color and the 4
     * corner again before applying it with into.
     */
    internal val quickDrawable = QuickDrawable()

    /**
     * Receives the adapter position of the row that changed. It is set through onChangeEnd(block)
     * and invoked after user drags, button steps and fade edits.
     */
    var onChangeEnd: ((Int) -> Unit)? = null

    override fun mount(helper: BaseViewHolder, item: IConsole, context: Context) {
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

        // Routes taps on the fade switch to the adapter's child-click handling, so the on/off
        // toggle itself is handled outside this class.
        helper.addOnClickListener(R.id.iv_fade)

        // The range widgets (start/end values and the connecting line) are hidden because this row
        // shows one single dim value.
        vValue.visibility = View.GONE
        tvValueS.visibility = View.GONE
        tvValueE.visibility = View.GONE
        vLine.visibility = View.GONE

        tvValue.visibility = View.VISIBLE
        tvFade.visibility = View.VISIBLE

        // Listeners read mHelper.absoluteAdapterPosition when an event fires, not at bind time, so
        // a row that has moved still reports its current position.
        mHelper = helper

        quickDrawable.color(ContextCompat.getColor(tvValue.context, R.color.cDark2)).corner(4).into(tvValue)
        quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark2)).corner(4).into(tvFade)
        quickDrawable.color(ContextCompat.getColor(ivSub.context, R.color.cDark2)).corner(4).into(ivSub)
        quickDrawable.color(ContextCompat.getColor(ivAdd.context, R.color.cDark2)).corner(4).into(ivAdd)

        // initData sets the starting progress before initListener attaches the seek listener.
        initData(item)
        initListener(helper, item, context)
    }

    private fun initData(item: IConsole) {
        tvCh.text = "CH: ${item.consoleCh}"
        tvName.text = item.consoleName
        if (item.isGroup) ivGroup.visibility = View.VISIBLE else ivGroup.visibility = View.GONE

        // This local SingleSeek shadows the seek field. It only describes the track's colors and
        // sizes and is handed to the bar view through this.seek.setSeek.
        val seek = SingleSeek()
        seek.initColorList(
            mutableListOf(
                Color.parseColor("#1C1F28"),
                Color.parseColor("#CECFD1"),
            ), arrayListOf()
        )
        // Sizes are converted from dp using the system display metrics rather than the view's own
        // context.
        seek.initCursorSize(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, Resources.getSystem().displayMetrics)
        )
        seek.initProgressSize(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23f, Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics)
        )
        this.seek.setSeek(seek)
        this.seek.initRange(100, 0, 1)
        // The stored dim can be negative, so the label and the starting progress use its
        // magnitude; for example, -40 shows "40%" and starts the bar at 40.
        tvValue.text = "${abs(item.consoleDim)}%"
        this.seek.setSeekMode(0)
        this.seek.initProgress(abs(item.consoleDim))
        // The delay label, shown as the delay followed by the seconds suffix, appears only when
        // checkIsInEffect is false; otherwise it is hidden.
        if (!item.checkIsInEffect()) {
            tvFade.visibility = View.VISIBLE
            tvFade.text =
                "${item.consoleDimDelay}${tvFade.context.resources.getString(R.string.delay_second)}"
        } else {
            tvFade.visibility = View.GONE
        }

        if (item.isConsoleLightOnStatus) {
            this.seek.setSeekEnable(true)
            changeEnable(true)
        } else {
            this.seek.setSeekEnable(false)
            changeEnable(false)
        }

        // A dim of 0 overrides the light-on styling. The controls are re-enabled so the user can
        // raise the level, but the switch and fade label are drawn as off.
        if (item.consoleDim == 0) {
            changeEnable(true)
            disableToggle()
        }
    }

    private fun initListener(helper: BaseViewHolder, item: IConsole, context: Context) {
        seek.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onRangeChanged(
                view: SingleSeekBarView,
                leftValue: Int,
                rightValue: Int,
                isFromUser: Boolean,
                isLeft: Boolean
            ) {
                // Any change while the light is off first turns it on: a type-0 ToggleContent is
                // synced and consoleLightStatus is set to 1 locally. Later calls therefore skip
                // this step.
                if (!item.isConsoleLightOnStatus) {
                    DimSyncManger.callSub(
                        mHelper.absoluteAdapterPosition.toString(),
                        "console", 0, ToggleContent(true, rightValue, false)
                    )
                    item.consoleLightStatus = 1
                }

                // At zero, only the switch and fade label are greyed. The seek stays enabled so
                // the value can be dragged back up.
                if (rightValue == 0) {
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
                } else {
                    changeEnable(true)
                    seek.setSeekEnable(true)
                }
                // consoleDim is updated before sendCmd because sendCmd builds its payload from the
                // item's dim.
                item.consoleDim = rightValue
                tvValue.text = "$rightValue%"
                // Throttle commands while the seek bar is being dragged
                if (System.currentTimeMillis() - currentTime > 200) {
                    // For example, events at 0, 120 and 250 ms after the last send produce
                    // commands at 0 and 250 ms; the 120 ms change is sent only if a later event or
                    // the touch release sends it.
                    currentTime = System.currentTimeMillis()
                    sendCmd(item)
                }

                // User drags are synced as type 4, or as type 5 with both ends when a dim-range
                // effect is active, and they fire onChangeEnd. Changes not flagged as coming from
                // the user are synced as type 1 without the callback.
                if (isFromUser) {
                    item.consoleDim = rightValue
                    if (item.checkIsInDimRangeEffect()) {
                        // The left thumb is stored as consoleDimL only in the range-effect case.
                        item.consoleDimL = leftValue
                        DimSyncManger.callSub(
                            mHelper.absoluteAdapterPosition.toString(),
                            "console", 5, DimRangeContent(rightValue, leftValue)
                        )
                    } else {
                        DimSyncManger.callSub(
                            mHelper.absoluteAdapterPosition.toString(),
                            "console", 4, DimContent(rightValue)
                        )
                    }
                    onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
                } else {
                    DimSyncManger.callSub(
                        mHelper.absoluteAdapterPosition.toString(),
                        "console", 1, DimContent(rightValue)
                    )
                }
            }

            override fun beforeTouchStart(view: SingleSeekBarView, isLeft: Boolean) {

            }

            override fun onStartTrackingTouch(view: SingleSeekBarView, isLeft: Boolean) {

            }

            // On release, the final value is sent with reSend = true, so it goes out even if the
            // throttle dropped the last move.
            override fun onStopTrackingTouch(view: SingleSeekBarView, isLeft: Boolean) {
                item.consoleDim = view.getProgress()
                tvValue.text = "${view.getProgressRight()}%"
                sendCmd(item, reSend = true)
                DimSyncManger.callSub(
                    mHelper.absoluteAdapterPosition.toString(),
                    "console", 4, DimContent(view.getProgressRight())
                )
                onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
                // The adapter position, as a string, is compared with FullCmdUtil.currentDeviceId;
                // FullCmdUtil's own dim value is updated only on a match.
                if (helper.absoluteAdapterPosition.toString() == FullCmdUtil.currentDeviceId) {
                    FullCmdUtil.updateDimLValue(view.getProgressRight(), false)
                }
                // Posts event 551 with lightDimL set to the right value minus 10, floored at 0;
                // for example, 35 gives 25 and 6 gives 0.
                EventBus.getDefault().post(NormalEventBean(551, linkedMapOf(
                    "index" to mHelper.absoluteAdapterPosition,
                    "lightDimL" to if (view.getProgressRight() - 10 > 0) view.getProgressRight() - 10 else 0
                )))
            }

        })
        ivSub.setOnClickListener {
            // Steps are kept within 0..100. Setting currentTime to 0 makes the next throttle check
            // pass, so a button step is never held back by a recent drag.
            if (seek.getProgress() - 1 >= 0) {
                currentTime = 0L
                seek.setProgress(seek.getProgress() - 1)
                DimSyncManger.callSub(
                    mHelper.absoluteAdapterPosition.toString(),
                    "console", 1, DimContent(seek.getProgress())
                )
                onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
            }
        }
        ivAdd.setOnClickListener {
            if (seek.getProgress() + 1 <= 100) {
                currentTime = 0L
                seek.setProgress(seek.getProgress() + 1)
                DimSyncManger.callSub(
                    mHelper.absoluteAdapterPosition.toString(),
                    "console", 1, DimContent(seek.getProgress())
                )
                onChangeEnd?.invoke(mHelper.absoluteAdapterPosition)
            }
        }
        // Tapping the value opens a numeric dialog for typing an exact dim.
        tvValue.setOnClickListener {
            showInput(context, seek)
        }

        // Tapping the delay label opens the fade-time dialog.
        tvFade.setOnClickListener {
            showFadeInput(context, tvFade, item, mHelper)
        }
    }

    /**
     * true gives the active look: switch on with the base blue tint, dark backgrounds with white
     * text, and the seek enabled. false greys the same views and disables the seek. Both branches
     * restyle the same set of views, so a rebound row can move either way.
     */
    internal fun changeEnable(b: Boolean) {
        if (b) {
            ivFade.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivFade.context,
                    R.color.colorBaseBlue
                )
            )
            ivFade.setImageResource(R.drawable.ic_switch_on_v2)
            seek.setSeekEnable(true)
            quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDark1))
                .corner(4).into(tvFade)
            tvFade.setTextColor(
                ContextCompat.getColor(
                    ivFade.context,
                    R.color.colorWhite
                )
            )

            tvValueS.setTextColor(
                ContextCompat.getColor(
                    ivFade.context,
                    R.color.colorWhite
                )
            )

            quickDrawable.color(ContextCompat.getColor(ivAdd.context, R.color.cDark1))
                .corner(4).into(ivAdd)
            ivAdd.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivAdd.context,
                    R.color.colorWhite
                )
            )
            quickDrawable.color(ContextCompat.getColor(ivSub.context, R.color.cDark1))
                .corner(4).into(ivSub)
            ivSub.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivSub.context,
                    R.color.colorWhite
                )
            )

            quickDrawable.color(ContextCompat.getColor(tvValue.context, R.color.cDark1))
                .corner(4).into(tvValue)
            tvValue.setTextColor(
                ContextCompat.getColor(
                    tvValue.context,
                    R.color.colorWhite
                )
            )
        } else {
            ivFade.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivFade.context,
                    R.color.cDark4
                )
            )

            ivFade.setImageResource(R.drawable.ic_switch_off_v2)
            seek.setSeekEnable(false)
            quickDrawable.color(ContextCompat.getColor(tvFade.context, R.color.cDisable1))
                .corner(4).into(tvFade)
            tvFade.setTextColor(
                ContextCompat.getColor(
                    tvFade.context,
                    R.color.cDark4
                )
            )

            tvValueS.setTextColor(
                ContextCompat.getColor(
                    tvValueS.context,
                    R.color.cDark4
                )
            )
            quickDrawable.color(ContextCompat.getColor(ivAdd.context, R.color.cDisable1))
                .corner(4).into(ivAdd)
            ivAdd.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivAdd.context,
                    R.color.cDark4
                )
            )
            quickDrawable.color(ContextCompat.getColor(ivSub.context, R.color.cDisable1))
                .corner(4).into(ivSub)
            ivSub.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    ivSub.context,
                    R.color.cDark4
                )
            )

            quickDrawable.color(ContextCompat.getColor(tvValue.context, R.color.cDisable1))
                .corner(4).into(tvValue)
            tvValue.setTextColor(
                ContextCompat.getColor(
                    tvValue.context,
                    R.color.cDark4
                )
            )
        }
    }

    /**
     * Stores the block that the listeners call with the row's adapter position.
     */
    override fun onChangeEnd(block: (Int) -> Unit) {
        onChangeEnd = block
    }

    /**
     * The dialog accepts 0..100. Its completion block is replaced on every call, so it always
     * targets the seek passed in. The result is applied with setProgress and synced as type 1.
     */
    private fun showInput(context: Context, seek: SingleSeekBarView) {
        if (inputDialogCreator == null) {
            inputDialogCreator = InputDialogCreator(context, 0, 100).inputType(
                InputType.TYPE_CLASS_NUMBER
            )
                .emptyTip(
                    context.resources.getString(SeekR.string.seek_tip_input)
                )
                .title(context.getString(R.string.ctl_dim))
        }
        inputDialogCreator?.inputComplete {
            seek.setProgress(it.toInt())
            DimSyncManger.callSub(
                mHelper.absoluteAdapterPosition.toString(),
                "console", 1, DimContent(it.toInt())
            )
        }
        // The dialog opens prefilled with the bar's current progress.
        inputDialogCreator?.showInput(seek.getProgress())
    }

    /**
     * Starts at construction time, so a change arriving within 200 ms of creation does not pass
     * the throttle in onRangeChanged.
     */
    var currentTime = System.currentTimeMillis()
    /**
     * Only a Device whose isQuitMesh is not 1, or a DeviceGroup, gets a command; any other
     * IConsole is ignored. Both calls in this class leave isToggle false, so they always take the
     * normal type-1 path carrying getDim() as two bytes.
     */
    private fun sendCmd(
        item: IConsole,
        isToggle: Boolean = false,
        delayTime: Int = 0,
        reSend: Boolean = false
    ) {
        if (item is Device && item.isQuitMesh != 1) {
            val dim = if (item.consoleDim > 0) item.consoleDim else 0
            // The condition reduces to "in effect, or dim is 0, or not a toggle". The delayed
            // type-2 command is used only for a toggle with a nonzero dim outside an effect.
            if (item.checkIsInEffect() || (!item.checkIsInEffect() && item.consoleDim == 0) || !isToggle) {
                item.sendNormalCommand(
                    1,
                    item.getDim().to2Byte(),
                    true,
                    delayTime = delayTime,
                    reSend = reSend
                )
            } else {
                sendCmdDelay(dim, item)
            }
        } else if (item is DeviceGroup) {
            // Negative dims are clamped to 0 before they can reach sendCmdDelay.
            val dim = if (item.consoleDim > 0) item.consoleDim else 0
            if (item.checkIsInEffect() || (!item.checkIsInEffect() && item.consoleDim == 0) || !isToggle) {
                item.sendNormalCommand(
                    1,
                    item.getDim().to2Byte(),
                    true,
                    delayTime = delayTime,
                    reSend = reSend
                )
            } else {
                sendCmdDelay(dim, item)
            }
        }
    }

    /**
     * The fade dialog accepts 0..10. On completion it updates the label and consoleDimDelay, calls
     * onChangeEnd with the holder's position, and syncs type 11 with the new delay.
     */
    private fun showFadeInput(
        context: Context,
        tvFade: TextView,
        item: IConsole,
        helper: BaseViewHolder
    ) {
        if (fadeInputDialogCreator == null) {
            fadeInputDialogCreator = InputDialogCreator(context, 0, 10).inputType(
                InputType.TYPE_CLASS_NUMBER
            )
                .emptyTip(
                    context.resources.getString(SeekR.string.seek_tip_input)
                )
                .title(context.getString(SeekR.string.fade))
        }
        fadeInputDialogCreator?.inputComplete {
            val currentDim = it.toInt()
            tvFade.text =
                "$currentDim${tvFade.context.resources.getString(SeekR.string.delay_second)}"
            item.consoleDimDelay = currentDim
            onChangeEnd?.invoke(helper.absoluteAdapterPosition)
            DimSyncManger.callSub(
                mHelper.absoluteAdapterPosition.toString(),
                "console", 11, DimContent(currentDim)
            )
        }
        // The dialog opens prefilled with the item's current delay.
        fadeInputDialogCreator?.showInput(item.consoleDimDelay)
    }

    /**
     * Builds a type-2 payload of four bytes: the dim as two bytes followed by the delay as two
     * bytes. For example, dim 50 with delay 3 becomes to2Byte(50) then to2Byte(3).
     */
    private fun sendCmdDelay(dim: Int, item: IConsole) {
        val data = mutableListOf<Byte>()
        data.addAll(dim.to2Byte())
        data.addAll(item.consoleDimDelay.to2Byte())
        item.sendNormalCommand(2, data, true, 0, true)
    }

    /**
     * Greys only the switch icon and the fade label. Unlike changeEnable(false), it leaves the
     * seek, the +/- buttons and the value label as they are.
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
