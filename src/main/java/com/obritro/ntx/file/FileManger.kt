/*
 * Sends one file to one receiver through the connected BLE host, as a request/reply state machine.
 * initFile or initPackage cut the data into packages of at most 6208 bytes and compute a CRC32
 * over all of it. start() sends a handshake; each reply passed to onDataReceive is routed by its
 * code byte and checked against `state`, and then triggers the next send: file info, the frame
 * count for each package, each frame, the package checksum and CRC, and finally the file header.
 * Every send builds the same intent and sender and is launched on GlobalScope, and transferJob
 * keeps the pending send or retry so a later reply can cancel it. Call init, then addReceiver,
 * then initFile or initPackage, and only then start; outcomes reach iFileStateChange.
 */
package com.obritro.ntx.file

import ble.BleManager
import ble.HostInfo

import builder.addHeader
import builder.createSender

import com.obritro.foundation.KeyAnalyzer
import com.obritro.foundation.ProtocolKey
import com.obritro.foundation.utils.HexUtil
import com.obritro.foundation.utils.byteArrayToInt
import com.obritro.foundation.utils.to2Byte
import com.obritro.foundation.utils.to4Byte

import commands.CommandBuilder

import protocol.FrameCode
import protocol.ProtocolKeys

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.util.zip.CRC32

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FileManger {
    private val TAG = "FileManger"

    //超时时长
    private val timeoutMs = 600L

    //重试间隔
    private val retryIntervalMs = 1000L

    //传文件状态
    internal var state = STATE_IDLE

    /**
     * Sends and retries run on GlobalScope, so they are not tied to any lifecycle; only cancelling
     * transferJob, or reset(), stops a pending one.
     */
    private val coroutineScope = GlobalScope
    /**
     * Holds the job of the last send or delayed retry assigned to it; each accepted reply cancels
     * it before the next step, so a queued retry cannot fire after the transfer has moved on.
     */
    private var transferJob: Job? = null

    private val commandBuilder = CommandBuilder()

    /**
     * Receives onStart from start(), onProgressChange as packages complete, and onFileFinish(true
     * or false) when the transfer ends or when no usable host is found.
     */
    var iFileStateChange: IFileStateChange? = null

    /**
     * The data to send, cut into slices of at most 6208 bytes, indexed by packageIndex.
     */
    val packages = arrayListOf<ByteArray>()
    /**
     * Frames of the current package only; startPackageTransfer refills this list for each package.
     */
    val frames = arrayListOf<ByteArray>()

    /**
     * Index of the package in flight; it is sent with every frame and with the package check, and
     * it only moves forward on a successful 0x0e reply.
     */
    var packageIndex = 0
    /**
     * Index into frames of the frame awaiting acknowledgement; only a 0x0c reply echoing this
     * exact index advances it.
     */
    var frameIndex = 0
    /**
     * Chooses source code 3 instead of 5 in sendFileInfo, and command 15 instead of 17 in
     * sendFileHeader; reset() leaves it set.
     */
    var sourceReady = false
    /**
     * fid, ufi, fileName and certifyCode are assigned only by initFile or initPackage, mac by
     * addReceiver and bleManger by init; a send before they are set throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var fileName: ByteArray
    private lateinit var fid: ByteArray
    private lateinit var ufi: ByteArray
    private lateinit var certifyCode: ByteArray
    internal lateinit var mac: String
    internal lateinit var bleManger: BleManager

    /**
     * Must be called before any other method, since every send and start path reads bleManger.
     */
    internal fun init(bleManger: BleManager) {
        this.bleManger = bleManger
    }

    /**
     * Only the value 3 sets sourceReady; any other value leaves it as it was.
     */
    internal fun fileSource(name: Int) {
        if (name == 3) {
            sourceReady = true
        }
    }

    /**
     * reset() clears packages, so this must run before initFile or initPackage, or their packages
     * are lost.
     */
    fun addReceiver(mac: String){
        reset()
        this.mac = mac
    }

    /**
     * Returns to STATE_IDLE and clears both lists and indices; fid, mac, certifyCode and
     * sourceReady are kept.
     */
    internal fun reset() {
        state = STATE_IDLE
        packageIndex = 0
        packages.clear()
        frames.clear()
        frameIndex = 0
        transferJob?.cancel()
    }

    private fun setReceive() {
        // Every send method looks up the connected host the same way; with no host, or a host
        // whose mac is empty, it reports onFileFinish(false) without changing state.
        val connHost = bleManger.findHost("")
        if (connHost != null && connHost.hostInfo.mac != "") {
            // The intent is the literal 3, the host's device id decoded from hex, the literal 7,
            // the receiver mac decoded from hex and a trailing 5; every send method in this class
            // builds this same sequence.
            val intent = ArrayList<Byte>()
            intent.add(3)
            intent.addAll(HexUtil.hexStringToBytes(connHost.hostInfo.deviceInfo!!.id)!!.toList())

            intent.add(7)
            intent.addAll(HexUtil.hexStringToBytes(mac)!!.toMutableList())
            intent.add(5)

            val sender = createSender(HexUtil, connHost.hostInfo.mac, intent)

            // sendFrameIds is the only method that uses a different FrameCode.
            sender.header = FrameCode(0, 1, 0, 1, 1, 0, 3, 0, 1, 0)

            // shortIntent is overwritten with the same intent given to createSender, so the sender
            // carries exactly this sequence.
            sender.shortIntent.clear()
            sender.shortIntent.addAll(intent)

            val macBytes = HexUtil.hexStringToBytes(mac)!!
            // A receiver mac that does not decode to six bytes ends the transfer as failed.
            if (macBytes.size != 6) {
                state = STATE_IDLE
                iFileStateChange?.onFileFinish(false)
                return
            }
            // Handshake body: header code 21, then the FID key with fid and the MAC key with the
            // six mac bytes; the expected reply is 0x16 while in STATE_HANDSHAKE.
            val command = ArrayList<Byte>()
            addHeader(3, command, 21)
            command.addAll(ProtocolKeys.FID.keyCommand.toMutableList())
            command.addAll(fid.toMutableList())
            command.addAll(ProtocolKeys.MAC.keyCommand.toMutableList())
            command.addAll(macBytes.toMutableList())
            sender.data.clear()
            sender.data.addAll(command)
            val bytes = sender.build(0)
            // The send runs in a coroutine and its job is kept, so the 0x16 handler can cancel it
            // if it is still pending.
            transferJob = coroutineScope.launch {
                connHost.send(bytes, true)
            }
        } else {
            iFileStateChange?.onFileFinish(false)
        }
    }

    /**
     * Sent once the handshake succeeds, and again one retryIntervalMs after a reply carrying an
     * ERROR key; its reply is code 0x04 or 0x06.
     */
    private fun sendFileInfo() {
        val connHost = bleManger.findHost("")
        if (connHost != null && connHost.hostInfo.mac != "") {
            val intent = ArrayList<Byte>()
            intent.add(3)
            intent.addAll(HexUtil.hexStringToBytes(connHost.hostInfo.deviceInfo!!.id)!!.toList())

            intent.add(7)
            intent.addAll(HexUtil.hexStringToBytes(mac)!!.toMutableList())
            intent.add(5)

            val sender = createSender(HexUtil, connHost.hostInfo.mac, intent)

            sender.header = FrameCode(0, 1, 0, 1, 1, 0, 3, 0, 1, 0)

            sender.shortIntent.clear()
            sender.shortIntent.addAll(intent)

            // The source value passed to commandFileInfo follows sourceReady: 3 once fileSource(3)
            // was called, otherwise 5.
            val fileSource = if (sourceReady) 3 else 5
            sender.data.clear()
            sender.data.addAll(commandBuilder.commandFileInfo(fileSource, fid, fileName, ufi))
            val bytes = sender.build(0)
            transferJob = coroutineScope.launch {
                connHost.send(bytes, true)
            }
        } else {
            iFileStateChange?.onFileFinish(false)
        }
    }

    /**
     * state is set to STATE_CHECK_CERT before the host check, so it changes even when nothing is
     * sent. No onDataReceive branch accepts this state; only the unguarded 0x17, 0x1a and 0x1c
     * replies are still handled.
     */
    private fun stepSendCheckCre() {
        state = STATE_CHECK_CERT
        val connHost = bleManger.findHost("")
        if (connHost != null && connHost.hostInfo.mac != "") {
            val intent = ArrayList<Byte>()
            intent.add(3)
            intent.addAll(HexUtil.hexStringToBytes(connHost.hostInfo.deviceInfo!!.id)!!.toList())

            intent.add(7)
            intent.addAll(HexUtil.hexStringToBytes(mac)!!.toMutableList())
            intent.add(5)

            val sender = createSender(HexUtil, connHost.hostInfo.mac, intent)

            sender.header = FrameCode(0, 1, 0, 1, 1, 0, 3, 0, 1, 0)

            sender.shortIntent.clear()
            sender.shortIntent.addAll(intent)

            // The body is just the two bytes 3 and 27, with no keys.
            val command = ArrayList<Byte>()
            command.add(3)
            command.add(27)
            sender.data.clear()
            sender.data.addAll(command)
            val bytes = sender.build(0)
            transferJob = coroutineScope.launch {
                connHost.send(bytes, true)
            }
        } else {
            iFileStateChange?.onFileFinish(false)
        }
    }

    /**
     * Sends frames[frameIndex] alone; the next frame goes out only after a matching 0x0c
     * acknowledgement.
     */
    private fun sendFrame() {
        state = STATE_SEND_FRAMES
        frames.size
        packages.size
        val connHost = bleManger.findHost("")
        if (connHost != null && connHost.hostInfo.mac != "") {
            // When frameIndex is already past the last frame, nothing is sent and no callback
            // fires.
            if (frameIndex < frames.size) {
                val intent = ArrayList<Byte>()
                intent.add(3)
                intent.addAll(HexUtil.hexStringToBytes(connHost.hostInfo.deviceInfo!!.id)!!.toList())
                intent.add(7)
                intent.addAll(HexUtil.hexStringToBytes(mac)!!.toMutableList())
                intent.add(5)
                val sender = createSender(HexUtil, connHost.hostInfo.mac, intent)

                sender.header = FrameCode(0, 1, 0, 1, 1, 0, 3, 0, 1, 0)
                sender.shortIntent.clear()
                sender.shortIntent.addAll(intent)

                // Frame body: header code 11, then FID, the 4-byte package index, the 2-byte frame
                // index and the CONTENT key followed by the raw frame bytes.
                val frame = frames[frameIndex]
                val command = ArrayList<Byte>()
                addHeader(3, command, 11)
                command.addAll(ProtocolKeys.FID.keyCommand.toMutableList())
                command.addAll(fid.toMutableList())
                command.addAll(ProtocolKeys.PACKAGE_INDEX.keyCommand.toMutableList())
                command.addAll(packageIndex.to4Byte())
                command.addAll(ProtocolKeys.FRAME_INDEX.keyCommand.toMutableList())
                command.addAll(frameIndex.to2Byte())
                // size is assigned on ProtocolKeys.CONTENT itself before keyCommand is read,
                // because each frame can have a different length, for example 450 for full frames
                // and less for the last one.
                val contentKey = ProtocolKeys.CONTENT
                contentKey.size = frame.size
                command.addAll(contentKey.keyCommand.toMutableList())
                command.addAll(frame.toMutableList())
                sender.data.clear()
                sender.data.addAll(command)
                val bytes = sender.build(0)
                transferJob = coroutineScope.launch {
                    connHost.send(bytes, true)
                }
            }
        } else {
            iFileStateChange?.onFileFinish(false)
        }
    }

    /**
     * Splits packages[packageIndex] into frames and announces their count. The STATE_PACKAGED
     * guard keeps a repeated trigger from splitting the same package again; 0x0e moves state to
     * STATE_SEND_PACKAGE first, so the next package passes.
     */
    private fun startPackageTransfer() {
        if (state != STATE_PACKAGED) {
            frameIndex = 0
            frames.clear()

            //分割包
            val pack = packages[packageIndex]

            // Frames are 450 bytes when the connected host's own mac equals the receiver mac, and
            // 180 otherwise.
            val frameDataSize =
                if (bleManger.findHost("")?.hostInfo?.mac == mac) {
                    150 * 3
                } else {
                    180
                }

            // Cuts into full frames plus a shorter tail: with frameDataSize 450, a 1000-byte
            // package gives 450, 450 and 100. A 450-byte package gives a single frame; a 451-byte
            // one gives 450 and 1; an empty package gives none, so a count of 0 is sent.
            val chunks = ArrayList<ByteArray>()
            var chunk = ArrayList<Byte>()
            var size = 0
            for (i in pack.indices) {
                if (size < frameDataSize) {
                    chunk.add(pack[i])
                    size++
                    if (i == pack.size - 1) {
                        chunks.add(chunk.toByteArray())
                    }
                } else {
                    chunks.add(chunk.toByteArray())
                    chunk = ArrayList()
                    chunk.add(pack[i])
                    if (i == pack.size - 1) {
                        chunks.add(chunk.toByteArray())
                    }
                    size = 1
                }
            }
            chunks.size
            frames.addAll(chunks)

            frames.size
            // Set before the count is sent, so the 0x0a reply, which needs STATE_PACKAGED, is
            // accepted.
            state = STATE_PACKAGED
            //开始传输帧
            frames.size
            packages.size


            val connHost = bleManger.findHost("")
            if (connHost != null && connHost.hostInfo.mac != "") {
                val intent = ArrayList<Byte>()
                intent.add(3)
                intent.addAll(HexUtil.hexStringToBytes(connHost.hostInfo.deviceInfo!!.id)!!.toList())

                intent.add(7)
                intent.addAll(HexUtil.hexStringToBytes(mac)!!.toMutableList())
                intent.add(5)

                val sender = createSender(HexUtil, connHost.hostInfo.mac, intent)

                sender.header = FrameCode(0, 1, 0, 1, 1, 0, 3, 0, 1, 0)

                sender.shortIntent.clear()
                sender.shortIntent.addAll(intent)

                val command = ArrayList<Byte>()
                // Package announce: header code 9, FID, the 4-byte package index and the frame
                // count as 2 bytes.
                addHeader(3, command, 9)
                command.addAll(ProtocolKeys.FID.keyCommand.toMutableList())
                command.addAll(fid.toMutableList())
                command.addAll(ProtocolKeys.PACKAGE_INDEX.keyCommand.toMutableList())
                command.addAll(packageIndex.to4Byte())
                command.addAll(ProtocolKeys.FRAME_COUNT.keyCommand.toMutableList())
                command.addAll(frames.size.to2Byte())
                sender.data.clear()
                sender.data.addAll(command)
                val bytes = sender.build(0)
                transferJob = coroutineScope.launch {
                    connHost.send(bytes, true)
                }
            } else {
                //连接异常
                iFileStateChange?.onFileFinish(false)
            }
        }
    }

    /**
     * Answers a 0x17 message: RESULT 0, plus FRAME_IDS echoing the received ids when the list is
     * not empty.
     */
    private fun sendFrameIds(list: List<Byte>) {

        val connHost = bleManger.findHost("")
        if (connHost != null && connHost.hostInfo.mac != "") {
            val intent = ArrayList<Byte>()
            intent.add(3)
            intent.addAll(HexUtil.hexStringToBytes(connHost.hostInfo.deviceInfo!!.id)!!.toList())

            intent.add(7)
            intent.addAll(HexUtil.hexStringToBytes(mac)!!.toMutableList())
            intent.add(5)

            val sender = createSender(HexUtil, connHost.hostInfo.mac, intent)

            sender.header = FrameCode(0, 1, 0, 1, 1, 0, 3, 1, 0, 0)

            sender.shortIntent.clear()
            sender.shortIntent.addAll(intent)

            val command = ArrayList<Byte>()
            addHeader(3, command, 24)
            // RESULT is sized to one byte on the shared key object, followed by the value 0.
            val resultKey = ProtocolKeys.RESULT
            resultKey.size = 1
            command.addAll(resultKey.keyCommand.toMutableList())
            command.add(0)
            if (list.isNotEmpty()) {
                command.addAll(ProtocolKeys.FRAME_IDS.keyCommand.toMutableList())
                command.addAll(list)
            }
            sender.data.clear()
            sender.data.addAll(command)
            val bytes = sender.build(0)
            // Sent directly instead of through a launched job, so transferJob cannot cancel this
            // reply.
            connHost.send(bytes,true)
        } else {
            iFileStateChange?.onFileFinish(false)
        }

    }

    /**
     * Uses the parameter, not the field, so a delayed retry resends the index it captured even if
     * packageIndex changes later.
     */
    private fun sendPackage(packageIndex: Int) {
        state = STATE_SEND_PACKAGE
        packages.size
        val connHost = bleManger.findHost("")
        if (connHost != null && connHost.hostInfo.mac != "") {
            val intent = ArrayList<Byte>()
            intent.add(3)
            intent.addAll(HexUtil.hexStringToBytes(connHost.hostInfo.deviceInfo!!.id)!!.toList())

            intent.add(7)
            intent.addAll(HexUtil.hexStringToBytes(mac)!!.toMutableList())
            intent.add(5)

            val sender = createSender(HexUtil, connHost.hostInfo.mac, intent)

            sender.header = FrameCode(0, 1, 0, 1, 1, 0, 3, 0, 1, 0)

            sender.shortIntent.clear()
            sender.shortIntent.addAll(intent)

            //无符号字节累加和
            var sum = 0
            // Sums the bytes as unsigned values: for the bytes 0x01 and 0xFF the sum is 1 + 255 =
            // 256, and checkSum is 257, sent as 2 bytes.
            for (value in packages[packageIndex]) {
                sum += DataInputStream(ByteArrayInputStream(byteArrayOf(value))).readUnsignedByte()
            }
            val checkSum = sum + 1
            // CRC32 of this package alone, unlike certifyCode, which covers the whole file.
            val checker = CRC32()
            checker.update(packages[packageIndex])
            val crc32 = checker.value.toInt().to4Byte().toByteArray()

            // Package check body: header code 13, FID, CHECK_SUM, PACKAGE_INDEX and CRC; its reply
            // is code 0x0e in STATE_SEND_PACKAGE.
            val command = ArrayList<Byte>()
            addHeader(3, command, 13)
            command.addAll(ProtocolKeys.FID.keyCommand.toMutableList())
            command.addAll(fid.toMutableList())
            command.addAll(ProtocolKeys.CHECK_SUM.keyCommand.toMutableList())
            command.addAll(checkSum.to2Byte())
            command.addAll(ProtocolKeys.PACKAGE_INDEX.keyCommand.toMutableList())
            command.addAll(packageIndex.to4Byte())
            command.addAll(ProtocolKeys.CRC.keyCommand.toMutableList())
            command.addAll(crc32.toMutableList())
            sender.data.clear()
            sender.data.addAll(command)
            val bytes = sender.build(0)
            transferJob = coroutineScope.launch {
                connHost.send(bytes, true)
            }
        } else {
            iFileStateChange?.onFileFinish(false)
        }
    }

    /**
     * Sent after the last package is confirmed, and again after an ERROR reply; the CRC key here
     * carries certifyCode, the CRC32 of all the data.
     */
    private fun sendFileHeader() {
        val connHost = bleManger.findHost("")
        if (connHost != null && connHost.hostInfo.mac != "") {
            val intent = ArrayList<Byte>()
            intent.add(3)
            intent.addAll(HexUtil.hexStringToBytes(connHost.hostInfo.deviceInfo!!.id)!!.toList())

            intent.add(7)
            intent.addAll(HexUtil.hexStringToBytes(mac)!!.toMutableList())
            intent.add(5)

            val sender = createSender(HexUtil, connHost.hostInfo.mac, intent)

            sender.header = FrameCode(0, 1, 0, 1, 1, 0, 3, 0, 1, 0)

            sender.shortIntent.clear()
            sender.shortIntent.addAll(intent)
            // With sourceReady the command byte becomes 15, otherwise 17; its reply is code 0x10
            // or 0x12 in STATE_DONE.
            val commandCode = if (sourceReady) {
                3
            } else {
                5
            }
            val command = ArrayList<Byte>()
            command.add(3)
            if (commandCode == 3) {
                command.add(15)
            } else {
                command.add(17)
            }
            command.addAll(ProtocolKeys.FID.keyCommand.toMutableList())
            command.addAll(fid.toMutableList())
            command.addAll(ProtocolKeys.CRC.keyCommand.toMutableList())
            command.addAll(certifyCode.toMutableList())
            sender.data.clear()
            sender.data.addAll(command)

            val bytes = sender.build(0)
            transferJob = coroutineScope.launch {
                connHost.send(bytes, true)
            }
        } else {
            iFileStateChange?.onFileFinish(false)
        }
    }

    /**
     * Cancels the pending job and sends header code 25 with the FID, but leaves state unchanged; a
     * later successful 0x1a reply is what sets STATE_IDLE and reports onFileFinish(false).
     */
    fun stop() {
        transferJob?.cancel()
        val connHost = bleManger.findHost("")
        if (connHost != null && connHost.hostInfo.mac != "") {
            val intent = ArrayList<Byte>()
            intent.add(3)
            intent.addAll(HexUtil.hexStringToBytes(connHost.hostInfo.deviceInfo!!.id)!!.toList())

            intent.add(7)
            intent.addAll(HexUtil.hexStringToBytes(mac)!!.toMutableList())
            intent.add(5)

            val sender = createSender(HexUtil, connHost.hostInfo.mac, intent)

            sender.header = FrameCode(0, 1, 0, 1, 1, 0, 3, 0, 1, 0)

            sender.shortIntent.clear()
            sender.shortIntent.addAll(intent)
            val command = ArrayList<Byte>()
            addHeader(3, command, 25)
            command.addAll(ProtocolKeys.FID.keyCommand.toMutableList())
            command.addAll(fid.toMutableList())
            sender.data.clear()
            sender.data.addAll(command)
            val bytes = sender.build(0)
            transferJob = coroutineScope.launch {
                connHost.send(bytes, true)
            }
        } else {
            iFileStateChange?.onFileFinish(false)
        }
    }

    /**
     * Cuts the file into 6208-byte packages: 13000 bytes give 6208, 6208 and 584, and an empty
     * file gives none, so start() then reports failure.
     */
    fun initFile(
        fid: ByteArray,
        file: ByteArray,
        fileName: ByteArray,
        ufi: ByteArray
    ) {


        this.fid = fid
        packages.clear()
        val chunks = ArrayList<ByteArray>()
        var chunk = ArrayList<Byte>()
        var size = 0
        for (i in file.indices) {
            if (size < 6208) {
                chunk.add(file[i])
                size++
                if (i == file.size - 1) {
                    chunks.add(chunk.toByteArray())
                }
            } else {
                chunks.add(chunk.toByteArray())
                chunk = ArrayList()
                chunk.add(file[i])
                if (i == file.size - 1) {
                    chunks.add(chunk.toByteArray())
                }
                size = 1
            }
        }
        packages.addAll(chunks)
        this.fileName = fileName
        this.ufi = ufi
        // The CRC32 is taken over the whole file and sent later by sendFileHeader.
        val checker = java.util.zip.CRC32()
        checker.update(file)
        val crc32Code = checker.value.toInt().to4Byte()
        this.certifyCode = crc32Code.toByteArray()
    }

    /**
     * Takes packages that are already cut. fid, ufi and fileName are assigned before the size
     * check, so a package over 6208 bytes throws after they change but before packages is
     * replaced.
     */
    fun initPackage(
        packages: List<ByteArray>,
        fid: ByteArray,
        fileName: ByteArray,
        ufi: ByteArray
    ) {
        this.fid = fid
        this.ufi = ufi
        this.fileName = fileName

        packages.forEach {
            if (it.size > 6208)
                throw Exception("Out of package size")
        }
        // The CRC covers the packages joined in order, so it matches what initFile would compute
        // for the same bytes.
        val tempList = mutableListOf<Byte>()
        packages.forEach { tempList.addAll(it.toList()) }
        val array = tempList.toByteArray()
        val checker = CRC32()
        checker.update(array)
        val crc32Code = checker.value.toInt().to4Byte()
        this.certifyCode = crc32Code.toByteArray()

        this.packages.clear()
        this.packages.addAll(packages)
    }

    /**
     * Fails at once when no packages are loaded; otherwise it reports onStart and moves to
     * STATE_HANDSHAKE inside the launched coroutine, just before setReceive.
     */
    fun start() {
        packages.size
        if (packages.size == 0) {
            //错误
            iFileStateChange?.onFileFinish(false)
        } else {
            iFileStateChange?.onStart()
            coroutineScope.launch {
                state = STATE_HANDSHAKE
                setReceive()
            }
        }
    }

    internal fun onDisconnected(hostInfo: HostInfo) {
        if (state != STATE_IDLE) {
            // This reports failure once for any active transfer. state becomes STATE_IDLE.
            transferJob?.cancel()
            state = STATE_IDLE
            iFileStateChange?.onFileFinish(false)
        }
    }

    /**
     * Every reply is ignored in STATE_IDLE. Otherwise data[3] selects the reply type, and each
     * branch acts only in the state it expects, so late or duplicate replies are dropped.
     */
    internal fun onDataReceive(data: ByteArray) {
        if (state == STATE_IDLE) return
        // Keys are parsed from the bytes after the first four; the fourth byte, data[3], is read
        // separately as the reply code.
        val analyzer = KeyAnalyzer(data.drop(4).toByteArray())
        analyzer.startAnalyze()
        // If RESULT is missing, a one-byte RESULT of 0 stands in for it, and isSuccessCode(0, ...)
        // is true, so branches that read mcuFrame treat a reply with no RESULT as success.
        val mcuFrame: ProtocolKey = analyzer.analyzeKey.find { it.keyName == ProtocolKeys.RESULT.keyName }
            ?: run {
                ProtocolKey(
                    ProtocolKeys.RESULT.type,
                    ProtocolKeys.RESULT.format,
                    1,
                    ProtocolKeys.RESULT.keyName
                ).apply {
                    keyContent = mutableListOf<Byte>(0)
                }
            }
        when (data[3]) {
            0x04.toByte(),0x06.toByte() -> {
                // File-info reply, accepted only in STATE_TRANSFER.
                if (state != STATE_TRANSFER) return
                if (analyzer.analyzeKey.isNotEmpty()) {
                    analyzer.analyzeKey.forEach {
                        // An ERROR key anywhere in the reply cancels the pending job and resends
                        // the file info after retryIntervalMs (1000 ms), leaving state as it is.
                        if (it.keyName == ProtocolKeys.ERROR.keyName) {
                            //数据帧错误
                            transferJob?.cancel()
                            val byte =
                                analyzer.analyzeKey.find { it.keyName == ProtocolKeys.ERROR.keyName }!!.keyContent.toByteArray()
                                    .byteArrayToInt()
                            transferJob = coroutineScope.launch {
                                delay(retryIntervalMs)
                                sendFileInfo()
                            }

                            return
                        }
                    }
                }
                val frame = mcuFrame.keyContent
                // A first RESULT byte of 0x07 ends the whole transfer as successful without
                // sending any packages.
                if (frame[0] == 0x07.toByte()) {
                    transferJob?.cancel()
                    state = STATE_IDLE
                    iFileStateChange?.onFileFinish(true)
                } else if (isSuccessCode(frame[0].toInt(), frame.drop(1).toByteArray())) {
                    if (state != STATE_TRANSFER) return
                    transferJob?.cancel()
                    startPackageTransfer()
                }
            }

            // Reply to the frame-count announce; a success starts sending frames with frameIndex
            // 0.
            0x0a.toByte() -> {
                if (state != STATE_PACKAGED) return
                // This branch reads RESULT directly with !!, not through the mcuFrame default.
                val frame =
                    analyzer.analyzeKey.find { it.keyName == ProtocolKeys.RESULT.keyName }?.keyContent!!
                if (isSuccessCode(frame[0].toInt(), frame.drop(1).toByteArray())) {
                    transferJob?.cancel()
                    sendFrame()
                }
            }

            // Frame acknowledgement; only success replies whose FRAME_INDEX equals frameIndex
            // advance the transfer, so a stale or repeated acknowledgement changes nothing.
            0x0c.toByte() -> {
                if (state != STATE_SEND_FRAMES) return
                //帧传输回馈
                frames.size
                val frame = mcuFrame.keyContent
                if (isSuccessCode(frame[0].toInt(), frame.drop(1).toByteArray())) {

                    analyzer.analyzeKey.find { it.keyName == ProtocolKeys.FRAME_INDEX.keyName }?.keyContent
                        ?.apply {
                            if (this.toByteArray().byteArrayToInt() == frameIndex) {
                                transferJob?.cancel()
                                frameIndex++
                                if (frameIndex < frames.size) {
                                    //传下一张
                                    sendFrame()
                                    // Progress counts whole packages done: with packageIndex 1 of
                                    // 4 packages it reports 25.
                                    iFileStateChange?.onProgressChange(packageIndex / packages.size.toFloat() * 100)
                                } else {
                                    // After the last frame is acknowledged, the package checksum
                                    // and CRC are sent.
                                    sendPackage(packageIndex)
                                }
                            }
                        }

                }
            }

            // Package check reply: an ERROR key makes sendPackage retry the same index after
            // retryIntervalMs; a success moves on to the next package.
            0x0e.toByte() -> {
                //完整包传输回馈
                if (state != STATE_SEND_PACKAGE) return
                if (analyzer.analyzeKey.isNotEmpty()) {
                    analyzer.analyzeKey.forEach { protocolKey ->
                        if (protocolKey.keyName == ProtocolKeys.ERROR.keyName) {
                            //帧传输失败
                            transferJob?.cancel()
                            val byte =
                                analyzer.analyzeKey.find { it.keyName == ProtocolKeys.ERROR.keyName }!!.keyContent.toByteArray().byteArrayToInt()
                            val index = packageIndex
                            transferJob = coroutineScope.launch {
                                delay(retryIntervalMs)
                                sendPackage(index)
                            }
                            return
                        }
                    }
                }

                val frame = mcuFrame.keyContent
                if (isSuccessCode(frame[0].toInt(), frame.drop(1).toByteArray())) {
                    transferJob?.cancel()
                    packageIndex++
                    if (packageIndex < packages.size) {
                        //传下一包
                        startPackageTransfer()
                    } else {
                        // STATE_DONE is set before sendFileHeader, so its 0x10 or 0x12 reply
                        // passes the guard below.
                        state = STATE_DONE
                        sendFileHeader()
                        iFileStateChange?.onProgressChange(100f)
                    }
                }

            }

            // File header reply: an ERROR key resends the header after the retry interval; a
            // success moves on to stepSendCheckCre.
            0x10.toByte(),0x12.toByte() -> {
                //文件传输完成回馈
                if (state != STATE_DONE) return
                if (analyzer.analyzeKey.isNotEmpty()) {
                    analyzer.analyzeKey.forEach { protocolKey ->
                        if (protocolKey.keyName == ProtocolKeys.ERROR.keyName) {
                            //帧传输失败
                            transferJob?.cancel()
                            val byte =
                                analyzer.analyzeKey.find { it.keyName == ProtocolKeys.ERROR.keyName }!!.keyContent.toByteArray().byteArrayToInt()
                            transferJob = coroutineScope.launch {
                                delay(retryIntervalMs)
                                sendFileHeader()
                            }

                            return
                        }
                    }
                }

                val frame = mcuFrame.keyContent
                if (isSuccessCode(frame[0].toInt(), frame.drop(1).toByteArray())) {
                    transferJob?.cancel()
                    transferJob = coroutineScope.launch {
                        stepSendCheckCre()
                    }
                }
            }

            // Handshake reply; state becomes STATE_TRANSFER before the launch, so a second 0x16
            // fails the STATE_HANDSHAKE guard above.
            0x16.toByte() -> {
                if (state != STATE_HANDSHAKE) return
                val frame =
                    analyzer.analyzeKey.find { it.keyName == ProtocolKeys.RESULT.keyName }?.keyContent!!
                if (isSuccessCode(frame[0].toInt(), frame.drop(1).toByteArray())) {
                    transferJob?.cancel()
                    if (state != STATE_TRANSFER) {
                        state = STATE_TRANSFER
                        coroutineScope.launch {
                            sendFileInfo()
                        }
                    }
                }
            }

            // Handled in any state. With a MAC key, the reply answers with the FRAME_IDS content,
            // but only when that content is present and the MAC matches.
            0x17.toByte() -> {
                transferJob?.cancel()
                val byte =
                    analyzer.analyzeKey.find { it.keyName == ProtocolKeys.MAC.keyName }?.keyContent
                val intValue =
                    analyzer.analyzeKey.find { it.keyName == ProtocolKeys.FRAME_IDS.keyName }?.keyContent
                if (byte != null) {
                    if (intValue == null) return
                    // The received MAC bytes are formatted by HexUtil and compared as a string
                    // with mac, so the two must use the same hex format to match.
                    if (HexUtil.formatHexString(byte.toByteArray())
                        == mac
                    ) {
                        sendFrameIds(intValue)
                    }
                } else {

                    // Without a MAC key, an FID key is required; the transfer then goes to
                    // STATE_IDLE, answers with an empty id list and reports success.
                    if (analyzer.analyzeKey.isEmpty()) return
                    if (analyzer.analyzeKey.none { it.keyName == ProtocolKeys.FID.keyName }) {
                        return
                    }

                    state = STATE_IDLE
                    sendFrameIds(arrayListOf())
                    iFileStateChange?.onFileFinish(true)
                }

            }

            // Handled in any state; a success RESULT cancels the pending job and ends the transfer
            // as failed.
            0x1a.toByte() -> {
                val frame = mcuFrame.keyContent
                if (isSuccessCode(frame[0].toInt(), frame.drop(1).toByteArray())) {
                    transferJob?.cancel()
                    state = STATE_IDLE
                    iFileStateChange?.onFileFinish(false)
                }
            }

            0x1c.toByte() -> {
                //声音验证回馈
                val soundVerify = analyzer.analyzeKey.find { it.keyName == ProtocolKeys.SOUND_VERIFY.keyName }
                    ?.keyContent
                // Needs more than two bytes with a first byte above zero; Byte is signed, so 0x01
                // passes while 0x80 to 0xFF do not.
                if (soundVerify != null && soundVerify.size > 2 && soundVerify[0] > 0) {
                    transferJob?.cancel()
                    state = STATE_IDLE
                    iFileStateChange?.onFileFinish(true)
                }
            }

            else -> {}
        }
    }

    companion object {
        /**
         * The usual order is HANDSHAKE, TRANSFER, then PACKAGED, SEND_FRAMES and SEND_PACKAGE for
         * each package, then DONE and CHECK_CERT; reset, disconnection and final replies return to
         * IDLE.
         */
        const val STATE_IDLE = 0
        const val STATE_HANDSHAKE = 1
        const val STATE_TRANSFER = 2
        const val STATE_PACKAGED = 3
        const val STATE_SEND_FRAMES = 4
        const val STATE_SEND_PACKAGE = 5
        const val STATE_DONE = 6
        const val STATE_CHECK_CERT = 7

        //0x0 和 0x9 视为成功，其余为失败
        fun isSuccessCode(code: Int, data: ByteArray): Boolean {
            // The result depends only on code; data does not change it.
            return if (code == 0x0 || code == 0x9) {
                true
            } else {
                HexUtil.formatHexString(data)
                false
            }
        }
    }
}
