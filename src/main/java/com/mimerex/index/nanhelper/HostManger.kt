/*
 * Keeps one connection to a proxy "feasy" host device and tracks whether that host and the current
 * transmitter are online. init wires three inputs: scan results go to autoConnect, received
 * messages mark a matching host or transmitter online, and statusHelper's offline callback marks
 * them offline. A timer sends heartbeats to the host and transmitters, and each heartbeat is
 * reported to statusHelper. Devices found during a connect are queued, and connectNext tries them
 * afterwards. init must run first, because countDownTimer and scope are lateinit.
 */
package com.mimerex.index.nanhelper

import androidx.lifecycle.LifecycleCoroutineScope
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.utils.CountDownTimer
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.common.DataCenter
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.index.bean.Device
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.index.utils.isAddressMatch
import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.queue.MsgLooper
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

object HostManger {
    private const val TAG = "HostManger"

    /**
     * Set true by a successful connect, by bindHostDevice, or by any message from the host or
     * current transmitter. Set false by onHostOffline and reConnect.
     */
    private var isConnected = false
    @get:JvmName("isConnectingValue")
    var isConnecting = false
    /**
     * While true, the timer observer returns early and isStarted reports false.
     */
    private var isPause = false
    private lateinit var countDownTimer: CountDownTimer
    private val connectHelper = ConnectHelper("HostManger")
    private val statusHelper = DeviceStatusHelper(4)
    private lateinit var scope: LifecycleCoroutineScope
    private var hostDevice: NanBluetoothDevice? = null
    /**
     * The last host that went offline. autoConnect skips it for a short time.
     */
    private var recyclerDevice: NanBluetoothDevice? = null
    /**
     * Set when a connect begins. setWaitToPair treats a connect that started more than 10 s ago as
     * stale.
     */
    private var startConnectTime = 0L
    /**
     * Devices found while a connect was running. connectNext walks them using prepareIndex. The
     * same device can be queued more than once.
     */
    private val listReady = mutableListOf<NanBluetoothDevice>()
    private var prepareIndex = 0
    private val repository = DeviceRepository()
    internal var autoConnectListener: IAutoConnectListener? = null
    /**
     * Deferred action that runs after the next successful auto connect. While it is set,
     * connectNext stops retrying.
     */
    private var waitToPairBlock: (() -> Unit)? = null


    fun pause() {
        isPause = true
    }

    fun resume() {
        isPause = false
    }

    /**
     * Order matters: scope and countDownTimer are assigned before the listeners and startTick use
     * them. TransmitterManger is reset before the stored list is loaded.
     */
    fun init(scope: LifecycleCoroutineScope) {
        HostManger.scope = scope
        countDownTimer = CountDownTimer(scope)
        initListener()
        TransmitterManger.reset()
        scope.launch { getTransmitter() }
        startTick()
    }

    fun isConnecting() = isConnecting

    internal fun isStarted() = ::countDownTimer.isInitialized && !isPause

    internal fun startTick() {
        LogUtil.d("HostManger-开始心跳")
        // Every observed value divisible by 3 (for example 9, 6, 3 or 0) also broadcasts the time.
        countDownTimer.tick(10000).observer { it ->
            val sec = it.toInt()
            if (isPause) return@observer
            if (sec % 3 == 0) {
                setTime()
            }
            // Heartbeats start only once a host is known. After that they go to the current
            // transmitter, or to every listed transmitter when none is current.
            hostDevice?.let {
                sendGetTime(it)
                if (TransmitterManger.current != null) {
                    sendGetTime(TransmitterManger.current!!)
                } else {
                    TransmitterManger.transmitterList.forEach { device ->
                        sendGetTime(device)
                    }
                }
            }

        }.startCountDown()
    }

    fun checkConnected(): Boolean {
        return isConnected
    }

    private fun initListener() {
        ScannerHelper.addListener(TAG, object : ScannerHelper.IScanListener {
            // Every result, cached or fresh, goes to autoConnect, which does the filtering.
            override fun onDeviceFound(devices: List<NanBluetoothDevice>, isCache: Boolean) {
                devices.forEach { device ->
                    autoConnect(device)
                }
            }

            override fun onScanFinish(type: String) {
            }
        })
        MessageServer.addMsgListener(TAG, object : MessageServer.IMessageListener {
            // Any incoming message counts as a sign of life for the host or current transmitter
            // whose address matches the uuid.
            override fun onDataReceive(uuid: String, msg: ByteArray) {
                checkHostReceive(uuid, true)
                checkTransmitter(uuid, true)
            }
        })
        statusHelper.setOfflineCallback { device: String ->
            if (isConnected) {
                checkHostReceive(device, false)
                checkTransmitter(device, false)
            }
        }
    }

    fun setAutoConnectListener(listener: IAutoConnectListener) {
        // When already connected, the listener is called at once and not stored. Otherwise it
        // replaces any earlier listener.
        if (isConnected) {
            listener.onAutoConnectSuccess()
        } else {
            this.autoConnectListener = listener
        }
    }

    /**
     * 是否在连接的过程中
     */
    fun setWaitToPair(block: () -> Unit) {
        // Runs the block at once when idle, or when the running connect started more than 10 s
        // ago. Otherwise it defers the block to that connect's success. Example: a call 4 s after
        // startConnectTime defers; a call after 12 s runs now. In every branch isConnecting ends
        // true.
        LogUtil.d("isConnecting:$isConnecting")
        if (!isConnecting) {
            isConnecting = true
            block.invoke()
        } else {
            if (System.currentTimeMillis() - startConnectTime > 10000) {
                LogUtil.d("setWaitToPair：宿主连接超时。")
                isConnecting = true
                block.invoke()
            } else {
                isConnecting = true
                waitToPairBlock = block
            }

        }
    }

    /**
     * 清理待配对标识
     */
    fun clearWaitToPair() {
        isConnecting = false
        waitToPairBlock = null
    }

    fun autoConnect(nandevice: NanBluetoothDevice) {
        // Only proxy devices of type "feasy" are considered, and nothing happens while already
        // connected.
        if (!nandevice.isProxy || nandevice.deviceType != "feasy") return
        if (!isConnected) {
            LogUtil.d("准备连接")

            if (isConnecting) {
                LogUtil.d("当前连接中")
                listReady.add(nandevice)
                return
            }
            isConnecting = true
            //已经回收的设备，尝试连接情况判断
            if (nandevice == recyclerDevice && nandevice.updTime - recyclerDevice!!.updTime < 1000 * 60 * 2) {
                // Reached when the device equals the last offline host and its updTime is under
                // 120000 ms later. For example, 90 s later it is skipped, while 3 minutes later it
                // is tried.
                LogUtil.d("跳过离线设备")
                connectNext()
                return
            }
            startConnectTime = System.currentTimeMillis()
            // On success, the queue is cleared and both the listener and the deferred block run.
            // On failure, the next queued device is tried.
            connectHelper.connectSingle(nandevice) {
                if (it) {
                    LogUtil.d(TAG, "连接完成")
                    isConnected = true
                    isConnecting = false
                    hostDevice = nandevice
                    statusHelper.reset(nandevice.address)
                    listReady.clear()
                    prepareIndex = 0
                    autoConnectListener?.onAutoConnectSuccess()
                    waitToPairBlock?.invoke()
                    waitToPairBlock = null
                } else {
                    LogUtil.d(TAG, "连接失败")
                    connectNext()
                }
            }

        }

    }

    /**
     * At most two queued devices are tried per round. Index 0 is tried, then index 1; after that,
     * prepareIndex 2 exceeds 1 and the queue is cleared.
     */
    private fun connectNext() {
        isConnecting = false
        if (waitToPairBlock != null) {
            LogUtil.d("waitToPairBlock!=null,自动连接停止")
            listReady.clear()
            prepareIndex = 0
            return
        } else if (prepareIndex > 1) {
            listReady.clear()
            prepareIndex = 0
            return
        }
        if (prepareIndex < listReady.size) {
            LogUtil.d("重试连接：$prepareIndex")
            autoConnect(listReady[prepareIndex++])
        } else {
            listReady.clear()
            prepareIndex = 0
        }
    }

    /**
     * 检查宿主是否在线
     */
    internal fun checkHostReceive(uuid: String, online: Boolean) {
        hostDevice?.let {
            // Normalises both sides before comparing. Example: host "AA:BB:CC:DD:EE:FF" becomes
            // "aabbccddeeff", and uuid "aabbccdd-eeff-..." is trimmed to the same 12 characters.
            var mac = uuid.replace("-", "").replace(":", "").lowercase()
            if (mac.length > 12) {
                mac = mac.substring(0, 12)
            }
            if (mac == hostDevice!!.address.replace(":", "").lowercase()) {
                // statusHelper is reset for the host on both online and offline results.
                statusHelper.reset(hostDevice!!.address)
                if (online) {
                    isConnected = true
                } else {
                    onHostOffline()
                }
            }
        }
    }

    internal fun checkTransmitter(uuid: String, online: Boolean) {
        // With no current transmitter, the first listed one that answers becomes current.
        if (online && TransmitterManger.current == null) {
            TransmitterManger.transmitterList.find { it.mac.isAddressMatch(uuid) }?.let { TransmitterSwitcher.switchTo(it, scope) }
        }
        TransmitterManger.current?.let {
            // Uses the same 12-character normalisation as checkHostReceive, applied to the current
            // transmitter's mac.
            var mac = uuid.replace("-", "").replace(":", "").lowercase()
            if (mac.length > 12) {
                mac = mac.substring(0, 12)
            }
            if (mac == TransmitterManger.current!!.mac.replace(":", "").lowercase()) {
                statusHelper.reset(TransmitterManger.current!!.mac)
                if (online) {
                    isConnected = true
                } else {
                    onTransmitterOffline()
                }
            }
        }
    }

    fun callHostOffline() {
        LogUtil.d("callHostOffline")
        onHostOffline()
    }

    private fun onHostOffline() {
        // Remembers this host so autoConnect skips it briefly.
        recyclerDevice = hostDevice
        // hostDevice is kept, so heartbeats keep going to it while scanning restarts. The event
        // carries the host address, or "" when there is none.
        isConnected = false
        isConnecting = false
        EventBus.getDefault()
            .post(NormalEventBean(514, hostDevice?.address ?: ""))
        LogUtil.d("HostManger-onHostOffline-startScan")
        // New scan results flow back into autoConnect through the scan listener.
        ScannerHelper.startScan()
    }

    private fun onTransmitterOffline() {
        // Clearing current lets the next listed transmitter that answers become current in
        // checkTransmitter.
        TransmitterManger.current!!.onlineStatus = 2 //离线
        OnlineStatusManger.setOnlineStatus(TransmitterManger.current!!)
        TransmitterManger.current = null
        EventBus.getDefault().post(NormalEventBean(518, ""))


    }

    fun reConnect() {
        // Drops both flags without clearing hostDevice or the queue, then rescans.
        isConnected = false
        isConnecting = false
        LogUtil.d("HostManger-reConnect-startScan")
        ScannerHelper.startScan()

    }

    /**
     * Marks the host connected without going through connectHelper. The time field is set to now.
     */
    fun bindHostDevice(device: Device) {
        isConnecting = false
        isConnected = true
        hostDevice = NanBluetoothDevice(
            device.name,
            device.mac,
            device.deviceType,
            "",
            System.currentTimeMillis(),
            true
        )

    }

    private fun setTime() {
        // Broadcast to the "broad" address, unlike the per-device heartbeats.
        NanMessage()
            .mac("broad")
            .deviceType("feasy")
            .cmdType(3)
            .option(5)
            .valueInt(DataCenter.getNowTimeStamp().toInt())
            .send()
    }

    private fun sendGetTime(item: NanBluetoothDevice) {
        // Each heartbeat is paired with onDimReq for the same address. Replies reset that address
        // through checkHostReceive or checkTransmitter.
        MsgLooper.enqueueMid {
            NanBluetoothManger.getInstance().sendHeartBeat(item.address, item.deviceType)
            statusHelper.onDimReq(item.address)
        }
    }

    private fun sendGetTime(item: Device) {
        MsgLooper.enqueueMid {
            NanBluetoothManger.getInstance().sendHeartBeat(item.mac, item.deviceType)
            statusHelper.onDimReq(item.mac)
        }

    }

    /**
     * Called from init inside the lifecycle scope. It replaces TransmitterManger's list with the
     * stored records.
     */
    internal suspend fun getTransmitter() {
        LogUtil.d("查询本地控制盒列表")
        val list = repository.getTransmitter()
        TransmitterManger.initList(list)
    }

    fun isHost(address: String): Boolean {
        // Compares exact strings, unlike the normalised match in checkHostReceive, so a difference
        // in case or separators returns false.
        return if (hostDevice == null) false
        else if (address == hostDevice!!.address) true
        else false
    }

    interface IAutoConnectListener {
        fun onAutoConnectSuccess()
    }
}
