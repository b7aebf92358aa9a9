package com.obritro.ntx.file

import com.obritro.foundation.KeyAnalyzer
import com.obritro.foundation.ProtocolKey
import com.obritro.ntx.NetrixManger
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import protocol.ProtocolKeys
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.zip.CRC32

/** A Netrix OTA transfer through the stand-in host: each request waits for the receiver's ack. */
class FileMangerTest {
    private val fm = NetrixManger.fileManger
    private val receiver = "112233445566"
    private val results = mutableListOf<Boolean>()
    private val finished = CountDownLatch(1)

    private fun start(file: ByteArray, to: String = receiver) {
        // The listener goes in before start(), so a finish reported while start() is still running
        // still reaches results.
        fm.iFileStateChange = object : IFileStateChange {
            override fun onStart() {}
            override fun onProgressChange(progress: Float) {}
            override fun onFileFinish(success: Boolean) {
                results.add(success)
                finished.countDown()
            }
        }
        fm.addReceiver(to)
        fm.initFile(byteArrayOf(1, 2, 3, 4), file, "fw.bin".toByteArray(), byteArrayOf(9))
        fm.start()
    }

    /** [FrameCode(3), seq, intent length, intent, data]: the data part. */
    private fun data(frame: ByteArray) = frame.copyOfRange(5 + frame[4], frame.size)

    /**
     * Builds k's key header with its length set to the content's size and appends the content;
     * RESULT with [0] gives RESULT's header followed by 0.
     */
    private fun key(k: ProtocolKey, content: List<Byte>) =
        ProtocolKey(k.type, k.format, content.size, k.keyName).keyCommand.toList() + content

    /**
     * NetrixManger is shared, so the hosts and receivers from one test would otherwise carry into
     * the next.
     */
    @After
    fun tearDown() = NetrixManger.reset()

    @Test
    fun sendsPackagesAndFramesStepByStepAndReportsSuccess() {
        val host = NetrixManger.connectHost("aabbccddeeff", "0a0b")
        val file = ByteArray(7000) { (it * 7).toByte() }
        val behaviours = mutableListOf<Int>()
        val frames = mutableListOf<Byte>()
        var fileCrc = listOf<Byte>()
        // Acks are fed back from this thread, so receiveFileData never runs inside the send call
        // that triggered it.
        val acker = Executors.newSingleThreadExecutor()
        host.onSend = { frame ->
            val d = data(frame)
            val beh = d[1].toInt()
            behaviours.add(beh)
            val keys = KeyAnalyzer(d.copyOfRange(2, d.size)).apply { startAnalyze() }.analyzeKey
            val ack = mutableListOf<Byte>(0, 0, 3, (beh + 1).toByte())
            when (beh) {
                // A frame: its content is collected in send order, and its frame index is echoed
                // back in the ack.
                11 -> {
                    frames.addAll(keys.first { it.keyName == ProtocolKeys.CONTENT.keyName }.keyContent)
                    ack += key(ProtocolKeys.RESULT, listOf(0))
                    ack += key(ProtocolKeys.FRAME_INDEX, keys.first { it.keyName == ProtocolKeys.FRAME_INDEX.keyName }.keyContent)
                }
                17 -> {
                    fileCrc = keys.first { it.keyName == ProtocolKeys.CRC.keyName }.keyContent
                    ack += key(ProtocolKeys.RESULT, listOf(0))
                }
                27 -> ack += key(ProtocolKeys.SOUND_VERIFY, listOf(1, 2, 3))
                else -> ack += key(ProtocolKeys.RESULT, listOf(0))
            }
            acker.execute { NetrixManger.receiveFileData(ack.toByteArray()) }
        }
        start(file)

        assertTrue(finished.await(10, TimeUnit.SECONDS))
        assertEquals(listOf(true), results)
        // handshake, file info, then per package: start, its frames (180 bytes each), check; file header, certificate
        val expected = listOf(21, 5, 9) + List(35) { 11 } + listOf(13, 9) + List(5) { 11 } + listOf(13, 17, 27)
        assertEquals(expected, behaviours)
        // The frame contents, joined in send order, must equal the file exactly, so any gap,
        // overlap or reordering fails here.
        assertArrayEquals(file, frames.toByteArray())
        val crc = CRC32().apply { update(file) }.value.toInt()
        // Expects the CRC big-endian: a CRC of 0x12345678 must arrive as 12 34 56 78.
        assertEquals(listOf((crc shr 24).toByte(), (crc shr 16).toByte(), (crc shr 8).toByte(), crc.toByte()), fileCrc)
        acker.shutdown()
    }

    @Test
    fun missingAckEndsTheTransferAsFailed() {
        val host = NetrixManger.connectHost("aabbccddeeff", "0a0b")
        // No onSend is set here, so nothing acks, and the first request's timer runs out after 200
        // ms.
        host.ackTimeoutMs = 200
        start(ByteArray(100) { it.toByte() })

        assertTrue(finished.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(false), results)
        assertEquals(1, host.sent.size)
        assertEquals(null, NetrixManger.bleManager.findHost(""))
    }

    @Test
    fun aReceiverMacOfOtherThanSixBytesEndsTheTransferAsFailed() {
        val host = NetrixManger.connectHost("aabbccddeeff", "0a0b")
        // Ten hex digits make five bytes, one short of a mac.
        start(ByteArray(100) { it.toByte() }, to = "1122334455")

        assertTrue(finished.await(5, TimeUnit.SECONDS))
        assertEquals(listOf(false), results)
        // The bad mac is rejected before any frame is written.
        assertEquals(0, host.sent.size)
    }
}
