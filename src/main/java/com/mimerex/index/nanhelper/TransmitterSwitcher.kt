/*
 * Makes a box the current transmitter and, when a scene id is set, binds that scene's transmitter
 * lights to it. The scene state comes from setCode, setId and setSceneMeshAddr. The coroutine
 * reads code and sceneMeshAddr only when it reaches them, so a change made during a switch is
 * picked up.
 */
package com.mimerex.index.nanhelper

import com.mimerex.base.bean.NormalEventBean
import com.mimerex.index.bean.Device
import com.mimerex.index.common.OnlineStatusManger
import com.mimerex.index.repository.DeviceRepository
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.msg.NanMessage
import com.mimerex.nanlinksdk.utils.to1Byte
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

/**
 * 切换当前发射器：没有当前发射器时，列表里先应答的那个成为当前发射器；打开着场景时把场景里经发射器的灯
 * （type 1）加入它并把它订阅到场景地址，期间显示切换框（事件 520 打开，521 关闭）。
 */
object TransmitterSwitcher {
    private var code = 0
    private var id = 0
    private var sceneMeshAddr = 0

    fun setCode(code: Int) { this.code = code }

    fun setId(id: Int) { this.id = id }

    fun setSceneMeshAddr(addr: Int) { sceneMeshAddr = addr }

    fun switchTo(box: Device, scope: CoroutineScope) {
        TransmitterManger.current = box
        box.onlineStatus = Device.STATUS_ONLINE
        OnlineStatusManger.setOnlineStatus(box)
        // id 0 means no scene: the box becomes current and online, but no lights are added and no
        // dialog events are posted.
        if (id == 0) return
        EventBus.getDefault().post(NormalEventBean(520, ""))
        scope.launch {
            // The scene's own lights and the lights of its groups are loaded off the main thread,
            // and only type 1 lights are kept.
            val lights = withContext(Dispatchers.IO) {
                val repository = DeviceRepository()
                repository.getDevice(id) + repository.getDeviceGroup(id).flatMap { it.devices }
            }.filter { it.type == 1 }
            lights.forEach {
                // 选项 0x5e：[灯的 id 偏移, 场景码]
                NanMessage().mac(box.mac).deviceType(box.deviceType).option(0x5e).lightType(1)
                    .valueArray(mutableListOf((it.deviceId.toInt(16) - 0xfffff0).to1Byte(), code.to1Byte()))
                    .channel(it.channel.toInt()).send()
                // 200 ms between lights, so 5 lights take about 1 s before the subscribe.
                delay(200)
            }
            NanBluetoothManger.getInstance().subscribe(box.mac, sceneMeshAddr)
            // 521 is posted only after the subscribe call, and it closes the dialog that 520
            // opened.
            EventBus.getDefault().post(NormalEventBean(521, ""))
        }
    }
}
