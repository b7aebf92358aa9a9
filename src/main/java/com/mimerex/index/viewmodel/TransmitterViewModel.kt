/*
 * Shows the transmitter boxes and keeps their state current. Loading fills list on the main
 * thread, registers the boxes with TransmitterManger and OnlineStatusManger, hooks the message
 * listener, and starts a periodic poll. Each poll sends an online-status request per box and
 * records it in statusHelper. Replies update the matching Device in place, and the offline
 * callback marks boxes that statusHelper reports. Each change posts 1 on statusData so the screen
 * redraws from list.
 */
package com.mimerex.index.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.OperateMutableLiveData
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.nancmd.NanCmd
import com.mimerex.common.nancmd.msgprocess.CmdProcessFactory
import com.mimerex.index.bean.Device
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.nanhelper.DeviceStatusHelper
import com.mimerex.index.nanhelper.HeartBeatHelper
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The transmitter boxes: loads them, polls their online state and power while the screen is in
 * front, and deletes one.
 */
class TransmitterViewModel : BaseViewModel() {

    private val repository = DeviceRepository()
    var list = mutableListOf<MultiItemEntity>()
    var deviceData = MutableLiveData<List<MultiItemEntity>>()
    val sta = OperateMutableLiveData()
    var statusData = MutableLiveData<Int>()

    /**
     * While false, ticks keep running but send nothing.
     */
    private var isActivity = true
    private val heartBeatHelper = HeartBeatHelper(viewModelScope)
    private val statusHelper = DeviceStatusHelper()

    private fun devices() = list.filterIsInstance<Device>()

    fun setActivity(active: Boolean) {
        isActivity = active
    }

    fun getTransmitter() {
        sqlLaunch({
            val transmitters = repository.getTransmitter()
            // The adapter reads list on the main thread, so it changes and is handed on there.
            withContext(Dispatchers.Main) {
                list.clear()
                list.addAll(transmitters)
                deviceData.value = list
            }
            // This runs after the main-thread block has finished, so list already holds the new
            // boxes when polling starts.
            TransmitterManger.initList(transmitters)
            transmitters.forEach { OnlineStatusManger.refreshOnlineStatus(it) }
            initListener()
            startTick()
        })
    }

    private fun initListener() {
        statusHelper.setOfflineCallback { mac ->
            devices().find { it.mac == mac }?.let {
                // 2 marks offline here, and replies below set 1 for online.
                it.onlineStatus = 2
                OnlineStatusManger.setOnlineStatus(it)
                statusData.postValue(1)
            }
        }
        MessageServer.addMsgListener("/index/transmitter", object : MessageServer.IMessageListener {
            override fun onDataReceive(uuid: String, msg: ByteArray) {
                // Messages the factory cannot parse are dropped.
                val handler = CmdProcessFactory.create(msg) ?: return
                handler.getValue {
                    // The sender id may match either the box's uuid or its mac.
                    val device = devices().find { d -> d.uuid == uuid || d.mac == uuid } ?: return@getValue
                    when (it[0]) {
                        "ONLINE_STATUS" -> {
                            statusHelper.onOsRes(device.mac)
                            device.onlineStatus = 1
                            device.supportStatusCmd = 1
                            // Field 1 is the power value and field 3 the power type; field 2 is
                            // not read.
                            device.power = it[1].toInt()
                            device.powerType = it[3]
                            OnlineStatusManger.setOnlineStatus(device)
                            statusData.postValue(1)
                        }
                        "STATUS_TIME" -> {
                            statusHelper.onDimRes(device.mac)
                            device.onlineStatus = 1
                            OnlineStatusManger.setOnlineStatus(device)
                            statusData.postValue(1)
                        }
                    }
                }
            }
        })
    }

    private fun startTick() {
        // Repeated loads reuse the running heartbeat instead of starting a second one.
        if (heartBeatHelper.isRunning()) return
        // The tick interval is set from the number of rows at first start.
        heartBeatHelper.powerTime(list.size).power {
            if (isActivity) sendOnlineStatus()
        }.start()
        // The first request goes out at once instead of waiting for a tick.
        sendOnlineStatus()
    }

    private fun sendOnlineStatus() {
        devices().forEach { item ->
            NanCmd.sendOnlineStatus(item.mac, item.deviceType, item.type, 0) {
                statusHelper.onOsReq(item.mac)
            }
        }
    }

    fun delDevice(item: Device) {
        sqlLaunch({
            // The box leaves the mesh before its record is removed. A failure at any step posts
            // fail.
            NanBluetoothManger.getInstance().quitMesh(item.mac)
            repository.delDevice(item)
            OnlineStatusManger.removeDevice(item)
            sta.postSuccess()
        }, {
            sta.postFail()
        })
    }

    override fun onCleared() {
        // Clearing the flag stops the heartbeat's ticks once the screen's view model is gone.
        heartBeatHelper.isRunning = false
        super.onCleared()
    }
}
