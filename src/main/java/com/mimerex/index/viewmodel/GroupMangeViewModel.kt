/*
 * Loads the devices of one group and scene into the shared list, sorts them by id and marks
 * grouped devices as selected. It then recomputes group mode for every device and posts the same
 * list instance to deviceData. updGroupToggleStatus derives a stored group's toggle state from its
 * member devices. isChangeUType looks up two devices by id in list and reports whether their yoke
 * kind differs.
 */
package com.mimerex.index.viewmodel

import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewModel
import com.mimerex.index.bean.Device
import com.mimerex.index.repository.DeviceRepository

/**
 * getDevice clears list on each load, and every entry is later cast to Device.
 */
class GroupMangeViewModel: BaseViewModel() {

    private val repository = DeviceRepository()
    var list = mutableListOf<MultiItemEntity>()
    var deviceData = MutableLiveData<List<MultiItemEntity>>()
    fun getDevice(id:Int,sceneId:Int){
        sqlLaunch({
            val devices= repository.getGroupDevice(id, sceneId)
            if(devices.size>1){
                devices.sortWith(compareBy { it.id })
            }
            list.clear()
           for(device in devices){
               // Devices already in a group start selected, so judgeSelectedDeivce sees them when
               // it sets group mode.
               if(device.hasGroup()){
                   device.isSelected = true
               }
               list.add(device)
           }
            // This must run after list is fully rebuilt and before posting, because it reads
            // selection from list and the posted value is that same list.
            judgeSelectedDeivce()
            deviceData.postValue(list)
        })
    }

    fun updGroupToggleStatus(id: Int) {
        sqlLaunch({
            val gro = repository.getDeviceGroupByGroupId(id)
            if(gro !=null){
                // The group is on if at least one member has groupToggleStatus 1. For example,
                // members 0, 1, 0 give 1, and a group with no devices stays 0.
                var status = 0
                for(device in gro.devices){
                    if(device.groupToggleStatus == 1){
                        status = 1
                    }
                }
                gro.toggleStatus = status
                gro.save()
            }
        })
    }

    /**
     * 是否存在 选择过轨道灯
     */
    fun judgeSelectedDeivce() {
        // Yoke and non-yoke devices exclude each other. Every device keeps group mode unless a
        // selected device of the other kind turns it off. With both kinds selected, no device
        // keeps it.
        var hasSelectedYokeDevice = list.any { (it as Device).isSelected && it.isYoke }
        var hasSelectedDevice = list.any { (it as Device).isSelected && !it.isYoke }
        list.forEach {
            (it as Device).hasGroupMode = true
            if (hasSelectedYokeDevice) {
                if (!(it as Device).isYoke) {
                    it.hasGroupMode = false
                }
            }
            if (hasSelectedDevice) {
                if ((it as Device).isYoke) {
                    it.hasGroupMode = false
                }
            }
        }
    }

    /**
     * 对比设备U 是否改变了
     */
    fun isChangeUType(oldIndex: Int?, newIndex : Int?): Boolean{
        // A missing index counts as no change.
        if(oldIndex==null||newIndex == null){
            return false
        }
        val fromDevice = list.find { (it as Device).id == oldIndex} as Device?
        val toDevice = list.find { (it as Device).id == newIndex} as Device?
        return !(fromDevice?.isYoke == toDevice?.isYoke)
    }
}
