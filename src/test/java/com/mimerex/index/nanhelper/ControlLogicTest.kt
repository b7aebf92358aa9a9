/*
 * Plain JVM tests of the dim-range helpers and of DeviceStatusHelper's offline count. console()
 * builds an IConsole through a dynamic proxy that answers four getters by method name and returns
 * null for everything else, so calling any other method with a primitive return type throws a
 * NullPointerException on unboxing. The dim-range tests feed comma-separated full commands and
 * compare the hex fields that come back.
 */
package com.mimerex.index.nanhelper

import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.utils.checkIsInDimRangeEffect
import com.mimerex.index.utils.checkIsInEffect
import com.mimerex.index.utils.convertDimRangeL
import com.mimerex.index.utils.setDimRangeL
import com.mimerex.index.utils.updateDimRangeCmdList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy

class ControlLogicTest {
    /** An IConsole whose full command, dims and luminance are given. */
    private fun console(cmd: String, dim: Int = 0, dimL: Int = 0, lt: String = "LT_100"): IConsole =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IConsole::class.java)) { _, m, _ ->
            when (m.name) {
                "getCurrentMode" -> cmd.split(",")
                "getConsoleDim" -> dim
                "getConsoleDimL" -> dimL
                "getLuminanceLevel" -> lt
                else -> null
            }
        } as IConsole

    @Test
    fun consoleDimRangeIsWrittenIntoTheFullCommandOfADimRangeEffect() {
        // With LT_1000 the dims go out with bit 15 set: 80 becomes "8050" in field 1 and 30
        // becomes "801e" in field 4.
        val loop = console("06,0064,03,01,0000,05", dim = 80, dimL = 30, lt = "LT_1000")
        assertTrue(checkIsInDimRangeEffect(loop))
        assertEquals("06,8050,03,01,801e,05", updateDimRangeCmdList(loop))
        // CCT is no effect: its fields stay as they are
        val cct = console("04,0032,01,15e0,00")
        assertFalse(cct.checkIsInEffect())
        // For a CCT command setDimRangeL gives back the current mode unchanged.
        assertEquals(cct.currentMode, setDimRangeL(cct, 20))
    }

    @Test
    fun presetDimRangeFromLt1000IsScaledDown() {
        // "812c" has bit 15 set on 0x12c = 300, which converts to 0x1e = 30.
        val list = mutableListOf("06", "0032", "03", "01", "812c", "05")
        list.convertDimRangeL()
        assertEquals("001e", list[4])
    }

    @Test
    fun heartbeatsUnansweredBeyondTheLimitReportOffline() {
        val offline = mutableListOf<String>()
        // Limit 2: two unanswered requests are allowed, and the third reports the device offline.
        val helper = DeviceStatusHelper(2).apply { setOfflineCallback { offline.add(it) } }
        repeat(2) { helper.onDimReq("aa") }
        // A response resets the count, so the next two requests stay within the limit.
        helper.onDimRes("aa")
        repeat(2) { helper.onDimReq("aa") }
        assertTrue(offline.isEmpty())
        // The third unanswered request in a row passes the limit and reports "aa" once.
        helper.onDimReq("aa")
        assertEquals(listOf("aa"), offline)
    }
}
