// Stand-in for the mesh link SDK's message builder (com.mimerex.nanlinksdk.msg.NanMessage), written from its
// callers. The maker's byte layout is not known; this one is used by the builder here and by the app's reply
// decoder (com.mimerex.common.nancmd.msgprocess.CmdProcessFactory):
//   [0xA5, cmdType, option, lightType, channel(2, big-endian), flags (bit 0: mode code follows the value),
//    value length N, value(N), (flmCode, slmCode), checksum = low byte of the sum of every byte after 0xA5]
// send()/sendGroup() queue the bytes on MsgLooper, which hands them to the registered IFoundation.
package com.mimerex.nanlinksdk.msg

import android.util.Log
import com.mimerex.nanlinksdk.interfaces.IFoundation
import com.mimerex.nanlinksdk.queue.MsgLooper

class NanMessage {
    var mac: String = ""
        private set
    private var deviceType = "feasy"
    private var cmdType = 1
    private var option = 0
    private var lightType = 0
    private var channel = 0
    private var value = mutableListOf<Byte>()
    private var withModeCode = false
    private var flmCode = 0
    private var slmCode = 0
    private var queueLevel = MsgLooper.LEVEL_NORMAL

    fun mac(mac: String): NanMessage = apply { this.mac = mac }

    fun deviceType(deviceType: String): NanMessage = apply { this.deviceType = deviceType }

    fun cmdType(cmdType: Int): NanMessage = apply { this.cmdType = cmdType }

    fun option(option: Int): NanMessage = apply { this.option = option }

    /** Hex text, "78" -> 0x78. */
    fun option(option: String): NanMessage = option(option.toInt(16))

    fun lightType(lightType: Int): NanMessage = apply { this.lightType = lightType }

    fun channel(channel: Int): NanMessage = apply { this.channel = channel }

    /** Decimal text, "12" -> 12. */
    fun channel(channel: String): NanMessage = channel(channel.toInt())

    fun valueArray(value: List<Byte>): NanMessage = apply { this.value = value.toMutableList() }

    fun valueByte(value: Int): NanMessage = apply { this.value = mutableListOf(value.toByte()) }

    /** Low 16 bits, big-endian. */
    fun value2Byte(value: Int): NanMessage = apply { this.value = mutableListOf((value shr 8).toByte(), value.toByte()) }

    /** 32 bits, big-endian. */
    fun valueInt(value: Int): NanMessage = apply {
        this.value = mutableListOf((value shr 24).toByte(), (value shr 16).toByte(), (value shr 8).toByte(), value.toByte())
    }

    fun withModeCode(withModeCode: Boolean): NanMessage = apply { this.withModeCode = withModeCode }

    fun flmCode(flmCode: Int): NanMessage = apply { this.flmCode = flmCode }

    fun slmCode(slmCode: Int): NanMessage = apply { this.slmCode = slmCode }

    /** Queue level; while MsgLooper.lock(level) holds, only messages of that level go out. */
    fun queueLevel(level: Int): NanMessage = apply { this.queueLevel = level }

    fun build(): ByteArray {
        val out = mutableListOf(
            HEAD, cmdType.toByte(), option.toByte(), lightType.toByte(),
            (channel shr 8).toByte(), channel.toByte(), (if (withModeCode) 1 else 0).toByte(), value.size.toByte()
        )
        out.addAll(value)
        if (withModeCode) {
            out.add(flmCode.toByte())
            out.add(slmCode.toByte())
        }
        out.add(out.drop(1).sumOf { it.toInt() and 0xFF }.toByte())
        return out.toByteArray()
    }

    /** Sends to the one device `mac`; onSent runs once the bytes have been handed to the radio. */
    fun send(onSent: (() -> Unit)? = null) {
        val bytes = build()
        val mac = mac
        val deviceType = deviceType
        MsgLooper.enqueue(queueLevel) {
            foundation?.sendMessage(mac, bytes, deviceType) ?: Log.e("NanLink", "no foundation registered")
            onSent?.invoke()
        }
    }

    /** Sends to every node subscribed to the mesh group address. */
    fun sendGroup(meshAddress: Int) {
        val bytes = build()
        val deviceType = deviceType
        MsgLooper.enqueue(queueLevel) {
            foundation?.sendGroupMessage(meshAddress, bytes, deviceType) ?: Log.e("NanLink", "no foundation registered")
        }
    }

    companion object {
        const val HEAD: Byte = 0xA5.toByte()

        /** The transport every message goes out through; the app registers its own. */
        @JvmStatic
        var foundation: IFoundation? = null
    }
}
