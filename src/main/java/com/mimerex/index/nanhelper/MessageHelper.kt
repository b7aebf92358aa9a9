/*
 * Turns control requests for a TargetDevice into frames on two transports: Netrix lights go
 * through NetrixLightSdk, and all other lights go through NanMessage on the mesh. Both command
 * paths pass through later, which runs the send at once on the caller's thread or posts it to the
 * main looper after the largest requested wait. Group targets use the group channel and may also
 * reach the current transmitter and any Netrix members.
 */
package com.mimerex.index.nanhelper

import android.os.Handler
import android.os.Looper
import com.mimerex.common.nancmd.CmdUtil
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.queue.MsgLooper

/**
 * 向控制目标（单灯或组）发送普通命令与全数据。
 * 普通命令：cmd 为十六进制的选项码；isUp / byteCount 为值的字节数（0 = 2 字节）；time / delay / delayMillis 为发送前等待的毫秒数；
 * delayTime 为渐变时间；reSend / isEnd / roundFinish 表示一次调节的最后一帧（Netrix 需重发确认）。
 */
object MessageHelper {
    /** 全数据的选项码 */
    const val OPT_FULL_CMD = 0x70

    /**
     * Created on first use and bound to the main looper, so delayed sends run on the main thread.
     */
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun sendNormalCmd(
        device: TargetDevice, cmd: String, value: Int, isUp: Int = 0, time: Int = 0, reSend: Boolean = false,
        byteCount: Int = 0, delay: Int = 0, delayMillis: Int = 0, delayTime: Int = 0, isEnd: Boolean = false,
        roundFinish: Boolean = false, toTemp: Boolean = false, isFadeCmd: Int = 0, useRedoAndUndoEffectCmd: Boolean = false
    ) {
        // The first positive value of byteCount and isUp sets the width; otherwise the width is 2
        // bytes.
        val size = listOf(byteCount, isUp).firstOrNull { it > 0 } ?: 2
        // Big-endian: value 0x1234 at width 2 gives [0x12, 0x34], and width 1 keeps only 0x34.
        val bytes = (size - 1 downTo 0).map { (value shr (8 * it)).toByte() }
        sendNormalCmd(device, cmd, bytes, 0, time, reSend, 0, delay, delayMillis, delayTime, isEnd, roundFinish, toTemp, isFadeCmd, useRedoAndUndoEffectCmd)
    }

    fun sendNormalCmd(
        device: TargetDevice, cmd: String, value: List<Byte>, isUp: Int = 0, time: Int = 0, reSend: Boolean = false,
        byteCount: Int = 0, delay: Int = 0, delayMillis: Int = 0, delayTime: Int = 0, isEnd: Boolean = false,
        roundFinish: Boolean = false, toTemp: Boolean = false, isFadeCmd: Int = 0, useRedoAndUndoEffectCmd: Boolean = false
    ) {
        // Any of the three flags marks the frame as the last one for Netrix.
        val last = reSend || isEnd || roundFinish
        // Only the largest of the three waits counts: time 100 with delay 300 waits 300 ms.
        later(maxOf(time, delay, delayMillis)) {
            if (device.deviceType == "netrix") {
                if (device.isGroup) NetrixLightSdk.sendLightControl(device.ch.toInt(), cmd, value.toMutableList(), delayTime, last)
                else NetrixLightSdk.sendLightControl(device.address, cmd, value.toMutableList(), delayTime, last)
            } else {
                mesh(device, cmd.toInt(16), value)
            }
            // A group with Netrix members also sends the command to them on the group channel, on
            // top of the branch above.
            if (device.isGroup && device.netrixCount > 0) {
                NetrixLightSdk.sendLightControl(device.ch.toInt(), cmd, value.toMutableList(), delayTime, last)
            }
        }
    }

    /** 全数据：每项为十六进制文本，netrix 走 KL_ALL_DATA，其它走网格 */
    fun sendFullCmd(device: TargetDevice, cmdList: MutableList<String>, gap: Int = device.commandGapTime.toInt()) {
        // Each hex item is converted to bytes before later runs; the bytes are used only on the
        // mesh path.
        val bytes = cmdList.flatMap { CmdUtil.convertValue(it) }
        later(0) {
            if (device.deviceType == "netrix") {
                if (device.isGroup) NetrixLightSdk.sendLightFullCmd(device.ch.toInt(), cmdList, gap)
                else NetrixLightSdk.sendLightFullCmd(device.address, cmdList)
            } else {
                mesh(device, OPT_FULL_CMD, bytes)
            }
            // Same extra send to Netrix members as for normal commands.
            if (device.isGroup && device.netrixCount > 0) NetrixLightSdk.sendLightFullCmd(device.ch.toInt(), cmdList, gap)
        }
    }

    /** 心跳（取时间），发出后回调 onSent */
    fun sendHeartBeat(mac: String, deviceType: String, onSent: () -> Unit) {
        // onSent runs in the same queued task, right after the heartbeat send call returns.
        MsgLooper.enqueueMid {
            NanBluetoothManger.getInstance().sendHeartBeat(mac, deviceType)
            onSent()
        }
    }

    private fun mesh(device: TargetDevice, option: Int, value: List<Byte>) {
        val message = NanMessage().mac(device.address).deviceType(device.deviceType).cmdType(1)
            .option(option).lightType(device.lightType).valueArray(value)
        // Group frames use channel 0x8000 | group number, so ch "5" becomes 0x8005.
        if (device.isGroup) {
            // 组通道：0x8000 | 组号
            message.channel(0x8000 or device.ch.toInt()).sendGroup(device.meshAddress)
            // 组内有经发射器的灯：再发一份给当前发射器
            if (device.lightType == 1) TransmitterManger.current?.let {
                NanMessage().mac(it.mac).deviceType(it.deviceType).cmdType(1).option(option).lightType(1)
                    .valueArray(value).channel(0x8000 or device.ch.toInt()).send()
            }
        } else {
            // A non-numeric ch falls back to channel 0.
            message.channel(device.ch.toIntOrNull() ?: 0).send()
        }
    }

    private fun later(ms: Int, block: () -> Unit) {
        // A zero or negative wait runs the block on the calling thread before this returns.
        if (ms > 0) handler.postDelayed(block, ms.toLong()) else block()
    }
}
