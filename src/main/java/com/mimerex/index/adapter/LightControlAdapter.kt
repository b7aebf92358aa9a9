/*
 * Shows a device's light controls as a list where each item's itemType code picks a layout, and
 * ProcessFactory picks a handler that mounts the control onto the row's views. Rows are not
 * recycled, so each bound row keeps its own mounted views. The adapter keeps the latest HSI and
 * amount handlers and the uuid of every bound item. The host calls shutdownCamera and
 * removeDimSync to release the camera and unregister the listeners from DimSyncManger.
 */
package com.mimerex.index.adapter

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.index.R
import com.mimerex.index.adapter.process.AmountProcess
import com.mimerex.index.adapter.process.HsiProcess
import com.mimerex.index.adapter.process.ProcessFactory
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.common.DimSyncManger

/**
 * 灯光控制
 */
class LightControlAdapter(
    val device: TargetDevice,
    data: MutableList<MultiItemEntity>,
    val mLifecycleOwner: LifecycleOwner? = null,
    val mLifecycleScope: LifecycleCoroutineScope? = null
) : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {

    /**
     * Only the most recently bound handler of each kind is kept; binding a second HSI row replaces
     * the first.
     */
    var currentHsiProcess: HsiProcess? = null
    var currentAmountProcess: AmountProcess? = null

    /**
     * Several codes share one layout, e.g. the seek layout; ProcessFactory receives the same
     * itemType, so codes that share a layout can still be bound differently.
     */
    init {
        // 控件类型与布局的对应关系
        addItemType(60, R.layout.item_control_empty)
        addItemType(61, R.layout.item_control_seek)
        addItemType(62, R.layout.item_control_seek)
        addItemType(63, R.layout.item_control_seek)
        addItemType(64, R.layout.item_control_radio)
        addItemType(128, R.layout.item_control_radio)
        addItemType(65, R.layout.item_control_hsi)
        //HSIW 选色盘
        addItemType(136, R.layout.item_control_hsiw)
        addItemType(66, R.layout.item_control_xy)
        addItemType(67, R.layout.item_control_rgbw)
        addItemType(68, R.layout.item_control_range_seek)
        addItemType(69, R.layout.item_control_menu_slm)
        addItemType(70, R.layout.item_control_seek)
        addItemType(71, R.layout.item_control_seek)
        addItemType(72, R.layout.item_control_radio)
        addItemType(73, R.layout.item_control_radio)
        addItemType(74, R.layout.item_control_divider)
        addItemType(75, R.layout.item_control_seek)
        addItemType(76, R.layout.item_control_seek)
        addItemType(77, R.layout.item_control_seek)
        addItemType(78, R.layout.item_control_seek)
        addItemType(79, R.layout.item_control_range_seek)
        addItemType(80, R.layout.item_control_radio)
        addItemType(81, R.layout.item_control_radio)
        addItemType(82, R.layout.item_control_seek)

        addItemType(83, R.layout.item_control_trigger)
        addItemType(84, R.layout.item_control_range_seek)
        addItemType(85, R.layout.item_control_range_seek)
        addItemType(86, R.layout.item_control_seek)
        addItemType(87, R.layout.item_control_radio)
        addItemType(88, R.layout.item_control_seek)
        addItemType(89, R.layout.item_control_seek)
        addItemType(90, R.layout.item_control_radio)
        addItemType(91, R.layout.item_control_color_default)
        addItemType(92, R.layout.item_control_color_manual)
        addItemType(93, R.layout.item_control_seek)
        addItemType(95, R.layout.item_control_seek)
        addItemType(96, R.layout.item_control_radio)
        addItemType(98, R.layout.item_control_seek)
        addItemType(97, R.layout.item_control_radio)
        addItemType(99, R.layout.item_control_seek)
        addItemType(100, R.layout.item_control_seek)
        addItemType(101, R.layout.item_control_radio)
        addItemType(102, R.layout.item_control_color_amount)
        addItemType(103, R.layout.item_control_seek)
        addItemType(127, R.layout.item_control_seek)
        addItemType(104, R.layout.item_control_radio)
        addItemType(105, R.layout.item_control_color_dropdown)
        addItemType(106, R.layout.item_control_seek)
        addItemType(107, R.layout.item_control_radio)
        addItemType(108, R.layout.item_control_color_dropdown)
        addItemType(109, R.layout.item_control_seek)
        addItemType(110, R.layout.item_control_seek)
        addItemType(111, R.layout.item_control_radio)
        addItemType(112, R.layout.item_control_color_dropdown)
        addItemType(123, R.layout.item_control_color_amount)
        addItemType(124, R.layout.item_control_range_seek)
        addItemType(125, R.layout.item_control_color_dropdown)
        addItemType(126, R.layout.item_control_color_dropdown)
        addItemType(129, R.layout.item_control_seek)
        addItemType(130, R.layout.item_control_radio)
        addItemType(131, R.layout.item_control_seek)
        addItemType(132, R.layout.item_control_seek)
        addItemType(133, R.layout.item_control_radio)
        addItemType(134, R.layout.item_control_gel)
        addItemType(135, R.layout.item_control_radio)
        // 201 and 202 share one layout and differ only in the itemType passed to ProcessFactory.
        addItemType(201, R.layout.item_control_24g_type)
        addItemType(202, R.layout.item_control_24g_type)
        addItemType(204, R.layout.item_control_24g_gm)
        addItemType(203, R.layout.item_control_input)
        addItemType(205, R.layout.item_control_button)
    }

    /**
     * Keyed by uuid, so binding the same item again overwrites its entry and each uuid is
     * unregistered once.
     */
    private var itemUUIDMap: LinkedHashMap<String, MultiItemEntity> = LinkedHashMap()

    override fun convert(helper: BaseViewHolder, item: MultiItemEntity) {
        // Marks the holder so RecyclerView doesn't put it back in the pool, which keeps a mounted
        // handler's views from being reused by another row.
        helper.setIsRecyclable(false)
        // Every item must be a Control, or the cast throws; create may return null, and then
        // nothing is mounted but the uuid is still recorded.
        val controlProcess =
            ProcessFactory.create(item.itemType, device, item as Control, mLifecycleOwner, mLifecycleScope)
        if (controlProcess is HsiProcess) {
            currentHsiProcess = controlProcess
        } else if (controlProcess is AmountProcess) {
            currentAmountProcess = controlProcess
        }
        controlProcess?.mount(device, helper, item)
        // Recorded after mounting so removeDimSync can later remove a DimSyncManger sub-listener
        // for every row that was bound.
        itemUUIDMap[item.uuid] = item
    }

    /**
     * Reaches only the last HSI handler bound; does nothing if none was bound.
     */
    fun shutdownCamera() {
        currentHsiProcess?.shutdownCamera()
    }

    /**
     * Removes one sub-listener per recorded uuid, then clears the map, so a repeated call removes
     * none of them again; currentAmountProcess is kept, so its removeDimSync runs on every call.
     */
    fun removeDimSync() {
        itemUUIDMap.forEach { (uuid, _) ->
            DimSyncManger.removeSubListener(uuid)
        }
        itemUUIDMap.clear()
        currentAmountProcess?.removeDimSync()
    }
}
