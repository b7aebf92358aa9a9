/*
 * Drives the login screen. initUI styles and scales the views and starts the looping background
 * video; initData then restores the last email, picks the form from the current language code,
 * registers observers on the view model and attaches click and text listeners. One form serves two
 * modes: loginType 0 sends an account plus a code fetched through btnGetcode, and loginType 1
 * sends an email plus a password. refreshForm shows the code field only under language code 102.
 * Requests run through operRequestHelper, which is dismissed by the loginSta, mergeSta and
 * errorSta observers or by onReqError, while isGetCodeBtnEnable is shared by the get-code click,
 * the countdown, the email TextWatcher and stopCountDown.
 */
package com.mimerex.user.ui

import android.content.Intent
import android.graphics.Color
import android.os.Process
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.sdkinit.UMInit
import com.mimerex.base.language.LanguageFactory
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.CountDownTimer
import com.mimerex.base.utils.LanguageUtil
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.PreferencesUtils
import com.mimerex.base.utils.SystemUtil
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.common.BaseConfig
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.util.ScreenUtil
import com.mimerex.common.util.Util
import com.mimerex.common.widget.dialogv2.EsureDialog
import com.mimerex.common.widget.dialogv2.TipDialog
import com.mimerex.user.databinding.ActivityLoginBinding
import com.mimerex.user.viewmodel.LoginViewModel
import com.mimerex.user.widget.dialog.LanguageDialog
import com.mimerex.user.widget.dialog.MergeDialog
import com.mimerex.user.widget.dialog.PrivacyDialog
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.nio.charset.Charset

/**
 * The type arguments tie this screen to ActivityLoginBinding and LoginViewModel; binding and
 * viewModel are inherited from BaseViewBAty.
 */
class LoginAty: BaseViewBAty<ActivityLoginBinding, LoginViewModel>() {

    /**
     * login() and the merge dialog's confirm run their view model calls inside
     * operRequestHelper.request, and every result path in this class calls dismiss on it.
     */
    private val operRequestHelper = OperRequestHelper(this)

    /**
     * One QuickDrawable is reused for every styled view, each time with a fresh corner and colour
     * chain; this includes the language box whenever its dropdown opens or closes.
     */
    private var quickDrawable: QuickDrawable = QuickDrawable()
    /**
     * Bound to lifecycleScope and configured on each get-code click with tick(1000) and count(60)
     * to drive the resend label on btnGetcode.
     */
    private var countDownTimer = CountDownTimer(lifecycleScope)
    private var privacyDialog: PrivacyDialog? = null
    private var mergeDialog: MergeDialog? = null
    private var languageDialog: LanguageDialog? = null
    /**
     * Starts at 0, but initLanguage forces 1 for any language other than 102; tvBycode toggles it,
     * and login() reads it to choose fastLogin or login.
     */
    private var loginType = 0 //loginType== 0-验证码    1-邮箱
    /**
     * Video position saved in onPause and sought to in onResume, so playback continues where it
     * stopped.
     */
    private var currentPosition = 0
    private var ensureDialog: EsureDialog? = null

    /**
     * Must be true before login() or guestLogin() sends anything; ivCheck flips it, and agreeing
     * in the privacy dialog sets it.
     */
    private var isGreetmentCheck = false
    /**
     * Cleared when a code is requested and set back only by stopCountDown, so typing in etEmail
     * cannot restore the white button colour during a countdown.
     */
    private var isGetCodeBtnEnable = true //true：可以点击；false：不可用
    /**
     * Written only by the layout listener in initSoftInputListener; refreshForm reads it to keep
     * btnRegister hidden while the keyboard is up.
     */
    private var isShowSoftKeyboard = false

    override fun initUI() {
        super.initUI()

        quickDrawable.corner(23).color(ContextCompat.getColor(this, com.mimerex.common.R.color.colorBaseBlue)).into(binding.btnLogin)
        quickDrawable.corner(23).color(ContextCompat.getColor(this, com.mimerex.common.R.color.cDark1)).into(binding.btnRegister)
        // Gives the language box its collapsed look before any dropdown has opened.
        languageStateChange(false)
        quickDrawable.corner(23).color(ContextCompat.getColor(this, com.mimerex.common.R.color.cPrimary)).border(1).borderColor(ContextCompat.getColor(this, com.mimerex.common.R.color.cDark1)).into(binding.btnGetcode)
        quickDrawable.corner(23).color(ContextCompat.getColor(this, com.mimerex.user.R.color.cDark1)).into(binding.etCode)
        quickDrawable.corner(23).color(ContextCompat.getColor(this, com.mimerex.user.R.color.cDark1)).into(binding.etEmail)
        quickDrawable.corner(23).color(ContextCompat.getColor(this, com.mimerex.user.R.color.cDark1)).into(binding.etPwd)
        agreementStyle()
        loadVideo()
        adjustViewStyle()
        initScheme()
    }

    private fun initScheme() {
        window.navigationBarColor = ContextCompat.getColor(this, com.mimerex.common.R.color.colorLoginBottom)
    }

    /**
     * Scales margins, heights and widths by screen height over 735. Integer math runs left to
     * right and truncates: with a screen height of 1470, 16*1470/735 gives tvTitle a 32 px bottom
     * margin.
     */
    fun adjustViewStyle() {
        val context = this

        var layoutParams = binding.tvTitle.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, 16 * ScreenUtil.getScreenHeight(context)/735)

        layoutParams = binding.tvTip.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, 26 * ScreenUtil.getScreenHeight(context)/735)

        layoutParams = binding.llLanguage.layoutParams as ConstraintLayout.LayoutParams
        // llLanguage gets only top and right margins, unlike the other views, which get bottom
        // margins.
        layoutParams.setMargins(0, 32* ScreenUtil.getScreenHeight(context)/735, 14* ScreenUtil.getScreenHeight(context)/735, 0)

        layoutParams = binding.etEmail.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = 46* ScreenUtil.getScreenHeight(context)/735
        // Width keeps a 335:46 ratio to the height. For height 1470: 46*1470/735 = 92, then
        // 92*335/46 = 670. For height 1000, 46000/735 truncates to 62 before scaling, giving 451.
        layoutParams.width = 46* ScreenUtil.getScreenHeight(context)/735*335/46
        layoutParams.setMargins(0, 0, 0, 17* ScreenUtil.getScreenHeight(context)/735)

        layoutParams = binding.btnGetcode.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = 45* ScreenUtil.getScreenHeight(context)/735
        // btnGetcode keeps a 120:45 ratio; for height 1470 it becomes 90 tall and 240 wide.
        layoutParams.width = 45* ScreenUtil.getScreenHeight(context)/735*120/45

        layoutParams = binding.etCode.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = 46* ScreenUtil.getScreenHeight(context)/735
        layoutParams.setMargins(0, 0, 0, 23* ScreenUtil.getScreenHeight(context)/735)

        layoutParams = binding.etPwd.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = 46* ScreenUtil.getScreenHeight(context)/735
        layoutParams.width = 46* ScreenUtil.getScreenHeight(context)/735*335/46
        layoutParams.setMargins(0, 0, 0, 23* ScreenUtil.getScreenHeight(context)/735)

        layoutParams = binding.tvForget.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, 42* ScreenUtil.getScreenHeight(context)/735)

        layoutParams = binding.tvForget1.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, 42* ScreenUtil.getScreenHeight(context)/735)

        layoutParams = binding.ivCheck.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, 42* ScreenUtil.getScreenHeight(context)/735)

        layoutParams = binding.btnLogin.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = 46* ScreenUtil.getScreenHeight(context)/735
        layoutParams.width = 46 * ScreenUtil.getScreenHeight(context) / 735 * 335 / 46
        layoutParams.setMargins(0, 0, 0, 17 * ScreenUtil.getScreenHeight(context) / 735)

        layoutParams = binding.btnRegister.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.height = 46 * ScreenUtil.getScreenHeight(context) / 735
        layoutParams.width = 46 * ScreenUtil.getScreenHeight(context) / 735 * 335 / 46
        layoutParams.setMargins(0, 0, 0, 23 * ScreenUtil.getScreenHeight(context) / 735)

        layoutParams = binding.tvGuest.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, 106 * ScreenUtil.getScreenHeight(context) / 735)
    }


    override fun initData() {
        super.initData()

        // Runs before initListener, so the get-code colour check at the end of initListener
        // already sees the restored email; initLanguage also sets loginType before any click
        // handler reads it.
        loadLastEmail()
        initLanguage()
        initRequest()
        initListener()
    }

    private fun loadVideo() {
        // Loops the background video by seeking to the start and playing again on completion.
        binding.videoView.setOnCompletionListener {
            binding.videoView.seekTo(0)
            binding.videoView.start()
        }
        // Language codes 102 and 107 play vd_login_cn and every other code plays vd_login_en, each
        // addressed as an android.resource URI built from the package name and raw id.
        if (LanguageUtil.getCurrentLanguage(this) == 102 || LanguageUtil.getCurrentLanguage(this) == 107) {
            binding.videoView.setVideoPath("android.resource://" + packageName + "/" + com.mimerex.user.R.raw.vd_login_cn)
        } else {
            binding.videoView.setVideoPath("android.resource://" + packageName + "/" + com.mimerex.user.R.raw.vd_login_en)
        }
        binding.videoView.start()

    }

    private fun loadLastEmail() {
        // With no saved value, getString returns "" and the field is set empty; if defaultMMKV()
        // yields null, the let block is skipped.
        val email = MMKV.defaultMMKV()?.getString("email", "")
        email?.let {
            binding.etEmail.setText(it)
        }

        // Only an MMKV value of exactly "" with "isTrans" false falls back to the "email" entry
        // from PreferencesUtils through checkHeifeng; a null result skips both assignments.
        if(email == "" && !checkIsTranslated()){
            binding.etEmail.setText(checkHeifeng())
        }
    }

    private fun initLanguage() {
        // Finds the entry whose action equals the current language code, shows its item text on
        // tvLanguage and removes it from lstLanguage, so the dropdown and onItemClick work on the
        // remaining languages only.
        viewModel.lstLanguage.firstOrNull {
            it.action == LanguageUtil.getCurrentLanguage(this)
        }?.apply {
            binding.tvLanguage.setText(item)
            viewModel.lstLanguage.remove(this)
        }

        if(LanguageUtil.getCurrentLanguage(this) != 102){
            loginType = 1
        }

        refreshForm()
    }

    /**
     * Visibility follows the language and loginType. INVISIBLE keeps a view's space in the
     * ConstraintLayout, while GONE removes it.
     */
    private fun refreshForm() {
        if(LanguageUtil.getCurrentLanguage(this) == 102){
            if(loginType == 0){
                binding.tvBycode.visibility = View.VISIBLE
                binding.tvForget.visibility = View.INVISIBLE
                binding.btnRegister.visibility = View.GONE
                binding.etPwd.visibility = View.GONE
                binding.etCode.visibility = View.VISIBLE
                binding.btnGetcode.visibility = View.VISIBLE
                binding.tvTip.visibility = View.VISIBLE
                binding.etEmail.hint = "手机号码/邮箱"
                binding.tvForget1.visibility = View.INVISIBLE
                binding.tvTitle.visibility = View.VISIBLE
            }else{
                binding.tvBycode.visibility = View.VISIBLE
                // Keeps btnRegister hidden while the soft keyboard is up.
                binding.btnRegister.visibility = if(isShowSoftKeyboard) View.GONE else View.VISIBLE
                binding.etPwd.visibility = View.VISIBLE
                binding.etCode.visibility = View.GONE
                binding.btnGetcode.visibility = View.INVISIBLE
                binding.tvTip.visibility = View.GONE
                binding.etEmail.hint = "手机号码/邮箱"
                binding.etEmail.hint = "电子邮箱"
                binding.tvForget.visibility = View.VISIBLE
                binding.tvForget1.visibility = View.INVISIBLE
            }
        }else{
            // Under any language but 102 the form is always email plus password. tvForget1 takes
            // the place of tvForget, and tvBycode is hidden, so the mode link is not shown.
            binding.tvBycode.visibility = View.INVISIBLE
            binding.btnRegister.visibility = if(isShowSoftKeyboard) View.GONE else View.VISIBLE
            binding.etPwd.visibility = View.VISIBLE
            binding.etCode.visibility = View.GONE
            binding.btnGetcode.visibility = View.INVISIBLE
            binding.tvTip.visibility = View.GONE
            binding.tvForget.visibility = View.INVISIBLE
            binding.tvForget1.visibility = View.VISIBLE
        }
    }

    /**
     * The dialog is built once and reused, holding the reduced lstLanguage. Opening switches the
     * box to top-only rounded corners; choosing an item or dismissing returns it to the collapsed
     * drawable.
     */
    private fun showLanguageDialog() {
        if(languageDialog == null){
            languageDialog = LanguageDialog(this)
            languageDialog!!.setData(viewModel.lstLanguage)
            languageDialog!!.setOnItemClick {
                languageStateChange(false)
                onItemClick(it)
            }
            languageDialog!!.setOnDismiss {
                languageStateChange(false)
            }
        }
        languageStateChange(true)
        languageDialog!!.showAsDropDown(binding.llLanguage, 0, 0)
    }

    /**
     * pos indexes the same list handed to the dialog, so the label shown and the action applied
     * belong to the same entry.
     */
    private fun onItemClick(pos:Int) {
        binding.tvLanguage.setText(viewModel.lstLanguage[pos].item)
        // Does not return normally, because clearAndRestart ends the process.
        clearAndRestart(viewModel.lstLanguage[pos].action)
    }

    private fun initRequest() {
        // Each observer dismisses the waiting helper before acting; loginSta and mergeSta values
        // other than 1 are ignored.
        viewModel.loginSta.observe(this){
            if(it == 1){
                operRequestHelper.dismiss()
                goToHome()
            }
        }
        viewModel.mergeSta.observe(this){
            if(it == 1){
                operRequestHelper.dismiss()
                showMergeDialog()
            }
        }
        viewModel.errorSta.observe(this){
            operRequestHelper.dismiss()
            var errStr = it
            // The "network_error" marker is replaced by a localized string and also stops any
            // running code countdown, so btnGetcode can be used again; other messages are shown as
            // received.
            if(it == "network_error"){
                errStr = resources.getString(com.mimerex.common.R.string.network_error)
                stopCountDown()
            }

            // A non-cancelable error dialog whose confirm button only closes it.
            val dialog = TipDialog().title(resources.getString(com.mimerex.common.R.string.error)).titleColor(com.mimerex.common.R.color.colorRed).content(errStr!!)
                .confirmText(resources.getString(com.mimerex.common.R.string.retry)).cancelable(false)
            dialog.setOnConfrim {
                dialog.dismiss()
            }
            dialog.showInActivity(this)
        }
    }

    /**
     * Returns the "email" string stored through PreferencesUtils, defaulting to "". It prefills
     * etEmail, and when it is non-empty, the privacy dialog is skipped.
     */
    private fun checkHeifeng() :String {
        var b = PreferencesUtils.getString(this,"email","")
        LogUtil.d("b="+b)

        return b!!
    }

    private fun checkIsTranslated(): Boolean {
        // Yields false both when the key is missing and when defaultMMKV() returns null.
        return MMKV.defaultMMKV()?.getBoolean("isTrans", false) ?: false
    }

    private fun goToHome() {
        // Finishing right after routing removes the login screen from the back stack.
        RouterUtil.startActivity("/index/scene")
        finish()
    }


    private fun initListener() {
        binding.btnLogin.setOnClickListener {
            login()
        }
        binding.btnRegister.setOnClickListener {
            RouterUtil.startActivity("/user/register")
        }
        binding.tvForget.setOnClickListener {
            // Passes the trimmed email field to the reset-password screen; tvForget1 below does
            // the same.
            RouterUtil.getActivity("/user/resetpwd")
                .withString("email", binding.etEmail.text.toString().trim().let { if (it != "-" && it != "." && it != "+") it else "-1000" }).navigation()
        }
        binding.tvForget1.setOnClickListener {
            RouterUtil.getActivity("/user/resetpwd")
                .withString("email", binding.etEmail.text.toString().trim().let { if (it != "-" && it != "." && it != "+") it else "-1000" }).navigation()
        }
        binding.tvGuest.setOnClickListener {
            guestLogin()
        }
        binding.ivCheck.setOnClickListener {
            // Toggling also clears focus from both inputs and hides the keyboard before swapping
            // the check icon.
            isGreetmentCheck = !isGreetmentCheck
            binding.etEmail.clearFocus()
            binding.etPwd.clearFocus()
            SystemUtil.hideSoftInputFromWindow(this)
            if(isGreetmentCheck){
                binding.ivCheck.setImageResource(com.mimerex.common.R.drawable.ic_login_sel_check)
            }else{
                binding.ivCheck.setImageResource(com.mimerex.common.R.drawable.ic_login_sel_uncheck)
            }
        }
        binding.llLanguage.setOnClickListener {
            showLanguageDialog()
        }
        // Switches mode and relabels the link to offer the other mode, sets the matching title,
        // then refreshForm swaps the visible fields.
        binding.tvBycode.setOnClickListener {
            if(loginType == 0){
                loginType = 1
                binding.tvBycode.text = "验证码登录"
                binding.tvTitle.setText(com.mimerex.common.R.string.login_title_byemail)
            }else{
                loginType = 0
                binding.tvBycode.text = "邮箱密码登录"
                binding.tvTitle.setText(com.mimerex.common.R.string.login_title_bycode)
            }
            refreshForm()
        }
        binding.btnGetcode.setOnClickListener {
            // Taps are ignored while a countdown runs.
            if(!isGetCodeBtnEnable){
                return@setOnClickListener
            }
            // "-", "." and "+" alone count as invalid input
            val contact = binding.etEmail.text.toString().trim().let { if (it != "-" && it != "." && it != "+") it else "-1000" }
            // Empty input only shows a toast; otherwise the value must pass Util.isEmailEnable or
            // Util.isPhoneEnable before a code is requested.
            if(contact == ""){
                ToastUtil.show("请输入手机号码或电子邮箱")
                return@setOnClickListener
            }else{
                if (!(Util.isEmailEnable(contact) || Util.isPhoneEnable(contact))){
                    ToastUtil.show("请输入正确的手机号码或电子邮箱")
                    return@setOnClickListener
                }
            }
            // The flag is cleared and the button greyed before the request is sent, so repeated
            // taps return early.
            isGetCodeBtnEnable = false
            setGetCodeButton(false)
            viewModel.getMsgCode(contact)

            // Each tick writes 59 minus the tick value into the getcode_send template, so a value
            // of 10 shows 49; on completion, stopCountDown restores the button.
            countDownTimer.tick(1000).count(60).observer {
                val l = it.toInt()
                LogUtil.d("tick")
                binding.btnGetcode.text = String.format(resources.getString(com.mimerex.common.R.string.getcode_send), (59-l).toString())
            }.countDownComplete {
                LogUtil.d("countDownComplete")
                stopCountDown()
            }.startCountDown()
        }

        // The initial colour is white only if etEmail already has text and no countdown is
        // running; otherwise it is cDark3.
        if(!TextUtils.isEmpty(binding.etEmail.text.toString()) && isGetCodeBtnEnable){
            setGetCodeButton(true)

        }else{
            setGetCodeButton(false)
        }
        // Applies the same colour rule after every edit of the email field.
        binding.etEmail.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if(!TextUtils.isEmpty(s.toString()) && isGetCodeBtnEnable){
                    setGetCodeButton(true)
                }else{
                    setGetCodeButton(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
    }

    /**
     * Treats the keyboard as open when the window's root view is taller than the content view by
     * more than a quarter of the screen height. On a 2000 px screen, a difference above 500 counts
     * as open, which hides tvGuest and, in email mode, btnRegister.
     */
    private fun initSoftInputListener() {
        val rootView = findViewById<View>(android.R.id.content)
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            val heightDiff = rootView.rootView.height - rootView.height

            if (heightDiff > ScreenUtil.getScreenHeight(rootView.context) / 4){ // 软键盘弹起
                isShowSoftKeyboard = true
                binding.tvGuest.visibility = View.GONE
                if(loginType == 1){
                    binding.btnRegister.visibility = View.GONE
                }
            }else{
                isShowSoftKeyboard = false
                binding.tvGuest.visibility = View.VISIBLE
                if(loginType == 1){
                    binding.btnRegister.visibility = View.VISIBLE
                }
            }
        }
    }


    private fun stopCountDown() {
        countDownTimer.stopCountDown()
        // The flag is set before the text check, so the button turns white again when the email
        // field has text.
        isGetCodeBtnEnable = true
        if(!TextUtils.isEmpty(binding.etEmail.text.toString()) && isGetCodeBtnEnable){
            setGetCodeButton(true)
        }else{
            setGetCodeButton(false)
        }
        binding.btnGetcode.text = resources.getString(com.mimerex.common.R.string.getcode)
    }

    /**
     * Changes only the text colour; whether taps act is decided by isGetCodeBtnEnable in the click
     * handler.
     */
    private fun setGetCodeButton(b :Boolean){
        if(b){
            binding.btnGetcode.setTextColor(ContextCompat.getColor(this, com.mimerex.common.R.color.colorWhite))

        }else{
            binding.btnGetcode.setTextColor(ContextCompat.getColor(this, com.mimerex.common.R.color.cDark3))
        }
    }



    /**
     * Stores the chosen code under "language", applies it through LanguageUtil and starts
     * /app/splash as a new task that clears the current one, then kills this process.
     */
    private fun clearAndRestart(action: Int) {
        //MMKV
        MMKV.defaultMMKV()?.putInt("language", action)
        //语言切换
        LanguageUtil.setLanguage(action)
        RouterUtil.getActivity("/app/splash").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK).navigation()
        Process.killProcess(Process.myPid())
    }


    private fun agreementStyle() {
        val strTipOriginal = resources.getString(com.mimerex.common.R.string.agreement_tip)
        val strTipAgreement = resources.getString(com.mimerex.common.R.string.agreement_tip_main)
        val strTipPrivacy = resources.getString(com.mimerex.common.R.string.privacy_policy_tip_main)
        // Styles tvAgreement with the agreement and privacy phrases. The callback gets 0 for the
        // agreement link and any other value for the privacy policy, and opens /user/web with the
        // BaseConfig URL for the stored language, which defaults to 101.
        com.mimerex.user.utils.Util.setAgreementTextStyle(strTipOriginal,strTipAgreement,strTipPrivacy,binding.tvAgreement){
            val language = MMKV.defaultMMKV()?.getInt("language", 101)
            if(it == 0) //用户协议
            {
                val strUrl = BaseConfig.getAgreement(language!!)
                RouterUtil.getActivity("/user/web")
                    .withString("title", resources.getString(com.mimerex.common.R.string.agreement))
                    .withString("url", strUrl)
                    .navigation()
            }else{ //隐私政策
                val strUrl = BaseConfig.getPrivacyPolicy(language!!)
                RouterUtil.getActivity("/user/web")
                    .withString("title", resources.getString(com.mimerex.common.R.string.privacy_policy))
                    .withString("url", strUrl)
                    .navigation()
            }
        }
    }

    /**
     * Validates in order and stops at the first failure with a toast. Field checks come before the
     * agreement check, so field errors show first.
     */
    private fun login() {
        val body: Map<String, String>
        if(loginType == 0){
            // A value replaced by "-1000" is not empty, so it goes on to the email and phone
            // format checks.
            val contact = binding.etEmail.text.toString().trim().let { if (it != "-" && it != "." && it != "+") it else "-1000" }
            if(contact == ""){
                ToastUtil.show("请输入手机号码或电子邮箱")
                return
            }
            if (!(Util.isEmailEnable(contact) || Util.isPhoneEnable(contact))){
                ToastUtil.show("请输入正确的手机号码或电子邮箱")
                return
            }
            val verifycode = binding.etCode.text.toString().trim().let { if (it != "-" && it != "." && it != "+") it else "-1000" }
            if(verifycode == ""){
                ToastUtil.show("请输入验证码")
                return
            }
            // Code mode sends the keys account and code.
            body = mapOf("account" to contact, "code" to verifycode)
        }else{
            //email
            //检验邮箱
            val email = binding.etEmail.text.toString().trim().let { if (it != "-" && it != "." && it != "+") it else "-1000" }
            if(email == ""){
                ToastUtil.show(resources.getString(com.mimerex.common.R.string.empty_email))
                return
            }

            if(!Util.isEmailEnable(email)){
                ToastUtil.show(resources.getString(com.mimerex.user.R.string.error_email))
                return
            }
            //检查是否输入密码
            val password = binding.etPwd.text.toString().trim().let { if (it != "-" && it != "." && it != "+") it else "-1000" }
            if(password == ""){
                ToastUtil.show(resources.getString(com.mimerex.common.R.string.empty_password))
                return
            }
            // Email mode sends the keys email and password.
            body = mapOf("email" to email, "password" to password)
        }

        if(!isGreetmentCheck){
            ToastUtil.show(resources.getString(com.mimerex.user.R.string.error_agreement_check))
            return
        }
        operRequestHelper.request {
            // loginType is read again inside the block and chooses fastLogin for code mode or
            // login for email mode.
            if(loginType == 0){
                viewModel.fastLogin(body)
            }else{
                viewModel.login(body)
            }
        }

    }
    private fun guestLogin() {
        // Only the agreement check guards this path, and the view model call is made directly
        // rather than through operRequestHelper.
        if(!isGreetmentCheck){
            ToastUtil.show(resources.getString(com.mimerex.user.R.string.error_agreement_check))
            return
        }
        viewModel.guestLogin()
    }

    /**
     * Built once as non-cancelable: confirm runs mergeGuestData through operRequestHelper, and
     * cancel goes straight home.
     */
    private fun showMergeDialog() {
        if(mergeDialog == null){
            mergeDialog = MergeDialog().cancelable(false)

            mergeDialog!!.setOnConfrim {

                operRequestHelper.request {
                    viewModel.mergeGuestData()
                }
            }
            mergeDialog!!.setOnCancel {
                goToHome()
            }
        }

        mergeDialog!!.showInActivity(this)
    }

    /**
     * Runs on every onResume and returns at once when "readAgreement" is 1. A stored email from
     * checkHeifeng sets that flag without showing anything. Otherwise the dialog is built once:
     * agreeing stores the flag, calls UMInit.initConfig, ticks the agreement box and dismisses;
     * disagreeing finishes the activity.
     */
    private fun showPrivacyDialog(){
        val b = MMKV.defaultMMKV()?.getInt("readAgreement", 0)
        if(b == 1){
            return
        }
        if(checkHeifeng() != ""){
            MMKV.defaultMMKV()?.putInt("readAgreement", 1)
            return
        }
        if(privacyDialog == null){
            privacyDialog = PrivacyDialog().cancelable(false)

            privacyDialog!!.setOnAgree {
                MMKV.defaultMMKV()?.putInt("readAgreement", 1)
                UMInit.initConfig(application)
                binding.ivCheck.setImageResource(com.mimerex.common.R.drawable.ic_login_sel_check)
                isGreetmentCheck = true
                privacyDialog!!.dismiss()
            }
            privacyDialog!!.setOnDisagree {
                finish()
            }
        }

        val language = MMKV.defaultMMKV()?.getInt("language", 101)

        //        生成隐私协议内容
        lifecycleScope.launch {
            // The asset name is "privacy_" plus the languageString for the stored language, plus
            // ".html"; the language is 101 when unset and 0 when MMKV is null.
            val fileName = "privacy_"+ LanguageFactory.createLanguage(language ?: 0).languageString+".html"
            // Reads the asset on the IO dispatcher in one read sized by available(); any exception
            // yields fallback text instead of the file content.
            val content = withContext(Dispatchers.IO){
                try {
                    val input: InputStream = assets.open(fileName)
                    val size: Int = input.available()
                    val buffer = ByteArray(size)
                    input.read(buffer)
                    input.close()
                    String(buffer, Charset.forName("UTF-8"))
                } catch (e: Exception) {
                    e.printStackTrace()
                    "读取错误，请检查文件名"
                }
            }
            // Shown after the read completes on the main thread, then filled with the loaded
            // string.
            privacyDialog!!.showInActivity(this@LoginAty)
            privacyDialog!!.setContent(content)
        }
    }

    /**
     * Open state uses top-only corners with a cDark1 fill; closed state uses all corners with a
     * fixed ARGB fill.
     */
    private fun languageStateChange(isShow:Boolean){
        if(isShow){
            quickDrawable.corner(8,8,0,0).color(ContextCompat.getColor(this, com.mimerex.user.R.color.cDark1)).into(binding.llLanguage)
        }else{
            quickDrawable.corner(8).color(Color.parseColor("#7F262626")).into(binding.llLanguage)
        }
    }

    override fun onResume() {
        super.onResume()
        // The privacy check runs before the video resumes at the saved position.
        showPrivacyDialog()
        binding.videoView.seekTo(currentPosition)
        binding.videoView.start()
    }

    override fun onReqError(msg: String) {
        super.onReqError(msg)
        // Base handling runs first, then the waiting helper is dismissed.
        operRequestHelper.dismiss()
    }

    override fun onPause() {
        super.onPause()
        // The position is saved only while playing, so pausing an already stopped video keeps the
        // last saved value.
        if(binding.videoView.isPlaying){
            currentPosition = binding.videoView.currentPosition
            binding.videoView.pause()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Suspends the VideoView, releasing its playback resources.
        binding.videoView.suspend()
    }

}
