/*
 * Verifies the checksum of one netrix frame and decodes its body into ProtocolKeys, returning an
 * empty list when the frame is shorter than three bytes or the checksum fails.
 */
package com.mimerex.common.nancmd.netrixmsgprocess

import com.mimerex.base.utils.LogUtil
import com.obritro.foundation.KeyAnalyzer
import com.obritro.foundation.ProtocolKey

class MsgAnalyzer(val msg: ByteArray) {

    fun analyze(): List<ProtocolKey> {
        if (msg.size < 3) {
            return listOf()
        }
        // The checksum is the sum of the bytes after the first two, leaving out the last byte,
        // plus 2, cut to one byte. For example, [a,b,10,20,32] sums to 30, and 30 + 2 = 32
        // matches. Decoding then uses the bytes after the first five, again leaving out the last.
        val pre = msg.drop(2)
        val check = pre.dropLast(1)
        val checksum = check.sum()
        if ((checksum + 2).toByte() != msg[msg.size -1]) {
            LogUtil.d("netrix-checksum 错误")
            return listOf()
        }
        val preAnalyze = msg.drop(5)
        val analyzeArray = preAnalyze.dropLast(1).toByteArray()
        KeyAnalyzer(analyzeArray).apply {
            startAnalyze()
        }.run {
            return getAnalyzeKey()
        }
    }
}
