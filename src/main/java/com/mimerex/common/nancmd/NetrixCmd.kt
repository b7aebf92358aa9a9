package com.mimerex.common.nancmd

import com.mimerex.common.netrix.KeyLight
import com.mimerex.common.netrix.NetrixLightSdk
import com.obritro.foundation.utils.to2Byte
import com.obritro.ntx.NetrixManger

/** Netrix counterparts of NanCmd's channel, position and restart commands. */
object NetrixCmd {
    /** Gives light mac the channel ch (decimal text). */
    fun setCh(mac: String, ch: String) {
        val key = KeyLight.KL_CHANNEL
        key.keyContent = ch.toInt().to2Byte()
        NetrixLightSdk.sendLightControl(mac, listOf(key))
    }

    /** Group effect (6) + pixel (6) position; the light acknowledges with KL_REPLY [KL_POSITION_SAVE]. */
    fun optPositionSet(mac: String, position: MutableList<Byte>) {
        val key = KeyLight.KL_POSITION_SAVE
        key.size = position.size
        key.keyContent = position
        NetrixLightSdk.sendLightControl(mac, listOf(key))
    }

    /** Restarts the effects of the project in the foreground together. */
    fun reStartEffect() {
        val key = KeyLight.KL_RESTART_EFFECT
        key.keyContent = mutableListOf<Byte>(1)
        NetrixLightSdk.sendToProject(NetrixManger.foregroundProject, listOf(key))
    }
}
