/*
 * Pushes each device's stored last command list back to the lights of a scene over three passes:
 * usr devices (any deviceType other than "feasy" or "netrix"), feasy devices and groups, and the
 * Netrix project. initList sorts the items into these buckets. start shows a progress dialog,
 * registers auto-connect and scan listeners, estimates the total time for a ProgressCounter, and
 * then starts the usr and Netrix passes. The feasy pass waits until the usr pass has finished and
 * the feasy host is ready, then sends in order with delays from getFullCmdConsumeTime and
 * getWait24gTime. Each pass sets its own completion flag and calls callComplete, which tears
 * everything down once all three flags are set.
 */
package com.mimerex.index.nanhelper

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.netrix.KeyLight
import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.common.util.ProgressCounter
import com.mimerex.common.widget.ConfigLoadingDialog
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.operator.interfaces.ILinkCompute
import com.mimerex.index.operator.linkcompute.GroupEffectCompute
import com.mimerex.index.operator.linkcompute.PixelCompute
import com.mimerex.index.utils.toLt1000Dim
import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.utils.to1Byte
import com.mimerex.nanlinksdk.utils.to2Byte
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * code is used as the scene or project code in wake, 24G and transmitter messages; sceneMeshAddr
 * is the group address for the wake broadcast and the transmitter subscription.
 */
class SyncSceneConnector2(
    val context: Context,
    val scope: LifecycleCoroutineScope,
    val code: Int,
    val sceneMeshAddr: Int
) {
    /**
     * Holds the items passed to initList and is read only while initList sorts them, so initList
     * must run before start.
     */
    private lateinit var list: List<MultiItemEntity>
    /**
     * Holds feasy Devices and any group with at least one feasy member; groups never go to
     * usrList, even when they have members of other types.
     */
    private var feasyList: MutableList<MultiItemEntity> = mutableListOf()
    private var usrList: MutableList<Device> = mutableListOf()
    private var hasNetrix: Boolean = false
    /**
     * The three completion flags gate callComplete. initList sets a flag to true at once when its
     * bucket is empty, so that pass is never waited on.
     */
    private var isUsrComplete: Boolean = false
    private var isFeasyComplete: Boolean = false
    private var isNetrixComplete: Boolean = false
    /**
     * isFeasyReady is set when the host is already connected or auto-connects later. isFeasyStart
     * makes the feasy pass run once, although startFeasy is reached from both the usr pass and the
     * auto-connect callback.
     */
    private var isFeasyReady: Boolean = false
    private var isFeasyStart: Boolean = false
    private var scanProgress: Long = 0L
    /**
     * This is the remaining scan budget in ms. start reduces it by the time since
     * ScannerHelper.startTime; for example, a scan begun 5000 ms earlier leaves 15000.
     */
    private var scanEndTime: Long = 20000L
    private var configLoadingDialog: ConfigLoadingDialog? = null
    private var onComplete: (() -> Unit)? = null
    private var onOptPositionSet: (() -> Unit)? = null
    private var progressCounter: ProgressCounter? = null
    private var linkCompute: ILinkCompute? = null
    /**
     * This value is shared across groups. setAllXY must refresh it for each group before
     * getPosition reads it.
     */
    private var allX: Int = 0
    /**
     * Set by the first callComplete that finds all flags true, so teardown and onComplete run
     * once.
     */
    private var isDone: Boolean = false

    /**
     * Creates the non-cancelable dialog on first use and reuses it after that. context must be an
     * Activity, because the cast fails otherwise.
     */
    private fun showConfigDialog() {
        if (configLoadingDialog == null) {
            val resource = context.resources
            val tips = resource.getString(R.string.connect_scene_config)
            configLoadingDialog = ConfigLoadingDialog(tips).cancelable(false)
        }
        configLoadingDialog!!.showInActivity(context as Activity)
        configLoadingDialog?.updProgress("0%")
    }

    /**
     * Sorts each item into a bucket. A plain Device whose deviceType is neither "feasy" nor
     * "netrix" goes to usrList, while a group only sets feasy or Netrix state. Any item with a
     * type-1 device sets TransmitterManger.commandSent.
     */
    fun initList(lst: List<MultiItemEntity>): SyncSceneConnector2 {
        list = lst
        for (item in list) {
            if (item is DeviceGroup) {
                if (item.devices.any { it.deviceType == "feasy" }) {
                    feasyList.add(item)
                }
                if (item.devices.any { it.deviceType == "netrix" }) {
                    hasNetrix = true
                }
                if (item.devices.any { it.type == 1 }) {
                    TransmitterManger.commandSent = true
                }
            } else if (item is Device) {
                if (item.deviceType == "feasy") {
                    feasyList.add(item)
                } else if (item.deviceType == "netrix") {
                    hasNetrix = true
                } else {
                    usrList.add(item)
                }
                if (item.type == 1) {
                    TransmitterManger.commandSent = true
                }
            }
        }
        // Marking an empty bucket complete here lets callComplete finish without waiting for a
        // pass that has nothing to send.
        if (feasyList.isEmpty()) {
            isFeasyComplete = true
        }
        if (usrList.isEmpty()) {
            isUsrComplete = true
        }
        if (!hasNetrix) {
            isNetrixComplete = true
        }
        return this
    }

    /**
     * Builder style: returns this so the calls can be chained before start.
     */
    fun complete(block: () -> Unit): SyncSceneConnector2 {
        onComplete = block
        return this
    }

    /**
     * The block is invoked only inside startNetrix, after the Netrix project has been brought to
     * the foreground and woken.
     */
    fun OptPositionSet(block: () -> Unit): SyncSceneConnector2 {
        onOptPositionSet = block
        return this
    }

    /**
     * Call this after initList. The dialog, listeners and scanEndTime must be in place before
     * initProgressCounter reads them, and before the passes begin.
     */
    fun start() {
        showConfigDialog()
        // If the feasy host connects after start, this callback marks it ready, subscribes the
        // transmitter, and tries startFeasy. startFeasy still returns early until the usr pass is
        // done.
        HostManger.autoConnectListener = object : HostManger.IAutoConnectListener {
            override fun onAutoConnectSuccess() {
                isFeasyReady = true
                LogUtil.d("自动连接成功，可以开始同步数据")
                scanProgress = 20000L
                transmitterSubscribe()
                LogUtil.d("--------自动连接完成，开始飞易通")
                startFeasy()
            }
        }
        // The listener is registered under the same key that callComplete uses to remove it. When
        // the feasy scan finishes without a host connection, the feasy pass is given up and the
        // Netrix flag is also forced to complete.
        ScannerHelper.addListener(
            "SyncSceneConnector2",
            object : ScannerHelper.IScanListener {
                override fun onScanFinish(type: String) {
                    if (type == "feasy") {
                        isNetrixComplete = true
                        if (!HostManger.checkConnected()) {
                            isFeasyComplete = true
                            callComplete()
                            LogUtil.d("超过时间还没有自动连接成功，默认全部飞易通失败")
                        }
                    }
                }

                override fun onDeviceFound(devices: List<NanBluetoothDevice>, b: Boolean) {
                }
            })
        LogUtil.d("SyncSceneConnector-：${HostManger.checkConnected()}")
        // A scan runs only when there is feasy work and no host connection; otherwise the feasy
        // side counts as ready at once.
        if (!HostManger.checkConnected() && feasyList.isNotEmpty()) {
            ScannerHelper.startScan()
            scanEndTime = 20000 - (System.currentTimeMillis() - ScannerHelper.startTime)
        } else {
            isFeasyReady = true
        }
        // Must come after scanEndTime is computed, because the estimate adds scanEndTime for each
        // pending host connection.
        initProgressCounter()
        LogUtil.d("开始：$isUsrComplete,$isNetrixComplete,$isFeasyComplete")
        // startUsr goes straight to startFeasy when there are no usr devices.
        startUsr()
        // Netrix starts now if its host is connected; otherwise it starts when the host connects.
        // callComplete clears this hook again.
        if (NetrixHostManger.isHostConnected()) {
            LogUtil.d("Netrix 主连已连接")
            startNetrix()
        } else {
            NetrixHostManger.onConnectSuccess = {
                LogUtil.d("Netrix 主连连接成功")
                startNetrix()
            }
        }
    }

    /**
     * Sums the expected duration of every send into a ProgressCounter that drives the dialog
     * percentage. For example, with the host connected, one usr device and one version-0 feasy
     * Device whose command list starts with "10" (mode 16, two blocks), the total is 3000 + 800 =
     * 3800 ms.
     */
    private fun initProgressCounter() {
        var progressTime = 0L
        if (feasyList.isNotEmpty() && !HostManger.checkConnected()) {
            progressTime += scanEndTime
        }
        if (hasNetrix && !NetrixHostManger.isHostConnected()) {
            progressTime += scanEndTime
        }
        progressTime += usrList.size * 3000
        for (item in feasyList) {
            if (item is Device) {
                // Version-0 devices are counted whatever their type; other versions are counted
                // only for type 1.
                if (item.protocolVersion == 0) {
                    progressTime += getFullCmdConsumeTime(item.lastCmdList)
                } else {
                    if (item.type != 1) {
                        continue
                    }
                    progressTime += getFullCmdConsumeTime(item.lastCmdList)
                }
            } else if (item is DeviceGroup) {
                // Parallel groups add one 400 ms slot, and serial groups add 600 ms per device.
                // The devices are sorted by index here, in the same order startFeasy later uses.
                if (hasProtocolVersion0(item)) {
                    progressTime += if (item.linkType == 0) {
                        400
                    } else {
                        if (item.devices.size > 1) {
                            item.devices.sortBy { it.index }
                        }
                        item.devices.size * 600
                    }
                    progressTime += getWait24gTime(item.devices.count { it.type == 1 })
                    progressTime += getFullCmdConsumeTime(item.lastCmdList)
                    if (item.devices.none { it.type == 1 }) {
                        continue
                    }
                    if (TransmitterManger.current == null) {
                        continue
                    }
                    progressTime += getFullCmdConsumeTime(item.lastCmdList)
                } else {
                    progressTime += getWait24gTime(item.devices.count { it.type == 1 }) + 600
                    if (item.devices.none { it.type == 1 }) {
                        continue
                    }
                    if (TransmitterManger.current == null) {
                        continue
                    }
                    progressTime += getWait24gTime(item.devices.count { it.type == 1 })
                    progressTime += getFullCmdConsumeTime(item.lastCmdList)
                }
            }
        }
        // A 400 ms floor keeps the counter from running with a zero duration when there is nothing
        // to send.
        if (progressTime == 0L) {
            progressTime = 400L
        }
        // On timeout the Netrix flag is forced to true. Teardown still happens only if the usr and
        // feasy flags are also set.
        progressCounter = ProgressCounter().consume(progressTime).progressChange {
            val progress = it.toInt()
            configLoadingDialog?.updProgress("${progress}%")
        }.timeOut {
            isNetrixComplete = true
            callComplete()
        }
        progressCounter?.start()
    }

    /**
     * Broadcasts the wake option to sceneMeshAddr, using a mac string built from code. It is sent
     * once at the start of the feasy pass and followed by a 400 ms wait.
     */
    private fun wakeUpDevice() {
        NanMessage()
            .mac("scene$code")
            .option(0x72)
            .valueByte(0x00)
            .channel(0xffff)
            .sendGroup(sceneMeshAddr)
    }

    /**
     * Sends the quick-jump key with a single zero content byte to project code, passing 50 through
     * to sendToProject.
     */
    private fun wakeUpNetrixDevice() {
        val kl = KeyLight.KL_QUICK_JUMP
        kl.setKeyContent(mutableListOf<Byte>(0))
        NetrixLightSdk.sendToProject(code, listOf(kl), 50)
    }

    /**
     * True if any type-0 member uses protocol version 0, or if the group has a type-1 member and
     * the current transmitter is on version 0. This chooses between the full group path and the
     * 24G-only path in startFeasy.
     */
    private fun hasProtocolVersion0(item: DeviceGroup): Boolean {
        val has = item.devices.any { it.type == 0 && it.protocolVersion == 0 }
        if (item.devices.firstOrNull { it.type == 1 } != null && TransmitterManger.current?.protocolVersion == 0) {
            return true
        }
        return has
    }

    /**
     * Sends to usr devices one at a time with 3000 ms between them, matching the 3000 ms per
     * device in the estimate. The flag is set before startFeasy, because startFeasy returns early
     * while it is false.
     */
    private fun startUsr() {
        if (isUsrComplete) {
            LogUtil.d("--------不存在有人设备，直接开始飞易通")
            startFeasy()
            return
        }
        scope.launch {
            usrList.forEach {
                sendFullCmd(it)
                delay(3000)
            }
            LogUtil.d("--------有人设备发送完成，开始飞易通")
            isUsrComplete = true
            startFeasy()
        }
    }

    /**
     * The flag is set as soon as the delayed coroutine is launched, so completion does not wait
     * for the 900 ms wake sequence. If onScanFinish or the timeout set the flag first, the wake
     * steps are skipped entirely.
     */
    private fun startNetrix() {
        if (!isNetrixComplete) {
            scope.launch {
                delay(800)
                NetrixLightSdk.netrixManger.setProjectForeground(code)
                delay(100)
                wakeUpNetrixDevice()
                onOptPositionSet?.invoke()
            }
            isNetrixComplete = true
        }
        callComplete()
    }

    /**
     * Runs only when the usr pass is done, the host is ready and the pass has not yet started.
     * Whichever caller meets all three conditions first runs it.
     */
    private fun startFeasy() {
        if (!isUsrComplete || !isFeasyReady || isFeasyStart) {
            return
        }
        isFeasyStart = true
        scope.launch {
            wakeUpDevice()
            delay(400)
            for (feasy in feasyList) {
                if (feasy is Device) {
                    LogUtil.d("feasy=$feasy")
                    // For version 0, type-0 devices are sent directly and other types need a
                    // transmitter. For other versions, only type-1 devices with a transmitter are
                    // sent, and the rest are skipped.
                    if (feasy.protocolVersion == 0) {
                        if (feasy.type != 0 && TransmitterManger.current == null) {
                            continue
                        }
                        sendFullCmd(feasy)
                        delay(getFullCmdConsumeTime(feasy.lastCmdList))
                    } else if (feasy.type == 1 && TransmitterManger.current != null) {
                        sendFullCmd(feasy)
                        delay(getFullCmdConsumeTime(feasy.lastCmdList))
                    }
                } else if (feasy is DeviceGroup) {
                    // Full path: choose the compute and refresh allX, set positions (one parallel
                    // command, or one command per device in index order), register the 24G group,
                    // then send the group data. The two send helpers already wait
                    // getFullCmdConsumeTime themselves, so each delay after them doubles that
                    // wait.
                    if (hasProtocolVersion0(feasy)) {
                        initLinkCompute(feasy)
                        delay(400)
                        setAllXY(feasy)
                        //发送组分配地址命令
                        if (feasy.linkType == 0) {
                            //并联设置坐标
                            sendParallelCmd(feasy)
                            delay(200)
                        } else {
                            //串联设置坐标
                            if (feasy.devices.size > 1) {
                                feasy.devices.sortBy { it.index }
                            }
                            sendPosition(feasy)
                        }
                        //发送组的24G设置命令
                        if (setOpt24gGroup(feasy)) {
                            delay(getWait24gTime(feasy.devices.count { it.type == 1 }))
                            sendGroupFullCmdToTB(feasy)
                            delay(getFullCmdConsumeTime(feasy.lastCmdList))
                        }
                        sendGroupFullCmd(feasy)
                        delay(getFullCmdConsumeTime(feasy.lastCmdList))
                    } else {
                        // Without version 0, no position or direct group command is sent; the
                        // group reaches the lights only through the transmitter route.
                        initLinkCompute(feasy)
                        setAllXY(feasy)
                        if (setOpt24gGroup(feasy)) {
                            delay(getWait24gTime(feasy.devices.count { it.type == 1 }))
                            sendGroupFullCmdToTB(feasy)
                            delay(getFullCmdConsumeTime(feasy.lastCmdList))
                        }
                    }
                }
            }
            // Set only after every item in the loop has been handled.
            isFeasyComplete = true
            callComplete()
        }
    }

    /*
  发送并联坐标算法
   */
    private fun sendParallelCmd(feasy: DeviceGroup) {
        // x is 0 if any member is type 0 and 1 otherwise. All six position bytes are zero, and the
        // command goes to groupAddr.
        val key: Byte = 0
        val x = if (feasy.devices.any { it.type == 0 }) 0 else 1
        NanCmd.optPosition(
            feasy.id.toString(),
            "feasy",
            x, arrayListOf(key, key, key, key, key, key), feasy.groupCode
        ).sendGroup(feasy.groupAddr)
    }

    /*
    设置坐标
     */
    private suspend fun sendPosition(feasy: DeviceGroup) {
        // i counts every device, so each type-0 device's position is taken from its place in the
        // sorted list, including type-1 devices. Only type-0 devices get a command and a 600 ms
        // wait.
        for (i in 0 until feasy.devices.size) {
            val t = feasy.devices[i]
            if (t.type == 0) {
                NanCmd.optPosition(
                    t.mac, t.deviceType, t.type, getPosition(feasy, i), t.channel.toInt()
                ).send()
                delay(600)
            }
        }
    }

    /*
    发送组的全数据
     */
    private suspend fun sendGroupFullCmd(item: DeviceGroup): Boolean {
        // An empty command list returns false without sending. Field 1 is replaced with the dim
        // value as four lowercase hex digits, for example 300 becomes "012c", after toLt1000Dim
        // for LT_1000. Lists of two or fewer fields are not sent, but the method still waits and
        // returns true.
        if (item.lastCmdList == "") {
            return false
        }
        val cmdList = item.lastCmdList.split(",").toMutableList()
        if (cmdList.size > 2) {
            cmdList[1] = String.format(
                "%04x", if (item.luminance == "LT_1000") {
                    item.getDim().toLt1000Dim()
                } else {
                    item.getDim()
                }
            )
            MessageHelper.sendFullCmd(
                TargetDevice(
                    item.id.toString(),
                    "feasy",
                    item.groupCode.toString(),
                    item.groupAddr,
                    isGroup = true,
                    lightType = if (item.devices.any { it.type == 1 }) 1 else 0
                ), cmdList
            )
        }
        val time = getFullCmdConsumeTime(item.lastCmdList)
        delay(time)
        return true
    }

    /*
        发送组的全数据到发射器
     */
    private suspend fun sendGroupFullCmdToTB(item: DeviceGroup): Boolean {
        // This is the same rewrite as sendGroupFullCmd, but addressed to the transmitter's mac
        // with the group code. It returns false when there is no transmitter.
        if (TransmitterManger.current == null) {
            return false
        }
        if (item.lastCmdList == "") {
            return false
        }
        val cmdList = item.lastCmdList.split(",").toMutableList()
        if (cmdList.size > 2) {
            cmdList[1] = String.format(
                "%04x", if (item.luminance == "LT_1000") {
                    item.getDim().toLt1000Dim()
                } else {
                    item.getDim()
                }
            )
            MessageHelper.sendFullCmd(
                TargetDevice(
                    TransmitterManger.current!!.mac,
                    "feasy",
                    item.groupCode.toString(),
                    lightType = 1
                ), cmdList
            )
        }
        val time = getFullCmdConsumeTime(item.lastCmdList)
        delay(time)
        return true
    }

    /**
     *子灯发送全数据
     */
    private suspend fun sendFullCmd(item: Device): Boolean {
        LogUtil.d(TAG, "发送全数据：${item.mac}")
        if (item.isQuitMesh == 1) {
            return false
        }
        if (item.type == 1) {
            TransmitterManger.current?.apply {
                addDeviceInTransmitter(this, item)
            }
        }
        if (item.lastCmdList != "") {
            if (item.type == 0) {
                val cmdList = item.lastCmdList.split(",").toMutableList()
                if (cmdList.size > 2) {
                    cmdList[1] = String.format(
                        "%04x", if (item.luminance == "LT_1000") {
                            item.getDim().toLt1000Dim()
                        } else {
                            item.getDim()
                        }
                    )
                    MessageHelper.sendFullCmd(
                        TargetDevice(
                            item.mac,
                            item.deviceType,
                            item.channel
                        ), cmdList
                    )
                }
            } else if (item.type == 1) {
                TransmitterManger.current?.apply {
                    val cmdList = item.lastCmdList.split(",").toMutableList()
                    if (cmdList.size > 2) {
                        cmdList[1] = String.format(
                            "%04x", if (item.luminance == "LT_1000") {
                                item.getDim().toLt1000Dim()
                            } else {
                                item.getDim()
                            }
                        )
                        MessageHelper.sendFullCmd(
                            TargetDevice(
                                this.mac,
                                this.deviceType,
                                item.channel,
                                lightType = 1
                            ), cmdList
                        )
                    }
                }
            }
            return true
        }
        return false
    }

    /*
        每一步用的时间
     */
    private fun getFullCmdConsumeTime(cmd: String): Long {
        // The first field is read as a hex mode. Above 13, the time is 400 ms for each started
        // block of 8; for example, "1e" is 30, (30 + 7) / 8 = 4, which gives 1600 ms. Otherwise
        // the time is 400 ms. A non-hex first field throws.
        if (cmd != "") {
            val mode = cmd.split(",")[0].toInt(16)
            if (mode > 13) {
                val len = (mode + 7) / 8
                return 400L * len
            }
        }
        return 400L
    }

    /*
    把灯加入到组
     */
    private suspend fun setOpt24gGroup(group: DeviceGroup): Boolean {
        // Builds nine bytes per type-1 device: two channel bytes, one id byte and six position
        // bytes, which are zeros for parallel groups. pos counts every device in index order, so
        // positions include type-0 places. Returns whether a transmitter was available to receive
        // the command.
        var pos = 0
        val list = mutableListOf<Byte>()
        group.devices.sortedBy { it.index }.forEach {
            if (it.type == 1) {
                list.addAll(it.channel.toInt().to2Byte())
                list.add((it.deviceId.toInt(16) - 0xfffff0).to1Byte())
                if (group.linkType == 0) {
                    list.addAll(listOf(0, 0, 0, 0, 0, 0))
                } else {
                    list.addAll(getPosition(group, pos))
                }
            }
            pos++
        }
        return if (TransmitterManger.current != null) {
            NanCmd.optSet24gGroup(
                TransmitterManger.current!!.mac,
                TransmitterManger.current!!.deviceType,
                group.groupCode,
                group.devices.count { it.type == 1 },
                list,
                code,
                TransmitterManger.current!!.channel.toInt()
            )
            true
        } else {
            false
        }
    }

    /**
     * Estimates the 24G send time from the nine-byte-per-device payload. For size 2: 22 bytes,
     * pack 0, len 28, 28 / 8 = 3, which gives 1200 ms. For size 10: 94 bytes, pack 1, len 106,
     * which gives 13 × 400 + 200 = 5400 ms.
     */
    private fun getWait24gTime(size: Int): Long {
        return if (size == 0) {
            0L
        } else {
            val pack = (4 + size * 9) / 0x5a
            val len = (4 + size * 9 + (pack + 1) * 6)
            len / 8 * 400L + 200L * pack
        }
    }

    /*
    将灯是否加入到24g的组
     */
    private fun addDeviceInTransmitter(
        box: Device,
        device: Device
    ) {
        // Sends the device's id byte and the scene code to the transmitter box on the device's own
        // channel.
        NanMessage()
            .mac(box.mac)
            .deviceType(box.deviceType)
            .option(0x5e)
            .lightType(1)
            .valueArray(
                mutableListOf<Byte>(
                    (device.deviceId.toInt(16) - 0xfffff0).to1Byte(),
                    code.to1Byte()
                )
            )
            .channel(device.channel.toInt())
            .send()
    }

    private fun callComplete() {
        LogUtil.d("callComplete:$isUsrComplete,$isNetrixComplete,$isFeasyComplete")
        // Only the call that finds all three flags set tears down. It stops progress, drops the
        // scan listener under the same key it was added with, clears the Netrix and auto-connect
        // callbacks, then fires onComplete on the main thread.
        if (isUsrComplete && isNetrixComplete && isFeasyComplete && !isDone) {
            isDone = true
            scope.launch(Dispatchers.Main) {
                configLoadingDialog?.updProgress("100%")
                configLoadingDialog?.updProgressValue(100)
                progressCounter?.stop()
                ScannerHelper.removeListener("SyncSceneConnector2")
                NetrixHostManger.onConnectSuccess = null
                HostManger.autoConnectListener = null
                configLoadingDialog?.dismiss()
                onComplete?.invoke()
            }
        }
    }

    /**
     * Called only from the auto-connect callback. Subscribes the current transmitter's mac to
     * sceneMeshAddr, and does nothing when there is no transmitter.
     */
    private fun transmitterSubscribe() {
        if (TransmitterManger.current != null) {
            NanBluetoothManger.getInstance().subscribe(
                TransmitterManger.current!!.mac,
                sceneMeshAddr
            )
        }
    }

    /*
    选择创建算法
     */
    private fun initLinkCompute(item: DeviceGroup) {
        // If the third field of the command list is hex 9, GroupEffectCompute is chosen; otherwise
        // PixelCompute is chosen. This replaces the shared compute for each group, so it must run
        // before setAllXY and getPosition.
        linkCompute = if (getIsInGroupEffect(item.lastCmdList)) {
            GroupEffectCompute()
        } else {
            PixelCompute()
        }
    }

    private fun getIsInGroupEffect(cmd: String): Boolean {
        val list = cmd.split(",")
        if (list.size > 2) {
            val mode = list[2].toInt(16)
            if(mode==9){
                return true
            }
        }
        return false
    }

    /*
    第一步：获取组最大的X，并不是所有灯数目
     */
    private fun setAllXY(item: DeviceGroup) {
        // If no compute is set, allX keeps the previous group's value.
        linkCompute?.apply {
            allX = this.getAllX(item)
        }
    }

    /*
    第二步：获取转换后的坐标
     */
    private fun getPosition(item: DeviceGroup, pos: Int): List<Byte> {
        // With no compute, an empty list is returned, so setOpt24gGroup then adds no position
        // bytes for that device.
        linkCompute?.apply {
            return getPosition(allX, pos, item)
        }
        return mutableListOf()
    }

    companion object {
        const val SCAN_TIMES = 1
        /**
         * Used as the log tag in sendFullCmd.
         */
        const val TAG = "SyncSceneConnector2"
    }
}
