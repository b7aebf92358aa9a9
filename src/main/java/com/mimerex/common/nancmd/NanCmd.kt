package com.mimerex.common.nancmd

import com.mimerex.nanlinksdk.msg.NanMessage

/**
 * Mesh (feasy/usr) commands. Each builds a NanMessage; most send it at once. Replies come back
 * with cmdType REPLY and the option of the request (see msgprocess.CmdProcessFactory).
 */
object NanCmd {
    const val REPLY = 2
    const val OPT_TIME = 0x05
    const val OPT_SET_CH = 0x30
    const val OPT_FAN = 0x31
    const val OPT_USR_QUIT = 0x32
    const val OPT_LENS_ANGLE = 0x33
    const val OPT_POSITION = 0x34
    const val OPT_POSITION_SET = 0x35
    const val OPT_SET_2G4_GROUP = 0x36
    const val OPT_RESTART_EFFECT = 0x37
    const val OPT_ONLINE_STATUS = 0x60
    const val OPT_UPDATE_STATUS = 0x61
    const val OPT_LENS_ANGLE_GET = 0x62

    /** Largest piece of a 2.4G group table in one message. */
    private const val PIECE = 0x5a

    private fun msg(mac: String, deviceType: String, lightType: Int, option: Int) =
        NanMessage().mac(mac).deviceType(deviceType).lightType(lightType).option(option)

    fun fanControl(mac: String, deviceType: String, lightType: Int, cmd: Int, channel: String) {
        msg(mac, deviceType, lightType, OPT_FAN).valueByte(cmd).channel(channel).send()
    }

    /** Fresnel lens angle (degrees) of accessory accessoryNum. */
    fun lensAngleControl(mac: String, deviceType: String, lightType: Int, lensAngle: Int, accessoryNum: Int) {
        msg(mac, deviceType, lightType, OPT_LENS_ANGLE).valueArray(listOf(accessoryNum.toByte(), lensAngle.toByte())).send()
    }

    fun lensAngleControlGroup(mac: String, deviceType: String, lightType: Int, lensAngle: Int, meshAddress: Int, accessoryNum: Int) {
        msg(mac, deviceType, lightType, OPT_LENS_ANGLE).valueArray(listOf(accessoryNum.toByte(), lensAngle.toByte()))
            .sendGroup(meshAddress)
    }

    /** Position in a linked group (6 bytes); the caller sends it. */
    fun optPosition(mac: String, deviceType: String, lightType: Int, position: List<Byte>, channel: Int): NanMessage =
        msg(mac, deviceType, lightType, OPT_POSITION).valueArray(position).channel(channel)

    /** Group effect (6) + pixel (6) position; the caller sends it. The light answers OPT_POSITION_SET. */
    fun optPositionSet(mac: String, deviceType: String, lightType: Int, position: List<Byte>, channel: Int): NanMessage =
        msg(mac, deviceType, lightType, OPT_POSITION_SET).valueArray(position).channel(channel)

    /**
     * 2.4G group table for the transmitter: [groupCode(2), count, sceneCode] then count entries of
     * 9 bytes. Sent in pieces of at most PIECE bytes, each led by [piece index, piece count].
     */
    fun optSet24gGroup(mac: String, deviceType: String, groupCode: Int, count: Int, data: MutableList<Byte>, sceneCode: Int, channel: Int) {
        val table = mutableListOf((groupCode shr 8).toByte(), groupCode.toByte(), count.toByte(), sceneCode.toByte())
        table.addAll(data)
        val pieces = table.chunked(PIECE)
        pieces.forEachIndexed { i, piece ->
            msg(mac, deviceType, 1, OPT_SET_2G4_GROUP)
                .valueArray(listOf(i.toByte(), pieces.size.toByte()) + piece).channel(channel).send()
        }
    }

    /** Restarts the effects of scene sceneCode together, on every light of the mesh group. */
    fun reStartEffect(meshAddress: Int, sceneCode: Int) {
        NanMessage().mac("scene$sceneCode").option(OPT_RESTART_EFFECT).valueByte(sceneCode).channel(0xffff)
            .sendGroup(meshAddress)
    }

    /** Asks for the lens angle of accessory accessoryNum; tag = the last update tag (decimal). */
    fun sendGetFresnelLensAngle(mac: String, deviceType: String, lightType: Int, tag: String, accessoryNum: Int) {
        msg(mac, deviceType, lightType, OPT_LENS_ANGLE_GET).valueArray(listOf(tag.toInt().toByte(), accessoryNum.toByte())).send()
    }

    /** Asks for the status item after update tag `tag`; onSend runs when it goes out. */
    fun sendGetUpdateStatusMsg(mac: String, deviceType: String, lightType: Int, tag: String, onSend: () -> Unit) {
        msg(mac, deviceType, lightType, OPT_UPDATE_STATUS).valueByte(tag.toInt()).send(onSend)
    }

    /** Asks for power, fan and power source; onSend and then onDone run when it goes out. */
    fun sendOnlineStatus(mac: String, deviceType: String, lightType: Int, tag: Int, onDone: (() -> Unit)? = null, onSend: () -> Unit) {
        msg(mac, deviceType, lightType, OPT_ONLINE_STATUS).valueByte(tag).send {
            onSend()
            onDone?.invoke()
        }
    }

    /** Gives the light on channel oldCh the channel newCh (decimal text). */
    fun setCh(mac: String, deviceType: String, lightType: Int, newCh: String, oldCh: Int) {
        msg(mac, deviceType, lightType, OPT_SET_CH).value2Byte(newCh.toInt()).channel(oldCh).send()
    }

    /** Tells a USR light it left the app. */
    fun usrQuitApp(mac: String, deviceType: String, lightType: Int) {
        msg(mac, deviceType, lightType, OPT_USR_QUIT).valueByte(0).send()
    }
}
