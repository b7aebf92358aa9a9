/*
 * Checks where the splash screen sends the user, based on DataCenter state, and checks which
 * callback BaseViewModel.launch uses for a thrown error, a failing response and a good one. The
 * splash test runs twice: first with no user, then with a user only in storage.
 */
package com.mimerex.pad

import android.os.Looper
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.BaseResponse
import com.mimerex.common.bean.UserInfoBean
import com.mimerex.common.common.DataCenter
import com.mimerex.index.ui.SceneAty
import com.mimerex.pad.ui.SplashAty
import com.mimerex.user.ui.PreLoginAty
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashOpensTheLandingPageForNoUserAndHandsOverForAStoredOne() {
        DataCenter.logout()
        val splash = Robolectric.buildActivity(SplashAty::class.java).setup().get()
        assertTrue(splash.isFinishing)
        assertEquals(PreLoginAty::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        // The user is written to storage, but the in-memory copy is cleared, so the splash has to
        // restore it from "userinfo".
        DataCenter.setData("userinfo", UserInfoBean(7L, "Ann", "ann@mail.example", "ann@mail.example", "t", ""))
        DataCenter.userInfo = null
        val handOver = Robolectric.buildActivity(SplashAty::class.java).setup().get()
        assertTrue(handOver.isFinishing)
        assertEquals(SceneAty::class.java.name, shadowOf(handOver).nextStartedActivity.component!!.className)
        // The restored user id is 7.
        assertEquals(7L, DataCenter.getUserId())
    }

    @Test
    fun failedRequestsReachErrorNotSuccess() {
        val vm = BaseViewModel()
        val results = mutableListOf<String>()
        // A thrown IOException reaches the error callback as "network_error", and the 401 response
        // passes its message to error.
        vm.launch<String>({ throw IOException("offline") }, { results += "success" }, { results += it })
        vm.launch({ BaseResponse(401, "wrong password", "x") }, { results += "success" }, { results += it })
        // A 200 response passes its data, "ok", to the success callback.
        vm.launch({ BaseResponse(200, "", "ok") }, { results += it }, { results += "error" })
        // Runs up to 100 rounds until all three results have arrived. Rounds after that do
        // nothing.
        repeat(100) {
            if (results.size < 3) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }
        // Compared as a set, since the three launches may finish in any order.
        assertEquals(setOf("network_error", "wrong password", "ok"), results.toSet())
    }
}
