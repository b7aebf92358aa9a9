/*
 * Builds binary control and query messages for lights and hands them to NetrixManger, addressed to
 * one device by MAC, to a group code, or to a project id. The command-id senders parse a hex id,
 * look up its ProtocolKey in CommandMapping.commandMap, fill that key's content to the width the
 * mapping gives, and add it to a CommandCreator, optionally after a mode key. Other senders add
 * prebuilt keys or set data field and behavior numbers on CommandCreator directly. Each message is
 * turned into a byte array before MsgLooper queues the send, so only the send itself waits for the
 * delay. Many calls pass a retry count from DataCenter.retryTime, and the two file methods drive
 * the file manager in the order addReceiver, init, then start.
 */
package com.mimerex.common.netrix

import com.mimerex.commandcreator.CommandCreator
import com.mimerex.common.common.DataCenter
import com.mimerex.common.nancmd.CmdUtil
import com.mimerex.nanlinksdk.utils.LogUtil
import com.mimerex.nanlinksdk.utils.to1Byte
import com.obritro.foundation.ProtocolKey
import com.obritro.foundation.utils.to2Byte
import com.obritro.foundation.utils.to4Byte
import com.obritro.ntx.NetrixManger

object NetrixLightSdk {

    /**
     * Every send, disconnect and file transfer in this object goes through this reference.
     */
    val netrixManger = NetrixManger

    fun disconnect() {
        netrixManger.disconnect()
    }
    /**
     * Sends one command to a single device. cmd is a hex id, so "1A" parses to 26, and non-hex
     * text throws NumberFormatException before anything is queued. If the id is not in commandMap,
     * the message is still built and queued without a command key.
     */
    fun sendLightControl(mac: String, cmd: String, value: Int, flmCode: Int = 0, slmCode: Int = 0,
                         delayTime: Int = 0,
                         reSend: Boolean = false) {
        val cmdInt = cmd.toInt(16)
        val commandCreator = CommandCreator()
        // The mode key is added only when both codes are nonzero, so flmCode 3 with slmCode 0
        // sends no mode key.
        if (flmCode != 0 && slmCode != 0) {
            val modeKey = KeyLight.KL_MODE
            modeKey.keyContent = arrayListOf<Byte>(flmCode.toByte(), slmCode.toByte())
            commandCreator.addKey(modeKey)
        }

        (CommandMapping.commandMap[cmdInt])?.let {
            // value is cut to the mapping's width. For size 1 only the low 8 bits survive, so 300
            // becomes 44; sizes 2 and 4 go through to2Byte and to4Byte.
            if (it.size == 1) {
                it.keyContent = arrayListOf(value.toByte())
            } else if (it.size == 2) {
                it.keyContent = value.to2Byte()
            } else if (it.size == 4) {
                it.keyContent = value.to4Byte()
            } else {
                // This return leaves the whole method, so a mapping of any other width means
                // nothing is built, queued or logged, not even the mode key.
                return
            }
            commandCreator.addKey(it)
        }
        val msg: ByteArray = commandCreator.create()
        // The bytes already exist here, so only the send waits for delayTime. The retry count is
        // DataCenter.retryTime when reSend is set and 0 otherwise.
        MsgLooper.enqueue(delayTime){netrixManger.sendMessage(mac, msg, null, if (reSend) DataCenter.retryTime else 0, false, false)}
        // Each byte prints as two lowercase hex digits, so the byte -1 shows as ff.
        LogUtil.e("qjs  sendLightControl reSend=${reSend} msg=${msg.joinToString(separator = "") { String.format("%02x", it) }}  delayTime=${delayTime}")

    }
    //重发单机
    fun sendLightControl(mac: String, cmd: String, values: MutableList<Byte>, delayTime: Int = 0,reSend: Boolean = false) {
        val cmdInt = cmd.toInt(16)
        val commandCreator = CommandCreator()
        var mappedSize: Int? = null
        (CommandMapping.commandMap[cmdInt])?.let {
            // Size is taken from values so the key length matches the raw payload, whatever width
            // the mapping had. This writes onto the object stored in commandMap, so the mapped size
            // is put back once the message is created.
            mappedSize = it.size
            it.size = values.size
            it.keyContent = values
            commandCreator.addKey(it)
        }
        val msg: ByteArray = commandCreator.create()
        // This runs only when the id was found, so an unknown id leaves commandMap untouched and
        // the message is queued without a command key.
        mappedSize?.let { size -> CommandMapping.commandMap[cmdInt]?.size = size }
        MsgLooper.enqueue(delayTime){netrixManger.sendMessage(mac,msg, null, if (reSend) DataCenter.retryTime else 0, false,false)}
        LogUtil.e("qjs 重发单机 reSend=${reSend} msg=${msg.joinToString(separator = "") { String.format("%02x", it) }} delayTime=${delayTime}")
    }

    /**
     * Sends several commands in one message to a single device. Each map key is a hex id parsed in
     * turn, and the keys are added in the map's iteration order after any mode key.
     */
    fun sendLightControl(mac: String, cmds: Map<String, Int>, flmCode: Int = 0, slmCode: Int = 0,
                         delayTime: Int = 0,
                         reSend: Boolean = false) {
        val commandCreator = CommandCreator()
        if (flmCode != 0 && slmCode != 0) {
            val modeKey = KeyLight.KL_MODE
            modeKey.keyContent = arrayListOf<Byte>(flmCode.toByte(), slmCode.toByte())
            commandCreator.addKey(modeKey)
        }
        val lambda: (String, Int) -> Unit = { key: String, value: Int ->
            val cmdInt = key.toInt(16)

            (CommandMapping.commandMap[cmdInt])?.let {
                if (it.size == 1) {
                    it.keyContent = arrayListOf(value.toByte())
                } else if (it.size == 2) {
                    it.keyContent = value.to2Byte()
                } else if (it.size == 4) {
                    it.keyContent = value.to4Byte()
                } else {
                    // Unlike the single-value overload, this return@let skips only this entry: the
                    // other commands in the map are still added and the message is still sent.
                    return@let
                }
                commandCreator.addKey(it)
            }
        }

        cmds.forEach(lambda)
        val msg: ByteArray = commandCreator.create()
        MsgLooper.enqueue(delayTime){netrixManger.sendMessage(mac, msg, null, if (reSend) DataCenter.retryTime else 0, false, false)}
        LogUtil.e("qjs msg=${msg.joinToString(separator = "") { String.format("%02x", it) }} delayTime=${delayTime}")

    }

    /**
     * Sends prebuilt keys as one message to a single device, in list order and with no delay.
     */
    fun sendLightControl(mac: String, list: List<ProtocolKey>, reSend: Boolean = false) {
        val commandCreator = CommandCreator().also {
            list.forEach { protocolKey ->
                it.addKey(protocolKey)
            }
        }
        val msg: ByteArray = commandCreator.create()
        MsgLooper.enqueue(0){netrixManger.sendMessage(mac, msg, null, if (reSend) DataCenter.retryTime else 0, false, false)}
        LogUtil.e("qjs mac=$mac , msg=${msg.joinToString(separator = "") { String.format("%02x", it) }}  reSend=${reSend}")

    }
    //单机
    fun sendLightFullCmd(mac: String, cmdList: List<String>) {
        val dataContent = mutableListOf<Byte>()
        cmdList.forEach {
            dataContent.addAll(CmdUtil.convertValue(it))
        }
        val protocolKey = KeyLight.KL_ALL_DATA
        // The key size follows the joined content, so entries that yield 3 and 2 bytes give a size
        // of 5.
        protocolKey.size = dataContent.size
        protocolKey.keyContent = dataContent
        val msg: ByteArray = CommandCreator().addKey(protocolKey).create()
        MsgLooper.enqueue(0){netrixManger.sendMessage(mac,msg, null, DataCenter.retryTime, false,false)}
        LogUtil.e("qjs sendLightFullCmd（单机）  有重发 msg=${msg.joinToString(separator = "") { String.format("%02x", it) }}")
    }

    /**
     * Group version of the raw-bytes overload. It swaps and restores the size around create() in
     * the same way, then sends to groupCode instead of a MAC.
     */
    fun sendLightControl(groupCode: Int, cmd: String, values: MutableList<Byte>,delayTime: Int = 0, reSend: Boolean = false) {
        val cmdInt = cmd.toInt(16)
        val commandCreator = CommandCreator()
        var mappedSize: Int? = null
        (CommandMapping.commandMap[cmdInt])?.let {
            mappedSize = it.size
            it.size = values.size
            it.keyContent = values
            commandCreator.addKey(it)
        }
        val msg: ByteArray = commandCreator.create()
        // Putting back the mapped width keeps later Int-based calls converting this id at its
        // original size, not at the length of this payload.
        mappedSize?.let { size -> CommandMapping.commandMap[cmdInt]?.size = size }
        MsgLooper.enqueue(delayTime){netrixManger.sendMessageToGroup(groupCode, msg, null, if (reSend) DataCenter.retryTime else 0, false, false)}
        LogUtil.e("qjs 群主 resend=${reSend} msg=${msg.joinToString(separator = "") { String.format("%02x", it) }}")
    }


    /**
     * Group version of the single-value overload, with the same hex parsing, mode-key rule and
     * width handling.
     */
    fun sendLightControl(groupCode: Int, cmd: String, value: Int, flmCode: Int = 0, slmCode: Int = 0,
                         delayTime: Int = 0,
                         reSend: Boolean = false,
                         extraResend: Int = 0) {
        val cmdInt = cmd.toInt(16)
        val commandCreator = CommandCreator()
        if (flmCode != 0 && slmCode != 0) {
            val modeKey = KeyLight.KL_MODE
            modeKey.keyContent = arrayListOf<Byte>(flmCode.toByte(), slmCode.toByte())
            commandCreator.addKey(modeKey)
        }

        (CommandMapping.commandMap[cmdInt])?.let {
            if (it.size == 1) {
                it.keyContent = arrayListOf(value.toByte())
            } else if (it.size == 2) {
                it.keyContent = value.to2Byte()
            } else if (it.size == 4) {
                it.keyContent = value.to4Byte()
            } else {
                return
            }
            commandCreator.addKey(it)
        }
        val msg: ByteArray = commandCreator.create()
        // extraResend is added only when reSend is set. With retryTime 3 and extraResend 2 the
        // group gets 5 retries; with reSend false it gets 0 whatever extraResend is.
        MsgLooper.enqueue(delayTime){netrixManger.sendMessageToGroup(groupCode, msg, null, if (reSend) DataCenter.retryTime+extraResend else 0, false, false)}
        LogUtil.e("qjs 群组 控制 reSend =${reSend} msg=${msg.joinToString(separator = "") { String.format("%02x", it) }} delayTime=${delayTime}")
    }

    /**
     * Group version of the map overload, without delay or reSend parameters. It is queued at once
     * with DataCenter.retryTime retries.
     */
    fun sendLightControl(groupCode: Int, cmds: Map<String, Int>, flmCode: Int = 0, slmCode: Int = 0) {
        val commandCreator = CommandCreator()
        if (flmCode != 0 && slmCode != 0) {
            val modeKey = KeyLight.KL_MODE
            modeKey.keyContent = arrayListOf<Byte>(flmCode.toByte(), slmCode.toByte())
            commandCreator.addKey(modeKey)
        }
        val lambda: (String, Int) -> Unit = { key: String, value: Int ->
            val cmdInt = key.toInt(16)

            (CommandMapping.commandMap[cmdInt])?.let {
                if (it.size == 1) {
                    it.keyContent = arrayListOf(value.toByte())
                } else if (it.size == 2) {
                    it.keyContent = value.to2Byte()
                } else if (it.size == 4) {
                    it.keyContent = value.to4Byte()
                } else {
                    return@let
                }
                commandCreator.addKey(it)
            }
        }

        cmds.forEach(lambda)
        val msg: ByteArray = commandCreator.create()
        MsgLooper.enqueue(0){netrixManger.sendMessageToGroup(groupCode, msg, null,  DataCenter.retryTime, false, false)}
        LogUtil.e("qjs 群租控制 有重发 msg=${msg.joinToString(separator = "") { String.format("%02x", it) }}")

    }

    /**
     * Sends prebuilt keys to a group in list order, with retries set by reSend as in the
     * single-device list overload.
     */
    fun sendLightControl(groupCode: Int, list: List<ProtocolKey>, delayTime: Int = 0, reSend: Boolean = false) {
        val commandCreator = CommandCreator().also {
            list.forEach { protocolKey ->
                it.addKey(protocolKey)
            }
        }
        val msg: ByteArray = commandCreator.create()
        MsgLooper.enqueue(delayTime){netrixManger.sendMessageToGroup(groupCode, msg, null, if (reSend) DataCenter.retryTime else 0, false, false)}
        LogUtil.e("qjs  msg=${msg.joinToString(separator = "") { String.format("%02x", it) }} resend=${reSend} delayTime=${delayTime}")

    }

    //发项目
    fun sendToProject(lpid: Int,
                      list: List<ProtocolKey>,
                      delayTime: Int = 0,
                      reSend: Boolean = false) {
        // Keys go in list order, and the message goes to project lpid through
        // sendMessageToProject, with retries set by reSend.
        val commandCreator = CommandCreator().also {
            list.forEach { protocolKey ->
                it.addKey(protocolKey)
            }
        }
        val msg: ByteArray = commandCreator.create()
        MsgLooper.enqueue(delayTime) { netrixManger.sendMessageToProject(lpid, msg, null, if (reSend) DataCenter.retryTime else 0, false, false) }
        LogUtil.e("qjs  msg=${msg.joinToString(separator = "") { String.format("%02x", it) }} resend=${reSend} delayTime=${delayTime}")
    }
    //群组
    fun sendLightFullCmd(groupCode: Int, cmdList: List<String>, delayTime: Int = 0) {
        val dataContent = mutableListOf<Byte>()
        cmdList.forEach {
            dataContent.addAll(CmdUtil.convertValue(it))
        }
        val protocolKey = KeyLight.KL_ALL_DATA
        protocolKey.size = dataContent.size
        protocolKey.keyContent = dataContent
        val msg: ByteArray = CommandCreator().addKey(protocolKey).create()
        MsgLooper.enqueue(delayTime){netrixManger.sendMessageToGroup(groupCode,msg, null, DataCenter.retryTime, false,false)}
        LogUtil.e("qjs sendLightFullCmd（群组） 有重发 msg=${msg.joinToString(separator = "") { String.format("%02x", it) }} delayTime=${delayTime}")
    }

    /**
     * Builds a query with no keys and needReturn set. It is queued with MsgLooper's default delay
     * through the two-argument sendMessage, so no retry count is passed here.
     */
    fun sendCheckFWInfoMsg(mac: String) {
        val msg = 	CommandCreator().dataField(2).dataBehavior(1).needReturn(1).create()
        MsgLooper.enqueue { netrixManger.sendMessage(mac, msg) }
    }



    /**
     * Registers the device as receiver, loads the whole file data, then starts the transfer, in
     * that order.
     */
    fun transFormFile(mac: String, fid: ByteArray, file: ByteArray, fileName: ByteArray, ufi: ByteArray) {
        netrixManger.fileManger.addReceiver(mac)
        netrixManger.fileManger.initFile(fid, file, fileName, ufi)
        netrixManger.fileManger.start()
    }

    /**
     * Like transFormFile, but hands pre-split packages to initPackage instead of a whole file.
     */
    fun transFormFileWithPkg(mac: String, packages: List<ByteArray>,fid: ByteArray, file: ByteArray, fileName: ByteArray, ufi: ByteArray) {
        netrixManger.fileManger.addReceiver(mac)
        netrixManger.fileManger.initPackage(packages,fid, fileName, ufi)
        netrixManger.fileManger.start()
    }

    // 刻录版本
    fun sendMarkVersionMsg(mac: String, mVer: String) {
        // CmdUtil.convertValue turns the version text into the key content, and the message is
        // queued with a delay of 50.
        val protocolKey = KeyFud.KF_MVER
        protocolKey.keyContent = CmdUtil.convertValue(mVer).toMutableList()
        val msg = CommandCreator().dataField(2).dataBehavior(14).addKey(protocolKey).create()
        MsgLooper.enqueue(50) { netrixManger.sendMessage(mac, msg) }
    }

    fun sendAllFinishMsg(mac: String) {
        // A keyless message with a different dataBehavior number from the version message, also
        // queued with a delay of 50.
        val msg = CommandCreator().dataField(2).dataBehavior(12).create()
        MsgLooper.enqueue(50) { netrixManger.sendMessage(mac, msg) }
    }

    /**
     * value goes in as one byte through to1Byte. sendGetFixturePluginGroupMsg builds the same
     * message and changes only the destination.
     */
    fun sendGetFixturePluginMsg(mac: String, value: Int) {
        val protocolKey = KeyLight.KL_STATUS_EVENT
        protocolKey.keyContent = mutableListOf(value.to1Byte())
        val msg = CommandCreator().dataField(1).dataBehavior(3).needReturn(1).addKey(protocolKey).create()
        MsgLooper.enqueue(50) { netrixManger.sendMessage(mac, msg) }
    }

    fun sendGetFixturePluginGroupMsg(groupCode: Int, value: Int) {
        val protocolKey = KeyLight.KL_STATUS_EVENT
        protocolKey.keyContent = mutableListOf(value.to1Byte())
        val msg = CommandCreator().dataField(1).dataBehavior(3).needReturn(1).addKey(protocolKey).create()
        MsgLooper.enqueue(50) { netrixManger.sendMessageToGroup(groupCode, msg) }
    }

    /**
     * Puts a two-byte value into KL_ZOOM_CTRL and sends it to one device with the default delay.
     * sendGroupFixtureControl builds the same message for a group.
     */
    fun sendFixtureControl(mac: String, value: Int) {
        val protocolKey = KeyLight.KL_ZOOM_CTRL
        protocolKey.keyContent = value.to2Byte()
        val msg = CommandCreator().dataField(1).dataBehavior(5).addKey(protocolKey).create()
        MsgLooper.enqueue{netrixManger.sendMessage(mac,msg)}
    }

    fun sendGroupFixtureControl(groupCode: Int, value: Int) {
        val protocolKey = KeyLight.KL_ZOOM_CTRL
        protocolKey.keyContent = value.to2Byte()
        val msg = CommandCreator().dataField(1).dataBehavior(5).addKey(protocolKey).create()
        MsgLooper.enqueue{ netrixManger.sendMessageToGroup(groupCode, msg)}
    }

    /**
     * Unlike sendPanTiltControl, this method assigns no content to KL_PAN_TILT, so the query
     * carries whatever content the key already holds. It sets needReturn and waits a delay of 50.
     */
    fun sendGetPanTilt(mac: String) {
        val protocolKey = KeyLight.KL_PAN_TILT
        val msg = CommandCreator().dataField(1).dataBehavior(11).needReturn(1).addKey(protocolKey).create()
        MsgLooper.enqueue(50) { netrixManger.sendMessage(mac, msg)}
        LogUtil.e("qjs sendGetPanTilt msg=${msg.joinToString(separator = "") { String.format("%02x", it) }}")
    }

    /**
     * Group form of sendGetPanTilt, which builds the same query message.
     */
    fun sendGetPanTiltGroup(groupCode: Int) {
        val protocolKey = KeyLight.KL_PAN_TILT
        val msg = CommandCreator().dataField(1).dataBehavior(11).needReturn(1).addKey(protocolKey).create()
        MsgLooper.enqueue(50) { netrixManger.sendMessageToGroup(groupCode, msg) }
        LogUtil.e("qjs sendGetPanTiltGroup msg=${msg.joinToString(separator = "") { String.format("%02x", it) }}")
    }


    /**
     * data becomes the key content without any size adjustment here, and no retry count is passed
     * with the send.
     */
    fun sendPanTiltControl(mac: String, data: MutableList<Byte>) {
        val protocolKey = KeyLight.KL_PAN_TILT
        protocolKey.keyContent = data
        val msg = CommandCreator().dataField(1).dataBehavior(9).addKey(protocolKey).create()
        MsgLooper.enqueue{netrixManger.sendMessage(mac, msg)}
        LogUtil.e("qjs sendFixtureControl msg=${msg.joinToString(separator = "") { String.format("%02x", it) }}")
    }

    /**
     * Group form of sendPanTiltControl, which builds the same message.
     */
    fun sendGroupPanTiltControl(groupCode: Int, data: MutableList<Byte>) {
        val protocolKey = KeyLight.KL_PAN_TILT
        protocolKey.keyContent = data
        val msg = CommandCreator().dataField(1).dataBehavior(9).addKey(protocolKey).create()
        MsgLooper.enqueue{netrixManger.sendMessageToGroup(groupCode, msg)}
        LogUtil.e("qjs sendGroupFixtureControl msg=${msg.joinToString(separator = "") { String.format("%02x", it) }}")
    }

    const val deviceType = "netrix"
}
