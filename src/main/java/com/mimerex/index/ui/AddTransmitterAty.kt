/*
 * Screen for adding a transmitter. initUI registers with EventBus and styles the Bluetooth card,
 * and initData wires the back button and routes a card tap to the Bluetooth screen. Registering in
 * initUI is paired with unregistering in onDestroy, so the 513 event is only received while the
 * activity exists.
 */
package com.mimerex.index.ui

import androidx.core.content.ContextCompat
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.index.R
import com.mimerex.index.databinding.ActivityTransmitterAddBinding
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Lets the user pick how to add a transmitter box; Bluetooth is the only way. Closes once the
 * Bluetooth screen reports the boxes it saved (513).
 */
class AddTransmitterAty : BaseViewBAty<ActivityTransmitterAddBinding, BaseViewModel>() {

    /**
     * One builder is shared by both backgrounds; each chain sets its own color and corner radius
     * before into applies them to the view.
     */
    private val quickDrawable = QuickDrawable()

    override fun initUI() {
        super.initUI()
        EventBus.getDefault().register(this)
        binding.navi.setTitle(R.string.add_transmitter)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark1))
            .corner(9)
            .into(binding.clBluetooth)
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark2))
            .corner(8)
            .into(binding.ivBluetoothBg)
    }

    override fun initData() {
        super.initData()
        binding.navi.setLeftClick { finish() }
        binding.clBluetooth.setOnClickListener {
            RouterUtil.startActivity("/index/transmitterbluetooth")
        }
    }

    /**
     * Delivered on the main thread, so finish can be called directly; events of any other type are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        if (event.type == 513) {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
