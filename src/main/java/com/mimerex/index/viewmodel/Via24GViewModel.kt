package com.mimerex.index.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.utils.ToastUtil
import com.mimerex.base.utils.tryToInt
import com.mimerex.index.R
import com.mimerex.index.bean.Device
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.nanhelper.ConfigHelper
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.repository.DeviceRepository

/**
 * The 2.4G form: LED type (with its CCT range and G/M), one channel input per fixture and an
 * "add another" row. Done adds one 2.4G fixture per filled channel to the scene.
 */
class Via24GViewModel : BaseViewModel() {

    /** The rows LightControlAdapter shows (item types 201 LED type, 203 channel input, 205 add). */
    class FormDb {
        val list = mutableListOf<MultiItemEntity>()
    }

    companion object {
        const val TYPE_LED = 201
        const val TYPE_CCT_RANGE = 202
        const val TYPE_INPUT = 203
        const val TYPE_GM = 204
        const val TYPE_BUTTON = 205
        val LED_TYPES = listOf("CCT", "RGBCW", "DIM")
        val CCT_RANGES = listOf("2700K-6500K", "3200K-5600K", "2500K-10000K")
        val GM_TYPES = listOf("NO_GM", "GM")
    }

    private val repository = DeviceRepository()
    val emptyDevice = TargetDevice("", "", "")
    val db = FormDb()
    val changeData = MutableLiveData<Int>()
    val sta = MutableLiveData<Int>()
    val refreshSta = MutableLiveData<Int>()

    /** Channels already used in the scene. */
    private val usedChannels = mutableSetOf<Int>()
    private val ledType = tabs(TYPE_LED, LED_TYPES) { index ->
        // Single-colour LEDs have no colour temperature to set.
        if (index < 2) mutableListOf(tabs(TYPE_CCT_RANGE, CCT_RANGES), tabs(TYPE_GM, GM_TYPES)) else mutableListOf()
    }
    private val addButton = Control().apply { itemType = TYPE_BUTTON; controlName = "ADD" }

    init {
        db.list.add(ledType)
        db.list.add(addButton)
    }

    private fun tabs(type: Int, names: List<String>, children: (Int) -> MutableList<Control> = { mutableListOf() }) =
        Control().apply {
            itemType = type
            controlName = names[0]
            controls = names.mapIndexed { i, name ->
                Control().apply { controlName = name; this.controls = children(i) }
            }.toMutableList()
        }

    fun getDevice(id: Int) {
        sqlLaunch({
            val devices = repository.getDevice(id)
            val groups = repository.getDeviceGroup(id)
            usedChannels.clear()
            devices.forEach { usedChannels.add(it.channel.tryToInt) }
            groups.forEach { g -> g.devices.forEach { usedChannels.add(it.channel.tryToInt) } }
        })
    }

    private fun inputs() = db.list.filterIsInstance<Control>().filter { it.itemType == TYPE_INPUT }

    /** Adds one channel input just above the "add another" row. */
    fun addAnother() {
        val input = Control().apply {
            itemType = TYPE_INPUT
            controlName = "CHANNEL"
            uuid = "channel-${System.nanoTime()}"
            elements["item"] = ""
        }
        input.onElementChange = { _, _, _, _ ->
            checkChange()
            true
        }
        db.list.add(db.list.indexOf(addButton), input)
        checkChange()
    }

    fun removeInput(pos: Int) {
        val item = db.list.getOrNull(pos) as? Control ?: return
        // The last input stays, so the form always has one.
        if (item.itemType == TYPE_INPUT && inputs().size > 1) {
            db.list.removeAt(pos)
        }
        checkChange()
    }

    private fun channels() = inputs().map { it.elements["item"].orEmpty().trim() }

    private fun checkChange() {
        changeData.postValue(if (channels().any { it.isNotEmpty() }) 1 else 0)
    }

    /** Every input holds a channel 1..512 and no channel is typed twice. */
    fun checkForm(): Boolean {
        val channels = channels()
        if (channels.any { it.tryToInt !in 1..512 }) {
            ToastUtil.show(com.mimerex.common.R.string.ch_enter_tip)
            return false
        }
        if (channels.map { it.tryToInt }.toSet().size != channels.size) {
            ToastUtil.show(R.string.channel_used)
            return false
        }
        return true
    }

    /** Refuses channels already used by a fixture of scene [id]; otherwise goes on with [onOk]. */
    fun checkChannelIsExist(ctx: Context, id: Int, code: Int, onOk: () -> Unit) {
        if (channels().any { usedChannels.contains(it.tryToInt) }) {
            ToastUtil.show(ctx.getString(R.string.channel_used))
            return
        }
        onOk()
    }

    private fun selected(control: Control): Control = control.controls[control.selectIndex]

    fun startAdd(ctx: Context, id: Int, code: Int) {
        val led = selected(ledType)
        // The chosen LED type, CCT range and G/M give the 2.4G model code, counted in the form's order
        // up from 0xFFFFF0: the connectors send it to the box as (deviceId - 0xFFFFF0).
        val index = ledType.selectIndex * CCT_RANGES.size * GM_TYPES.size +
            led.controls.fold(0) { acc, it -> acc * it.controls.size + it.selectIndex }
        val model = (0xFFFFF0 + index).toString(16).uppercase()
        val transmitter = TransmitterManger.current
        val channels = channels().map { it.tryToInt }
        sqlLaunch({
            for (ch in channels) {
                val device = Device(
                    0, model, ch.toString(),
                    "${transmitter?.mac ?: ""}-$ch", "2.4G ${String.format("%03d", ch)}", "",
                    id, "feasy", type = 1
                )
                repository.saveDevice(device)
                usedChannels.add(ch)
                ConfigHelper(ctx, device).initConfig()
            }
            sta.postValue(1)
        }, {
            sta.postValue(0)
        })
    }
}
