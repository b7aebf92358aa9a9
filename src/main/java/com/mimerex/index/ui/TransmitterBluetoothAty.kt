/*
 * Runs a Bluetooth scan in transmitter mode and shows the boxes found in a two-column grid, where
 * a tap toggles a box's selection. The view model owns the list the adapter draws. deviceData
 * refreshes the grid, and scanSta toasts only when the list is still empty. saveSta posts the
 * event and closes the screen. isTransmitter is set before startScan, and the adapter exists
 * before any observer can touch it.
 */
package com.mimerex.index.ui

import androidx.core.content.ContextCompat
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.utils.ToastUtil
import com.mimerex.index.R
import com.mimerex.index.adapter.TransmitterOperateAdapter
import com.mimerex.index.databinding.ActivityGroupMangeBinding
import com.mimerex.index.viewmodel.ViaBluetoothViewModel
import org.greenrobot.eventbus.EventBus

/**
 * Scans for transmitter boxes not added yet; Done saves the ticked ones as transmitters and
 * posts 513 (the add screen closes on it; the transmitter list reloads on resume).
 */
class TransmitterBluetoothAty : BaseViewBAty<ActivityGroupMangeBinding, ViaBluetoothViewModel>() {

    private lateinit var adp: TransmitterOperateAdapter
    private val pagerDelegate = PagerDelegate()
    private val quickDrawable = QuickDrawable()

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.add_transmitter)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        quickDrawable.corner(23).color(ContextCompat.getColor(this, R.color.colorBaseBlue)).into(binding.btnDone)
    }

    override fun initData() {
        super.initData()
        // The adapter wraps the view model's own list, so the flags toggled by the click handler
        // are the ones the Done check reads through viewModel.list.
        adp = TransmitterOperateAdapter(viewModel.list)
        pagerDelegate.with(binding.rv, adp).gridLayoutManger(this, 2).init(this)
        adp.setOnItemClickListener { _, _, position ->
            viewModel.list[position].isSelected = !viewModel.list[position].isSelected
            adp.notifyItemChanged(position)
        }
        binding.navi.setLeftClick { finish() }
        binding.btnDone.setOnClickListener {
            if (viewModel.list.none { it.isSelected }) {
                ToastUtil.show(R.string.select_fixture)
            } else {
                // Scene address 0 is passed here, while the fixture screen passes its routed
                // sceneAddr.
                viewModel.save(this, 0)
            }
        }
        viewModel.deviceData.observe(this) {
            pagerDelegate.loadSuccess(it.size)
            adp.notifyDataSetChanged()
        }
        // The list is checked rather than the emitted value, so the toast appears only when the
        // scan found nothing.
        viewModel.scanSta.observe(this) {
            if (viewModel.list.isEmpty()) ToastUtil.show(R.string.scan_none)
        }
        viewModel.saveSta.observe(this) {
            EventBus.getDefault().post(NormalEventBean(513, it))
            finish()
        }
        // Set before startScan so the scan it starts already runs with it.
        viewModel.isTransmitter = true
        viewModel.startScan()
    }
}
