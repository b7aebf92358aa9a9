/*
 * Runs an account registration screen that takes an email, nickname, password, password
 * confirmation and verification code, and sends them through RegisterViewModel. Every edit and
 * checkbox tap re-runs checkForm silently, which only recolors the register button and sets
 * isRegisterBtnEnable. The register click re-runs it with toasts before calling register. The
 * get-code button asks the view model for an email code and starts a 60-tick countdown, and
 * stopCountDown ends it either on completion or when errorSta reports "network_error". Results
 * come back through the registerSta and errorSta observers set up in initRequest; both close the
 * OperRequestHelper request and then show a TipDialog.
 */
package com.mimerex.user.ui

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.CountDownTimer
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.SystemUtil
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.common.BaseConfig
import com.mimerex.common.common.DataCenter
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.util.Util
import com.mimerex.common.widget.dialogv2.TipDialog
import com.mimerex.user.R
import com.mimerex.user.databinding.ActivityRegisterBinding
import com.mimerex.user.viewmodel.RegisterViewModel
import com.tencent.mmkv.MMKV

/**
 * binding and viewModel are not declared here, so they come from BaseViewBAty through the two type
 * arguments.
 */
class RegisterAty: BaseViewBAty<ActivityRegisterBinding, RegisterViewModel>() {

    /**
     * Closed by dismiss() in both observers and in onReqError, so whatever request() opens ends on
     * success, on reported error and on callback failure.
     */
    private val operRequestHelper = OperRequestHelper(this)
    /**
     * Runs its ticks in the activity's lifecycleScope and is configured anew on each get-code tap.
     */
    private val countDownTimer = CountDownTimer(lifecycleScope)// getcode timer
    /**
     * One builder is reused for every view, and each chain restates corner and color before
     * into().
     */
    private val quickDrawable = QuickDrawable()
    /**
     * False while a code countdown runs, so extra taps on the get-code button return at once. It
     * is written only by setGetCodeButton with notSetDisable true.
     */
    private var isGetCodeBtnEnable = true
    /**
     * Written only by setRegisterButton. checkForm calls it on every exit path, so the flag
     * reflects the latest validation.
     */
    private var isRegisterBtnEnable = false
    /**
     * Toggled by the ivCheck click and checked as the last rule in checkForm.
     */
    private var isGreetmentCheck = false // agree

    @JvmField
    var from = 0 // from where

    /**
     * Gives all five inputs and both buttons a radius-23 background; only the get-code button also
     * gets a border.
     */
    override fun initUI() {
        super.initUI()
        quickDrawable.corner(23)
            .color(ContextCompat.getColor(this, R.color.cPrimary))
            .border(1)
            .borderColor(ContextCompat.getColor(this, R.color.cDark1))
            .into(binding.btnGetcode)
        quickDrawable.corner(23)
            .color(ContextCompat.getColor(this, R.color.colorBaseBlack))
            .into(binding.btnRegister)
        quickDrawable.corner(23)
            .color(ContextCompat.getColor(this, R.color.cDark1))
            .into(binding.etEmail)
        quickDrawable.corner(23)
            .color(ContextCompat.getColor(this, R.color.cDark1))
            .into(binding.etName)
        quickDrawable.corner(23)
            .color(ContextCompat.getColor(this, R.color.cDark1))
            .into(binding.etPwd)
        quickDrawable.corner(23)
            .color(ContextCompat.getColor(this, R.color.cDark1))
            .into(binding.etPwdConfirm)
        quickDrawable.corner(23)
            .color(ContextCompat.getColor(this, R.color.cDark1))
            .into(binding.etCode)
        agreementStyle()
    }

    /**
     * Observers are registered before the click and text listeners, so a result can always reach a
     * handler.
     */
    override fun initData() {
        super.initData()
        initRequest()
        initListener()
    }

    private fun initRequest() {
        // Only the value 1 shows the success dialog; any other value just closes the request
        // indicator.
        viewModel.registerSta.observe(this) {
            operRequestHelper.dismiss()
            if (it == 1) { // REGISTER SUCCESS
                // Not cancelable, so the only way out is confirm, which also finishes the screen.
                val dialog = TipDialog().cancelable(false)
                    .title(resources.getString(R.string.register))
                    .content(resources.getString(R.string.register_success))
                    .confirmText(resources.getString(R.string.edit_info_done))
                dialog.setOnConfrim {
                    dialog.dismiss()
                    finish()
                }
                dialog.showInActivity(this)
            }
        }
        // The error string is shown as it arrives, except "network_error", which is replaced by
        // the localized text.
        viewModel.errorSta.observe(this, Observer {
            var msg = it
            operRequestHelper.dismiss()
            if (it == "network_error") {
                msg = resources.getString(com.mimerex.common.R.string.network_error)
                // 出错了，验证码要能再次获取
                stopCountDown()
            }
            val dialog = TipDialog()
                .title(resources.getString(R.string.register))
                .content(msg)
                .confirmText(resources.getString(R.string.retry))
            dialog.setOnConfrim {
                dialog.dismiss()
            }
            dialog.showInActivity(this)
        })
    }

    private fun initListener() {
        binding.ivNaviLeft.setOnClickListener {
            onFinish()
        }
        // The five field watchers call checkForm with tip false, so the register button color
        // follows the input live without toasts.
        binding.etEmail.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(p0: Editable?) {
                checkForm()
            }
        })
        binding.etName.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(p0: Editable?) {
                checkForm()
            }
        })
        binding.etPwd.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(p0: Editable?) {
                checkForm()
            }
        })
        binding.etPwdConfirm.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(p0: Editable?) {
                checkForm()
            }
        })
        binding.etCode.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(p0: Editable?) {
                checkForm()
            }
        })
        binding.ivCheck.setOnClickListener {
            // Flip the agreement flag, hide the keyboard, revalidate, then swap the checkbox icon
            // to match.
            isGreetmentCheck = !isGreetmentCheck
            clearFocus()
            checkForm() // check
            if (isGreetmentCheck) {
                binding.ivCheck.setImageResource(R.drawable.ic_login_sel_check)
            } else {
                binding.ivCheck.setImageResource(R.drawable.ic_login_sel_uncheck)
            }
        }
        binding.btnGetcode.setOnClickListener {
            // This guard is the only thing that stops the click during a countdown, because the
            // button's enabled state is never changed.
            if (!isGetCodeBtnEnable) { // getcode button disable
                return@setOnClickListener
            }
            // email empty
            var email = binding.etEmail.text.toString().trim()
            // A lone "-", "." or "+" is rewritten to "-1000", the same rewrite used for every
            // field in this class. That value is not empty, so such input moves on to the
            // Util.isEmailEnable check.
            if (email == "-" || email == "." || email == "+") {
                email = "-1000"
            }
            if (email == "") {
                val msg = resources.getString(R.string.empty_email)
                ToastUtil.show(msg)
                return@setOnClickListener
            }
            // email enable
            email = binding.etEmail.text.toString().trim()
            if (email == "-" || email == "." || email == "+") {
                email = "-1000"
            }
            if (!Util.isEmailEnable(email)) {
                val msg = resources.getString(R.string.error_email)
                ToastUtil.show(msg)
                return@setOnClickListener
            }
            // disable getcode btn
            setGetCodeButton(false)
            var getcodemail = binding.etEmail.text.toString().trim()
            if (getcodemail == "-" || getcodemail == "." || getcodemail == "+") {
                getcodemail = "-1000"
            }
            viewModel.getEmailCode(getcodemail)
            // The observer value fills the getcode_send format as 59 - it. For it = 0 the label
            // shows 59; for it = 59 it shows 0.
            countDownTimer.tick(1000).count(60).observer {
                LogUtil.d("tick")
                binding.btnGetcode.text = String.format(resources.getString(com.mimerex.common.R.string.getcode_send), (59-it).toString())
            }.countDownComplete {
                LogUtil.d("countDownComplete")
                stopCountDown()
            }.startCountDown()
        }
        binding.btnRegister.setOnClickListener {
            // With tip true, the first failing rule shows its toast. register() runs only if every
            // rule passed and set the flag.
            checkForm(true) // register need check form
            if (isRegisterBtnEnable) {
                register()
            }
        }
        // A second email watcher that only recolors the get-code text: white when there is text
        // and no countdown, grey otherwise. notSetDisable false leaves the flag untouched, so a
        // tap with an empty email still reaches the empty-email toast.
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s.toString()) && isGetCodeBtnEnable) {
                    setGetCodeButton(true, false)
                } else {
                    setGetCodeButton(false, false)
                }
            }
        })
    }

    /**
     * Used on countdown completion and on network errors. It is the only place besides the
     * get-code tap that changes isGetCodeBtnEnable.
     */
    private fun stopCountDown() {
        countDownTimer.stopCountDown()
        setGetCodeButton(true)
        binding.btnGetcode.text = resources.getString(com.mimerex.common.R.string.getcode)
    }

    /**
     * Clears focus from all five inputs and hides the soft keyboard.
     */
    private fun clearFocus() {
        binding.etEmail.clearFocus()
        binding.etCode.clearFocus()
        binding.etPwdConfirm.clearFocus()
        binding.etName.clearFocus()
        binding.etPwd.clearFocus()
        SystemUtil.hideSoftInputFromWindow(this@RegisterAty)
    }

    /**
     * The confirmation field is not sent, because checkForm already required it to equal the
     * password. The list order email, name, password, code matches the order of the
     * registerAccount arguments.
     */
    private fun register() {
        // The form's values, read as checkForm read them.
        val form = listOf(binding.etEmail, binding.etName, binding.etPwd, binding.etCode)
            .map { it.text.toString().trim().let { s -> if (s == "-" || s == "." || s == "+") "-1000" else s } }
        // The callback error goes to onReqError, which only closes the request.
        operRequestHelper.request {
            viewModel.registerAccount(form[0], form[1], form[2], form[3]) {
                onReqError(it)
            }
        }
    }

    /**
     * Checks the rules in a fixed order (email, nickname, password, confirmation, length, match,
     * code, agreement) and stops at the first failure. For example, a valid email with a
     * 19-character nickname fails the length rule, and no later rule is checked. Only a full pass
     * sets the register button to enabled.
     */
    private fun checkForm(tip: Boolean = false) {
        // 邮箱不能为空
        var email = binding.etEmail.text.toString().trim()
        if (email == "-" || email == "." || email == "+") {
            email = "-1000"
        }
        if (email == "") {
            if (tip) {
                val msg = resources.getString(R.string.empty_email)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        // 邮箱格式正确
        email = binding.etEmail.text.toString().trim()
        if (email == "-" || email == "." || email == "+") {
            email = "-1000"
        }
        if (!Util.isEmailEnable(email)) {
            if (tip) {
                val msg = resources.getString(R.string.error_email)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        // 昵称不能少于1个字符 昵称不能超过18个字符
        var nikname = binding.etName.text.toString().trim()
        if (nikname == "-" || nikname == "." || nikname == "+") {
            nikname = "-1000"
        }
        if (nikname == "") {
            if (tip) {
                val msg = resources.getString(R.string.empty_nickname)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        // The empty case already returned above, so this branch only rejects names longer than 18
        // characters after trimming.
        if (nikname.length in 1..18) {
        } else {
            if (tip) {
                val msg = resources.getString(R.string.error_name_length)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        // 密码不能为空
        var pwd = binding.etPwd.text.toString().trim()
        if (pwd == "-" || pwd == "." || pwd == "+") {
            pwd = "-1000"
        }
        if (pwd == "") {
            if (tip) {
                val msg = resources.getString(R.string.empty_password)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        // 确认密码不能为空
        var pwd_confirm = binding.etPwdConfirm.text.toString().trim()
        if (pwd_confirm == "-" || pwd_confirm == "." || pwd_confirm == "+") {
            pwd_confirm = "-1000"
        }
        if (pwd_confirm == "") {
            if (tip) {
                val msg = resources.getString(R.string.empty_confirm_password)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        // 密码格式
        pwd = binding.etPwd.text.toString().trim()
        if (pwd == "-" || pwd == "." || pwd == "+") {
            pwd = "-1000"
        }
        // Length is counted after trim and the rewrite. "12345" fails with 5 characters, and a
        // lone "-" becomes "-1000", which also has 5 and fails.
        if (pwd.length in 6..20) {
        } else {
            if (tip) {
                val msg = resources.getString(R.string.error_password_length)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        pwd = binding.etPwd.text.toString().trim()
        if (pwd == "-" || pwd == "." || pwd == "+") {
            pwd = "-1000"
        }
        pwd_confirm = binding.etPwdConfirm.text.toString().trim()
        if (pwd_confirm == "-" || pwd_confirm == "." || pwd_confirm == "+") {
            pwd_confirm = "-1000"
        }
        // Both sides go through the same rewrite before the comparison, so equal raw inputs always
        // compare equal.
        if (pwd != pwd_confirm) {
            if (tip) {
                val msg = resources.getString(R.string.error_password_notmatch)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        // 验证码不能为空
        var code = binding.etCode.text.toString().trim()
        if (code == "-" || code == "." || code == "+") {
            code = "-1000"
        }
        if (code == "") {
            if (tip) {
                val msg = resources.getString(R.string.empty_verify_code)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        // 服务协议
        if (!isGreetmentCheck) {
            if (tip) {
                val msg = resources.getString(R.string.error_agreement_check)
                ToastUtil.show(msg)
            }
            setRegisterButton(false)
            return
        }
        setRegisterButton(true)
    }

    /**
     * Only the flag and the background color change (blue when enabled, black when disabled). The
     * button stays clickable, and its handler reads the flag.
     */
    private fun setRegisterButton(enable: Boolean) {
        isRegisterBtnEnable = enable
        if (enable) {
            quickDrawable.corner(23)
                .color(ContextCompat.getColor(this, R.color.colorBaseBlue2))
                .into(binding.btnRegister)
        } else {
            quickDrawable.corner(23)
                .color(ContextCompat.getColor(this, R.color.colorBaseBlack))
                .into(binding.btnRegister)
        }
    }

    /**
     * With notSetDisable false, only the text color changes and isGetCodeBtnEnable keeps its
     * value.
     */
    private fun setGetCodeButton(enable: Boolean, notSetDisable: Boolean = true) {
        if (notSetDisable) {
            isGetCodeBtnEnable = enable
        }
        if (enable) {
            binding.btnGetcode.setTextColor(ContextCompat.getColor(this@RegisterAty, R.color.colorWhite))
        } else {
            binding.btnGetcode.setTextColor(ContextCompat.getColor(this@RegisterAty, R.color.cDark3))
        }
    }

    /**
     * The setAgreementTextStyle callback receives 0 for the agreement link and any other value for
     * the privacy policy. Each link opens the "/user/web" route with a title and a URL.
     */
    private fun agreementStyle() {
        val agreementTip = resources.getString(com.mimerex.common.R.string.agreement_tip)
        val agreementName = resources.getString(com.mimerex.common.R.string.agreement_tip_main)
        val policyName = resources.getString(com.mimerex.common.R.string.privacy_policy_tip_main)
        com.mimerex.user.utils.Util.setAgreementTextStyle(agreementTip, agreementName, policyName, binding.tvAgreement) {
            // The language is read from the "language" key in the default MMKV store, falling back
            // to 101. BaseConfig picks the URL for that language.
            val lang = (
                    MMKV.defaultMMKV()?.getInt(
                        "language",
                        101
                    )
                    )
            when(it) {
                0 -> { // agreement
                    val agreementUrl = BaseConfig.getAgreement(lang!!)
                    RouterUtil.getActivity("/user/web")
                        .withString("title", resources.getString(com.mimerex.common.R.string.agreement))
                        .withString("url", agreementUrl)
                        .navigation()
                }
                else -> { // privacy policy
                    val agreementUrl = BaseConfig.getPrivacyPolicy(lang!!)
                    RouterUtil.getActivity("/user/web")
                        .withString("title", resources.getString(com.mimerex.common.R.string.privacy_policy))
                        .withString("url", agreementUrl)
                        .navigation()
                }
            }
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK starts login as the only activity in a fresh task, and
     * this screen finishes as well.
     */
    private fun goToLogin() {
        RouterUtil.getActivity("/user/login")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            .navigation()
        finish()
    }

    /**
     * Handles both the toolbar back icon and the hardware back key, so both paths behave the same
     * way for each value of from.
     */
    private fun onFinish() {
        SystemUtil.hideSoftInputFromWindow(this@RegisterAty)
        if (from == 0) {
            finish()
        } else {
            DataCenter.logout()
            goToLogin()
        }
    }

    /**
     * The message is ignored; closing the request indicator is the whole response.
     */
    override fun onReqError(msg: String) {
        operRequestHelper.dismiss()
    }

    /**
     * A back-key press is handled by onFinish and consumed; every other key and action goes to the
     * superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                onFinish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
