/*
 * Tries to confirm one device is reachable and reports the outcome through the callbacks set by
 * complete() and fail(). start() picks a path from the device's fields: some cases finish at once,
 * and the rest send heartbeats on a timer and wait for a matching STATUS_TIME reply. A message
 * listener, a scan listener and an auto-connect listener all lead to callComplete() or callFail().
 * Both of these set isComplete, stop the timer, close the dialog and remove the listeners. Set the
 * callbacks before calling start(), because some paths finish during the call.
 */
package com.mimerex.index.nanhelper

import android.app.Activity
import android.content.Context

import androidx.lifecycle.LifecycleCoroutineScope

import com.mimerex.base.utils.CountDownTimer
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.msgprocess.CmdProcessFactory
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.index.bean.Device
import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.queue.MsgLooper

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 用来连接单个设备的助手
 */
class SingleDeviceSyncConnector(val context: Context, val scope: LifecycleCoroutineScope, val device: Device) {


    /**
     * Number of heartbeats sent so far; ticks that find the connector not ready do not count.
     */
    private var count = 0
    private var dialog: CircleLoadingDialog? = null

    private var onComplete: (() -> Unit)? = null
    private var onFail: (() -> Unit)? = null

    /**
     * 连接完成回调
     */
    fun complete(block: () -> Unit): SingleDeviceSyncConnector {
        // Returns this so calls can be chained, as in complete { }.fail { }.start().
        onComplete = block
        return this
    }

    /**
     * 连接失败回调
     */
    fun fail(block: () -> Unit): SingleDeviceSyncConnector {
        onFail = block
        return this
    }

    /**
     * 开始连接该设备
     */
    fun start() {
        // Type 1 devices pass or fail only on whether TransmitterManger has a current transmitter;
        // no heartbeat is sent.
        if (device.type == 1) {
            //直接返回，传送设备不需要手动同步
            if (TransmitterManger.getCurrent() != null) {
                scope.launch {
                    showLoading()
                    delay(500)
                    callComplete()
                }
            } else {
                callFail()
            }
            return
        }
        if (device.isQuitMesh != 0) {
            //不在线
            callFail()
            return
        }
        // Returns without showing the loading dialog or starting the timer.
        if (device.deviceType == "netrix") {
            //串口设备，无联动
            callComplete()
            return
        }
        showLoading()
        MessageServer.addMsgListener(TAG, object : MessageServer.IMessageListener {
            override fun onDataReceive(uuid: String, msg: ByteArray) {
                LogUtil.d("onDataReceive:$msg")
                // Only a STATUS_TIME reply is handled; its uuid must match this device's mac
                // before it counts.
                CmdProcessFactory.create(msg)?.getValue { lst ->
                    LogUtil.d("onDataReceive-data:uuid=$uuid,msg=$msg")
                    when (lst[0] as String) {
                        "STATUS_TIME" -> checkReceive(uuid)
                    }
                }
            }
        })
        // A feasy device must be connected before heartbeats can go out, so isReady stays false
        // until a connection exists.
        if (device.deviceType == "feasy") {
            if (HostManger.checkConnected()) {
                isReady = true
            } else {
                HostManger.setAutoConnectListener(object : HostManger.IAutoConnectListener {
                    override fun onAutoConnectSuccess() {
                        isReady = true
                        LogUtil.d("自动连接成功，可以开始获取状态")
                    }
                })
                ScannerHelper.addListener(TAG, object : ScannerHelper.IScanListener {
                    override fun onDeviceFound(
                        devices: List<NanBluetoothDevice>,
                        reScan: Boolean
                    ) {

                    }

                    // Fails only if the feasy scan ends while still unconnected; otherwise the
                    // timer decides.
                    override fun onScanFinish(type: String) {
                        if (type == "feasy") {
                            if (!HostManger.checkConnected()) {
                                //如果搜索结束的时候还没有连接上，就结束
                                callFail()
                            }
                        }
                    }
                })
                ScannerHelper.startScan()
            }
        } else {
            isReady = true
        }
        // The tick is 1 s for feasy devices and 5 s for all others.
        timeTick = if (device.deviceType == "feasy") 1000L else 5 * 1000L
        startClock()
    }

    private fun startClock() {
        countDownTimer.tick(timeTick)
            .observer { onTick() }
            .startCountDown()
    }

    private var isReady: Boolean = false
    /**
     * With RETRY_TIMES = 3, the first three ready ticks each send a heartbeat, and the fourth
     * calls callFail() unless a reply has arrived.
     */
    private fun onTick() {
        if (!isReady) {
            return
        }
        if (isComplete) {
            return
        }
        if (count < RETRY_TIMES) {
            count++
            sendGetTime()
        } else {
            //最后一次尝试，失败了
            callFail()
        }
    }

    /**
     * Removes every listener that start() may have added, even on paths that never added them.
     */
    private fun callComplete() {
        isComplete = true
        ScannerHelper.removeListener(TAG)
        HostManger.autoConnectListener = null

        LogUtil.d("连接完成---")
        countDownTimer.stopCountDown()
        dialog?.dismiss()
        onComplete?.invoke()
        MessageServer.removeListener(TAG)
    }

    private fun callFail() {
        isComplete = true
        ScannerHelper.removeListener(TAG)
        HostManger.autoConnectListener = null
        countDownTimer.stopCountDown()
        dialog?.dismiss()
        onFail?.invoke()
        MessageServer.removeListener(TAG)
    }

    /**
     * Makes later ticks no-ops once an outcome is reached.
     */
    private var isComplete = false

    private var countDownTimer: CountDownTimer = CountDownTimer(scope)

    private var timeTick = 1000L
    private fun checkReceive(uuid: String) {
        // A uuid such as "AA:BB:CC:DD:EE:FF-01" becomes "aabbccddeeff01" and is cut to
        // "aabbccddeeff", so it can match a mac written "AA:BB:CC:DD:EE:FF".
        var relUuid = uuid.replace("-", "").replace(":", "").lowercase()
        if (relUuid.length > 12) {
            relUuid = relUuid.substring(0, 12)
        }
        val relMac = device.mac.replace(":", "").lowercase()
        if (relUuid == relMac) {
            callComplete()
        }
    }

    /**
     * 获取当前时间
     */
    private fun sendGetTime() {
        // Sends through MsgLooper's queue instead of calling the Bluetooth manager directly.
        MsgLooper.enqueue {
            NanBluetoothManger.getInstance()
                .sendHeartBeat(device.mac, device.deviceType)
        }
    }

    private fun showLoading() {
        if (dialog == null) {
            dialog = CircleLoadingDialog().cancelable(false)
        }
        // Requires context to be an Activity; otherwise the cast throws.
        dialog!!.showInActivity(context as Activity)
    }

    companion object {
        const val TAG = "SingleDeviceSyncConnector"
        const val RETRY_TIMES = 3
    }


}
