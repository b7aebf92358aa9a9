/*
 * Robolectric tests of the mesh command path. NanCmd calls queue messages through MsgLooper until
 * they land in NanBluetoothManger's recorded sent list. Replies injected with radio.receive reach
 * every MessageServer listener. CmdProcessFactory decodes replies into strings, and MsgAnalyzer
 * parses Netrix frames into keys. The radio and MessageServer are shared singletons, so setUp
 * resets them and tearDown unlocks the looper and removes both listener keys. Sends complete off
 * the test thread, so checks poll the sent list with a deadline.
 */
package com.mimerex.common.nancmd

import com.mimerex.common.nancmd.msgprocess.CmdProcessFactory
import com.mimerex.common.nancmd.netrixmsgprocess.MsgAnalyzer
import com.mimerex.common.netrix.KeyLight
import com.mimerex.commandcreator.CommandCreator
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.queue.MsgLooper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Mesh sends through BluetoothFoundation, replies back through MessageServer, Netrix frame parsing. */
@RunWith(RobolectricTestRunner::class)
class NanLinkTest {
    private val radio = NanBluetoothManger.getInstance()

    @Before
    fun setUp() {
        radio.reset()
        MessageServer.init()
    }

    @After
    fun tearDown() {
        MsgLooper.lock(-1)
        MessageServer.removeListener("a")
        MessageServer.removeListener("b")
    }

    /**
     * Polls because messages reach the radio off the test thread. After 3 s it returns even if
     * fewer than n arrived, so the assertion reports the shortfall.
     */
    private fun waitFor(n: Int) {
        val end = System.currentTimeMillis() + 3000
        while (radio.sent.size < n && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun messagesReachTheRadioQueuedAndLockHoldsOtherTraffic() {
        // While locked to 102, only the message queued at level 102 goes out. The 300 ms sleep
        // gives held traffic a chance to leak before the check.
        MsgLooper.lock(102)
        NanCmd.setCh("aa:bb", "usr", 0, "12", 5)
        NanCmd.optPositionSet("cc:dd", "feasy", 0, List(12) { it.toByte() }, 7).queueLevel(102).send()
        NanCmd.reStartEffect(0xC001, 3)
        waitFor(1)
        Thread.sleep(300)
        assertEquals(listOf("cc:dd"), radio.sent.map { it.target })

        // Unlocking releases the two held messages.
        MsgLooper.lock(-1)
        waitFor(3)
        // The two released messages may arrive in either order. "group" sorts before "single",
        // which makes the destructuring fixed.
        val (group, setCh) = radio.sent.drop(1).sortedBy { it.kind }
        // The group target is the decimal string of 0xC001, 49153.
        assertEquals(listOf("group", "49153", "feasy"), listOf(group.kind, group.target, group.deviceType))
        assertEquals(NanCmd.OPT_RESTART_EFFECT.toByte(), group.msg[2])
        assertEquals(listOf("single", "aa:bb", "usr"), listOf(setCh.kind, setCh.target, setCh.deviceType))
        // option, channel 5 (old), value 12 (new)
        assertEquals(listOf<Byte>(NanCmd.OPT_SET_CH.toByte(), 0, 0, 5, 0, 2, 0, 12), setCh.msg.slice(2..9))
    }

    @Test
    fun replyReachesEveryListenerAndIsDecoded() {
        val got = mutableListOf<List<String>>()
        val listener = object : MessageServer.IMessageListener {
            override fun onDataReceive(uuid: String, msg: ByteArray) {
                // create returns null for messages it cannot decode, so ?. skips them. Each
                // decoded list gets the sender's id in front.
                CmdProcessFactory.create(msg)?.getValue { got.add(listOf(uuid) + it) }
            }
        }
        MessageServer.addMsgListener("a", listener)
        // One listener under two keys receives each reply twice. That gives two identical status
        // entries, with the time reply at index 2.
        MessageServer.addMsgListener("b", listener)
        val online = NanMessage().cmdType(NanCmd.REPLY).option(NanCmd.OPT_ONLINE_STATUS)
            .valueArray(listOf(0x01, 0x2C, 0x02, 0x01, 0x01)).build()
        radio.receive("AA-BB-CC-DD-EE-FF-01", online)
        radio.receive("AA-BB-CC-DD-EE-FF-01", NanMessage().cmdType(NanCmd.REPLY).option(NanCmd.OPT_TIME).valueInt(7).build())

        val status = listOf("AA-BB-CC-DD-EE-FF-01", "ONLINE_STATUS", "300", "02", "01", "1")
        assertEquals(listOf(status, status), got.take(2))
        assertEquals(listOf("STATUS_TIME", "7"), got[2].drop(1))
        // a request (not a reply), an unknown option and a bad checksum are not understood
        assertNull(CmdProcessFactory.create(NanMessage().option(NanCmd.OPT_TIME).valueInt(7).build()))
        assertNull(CmdProcessFactory.create(NanMessage().cmdType(NanCmd.REPLY).option(0x7F).valueByte(1).build()))
        // Incrementing the final byte breaks the checksum, so decoding gives null.
        assertNull(CmdProcessFactory.create(online.copyOf().also { it[it.size - 1]++ }))
    }

    @Test
    fun netrixFrameIsParsedIntoKeysAndBadChecksumRejected() {
        // keyContent is set on shared KeyLight entries, so the values persist beyond this test.
        KeyLight.KL_DIM.keyContent = mutableListOf(0, 50)
        val payload = CommandCreator().addKey(KeyLight.KL_DIM).addKey(KeyLight.KL_FAN_CTRL.apply { keyContent = mutableListOf(3) }).create()
        val body = byteArrayOf(0x5A, 0x5A) + payload
        // The checksum is the sum of every byte after the 0x5A 0x5A header, plus 2. toByte keeps
        // only the low 8 bits.
        val frame = body + ((body.drop(2).sum() + 2).toByte())

        val keys = MsgAnalyzer(frame).analyze()
        assertEquals(listOf(KeyLight.KL_DIM.keyName, KeyLight.KL_FAN_CTRL.keyName), keys.map { it.keyName })
        assertEquals(listOf<Byte>(0, 50), keys[0].keyContent)
        assertEquals(listOf<Byte>(3), keys[1].keyContent)
        // A bad checksum yields an empty key list rather than an exception.
        assertTrue(MsgAnalyzer(frame.copyOf().also { it[it.size - 1]++ }).analyze().isEmpty())
    }
}
