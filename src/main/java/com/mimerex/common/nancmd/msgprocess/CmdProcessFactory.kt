package com.mimerex.common.nancmd.msgprocess

import com.mimerex.common.nancmd.NanCmd
import com.mimerex.nanlinksdk.msg.NanMessage

/**
 * Decodes a reply frame (the NanMessage layout, cmdType NanCmd.REPLY) into the fields its callers
 * read. null = not a reply this app understands (bad frame or checksum, unknown option or kind).
 * Value layouts, by option:
 * - OPT_TIME: [time(4)] -> STATUS_TIME, time
 * - OPT_ONLINE_STATUS: [power(2), fan, powerType, hasNewStatus] -> ONLINE_STATUS, power, fan (hex), powerType (hex), hasNewStatus
 * - OPT_POSITION_SET: [result] -> OPT_POSITION_SET, result
 * - OPT_UPDATE_STATUS / OPT_LENS_ANGLE_GET: [kind, ..., hasNewStatus, tag] where kind
 *   1 = lens [lensType 1|2|3, angle] -> MODIFIER_LENTICULAR_15_46|15_50|16_50, angle, hasNewStatus, tag;
 *   2 = [maxPower(2)] -> UPDATE_STATUS_MAX_POWER, maxPower, hasNewStatus, tag;
 *   3 = [list 0|1, a1, a2, a3] -> MODIFIER_LIST_0|1, a1, a2, a3, hasNewStatus, tag
 */
object CmdProcessFactory {
    private val LENS = mapOf(1 to "MODIFIER_LENTICULAR_15_46", 2 to "MODIFIER_LENTICULAR_15_50", 3 to "MODIFIER_LENTICULAR_16_50")

    fun create(msg: ByteArray): ICmdProcess? {
        if (msg.size < 9 || msg[0] != NanMessage.HEAD) return null
        val sum = msg.copyOfRange(1, msg.size - 1).sumOf { it.toInt() and 0xFF }
        if (sum.toByte() != msg.last()) return null
        val len = u(msg[7])
        if (msg[1].toInt() != NanCmd.REPLY || 8 + len > msg.size - 1) return null
        val v = msg.copyOfRange(8, 8 + len)
        val fields = when (u(msg[2])) {
            NanCmd.OPT_TIME -> if (len >= 4) listOf("STATUS_TIME", int(v, 0, 4).toString()) else null
            NanCmd.OPT_ONLINE_STATUS -> if (len >= 5) listOf(
                "ONLINE_STATUS", int(v, 0, 2).toString(), hex(v[2]), hex(v[3]), u(v[4]).toString()
            ) else null
            NanCmd.OPT_POSITION_SET -> if (len >= 1) listOf("OPT_POSITION_SET", u(v[0]).toString()) else null
            NanCmd.OPT_UPDATE_STATUS, NanCmd.OPT_LENS_ANGLE_GET -> status(v)
            else -> null
        } ?: return null
        return object : ICmdProcess {
            override fun getValue(block: (List<String>) -> Unit) = block(fields)
        }
    }

    private fun status(v: ByteArray): List<String>? {
        if (v.size < 3) return null
        val tail = listOf(u(v[v.size - 2]).toString(), u(v[v.size - 1]).toString())
        return when (u(v[0])) {
            1 -> if (v.size == 5) LENS[u(v[1])]?.let { listOf(it, u(v[2]).toString()) + tail } else null
            2 -> if (v.size == 5) listOf("UPDATE_STATUS_MAX_POWER", int(v, 1, 2).toString()) + tail else null
            3 -> if (v.size == 7 && u(v[1]) <= 1) listOf("MODIFIER_LIST_${u(v[1])}", u(v[2]).toString(), u(v[3]).toString(), u(v[4]).toString()) + tail else null
            else -> null
        }
    }

    private fun u(b: Byte) = b.toInt() and 0xFF

    private fun hex(b: Byte) = String.format("%02X", u(b))

    private fun int(v: ByteArray, from: Int, n: Int) = (from until from + n).fold(0L) { acc, i -> (acc shl 8) or u(v[i]).toLong() }
}
