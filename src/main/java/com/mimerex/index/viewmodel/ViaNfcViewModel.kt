/*
 * Keeps a list of Device records and publishes it through deviceData, flagging each new record by
 * whether its channel number is in pairedMap. getDevice fills pairedMap from the repository's
 * devices and device groups for an id, so the flag depends on that load having run first.
 * saveDevice marks stored records with the same mac as quit before saving the new one and running
 * ConfigHelper setup.
 */
package com.mimerex.index.viewmodel

import android.content.ContentValues
import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData

import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.utils.tryToInt
import com.mimerex.index.bean.Device
import com.mimerex.index.nanhelper.ConfigHelper
import com.mimerex.index.repository.DeviceRepository

class ViaNfcViewModel : BaseViewModel() {

    private val repository = DeviceRepository()

    var list: MutableList<Device> = ArrayList()
    val deviceData = MutableLiveData<List<Device>>()
    var pairedMap: MutableSet<Int> = LinkedHashSet()
    var id = 0
    var i = 1
    fun  readNfc(intent: Intent) {
         // The pre-increment and modulo cycle the channel; i starts at 1, so calls give 2%3=2,
         // then 3%3=0 raised to 1, then 4%3=1, repeating the pattern 2, 1, 1.
         var temp=(++i%3).coerceAtLeast(1)
        var device=Device(
            0,
            deviceId = "deiviceid",
            channel="$temp",
            mac="string",
            name = "name+${i}",
            uuid="uuid",
            sceneId = id,
            type = 1,
            deviceType="devicetype"
        )
        // tryToInt turns the channel text into the number form that getDevice stores in pairedMap.
        device.isAddrExist = pairedMap.contains(device.channel.tryToInt)
        list.add(device)
        // The same list instance is posted each time, so observers see every record added so far.
        deviceData.postValue(list)
        LogUtil.e("qjs has these channel ")
        list.forEach {
            LogUtil.e("qjs list channel = ${it.channel}")
        }


    }
    fun getDevice(id: Int) {
        sqlLaunch {
            var lst = repository.getDevice(id)
            var group = repository.getDeviceGroup(id)
            // Channels from single devices and from each group's members go into one set, so a
            // channel found in both is kept once.
            lst.forEach { pairedMap.add(it.channel.tryToInt) }
            group.forEach { g ->
                g.devices.forEach { d -> pairedMap.add(d.channel.tryToInt) }
            }
        }
    }

    fun saveDevice(context: Context, device: Device) {
        sqlLaunch {
            var values = ContentValues()
            values.put("isQuitMesh", 1)
            // Every stored record with this mac gets isQuitMesh set to 1 before the new record is
            // saved.
            repository.updAllDevice(values, "mac='${device.mac}'")
            repository.saveDevice(device)
            var helper = ConfigHelper(context, device)
            helper.initConfig()
            LogUtil.d("保存成功")
        }
    }

}
