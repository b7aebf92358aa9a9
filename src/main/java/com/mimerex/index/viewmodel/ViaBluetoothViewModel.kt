package com.mimerex.index.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.utils.tryToInt
import com.mimerex.index.bean.Device
import com.mimerex.index.common.DeviceInfoDb
import com.mimerex.index.nanhelper.ConfigHelper
import com.mimerex.index.nanhelper.ScannerHelper
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.nanbluetooth.config.NanBluetoothDevice
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Bluetooth adding, for fixtures (ViaBluetoothAty) and transmitter boxes
 * (TransmitterBluetoothAty): scans the nodes in range that are not added yet, keeps the user's
 * picks and saves them.
 */
class ViaBluetoothViewModel : BaseViewModel() {

    private val repository = DeviceRepository()
    var list = mutableListOf<Device>()
    val deviceData = MutableLiveData<List<Device>>()
    /** 1 once the scan window is over. */
    val scanSta = MutableLiveData<Int>()
    /** The devices saved, once saving is done. */
    val saveSta = MutableLiveData<MutableList<Device>>()

    var sceneId = 0
    /** True on the transmitter screen. */
    var isTransmitter = false
    private val knownMacs = mutableSetOf<String>()
    private val usedChannels = mutableSetOf<Int>()

    private val scanTag get() = if (isTransmitter) "/index/transmitterbluetooth" else "/index/viabluetooth"

    /** Loads what is already added (scene fixtures and transmitters), then starts the scan. */
    fun startScan() {
        sqlLaunch({
            knownMacs.clear()
            usedChannels.clear()
            repository.getTransmitter().forEach { knownMacs.add(it.mac) }
            if (!isTransmitter) {
                repository.getDevice(sceneId).forEach {
                    knownMacs.add(it.mac)
                    usedChannels.add(it.channel.tryToInt)
                }
                repository.getDeviceGroup(sceneId).forEach { g ->
                    g.devices.forEach {
                        knownMacs.add(it.mac)
                        usedChannels.add(it.channel.tryToInt)
                    }
                }
            }
            // On the main thread, so the devices a running scan has found already reach list
            // where the screen reads it.
            withContext(Dispatchers.Main) {
                ScannerHelper.addListener(scanTag, object : ScannerHelper.IScanListener {
                    override fun onDeviceFound(devices: List<NanBluetoothDevice>, b: Boolean) {
                        onFound(devices)
                    }

                    override fun onScanFinish(type: String) {
                        scanSta.postValue(1)
                    }
                })
                ScannerHelper.startScan()
            }
        })
    }

    private fun onFound(devices: List<NanBluetoothDevice>) {
        synchronized(list) {
            devices.filter { d -> d.address !in knownMacs && list.none { it.mac == d.address } }
                .forEach { list.add(toDevice(it)) }
        }
        deviceData.postValue(list)
    }

    /** A scanned node as a Device of the scene; its channel is not set yet ("0", shown as TBD). */
    private fun toDevice(node: NanBluetoothDevice): Device {
        val deviceId = DeviceInfoDb.localList.find { it.deviceName == node.name }?.deviceId ?: ""
        return Device(
            0, deviceId, "0", node.address, node.name, node.uuid,
            if (isTransmitter) 0 else sceneId, node.deviceType,
            isTransmitter = if (isTransmitter) 1 else 0,
            originalName = node.name
        )
    }

    /** The first picked fixture that still needs a channel, or null when all have one. */
    fun nextWithoutChannel(): Device? =
        list.firstOrNull { it.isSelected && it.newAddr == "" && (it.channel.tryToInt == 0 || it.isAddrExist) }

    /** Whether [ch] is free: not used in the scene nor given to another pick. */
    fun isChannelFree(ch: Int, device: Device): Boolean =
        ch !in usedChannels && list.none { it !== device && it.isSelected && it.newAddr.tryToInt == ch }

    /** Saves the picks; fixtures join the scene mesh and get their default configs. */
    fun save(context: Context, sceneAddr: Int) {
        val picked = list.filter { it.isSelected }.toMutableList()
        sqlLaunch({
            for (device in picked) {
                repository.saveDevice(device)
                if (!isTransmitter) {
                    NanBluetoothManger.getInstance().subscribe(device.mac, sceneAddr)
                    ConfigHelper(context, device).initConfig()
                }
            }
            saveSta.postValue(picked)
        })
    }

    override fun onCleared() {
        ScannerHelper.removeListener(scanTag)
        super.onCleared()
    }
}
