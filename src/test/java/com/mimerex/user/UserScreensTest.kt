/*
 * Runs the landing, login, register, reset-password, settings, account-settings and web screens
 * against a local AccountServer started at the app's base URL. setUp starts that server, clears
 * the user, marks the agreement as read in MMKV and points the router at this test's application.
 * Accounts are created through UserRepository, using the code the server hands out. E-mails and
 * phone numbers include System.nanoTime so they do not clash with accounts already on the server.
 * settle pumps the main looper while server replies arrive, and dialog, dialogText and nextStarted
 * read back what a screen showed or started.
 */
package com.mimerex.user

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mimerex.base.base.BaseModuleInit
import com.mimerex.common.bean.UserInfoBean
import com.mimerex.common.common.DataCenter
import com.mimerex.pad.ui.SplashAty
import com.mimerex.stub.accountserver.AccountServer
import com.mimerex.user.repository.UserRepository
import com.mimerex.user.ui.AccountSettingAty
import com.mimerex.user.ui.LoginAty
import com.mimerex.user.ui.PreLoginAty
import com.mimerex.user.ui.RegisterAty
import com.mimerex.user.ui.ResetPwdAty
import com.mimerex.user.ui.SettingAty
import com.mimerex.user.ui.WebAty
import com.mimerex.user.viewmodel.ChangePwdViewModel
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UserScreensTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Starting the server at BaseModuleInit.baseUrl means repository calls reach it.
        AccountServer.start(BaseModuleInit.baseUrl)
        DataCenter.logout()
        // A value of 1 lets the buttons act without the agreement dialog. Tests that need the
        // dialog set it to 0 first.
        MMKV.defaultMMKV()!!.putInt("readAgreement", 1)
        // The router keeps the first test's application and opens screens through it: give it this one.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
    }

    // ---- jobs ----

    @Test
    fun guestLoginFromTheLandingPageGoesHome() {
        val landing = Robolectric.buildActivity(PreLoginAty::class.java).setup().get()
        landing.findViewById<View>(R.id.tv_guest).performClick()
        settle { landing.isFinishing }
        // The guest login stores a guest user and finishes the landing page.
        assertTrue(DataCenter.isGuest())
        assertTrue(landing.isFinishing)
    }

    @Test
    fun agreementGatesGuestLoginAndLoginUntilAccepted() {
        // With 0 stored, the guest button shows the agreement dialog first.
        MMKV.defaultMMKV()!!.putInt("readAgreement", 0)
        val landing = Robolectric.buildActivity(PreLoginAty::class.java).setup().get()
        landing.findViewById<View>(R.id.tv_guest).performClick()
        settle { dialog() != null }
        // No user is set while the agreement dialog is open.
        assertNull(DataCenter.userInfo)
        dialog()!!.findViewById<View>(R.id.tv_agree).performClick()
        settle { landing.isFinishing }
        // Agreeing stores 1 and then carries on with the guest login.
        assertEquals(1, MMKV.defaultMMKV()!!.getInt("readAgreement", 0))
        assertTrue(DataCenter.isGuest())

        // The login page asks again while not accepted; declining leaves it.
        MMKV.defaultMMKV()!!.putInt("readAgreement", 0)
        val login = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        // Waits for the login page's own agreement dialog, recognised by its disagree button.
        settle { dialog()?.isShowing == true && dialog()!!.findViewById<View>(R.id.tv_disagree) != null }
        dialog()!!.findViewById<View>(R.id.tv_disagree).performClick()
        // Declining closes the login page right away.
        assertTrue(login.isFinishing)
    }

    @Test
    fun loginChecksTheFormBeforeSending() {
        val login = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        // Each call fills both fields, taps login and returns the latest toast. Each case below
        // fixes the previous failure, which shows the order of the checks.
        fun tryLogin(email: String, pwd: String): String {
            login.text(R.id.et_email, email)
            login.text(R.id.et_pwd, pwd)
            login.findViewById<View>(R.id.btn_login).performClick()
            return ShadowToast.getTextOfLatestToast()
        }
        assertEquals(login.getString(R.string.empty_email), tryLogin("", "secret1"))
        assertEquals(login.getString(R.string.error_email), tryLogin("ann@", "secret1"))
        assertEquals(login.getString(R.string.empty_password), tryLogin("ann@mail.example", ""))
        // The agreement box is not ticked on this screen, so valid fields still stop here.
        assertEquals(login.getString(R.string.error_agreement_check), tryLogin("ann@mail.example", "secret1"))
        login.findViewById<View>(R.id.tv_guest).performClick()
        assertNull(DataCenter.userInfo)
    }

    @Test
    fun emailLoginShowsTheServersErrorThenSignsIn() {
        val email = newAccount("secret1")
        val login = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        // iv_check ticks the agreement box, so the form checks pass.
        login.findViewById<View>(R.id.iv_check).performClick()
        login.text(R.id.et_email, email)
        login.text(R.id.et_pwd, "secret2")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The server's error message is shown in the dialog, and no user is stored.
        settle { dialogText() == "Wrong password" }
        assertEquals("Wrong password", dialogText())
        assertNull(DataCenter.userInfo)

        login.text(R.id.et_pwd, "secret1")
        login.findViewById<View>(R.id.btn_login).performClick()
        settle { login.isFinishing }
        assertTrue(login.isFinishing)
        assertEquals(email, DataCenter.userInfo!!.email)
        assertTrue(DataCenter.userInfo!!.token.isNotEmpty())
        // The new token is also set as the request token for later calls.
        assertEquals(DataCenter.userInfo!!.token, BaseModuleInit.requestToken)
        // The signed-in user is saved in MMKV under "userinfo".
        assertTrue(MMKV.defaultMMKV()!!.getString("userinfo", "")!!.contains(email))
    }

    @Test
    fun codeLoginCountsDownAndRefusesAWrongCode() {
        // Stores language 102 before the login page opens. This test then logs in with a phone
        // number and a code.
        MMKV.defaultMMKV()!!.putInt("language", 102)
        // "139" followed by eight digits from nanoTime, padded with zeros. For example, a
        // remainder of 1234 gives 13900001234.
        val phone = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')
        val login = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        login.findViewById<View>(R.id.iv_check).performClick()
        login.text(R.id.et_email, phone)
        val getCode = login.findViewById<TextView>(R.id.btn_getcode)
        getCode.performClick()
        settle { AccountServer.codeFor(phone) != null }
        // Right after the code is sent the countdown shows 59, and one second of looper time later
        // it shows 58.
        assertTrue(getCode.text.toString().contains("59"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(getCode.text.toString().contains("58"))

        val code = AccountServer.codeFor(phone)!!
        // Picks a code that is sure to differ from the real one.
        login.text(R.id.et_code, if (code == "111111") "222222" else "111111")
        login.findViewById<View>(R.id.btn_login).performClick()
        settle { dialogText() != null }
        assertEquals("Wrong verification code", dialogText())

        login.text(R.id.et_code, code)
        login.findViewById<View>(R.id.btn_login).performClick()
        settle { login.isFinishing }
        // A phone login stores the phone number as userAccount.
        assertEquals(phone, DataCenter.userInfo!!.userAccount)
    }

    @Test
    fun accountLoginMovesTheGuestsDataIntoTheAccount() {
        val db = LitePal.getDatabase()
        // Creates a scene table if it is missing and adds one row owned by GUEST_ID, the data that
        // should move into the account.
        db.execSQL("CREATE TABLE IF NOT EXISTS scene (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER)")
        db.execSQL("INSERT INTO scene (userId) VALUES (?)", arrayOf<Any>(DataCenter.GUEST_ID))
        val email = newAccount("secret1")
        val login = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        login.findViewById<View>(R.id.iv_check).performClick()
        login.text(R.id.et_email, email)
        login.text(R.id.et_pwd, "secret1")
        login.findViewById<View>(R.id.btn_login).performClick()
        // The merge dialog is recognised by its confirm button text.
        settle { dialog()?.findViewById<TextView>(R.id.tv_confirm)?.text == login.getString(R.string.merge) }
        dialog()!!.findViewById<View>(R.id.tv_confirm).performClick()
        settle { login.isFinishing }
        assertTrue(login.isFinishing)
        db.rawQuery("SELECT userId FROM scene", null).use {
            assertTrue(it.moveToFirst())
            // After the merge, the row belongs to the logged-in user.
            assertEquals(DataCenter.getUserId(), it.getLong(0))
        }
    }

    @Test
    fun registerChecksTheFormThenRegistersWithTheCode() {
        val email = "reg${System.nanoTime()}@mail.example"
        val register = Robolectric.buildActivity(RegisterAty::class.java).setup().get()
        register.findViewById<View>(R.id.iv_check).performClick()
        register.text(R.id.et_email, email)
        register.text(R.id.et_name, "Ann")
        register.text(R.id.et_pwd, "123")
        register.text(R.id.et_pwd_confirm, "123")
        register.text(R.id.et_code, "123456")
        register.findViewById<View>(R.id.btn_register).performClick()
        // A 3-character password fails the length check even though the other fields are filled.
        assertEquals(register.getString(R.string.error_password_length), ShadowToast.getTextOfLatestToast())
        register.text(R.id.et_pwd, "secret1")
        register.text(R.id.et_pwd_confirm, "secret2")
        register.findViewById<View>(R.id.btn_register).performClick()
        // A password that differs from its confirmation is refused next.
        assertEquals(register.getString(R.string.error_password_notmatch), ShadowToast.getTextOfLatestToast())

        register.findViewById<View>(R.id.btn_getcode).performClick()
        settle { AccountServer.codeFor(email) != null }
        register.text(R.id.et_pwd_confirm, "secret1")
        // The confirmation now matches, and the real code is read from the server.
        register.text(R.id.et_code, AccountServer.codeFor(email)!!)
        register.findViewById<View>(R.id.btn_register).performClick()
        settle { dialogText() == register.getString(R.string.register_success) }
        dialog()!!.findViewById<View>(R.id.tv_confirm).performClick()
        assertTrue(register.isFinishing)
        // Logging in with the new account returns 200, which shows the registration reached the
        // server.
        assertEquals(200, runBlocking { UserRepository().loginAccount(mapOf("email" to email, "password" to "secret1")) }.code)
    }

    @Test
    fun resetPasswordStep1VerifiesTheCodeOfTheEmailItWasGiven() {
        val email = newAccount("secret1")
        val login = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        login.text(R.id.et_email, email)
        login.findViewById<View>(R.id.tv_forget1).performClick()
        // The forgot link started ResetPwdAty. Its intent is reused so the typed e-mail carries
        // over.
        val reset = Robolectric.buildActivity(ResetPwdAty::class.java, nextStarted(ResetPwdAty::class.java)).setup().get()
        assertEquals(email, reset.findViewById<TextView>(R.id.et_email).text.toString())

        reset.findViewById<View>(R.id.btn_getcode).performClick()
        settle { AccountServer.codeFor(email) != null }
        val code = AccountServer.codeFor(email)!!
        reset.text(R.id.et_code, if (code == "111111") "222222" else "111111")
        reset.findViewById<View>(R.id.btn_done).performClick()
        settle { dialogText() != null }
        assertEquals("Wrong verification code", dialogText())
        val vm = (reset as com.mimerex.base.base.BaseViewBAty<*, *>).viewModel as ChangePwdViewModel
        // codeSta stays null after a wrong code and becomes 1 only after the right one.
        assertNull(vm.codeSta.value)

        reset.text(R.id.et_code, code)
        reset.findViewById<View>(R.id.btn_done).performClick()
        settle { vm.codeSta.value == 1 }
        assertEquals(1, vm.codeSta.value)
    }

    @Test
    fun settingsSwitchKeepScreenOnAndAskForBackgroundRunning() {
        val setting = Robolectric.buildActivity(SettingAty::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rv = setting.findViewById<RecyclerView>(R.id.rv)
        // Five setting rows. Row 3 holds the keep-screen-on switch and row 4 the
        // background-running switch.
        assertEquals(5, rv.adapter!!.itemCount)
        rv.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.iv_right).performClick()
        assertEquals(1, setting.getPreventSleep())
        // The switch also sets FLAG_KEEP_SCREEN_ON on the window.
        assertTrue(setting.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)

        rv.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.iv_right).performClick()
        // Confirming the dialog opens the battery-optimisation settings.
        dialog()!!.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(setting).nextStartedActivity.action)
    }

    @Test
    fun accountSettingsOfferGuestsLoginAndLetUsersLogOut() {
        // A guest user, marked by GUEST_ID.
        DataCenter.userInfo = UserInfoBean(DataCenter.GUEST_ID, "GUEST", "guest", "", "", "")
        val guest = Robolectric.buildActivity(AccountSettingAty::class.java).setup().get()
        assertEquals(View.VISIBLE, guest.findViewById<View>(R.id.tv_login).visibility)
        assertEquals(View.GONE, guest.findViewById<View>(R.id.tv_logout).visibility)
        guest.findViewById<View>(R.id.tv_register).performClick()
        // Register opened from account settings gets "from" = 1.
        assertEquals(1, nextStarted(RegisterAty::class.java).getIntExtra("from", 0))

        DataCenter.userInfo = UserInfoBean(1001L, "Ann", "ann@mail.example", "ann@mail.example", "t", "")
        val user = Robolectric.buildActivity(AccountSettingAty::class.java).setup().get()
        assertEquals("Ann", user.findViewById<TextView>(R.id.tv_username).text.toString())
        assertEquals("ann@mail.example", user.findViewById<TextView>(R.id.tv_email).text.toString())
        user.findViewById<View>(R.id.tv_logout).performClick()
        // Logging out waits for confirmation, so the user is still set here.
        assertTrue(DataCenter.userInfo != null)
        dialog()!!.findViewById<View>(R.id.tv_confirm).performClick()
        assertNull(DataCenter.userInfo)
        // Checks that logging out opens the login page.
        nextStarted(LoginAty::class.java)
    }

    @Test
    fun agreementLinkOpensThePageInTheWebScreen() {
        val login = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        val text = login.findViewById<TextView>(R.id.tv_agreement)
        val spanned = text.text as Spanned
        // Sorted by position in the text, so index 1 is the second link, the privacy policy.
        val spans = spanned.getSpans(0, spanned.length, ClickableSpan::class.java).sortedBy { spanned.getSpanStart(it) }
        assertEquals(2, spans.size)
        spans[1].onClick(text)
        val web = Robolectric.buildActivity(WebAty::class.java, nextStarted(WebAty::class.java)).setup().get()
        assertEquals(login.getString(R.string.privacy_policy), web.findViewById<TextView>(R.id.tv_navi_title).text.toString())
        // The page is loaded from the app's assets.
        assertEquals("file:///android_asset/privacy_en.html", shadowOf(web.findViewById<android.webkit.WebView>(R.id.wv)).lastLoadedUrl)
        assertTrue(web.assets.open("agreement_en.html").bufferedReader().readText().contains("User Agreement"))
    }

    @Test
    fun switchingLanguageRestartsThroughTheSplash() {
        val login = Robolectric.buildActivity(LoginAty::class.java).setup().get()
        login.findViewById<View>(R.id.ll_language).performClick()
        val popup = shadowOf(app).latestPopupWindow
        val rv = popup.contentView as RecyclerView
        val adp = rv.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        // Finds the popup item whose action is 102.
        val chinese = (0 until adp.itemCount).first { (adp.getItem(it) as com.mimerex.user.bean.SettingItemBean).action == 102 }
        adp.onItemClickListener.onItemClick(adp, rv, chinese)
        // 101 is only the fallback if nothing was stored.
        assertEquals(102, MMKV.defaultMMKV()!!.getInt("language", 101))
        val restart = nextStarted(SplashAty::class.java)
        // The restart clears the task, so the app starts again from the splash screen.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    // ---- helpers ----

    /** Registers an account on the server through the repository; returns its e-mail. */
    private fun newAccount(password: String): String {
        // nanoTime makes each address new to the server.
        val email = "ann${System.nanoTime()}@mail.example"
        runBlocking {
            val repo = UserRepository()
            // Asks for a code first, so the server has one for this address for codeFor to return.
            repo.getRegisterCode(email)
            repo.register(email, "Ann", password, AccountServer.codeFor(email)!!)
        }
        return email
    }

    /** Runs the main looper (and waits for server replies) until done() or about 5 s. */
    private fun settle(done: () -> Boolean) {
        // 250 rounds of 20 ms, about 5 s. Returns early once done holds.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * Can return a dialog that is already dismissed, and dialogText only reads one that is still
     * showing.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    private fun dialogText(): String? =
        dialog()?.takeIf { it.isShowing }?.findViewById<TextView>(R.id.tv_content)?.text?.toString()

    /**
     * Sets the text of the TextView with the given id.
     */
    private fun Activity.text(id: Int, value: String) = findViewById<TextView>(id).setText(value)

    /** The next screen opened, checked to be cls. */
    private fun nextStarted(cls: Class<*>): Intent {
        // Each call takes the next queued intent off the list, so two calls return two different
        // screens.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }
}
