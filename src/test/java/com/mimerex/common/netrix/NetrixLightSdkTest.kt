/*
 * Robolectric tests checking that NetrixLightSdk turns a caller's command code and value into
 * CommandCreator-encoded bytes. Each test checks the kind, target and retry count NetrixManger
 * records. Sends pass through MsgLooper, so sent() starts the loop and polls the record. tearDown
 * resets NetrixManger between tests.
 */
package com.mimerex.common.netrix

import com.mimerex.common.common.DataCenter
import com.obritro.ntx.NetrixManger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Netrix light control: the caller's key and value reach NetrixManger, encoded by CommandCreator. */
@RunWith(RobolectricTestRunner::class)
class NetrixLightSdkTest {

    private fun sent(n: Int): List<NetrixManger.Sent> {
        // The loop is started before polling; sends arrive off the test thread, and polling gives
        // up after 3 s.
        MsgLooper.loop()
        val end = System.currentTimeMillis() + 3000
        while (NetrixManger.sent.size < n && System.currentTimeMillis() < end) Thread.sleep(20)
        return NetrixManger.sent.toList()
    }

    @After
    fun tearDown() = NetrixManger.reset()

    /** [dataField 1, behaviour 1 (control), needReturn 0] then [keyName, type/format, size(2)] and content. */
    private fun control(key: com.obritro.foundation.ProtocolKey, vararg content: Int) =
        listOf<Byte>(1, 1, 0) + key.keyCommand.toList() + content.map { it.toByte() }

    @Test
    fun lightGroupAndProjectCommandsReachNetrixManger() {
        // reSend = true records DataCenter.retryTime retries. The group send, made without it,
        // records 0.
        NetrixLightSdk.sendLightControl("mac1", "1", 50, reSend = true)
        // Code "77" is sent under KL_DELAY_DIM_TIME, and 0x0643 is split big-endian into 0x06,
        // 0x43.
        NetrixLightSdk.sendLightControl(7, "77", 0x0643)
        NetrixLightSdk.sendToProject(3, listOf(KeyLight.KL_QUICK_JUMP.apply { keyContent = mutableListOf(0) }))

        val (single, group, project) = sent(3)
        assertEquals(listOf("single", "mac1", DataCenter.retryTime), listOf(single.kind, single.target, single.retry))
        assertEquals(control(KeyLight.KL_DIM, 0, 50), single.msg.toList())
        assertEquals(listOf("group", "7", 0), listOf(group.kind, group.target, group.retry))
        assertEquals(control(KeyLight.KL_DELAY_DIM_TIME, 0x06, 0x43), group.msg.toList())
        assertEquals(listOf("project", "3"), listOf(project.kind, project.target))
        assertEquals(control(KeyLight.KL_QUICK_JUMP, 0), project.msg.toList())
    }

    @Test
    fun rawBytesOfAnotherWidthLeaveTheKeysWidthForLaterValues() {
        // A one-byte raw list is sent under a KL_DIM header rebuilt with size 1. The next value,
        // 300, is still encoded at the key's usual two-byte width as 0x01, 0x2C.
        NetrixLightSdk.sendLightControl("mac3", "1", mutableListOf<Byte>(5))
        NetrixLightSdk.sendLightControl("mac3", "1", 300)
        val (raw, value) = sent(2)
        val oneByteDim = KeyLight.KL_DIM.run { com.obritro.foundation.ProtocolKey(type, format, 1, keyName) }
        assertEquals(listOf<Byte>(1, 1, 0) + oneByteDim.keyCommand.toList() + 5, raw.msg.toList())
        assertEquals(control(KeyLight.KL_DIM, 0x01, 0x2c), value.msg.toList())
    }

    @Test
    fun unmappedCommandCodeIsSentWithoutAKey() {
        // "ab" maps to no key, so only the three-byte control header is sent.
        NetrixLightSdk.sendLightControl("mac2", "ab", 5)
        assertEquals(listOf<Byte>(1, 1, 0), sent(1).single().msg.toList())
    }
}
