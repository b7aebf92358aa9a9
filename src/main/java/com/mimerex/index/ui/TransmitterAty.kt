/*
 * Shows transmitter devices in a two-column grid and handles taps, deletions and bus events for
 * them. initData builds the adapter over viewModel.list and then sets up three observers.
 * deviceData reports the loaded count to the pager. sta closes the pending delete dialog and
 * reloads the list when it equals 1. statusData redraws the grid. Each onResume asks for fine
 * location and loads only if it is granted. onResume and onPause tell the view model whether the
 * screen is in front. EventBus registration in initUI is undone in onDestroy.
 */
package com.mimerex.index.ui

import android.Manifest
import android.view.View
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.R
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.index.adapter.TransmitterAdapter
import com.mimerex.index.bean.Device
import com.mimerex.index.databinding.ActivityTransmitterBinding
import com.mimerex.index.nanhelper.HostManger
import com.mimerex.index.operator.TransmitterOperator
import com.mimerex.index.viewmodel.TransmitterViewModel
import com.mimerex.index.widget.dialog.TransmitterSwitchDialog
import com.permissionx.guolindev.PermissionX
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @Description: 发射器管理界面
 */
class TransmitterAty : BaseViewBAty<ActivityTransmitterBinding, TransmitterViewModel>() {

    /**
     * The dialog is built lazily, on the first event 520. It is not cancelable, so only event 521
     * closes it.
     */
    private val transmitterSwitchDialog: TransmitterSwitchDialog by lazy {
        TransmitterSwitchDialog().cancelable(false) as TransmitterSwitchDialog
    }

    /**
     * Holds the helper passed to the delete callback so the sta observer can close it once the
     * view model answers. It stays null until the first delete, and hideDialog then skips it.
     */
    private var tempOperRequestHelper: OperRequestHelper? = null

    private lateinit var adp: TransmitterAdapter
    private val pagerDelegate = PagerDelegate()
    private val operRequestHelper = OperRequestHelper(this@TransmitterAty)
    override fun initUI() {
        super.initUI()
        EventBus.getDefault().register(this)
        binding.navi.setTitle(R.string.transmitter_box)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        binding.navi.setRightIcon(R.drawable.ic_top_add)
    }

    override fun initData() {
        super.initData()

        initRecycler()
        initRequest()
        initListener()
    }

    private fun initRecycler() {
        // The adapter reads viewModel.list itself, so list changes appear after the
        // notifyDataSetChanged in the statusData observer.
        adp = TransmitterAdapter(viewModel.list)
        pagerDelegate.with(binding.rv, adp).gridLayoutManger(this, 2).init(this)
        adp.setOnItemChildClickListener { _, view, position ->
            onItemChildClick(position, view)
        }
        adp.setOnItemClickListener { _, _, position ->
            onItemClick(position)
        }
    }

    private fun initRequest() {
        viewModel.deviceData.observe(this) {
            pagerDelegate.loadSuccess(it.size)
        }

        viewModel.sta.observe(this) {
            hideDialog()
            // An sta of 1 reloads the list; any other value only closes the dialog.
            if (it == 1) {
                getTransmitter()
            }
        }

        viewModel.statusData.observe(this) {
            adp.notifyDataSetChanged()
        }
    }

    /**
     * This runs on every resume. If the permission is denied, a toast is shown and the list is not
     * requested.
     */
    private fun getTransmitter() {
        PermissionX.init(this)
            .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    viewModel.getTransmitter()
                } else {
                    ToastUtil.show(resources.getString(R.string.permission_location))
                }
            }
    }

    private fun hideDialog(){
        tempOperRequestHelper?.dismiss()
    }

    private fun initListener() {
        binding.navi.setLeftClick { finish() }
        binding.navi.setRightClick {
            RouterUtil.startActivity("/index/addtransmitter")
        }
    }

    private fun onItemChildClick(position: Int, view: View) {
        when (view.id) {
            com.mimerex.index.R.id.iv_option -> {
                // The position indexes viewModel.list directly, and the cast expects every entry
                // to be a Device.
                showOption(viewModel.list[position] as Device)
            }
        }
    }

    private fun onItemClick(position: Int) {
        val device = viewModel.list[position] as Device
        // Only onlineStatus 2 has a tap action; taps on any other status do nothing.
        if (device.onlineStatus == 2) {
            // 离线状态下点击
            operRequestHelper.title(resources.getString(R.string.signal_lost))
                .operMsg(resources.getString(R.string.transmitter_signal_lost_tip))
                .titleColor(R.color.colorRed)
                .confirmColor(R.color.colorBaseBlue1)
                .confirm(resources.getString(R.string.reconnect))
                .request {
                    operRequestHelper.dismiss()
                    // A reconnect is tried only when HostManger reports no connection, so
                    // confirming while connected just closes the dialog.
                    if (!HostManger.checkConnected()) {
                        HostManger.reConnect()
                    }
                }
        }
    }

    private fun showOption(item: Device) {
        TransmitterOperator(this@TransmitterAty, item)
            .delete { operRequestHelper, any ->
                tempOperRequestHelper = operRequestHelper
                delete(any)
            }
            .showOption()
    }

    private fun delete(item: Device) {
        viewModel.delDevice(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        when (event.type) {
            // Events 520 and 521 open and close the same dialog; other types are ignored.
            520 -> {
                transmitterSwitchDialog.showInActivity(this)
            }
            521 -> {
                transmitterSwitchDialog.dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getTransmitter()
        viewModel.setActivity(true)
    }

    override fun onPause() {
        super.onPause()
        viewModel.setActivity(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the MessageServer listener kept under this route path along with the bus
        // subscription, so neither outlives the screen.
        MessageServer.removeListener("/index/transmitter")
        EventBus.getDefault().unregister(this)
    }
}
