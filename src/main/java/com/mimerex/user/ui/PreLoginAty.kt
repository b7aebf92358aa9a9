/*
 * Shows the pre-login screen. It plays a looping background video and offers buttons for login,
 * registration and guest entry. initUI sets fullscreen mode and the rounded button backgrounds.
 * initData then registers the loginSta observer, the click handlers, the video and the button
 * sizing. Guest entry needs the MMKV flag "readAgreement" to be 1. If it is not, a privacy dialog
 * appears, and agreeing stores the flag, runs UMInit and requests the guest login.
 */
package com.mimerex.user.ui

import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.sdkinit.UMInit
import com.mimerex.base.language.LanguageFactory
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.LanguageUtil
import com.mimerex.common.util.ScreenUtil
import com.mimerex.user.R
import com.mimerex.user.databinding.ActivityPreLoginBinding
import com.mimerex.user.viewmodel.PreLoginViewModel
import com.mimerex.user.widget.dialog.PrivacyDialog
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * @describe：登录页页面
 */
class PreLoginAty : BaseViewBAty<ActivityPreLoginBinding, PreLoginViewModel>() {
    /**
     * Created on the first showPrivacyDialog call and reused afterwards, so its agree and disagree
     * handlers are attached only once.
     */
    private var privacyDialog: PrivacyDialog? = null
    /**
     * One builder serves both buttons; each chain sets its own color and corner before into.
     */
    private val quickDrawable: QuickDrawable = QuickDrawable()
    override fun initUI() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.initUI()
        quickDrawable.color(ContextCompat.getColor(this, R.color.colorBaseBlue)).corner(22).into(binding.tvLogin)
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark1)).corner(22).into(binding.tvRegister)
    }

    override fun initData() {
        super.initData()
        initRequest()
        initListener()
        loadVideo()
        adjustViewStyle()
    }

    /**
     * 数据请求
     */
    private fun initRequest() {
        // Only the value 1 acts: it opens the scene route and finishes this activity, so Back does
        // not return here. Any other value is ignored.
        viewModel.loginSta.observe(this) {
            if (it ==1 ){
                RouterUtil.startActivity("/index/scene")
                finish()
            }
        }
    }

    /**
     * 监听
     */
    private fun initListener() {
        binding.apply {
            tvLogin.setOnClickListener {
                RouterUtil.startActivity("/user/login")
            }
            tvRegister.setOnClickListener {
                RouterUtil.startActivity("/user/register")
            }
            tvGuest.setOnClickListener {
                // Once the agreement was accepted, the guest goes in at once.
                if (MMKV.defaultMMKV()?.getInt("readAgreement", 0) == 1) guestLogin() else showPrivacyDialog()
            }
        }
    }

    private fun showPrivacyDialog() {
        // Repeats the click handler's check, so a call made after the flag is stored does nothing.
        if (MMKV.defaultMMKV()?.getInt("readAgreement", 0) == 1) {
            return
        }
        if (privacyDialog == null) {
            privacyDialog = PrivacyDialog().cancelable(false)
            // The flag is stored before the dialog closes, so later guest taps skip the dialog and
            // go straight to guestLogin.
            privacyDialog!!.setOnAgree {
                MMKV.defaultMMKV()?.putInt("readAgreement", 1)
                UMInit.initConfig(application)
                privacyDialog!!.dismiss()
                this@PreLoginAty.guestLogin()
            }
            // Disagreeing only dismisses the dialog. The flag stays unset, so the next guest tap
            // shows the dialog again.
            privacyDialog!!.setOnDisagree {
                privacyDialog!!.dismiss()
            }
        }
        // The stored language code defaults to 101 when unset, or 0 if MMKV is null. The asset
        // name is "privacy_" + languageString + ".html".
        val languageName = "privacy_" + LanguageFactory.createLanguage(
            MMKV.defaultMMKV()?.getInt("language", 101) ?: 0
        ).languageString + ".html"
        lifecycleScope.launch {
            // load the privacy html for the current language off the main thread
            val content = withContext(Dispatchers.IO) {
                assets.open(languageName).bufferedReader().use { it.readText() }
            }
            // The dialog is shown only after the file has been read on the IO dispatcher.
            privacyDialog!!.showInActivity(this@PreLoginAty)
            privacyDialog!!.setContent(content)
        }
    }

    private fun guestLogin() {
        // The result arrives through loginSta, which initRequest observes.
        viewModel.guestLogin()
    }

    private fun loadVideo() {
        // Seeking to 0 and restarting on completion makes the clip loop.
        binding.videoView.setOnCompletionListener {
            binding.videoView.seekTo(0)
            binding.videoView.start()
        }
        // Codes 102 and 107 play vd_preload_cn; every other code plays vd_preload_en.
        if (LanguageUtil.getCurrentLanguage(this) == 102 || LanguageUtil.getCurrentLanguage(this) == 107) {
            binding.videoView.setVideoPath("android.resource://${packageName}/${R.raw.vd_preload_cn}")
        } else {
            binding.videoView.setVideoPath("android.resource://${packageName}/${R.raw.vd_preload_en}")
        }
        binding.videoView.start()
    }


    /**
     * Sizes scale with screen height on a 735-unit basis. The guest text also gets a bottom margin
     * of 106/735 of the height.
     */
    fun adjustViewStyle() {
        val params = binding.tvLogin.layoutParams as ConstraintLayout.LayoutParams
        // Integer math truncates. For example, a 1470 px height gives a margin of 34, a height of
        // 92 and a width of 92*335/46 = 670.
        val marginBottom = ScreenUtil.getScreenHeight(this) * 17 / 735
        val height = ScreenUtil.getScreenHeight(this) * 46 / 735
        params.height = height
        params.width = height * 335 / 46

        params.setMargins(0, 0, 0, marginBottom)
        val params2 = binding.tvRegister.layoutParams as ConstraintLayout.LayoutParams
        val marginBottom2 = ScreenUtil.getScreenHeight(this) * 23 / 735
        val height2 = ScreenUtil.getScreenHeight(this) * 46 / 735
        // The same size as login; only the bottom margin differs, 23/735 of the height (46 px at
        // 1470).
        params2.height = height2;params2.width = height2 * 335 / 46
        params2.setMargins(0, 0, 0, marginBottom2)
        (binding.tvGuest.layoutParams as ConstraintLayout.LayoutParams).setMargins(0, 0, 0, ScreenUtil.getScreenHeight(this) * 106 / 735)
    }
}
