/*
 * Runs the first step of a password reset: the user enters an email, requests a code, types the
 * code, and on success moves to the next screen. Requesting a code calls the view model and starts
 * a 60-step countdown that keeps the get-code button locked; a network error from the view model
 * stops the countdown early. Tapping done sends the email and code for verification, and a codeSta
 * value of 1 opens the "/user/resetpwdupd" route with both values. Text watchers on both fields
 * recolour the buttons and keep the two enable flags in step. An EventBus subscription, registered
 * in initUI and removed in onDestroy, lets another screen close this one.
 */
package com.mimerex.user.ui

import android.graphics.Color
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.CountDownTimer
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.SystemUtil
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.util.Util
import com.mimerex.common.widget.dialogv2.TipDialog
import com.mimerex.user.R
import com.mimerex.user.databinding.ActivityResetPwdBinding
import com.mimerex.user.viewmodel.ChangePwdViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 重置密码第一步
 * */
class ResetPwdAty : BaseViewBAty<ActivityResetPwdBinding, ChangePwdViewModel>() {

    /**
     * Set only by setEditButton from the code field watcher. done() ignores taps while it is
     * false, so the button does nothing until a non-empty code is typed.
     */
    private var isEditBtnEnable: Boolean = false

    /**
     * One builder instance is reused for every rounded background on this screen, including the
     * redraws of btnDone in setEditButton.
     */
    private val quickDrawable = QuickDrawable()
    private val countDownTimer = CountDownTimer(lifecycleScope)

    private val operRequestHelper = OperRequestHelper(this)

    /**
     * Blocks a second code request while a countdown runs. Only setGetCodeButton with changeStatus
     * true changes it, so the email watcher, which passes false, can recolour the button but never
     * unlock it.
     */
    private var isGetCodeBtnEnable = true

    /**
     * initData copies this into etEmail, so it must be set before initData runs to appear in the
     * field.
     */
    @JvmField
    var email = ""

    override fun initUI() {
        super.initUI()
        EventBus.getDefault().register(this)

        quickDrawable
            .corner(23)
            .color(ContextCompat.getColor(this, R.color.cPrimary))
            .border(1)
            .borderColor(ContextCompat.getColor(this, R.color.cDark1))
            .into(binding.btnGetcode)

        quickDrawable
            .corner(23)
            .color(ContextCompat.getColor(this, R.color.cDark2))
            .into(binding.btnDone)

        quickDrawable
            .corner(23)
            .color(ContextCompat.getColor(this, R.color.cDark1))
            .into(binding.etCode)

        quickDrawable
            .corner(23)
            .color(ContextCompat.getColor(this, R.color.cDark1))
            .into(binding.etEmail)

        initTipStyle()
    }

    override fun initData() {
        super.initData()

        // The field is filled before initListener adds its watcher, so this assignment does not
        // trigger the watcher. The explicit check in initListener sets the initial button colour
        // instead.
        binding.etEmail.setText(email)

        initRequest()

        initListener()
    }

    private fun initTipStyle() {
        val tip = resources.getString(R.string.reset_pwd_tip)
        val tipLink = resources.getString(R.string.reset_pwd_tip_link)

        // The link text is located inside the full tip string so the clickable span covers only
        // that substring.
        val linkStartIndex = tip.indexOf(tipLink)
        val span = SpannableStringBuilder(tip)

        span.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                }
            },
            linkStartIndex,
            linkStartIndex + tipLink.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        binding.tvTip.text = span
        // Without LinkMovementMethod the ClickableSpan would not receive taps. The transparent
        // highlight hides the press colour.
        binding.tvTip.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTip.highlightColor = Color.TRANSPARENT
    }

    fun initRequest() {
        viewModel.codeSta.observe(this) {
            // Field values are read again at navigation time, not when the request was sent. Each
            // value is trimmed and, if it is exactly "-", "." or "+", replaced by "-1000". For
            // example, " + " becomes "-1000" and " 123 " becomes "123". An empty field stays
            // empty.
            if (it == 1) {
                operRequestHelper.dismiss()
                RouterUtil.getActivity("/user/resetpwdupd")
                    .withString(
                        "code",
                        binding.etCode.text.toString().trim().run {
                            if (this != "-" && this != "." && this != "+")
                                binding.etCode.text.toString().trim()
                            else
                                "-1000"
                        })
                    .withInt("from", 1)
                    .withString(
                        "email",
                        binding.etEmail.text.toString().trim().run {
                            if (this != "-" && this != "." && this != "+")
                                binding.etEmail.text.toString().trim()
                            else
                                "-1000"
                        }
                    ).navigation()
            }
        }

        viewModel.errorSta.observe(this) {
            operRequestHelper.dismiss()
            var msgStr = it
            // Only this sentinel message is replaced by a localised string, and only it resets the
            // countdown so the user can request a new code at once. Any other message is shown as
            // it arrived.
            if (it == "network_error") {
                msgStr = resources.getString(R.string.network_error)
                stopCountDown()
            }

            TipDialog()
                .title(resources.getString(com.mimerex.common.R.string.error))
                .titleColor(com.mimerex.common.R.color.colorRed)
                .content(msgStr!!)
                .confirmText(
                    resources.getString(
                        com.mimerex.common.R.string.retry
                    )
                ).cancelable(false)
                .apply {
                    // Confirm only closes the dialog. The screen stays as it was, so the user
                    // retries by hand.
                    setOnConfrim { dismiss() }
                }
                .showInActivity(this@ResetPwdAty)
        }
    }

    /**
     * Unlocks the flag and colour, restores the label and halts the timer, undoing what the
     * get-code click started.
     */
    private fun stopCountDown() {
        setGetCodeButton(true)
        binding.btnGetcode.text = resources.getString(com.mimerex.common.R.string.getcode)
        countDownTimer.stopCountDown()
    }

    private fun initListener() {
        binding.ivNaviLeft.let {
            it.setOnClickListener {
                // Hides the keyboard before finishing so it does not stay open over the previous
                // screen.
                SystemUtil.hideSoftInputFromWindow(this)
                finish()
            }
        }

        binding.btnDone.let {
            it.setOnClickListener {
                done()
            }
        }

        binding.btnGetcode.setOnClickListener {
            // Uses the same trim-and-replace rule as elsewhere, so a field holding only a lone
            // sign or dot counts as filled here and is passed on as "-1000".
            if (binding.etEmail.text.toString().trim().run {
                    if (this != "-" && this != "." && this != "+")
                        binding.etEmail.text.toString().trim()
                    else
                        "-1000"
                } == "") {
                ToastUtil.show(
                    resources.getString(R.string.empty_email)
                )
                return@setOnClickListener
            }

            // Checked after the empty test, so an empty field still shows the toast even while a
            // countdown is running.
            if (!isGetCodeBtnEnable) return@setOnClickListener

            if (binding.etEmail.text.toString().trim().run {
                    if (this != "-" && this != "." && this != "+")
                        binding.etEmail.text.toString().trim()
                    else
                        "-1000"
                } != ""
            ) {
                if (!Util.isEmailEnable(binding.etEmail.text.toString().trim().run {
                        if (this != "-" && this != "." && this != "+")
                            binding.etEmail.text.toString().trim()
                        else
                            "-1000"
                    }
                    )
                ) {
                    //Format error
                    ToastUtil.show(
                        resources.getString(R.string.error_email)
                    )
                    return@setOnClickListener
                }

                // The button is locked before the request is made, so fast repeated taps cannot
                // start a second request or timer.
                setGetCodeButton(false)

                viewModel.getEmailCode(binding.etEmail.text.toString().trim().run {
                    if (this != "-" && this != "." && this != "+")
                        binding.etEmail.text.toString().trim()
                    else
                        "-1000"
                })

                // The label shows 60 minus one minus the tick value: a tick value of 0 gives 59,
                // and 59 gives 0. On completion the flag and label return to their idle state.
                countDownTimer.tick(1000).count(60).observer {
                    LogUtil.d("tick")
                    binding.btnGetcode.text = String.format(
                        resources.getString(com.mimerex.common.R.string.getcode_send),
                        (60 - (1 + it as Int)).toString()
                    )
                }.countDownComplete {
                    LogUtil.d("countDownComplete")

                    setGetCodeButton(true)
                    binding.btnGetcode.text = resources.getString(com.mimerex.common.R.string.getcode)
                }.startCountDown()

            }
        }

        binding.etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The done button is enabled whenever the sanitised code is non-empty.
                // Whitespace-only input trims to "" and keeps it disabled.
                setEditButton(binding.etCode.text.toString().trim().run {
                    if (this != "-" && this != "." && this != "+")
                        binding.etCode.text.toString().trim()
                    else
                        "-1000"
                } != "")
                return
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                return
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                return
            }

        })

        // Sets the initial colour from the prefilled email without touching isGetCodeBtnEnable.
        if (TextUtils.isEmpty(binding.etEmail.text.toString()) || !isGetCodeBtnEnable) {
            setGetCodeButton(false, false)
        } else {
            setGetCodeButton(true, false)
        }
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // An empty email or a running countdown shows the grey colour; otherwise the text
                // is white. Only the colour changes here.
                if (TextUtils.isEmpty(s.toString()) || !isGetCodeBtnEnable) {
                    setGetCodeButton(false, false)
                } else {
                    setGetCodeButton(true, false)
                }
                return
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                return
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                return
            }

        })
    }

    private fun done() {
        // This guard is needed because the button itself stays clickable and only its background
        // reflects the state.
        if (!isEditBtnEnable) return

        //Empty Email
        if (binding.etEmail.text.toString().trim().run {
                if (this != "-" && this != "." && this != "+")
                    binding.etEmail.text.toString().trim()
                else
                    "-1000"
            } == ""
        ) {
            ToastUtil.show(
                resources.getString(R.string.empty_email)
            )
            return
        }
        if (binding.etCode.text.toString().trim().run {
                if (this != "-" && this != "." && this != "+")
                    binding.etCode.text.toString().trim()
                else
                    "-1000"
            } == ""
        ) {
            //Empty Code
            ToastUtil.show(
                resources.getString(R.string.empty_verify_code)
            )
            return
        }

        // The result arrives through codeSta or errorSta, and both dismiss operRequestHelper.
        // onReqError dismisses it too.
        operRequestHelper.request {
            viewModel.verifyCode(
                binding.etEmail.text.toString().trim().run {
                    if (this != "-" && this != "." && this != "+")
                        binding.etEmail.text.toString().trim()
                    else
                        "-1000"
                },
                binding.etCode.text.toString().trim().run {
                    if (this != "-" && this != "." && this != "+")
                        binding.etCode.text.toString().trim()
                    else
                        "-1000"
                },
            )
        }
    }

    /**
     * b picks the text colour, and changeStatus decides whether isGetCodeBtnEnable is also
     * updated. This lets watchers recolour the button without releasing the countdown lock.
     */
    private fun setGetCodeButton(b: Boolean, changeStatus: Boolean = true) {
        if (changeStatus)
            isGetCodeBtnEnable = b

        if (b) {
            binding.btnGetcode.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.colorWhite
                )
            )
        } else {
            binding.btnGetcode.setTextColor(
                ContextCompat.getColor(
                    this,
                    R.color.cDark3
                )
            )
        }
    }

    /**
     * Updates the flag and redraws the background of btnDone: blue when enabled, grey when not.
     */
    private fun setEditButton(b: Boolean) {
        isEditBtnEnable = b

        if (b) {
            quickDrawable.corner(23)
                .color(ContextCompat.getColor(this, R.color.colorBaseBlue))
                .into(binding.btnDone)
        } else {
            quickDrawable.corner(23)
                .color(ContextCompat.getColor(this, R.color.cDark2))
                .into(binding.btnDone)
        }
    }

    /**
     * Closes the progress state so a failed request does not leave it showing.
     */
    override fun onReqError(msg: String) {
        operRequestHelper.dismiss()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        // Any other event type is ignored.
        if (event.type == 516) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
