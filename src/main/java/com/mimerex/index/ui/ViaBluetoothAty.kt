/*
 * Scans over Bluetooth for fixtures to add to a scene and walks the user through ticking them and
 * giving each a channel. The route injector fills code, sceneAddr and id before initData, which
 * passes id to the view model as sceneId and starts the scan. Done works as a loop: each pass asks
 * the view model for the next ticked device without a channel and opens the channel dialog. A
 * confirmed channel calls done again, and only when no device is left does save run with
 * sceneAddr. saveSta then posts the list and closes the screen.
 */
package com.mimerex.index.ui

import android.view.View
import androidx.core.content.ContextCompat
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.utils.ToastUtil
import com.mimerex.base.utils.tryToInt
import com.mimerex.common.widget.dialogv2.SetAddrDialog
import com.mimerex.index.R
import com.mimerex.index.adapter.DeviceOperateAdapter
import com.mimerex.index.bean.Device
import com.mimerex.index.databinding.ActivityGroupMangeBinding
import com.mimerex.index.viewmodel.ViaBluetoothViewModel
import org.greenrobot.eventbus.EventBus

/**
 * Adds fixtures found by a Bluetooth scan to scene [id]: the user ticks them, gives each a free
 * channel, and Done saves them and posts 511 with the list (DeviceAty reloads and applies the
 * new channels).
 */
class ViaBluetoothAty : BaseViewBAty<ActivityGroupMangeBinding, ViaBluetoothViewModel>() {

    /**
     * This and the next two fields are written by the ARouter injector from extras of the same
     * names; a missing extra leaves 0.
     */
    @JvmField
    var code = 0

    @JvmField
    var sceneAddr = 0

    @JvmField
    var id = 0

    private lateinit var adp: DeviceOperateAdapter
    private val pagerDelegate = PagerDelegate()
    private val quickDrawable = QuickDrawable()
    /**
     * Created once and reused for every device the Done loop asks about; onDestroy dismisses it if
     * it is still showing.
     */
    var addrDialog: SetAddrDialog? = null

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.via_bluetooth)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        quickDrawable.corner(23).color(ContextCompat.getColor(this, R.color.colorBaseBlue)).into(binding.btnDone)
    }

    override fun initData() {
        super.initData()
        adp = DeviceOperateAdapter(viewModel.list)
        pagerDelegate.with(binding.rv, adp).gridLayoutManger(this, 2).init(this)
        adp.setOnItemClickListener { _, _, position ->
            val device = viewModel.list[position]
            device.isSelected = !device.isSelected
            // Unticking drops any channel already given, so a device ticked again carries no stale
            // channel.
            if (!device.isSelected) device.newAddr = ""
            adp.notifyItemChanged(position)
        }
        binding.navi.setLeftClick { finish() }
        binding.btnDone.setOnClickListener { done() }
        viewModel.deviceData.observe(this) {
            pagerDelegate.loadSuccess(it.size)
            adp.notifyDataSetChanged()
        }
        viewModel.scanSta.observe(this) {
            if (viewModel.list.isEmpty()) ToastUtil.show(R.string.scan_none)
        }
        viewModel.saveSta.observe(this) {
            EventBus.getDefault().post(NormalEventBean(511, it))
            finish()
        }
        // initData runs after injection, so id already holds the routed value here.
        viewModel.sceneId = id
        viewModel.startScan()
    }

    private fun done() {
        if (viewModel.list.none { it.isSelected }) {
            ToastUtil.show(R.string.select_fixture)
            return
        }
        // A device opens the dialog, whose confirm calls done again, so devices are asked one at a
        // time; a null result falls through to save.
        val device = viewModel.nextWithoutChannel()
        if (device != null) {
            showAddrDialog(device)
            return
        }
        viewModel.save(this, sceneAddr)
    }

    /** Asks a channel for [device]; one already used in the scene or by another pick is refused. */
    private fun showAddrDialog(device: Device) {
        if (addrDialog == null) {
            addrDialog = SetAddrDialog().cancelable(false)
        }
        val dialog = addrDialog!!
        // The listener is replaced on each call because the shared dialog must capture the current
        // device.
        dialog.setOnConfrim { text ->
            val ch = text.tryToInt
            // A refused channel leaves the dialog open for another entry, since it is not
            // dismissed and cannot be cancelled.
            if (!viewModel.isChannelFree(ch, device)) {
                ToastUtil.show(R.string.channel_used)
                return@setOnConfrim
            }
            device.newAddr = ch.toString()
            // isAddrExist is cleared because the channel has just passed isChannelFree.
            device.isAddrExist = false
            adp.notifyDataSetChanged()
            dialog.dismiss()
            // Moves on to the next device without a channel, or saves when none is left.
            done()
        }
        dialog.showInActivity(this)
        dialog.setTitle(getString(R.string.set_channel))
        dialog.setName(device.name)
    }

    override fun onDestroy() {
        // Only a dialog that is showing is dismissed; one never opened or already closed is left
        // alone.
        addrDialog?.takeIf { it.isShowing }?.dismiss()
        super.onDestroy()
    }
}
