/*
 * Replays each scene item's last stored command to the lights while a non-cancelable progress
 * dialog is shown. Callers chain initList, then complete, then start. initList splits the items
 * into a feasy list and a usr list. start waits for a host connection, scanning if there is none,
 * then runs a 200 ms tick loop that sends one usr item or one feasy item per tick. A group first
 * gets a link computer, its positions and a 2.4G group setup, and later feasy sends wait out the
 * delay that setup sets. When both lists are flagged done, callComplete tears everything down and
 * runs the callback.
 */
package com.mimerex.index.nanhelper

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.CountDownTimer
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.util.ProgressCounter
import com.mimerex.common.widget.ConfigLoadingDialog
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.DeviceGroup
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.operator.interfaces.ILinkCompute
import com.mimerex.index.operator.linkcompute.GroupEffectCompute
import com.mimerex.index.operator.linkcompute.PixelCompute
import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.utils.to1Byte
import com.mimerex.nanlinksdk.utils.to2Byte

@Deprecated("Deprecated", ReplaceWith("SyncSceneConnector2"))
class SyncSceneConnector(val context: Context, val scope: LifecycleCoroutineScope, val code: Int, val sceneMeshAddr: Int) {
    /**
     * Drives the send loop in startClock and is tied to the given lifecycle scope; callComplete
     * stops it.
     */
    private val countDownTimer = CountDownTimer(scope)

    /** 等待2.4G开组完成的截止时间  */
    private var wait24gDelayTime: Long = 0


    /**
     * Holds both DeviceGroup entries and single feasy Device entries, in input order.
     */
    private val feasyList: MutableList<MultiItemEntity> = ArrayList() //飞易通集合
    private val usrList: MutableList<Device> = ArrayList() //有人集合
    private var onComplete: (() -> Unit)? = null
    /**
     * Set to true by initList when its list is empty, so an empty side never blocks callComplete.
     */
    private var isFeasyComplete = false
    private var isUsrComplete = false
    /**
     * Ticks up 200 per clock tick and jumps to 20000 on auto-connect; read with scanEndTime by
     * updProgress as the scan half of the progress.
     */
    private var scanProgress = 0L
    private var scanEndTime = 20000L
    private var allDeviceCount = 0L

    /**
     * Counts items sent from either list, measured against allDeviceCount in updProgress.
     */
    private var progress = 0L
    private var fIdx = 0
    private var usrIdx = 0

    /**
     * Position inside a 16-tick cycle, from 0 to 15.
     */
    private var count = 0

    private var progressCounter: ProgressCounter? = null

    private lateinit var list: List<MultiItemEntity>

    /**
     * Feasy items are held back until a host is connected, either at start or through the
     * auto-connect callback.
     */
    private var isFeasyReady = false


    private var configLoadingDialog: ConfigLoadingDialog? = null

    /**
     * Replaced for each group by initLinkCompute, which must run before setAllXY and getPosition.
     */
    private lateinit var linkCompute: ILinkCompute
    private var allX = 0

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
     * the dialog is built once and then reused.
     */
    private fun showConfigDialog() {
        if (configLoadingDialog == null) {
            configLoadingDialog = ConfigLoadingDialog(context.resources.getString(R.string.connect_scene_config)).cancelable(false)
        }
        configLoadingDialog!!.showInActivity(context as Activity)
        configLoadingDialog?.updProgress("0%")
    }

    /**
     * Groups with no devices are skipped, but they still count toward allDeviceCount. Any item
     * with a type-1 device marks the transmitter command as sent.
     */
    fun initList(lst: List<MultiItemEntity>): SyncSceneConnector {
        this.list = lst
        for (i in lst) {
            if (i is DeviceGroup) {
                if (i.devices.isNotEmpty()) {
                    feasyList.add(i)
                }
                if (i.devices.any { it.type == 1 }) {
                    TransmitterManger.setCommandSent(true)
                }
            } else if (i is Device) {
                if (i.deviceType == "feasy") {
                    feasyList.add(i)
                } else {
                    usrList.add(i)
                }
                if (i.type == 1) {
                    TransmitterManger.setCommandSent(true)
                }
            }

            allDeviceCount++
        }
        if (feasyList.isEmpty()) {
            isFeasyComplete = true
        }
        if (usrList.isEmpty()) {
            isUsrComplete = true
        }

        return this
    }


    /**
     * Stores the callback that callComplete runs after teardown.
     */
    fun complete(block: () -> Unit): SyncSceneConnector {
        this.onComplete = block

        return this
    }

    /**
     * The order is dialog, listeners, scan check, progress counter and clock, so the listeners are
     * in place before scanning or sending begins.
     */
    fun start() {

        showConfigDialog()

        // On auto-connect, the scan share of the progress is set to full and the current
        // transmitter is subscribed.
        HostManger.setAutoConnectListener(object : HostManger.IAutoConnectListener {
            override fun onAutoConnectSuccess() {
                isFeasyReady = true
                LogUtil.d("自动连接成功，可以开始同步数据")
                scanProgress = 20000L
                transmitterSubscribe()
            }
        })

        ScannerHelper.addListener("SyncSceneConnector", object : ScannerHelper.IScanListener {
            override fun onDeviceFound(devices: List<NanBluetoothDevice>, scanComplete: Boolean) {

            }

            // If the feasy scan ends with no host connected, all feasy items count as failed and
            // completion is checked.
            override fun onScanFinish(type: String) {
                if (type == "feasy") {
                    if (!HostManger.checkConnected()) {//没有设备连接成功
                        isFeasyComplete = true
                        callComplete()

                        LogUtil.d("超过时间还没有自动连接成功，默认全部飞易通失败")
                    }
                }
            }
        })

        LogUtil.d("SyncSceneConnector-：${HostManger.checkConnected()}")
        if (!HostManger.checkConnected()) {//没有设备连接成功
            //开始扫描
            ScannerHelper.startScan()
            // The time left in a 20 s window counted from ScannerHelper.startTime; a scan that
            // began 5000 ms ago gives 15000.
            scanEndTime = 20000 - (System.currentTimeMillis() - ScannerHelper.startTime)
        } else {
            isFeasyReady = true
        }

        initProgressCounter()

        startClock()
    }


    /**
     * Estimates the total duration as 3000 ms per usr device, plus 200 ms per feasy entry, plus
     * 400 ms for each full group of 8 type-1 devices. Two usr devices and one group with 17 type-1
     * devices give 6000 + 200 + 17/8*400 = 7000 ms.
     */
    private fun initProgressCounter() {
        var progressTime = 0

        //检查当前是否连接成功
        HostManger.checkConnected()

        //计算有人的时间
        val usrTime = usrList.size * 3000

        //计算飞易通的时间
        for (i in feasyList) {
            if (i is Device || i is DeviceGroup) {

                if (i is DeviceGroup) {
                    val count = i.devices.count { it.type == 1 }
                    if (count > 0) {
                        progressTime += (count / 8) * 400
                    }
                }
                progressTime += 200
            }
        }

        val time = usrTime + progressTime

        progressCounter = ProgressCounter().consume(time.toLong())
            .progressChange { progress ->
                configLoadingDialog?.updProgress("$progress%")
            }

        progressCounter?.start()
    }


    /**
     * 飞易通时间周期200ms，有人周期3200ms
     */
    private fun startClock() {
        // Tick 0 sends a usr item and ticks 1 to 14 send feasy items, since 0 matches the first
        // branch. Tick 15 only resets, so one cycle is 16 ticks, or 3200 ms.
        countDownTimer.tick(200L).observer {
            when (count) {

                0 -> {//触发有人命令发送事件
                    processUsr()
                    count++
                }

                in 0..14 -> {//循环发送飞易通的命令
                    processFeasy()
                    count++
                }

                else -> {//重置，触发有人命令发送事件
                    count = 0
                }
            }

            scanProgress += 200

        }.startCountDown()
    }


    /**
     * The 2.4G delay is checked first, so even completion waits until a group setup's delay has
     * passed.
     */
    private fun processFeasy() {

        if (System.currentTimeMillis() < wait24gDelayTime) {//等待2.4G开组完成
            LogUtil.d("等待OPT_SET_2G4_GROUP 延时，延时时间：${wait24gDelayTime}")
            return
        }

        if (isFeasyComplete) {
            callComplete()
            return
        }

        if (!isFeasyReady) {
            return
        }

        // One entry per call. A group is set up through link compute, allX and the 2.4G group
        // before its full command goes out.
        if (fIdx < feasyList.size) {
            val item = feasyList[fIdx]

            if (item is Device) {
                sendFullCmd(item)
            } else if (item is DeviceGroup) {


                initLinkCompute(item)

                setAllXY(item)

                setOpt24gGroup(item)

                sendGroupFullCmd(item)
            }

            fIdx++

            progress++
        } else {
            LogUtil.d("飞易通处理完毕")
            isFeasyComplete = true
            callComplete()
        }
    }

    /**
     * Subscribes the current transmitter's mac to the scene mesh address; nothing happens when
     * there is no current transmitter.
     */
    private fun transmitterSubscribe() {
        TransmitterManger.getCurrent()?.let {
            NanBluetoothManger.getInstance().subscribe(it.mac, sceneMeshAddr)
        }
    }

    private fun initLinkCompute(deviceGroup: DeviceGroup) {
        if (getIsInGroupEffect(deviceGroup.lastCmdList)) {
            linkCompute = GroupEffectCompute()
        } else {
            linkCompute = PixelCompute()
        }
    }

    /**
     * Reads the third comma field as hex, so a command like "a,b,09" gives 9 and returns true. A
     * non-hex field makes Integer.valueOf throw NumberFormatException.
     */
    private fun getIsInGroupEffect(cmd: String): Boolean {
        //第3个字段为9表示组合效果
        val bytes = cmd.split(",")
        if (bytes.size > 2) {
            val type = Integer.valueOf(bytes[2], 16)
            if (type == 9) {
                return true
            }
        }
        return false
    }


    private fun setAllXY(deviceGroup: DeviceGroup) {
        allX = linkCompute.getAllX(deviceGroup)
    }


    private fun getPosition(deviceGroup: DeviceGroup, idx: Int): List<Byte> {
        return linkCompute.getPosition(allX, idx, deviceGroup)
    }


    /**
     * Called once per 3200 ms cycle, so usr devices go out one every 3.2 s.
     */
    private fun processUsr() {
        if (isUsrComplete) {
            callComplete()
            return
        }

        if (usrIdx < usrList.size) {
            sendFullCmd(usrList[usrIdx])

            usrIdx++

            progress++
        } else {
            LogUtil.d("有人处理完毕")
            isUsrComplete = true
            callComplete()
        }
    }


    /**
     * Runs only when both sides are done: it stops the clock and counter, removes the scan
     * listener, closes the dialog, then runs onComplete.
     */
    private fun callComplete() {
        if (isFeasyComplete && isUsrComplete) {
            LogUtil.d("全部处理完毕")
            configLoadingDialog?.updProgress("100%")
            countDownTimer.stopCountDown()
            progressCounter?.stop()
            ScannerHelper.removeListener("SyncSceneConnector")

            configLoadingDialog?.dismiss()
            onComplete?.invoke()
        }
    }


    /**
     * Items sent and scan time each weigh half. 3 of 6 items and 10000 of 20000 ms give 25% + 25%
     * = 50%, and the scan share is capped at 1.
     */
    private fun updProgress() {
        val dProgress = progress.toFloat() / allDeviceCount.toFloat() / 2f
        var sProgress = scanProgress.toFloat() / scanEndTime
        sProgress = (if (sProgress > 1) 1f else sProgress) / 2f
        val progress = Math.round((dProgress + sProgress) * 100f)
        LogUtil.d("progress=$progress")
        LogUtil.d("dProgress=$dProgress,sProgress=$sProgress")

        configLoadingDialog?.updProgress("$progress%")
    }


    /**
     * Field 1 is replaced by dim as four hex digits, so dim 100 becomes "0064". Type 1 devices are
     * first added to the current transmitter and then sent through its mac with startType 1. The
     * method returns true for any non-empty command, even if nothing went out because there were
     * too few fields or no transmitter.
     */
    private fun sendFullCmd(item: Device): Boolean {

        LogUtil.d(TAG, "发送全数据：${item.mac}")
        if (item.isQuitMesh == 1) {
            return false
        }

        if (item.type == 1) {
            TransmitterManger.getCurrent()?.let {
                addDeviceInTransmitter(it, item)
            }
        }

        if (item.lastCmdList != "") {
            if (item.type == 0) {
                val split: MutableList<String> = item.lastCmdList.split(",").toMutableList()
                if (split.size > 2) {
                    //亮度赋值
                    split[1] = String.format("%04x", item.dim)

                    val target = TargetDevice(item.mac, item.deviceType, item.channel)

                    //发送
                    MessageHelper.sendFullCmd(target, split)
                }
            } else if (item.type == 1) {
                TransmitterManger.getCurrent()?.let {

                    val split: MutableList<String> = item.lastCmdList.split(",").toMutableList()
                    if (split.size > 2) {
                        //亮度赋值
                        split[1] = String.format("%04x", item.dim)

                        val target = TargetDevice(it.mac, it.deviceType, item.channel, startType = 1)

                        //发送
                        MessageHelper.sendFullCmd(target, split)
                    }
                }
            }
            return true
        }
        return false
    }


    /**
     * The group is addressed by id, groupCode and groupAddr. startType is 1 when any member is
     * type 1.
     */
    private fun sendGroupFullCmd(item: DeviceGroup): Boolean {
        if (item.lastCmdList != "") {
            val split: MutableList<String> = item.lastCmdList.split(",").toMutableList()
            if (split.size > 2) {
                //亮度赋值
                split[1] = String.format("%04x", item.dim)

                val target = TargetDevice(item.id.toString(), "feasy", item.groupCode.toString(), item.groupAddr, true, startType = if (item.devices.any { it.type == 1 }) {
                    1
                } else {
                    0
                })

                //发送
                MessageHelper.sendFullCmd(target, split)
            }
            return true
        }
        return false
    }


    /**
     * Devices are sorted by channel read as hex. Each type-1 device adds 9 bytes: 2 for channel, 1
     * for its id offset from 0xfffff0 and 6 for position. Position is all zeros when linkType is
     * 0.
     */
    private fun setOpt24gGroup(deviceGroup: DeviceGroup) {
        val bytes: MutableList<Byte> = ArrayList()

        var j = 0
        for (i in deviceGroup.devices.sortedBy { it.channel.toInt(16) }) {
            if (i.type == 1) {
                bytes.addAll(to2Byte(i.channel.toInt()))
                bytes.add(to1Byte(i.deviceId.toInt(16) - 0xfffff0))
                if (deviceGroup.linkType == 0) {//直接赋值
                    bytes.addAll(mutableListOf<Byte>(0, 0, 0, 0, 0, 0))
                } else {
                    bytes.addAll(getPosition(deviceGroup, j))
                }
            }
            // j advances for every device, not only type-1 ones, so positions follow the full
            // sorted order.
            j++
        }


        //开组信息
        setWait24gTime(bytes.size)
        TransmitterManger.getCurrent()?.let {
            NanCmd.optSet24gGroup(it.mac, it.deviceType, deviceGroup.groupCode, deviceGroup.devices.count { it.type == 1 }, bytes, code, it.channel.toInt())
        }
    }


    /**
     * 设置wait24g时间
     */
    private fun setWait24gTime(groupCount: Int) {
        // groupCount is a byte count and the division is integer: 3 devices give 27 bytes, then
        // 27/8 = 3, so 1200 ms.
        wait24gDelayTime = System.currentTimeMillis() + groupCount / 8 * 400
    }


    /**
     * 发送添加设备事件
     */
    private fun addDeviceInTransmitter(box: Device, device: Device) {
        // Sent to the transmitter box with a payload of the device id offset from 0xfffff0 and the
        // scene code, on the device's channel.
        NanMessage().mac(box.mac).deviceType(box.deviceType).option(94).lightType(1).valueArray(mutableListOf(to1Byte(device.deviceId.toInt(16) - 0xfffff0), to1Byte(code))).channel(device.channel.toInt()).send()
    }

    companion object {
        /**
         * Log tag used by sendFullCmd.
         */
        const val TAG = "SyncSceneConnector"
        const val SCAN_TIMES = 1
    }
}
