/*
 * Offers three ways to add a fixture (Bluetooth, 2.4G and NFC), and the NFC tile is hidden as soon
 * as the UI is built. Each tile opens a routed screen and passes some of title, id, code and
 * sceneAddr. The 2.4G path first checks for a current transmitter and, if there is none, shows a
 * prompt that leads to the transmitter screen. The activity registers with EventBus in initUI and
 * unregisters in onDestroy; events 511 and 512 may close it, and 520 and 521 show or hide a
 * transmitter switch dialog.
 */
package com.mimerex.index.ui

import android.view.View

import androidx.core.content.ContextCompat

import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.common.widget.dialogv2.EsureDialog
import com.mimerex.index.R
import com.mimerex.index.databinding.ActivityDeviceAddBinding
import com.mimerex.index.nanhelper.TransmitterManger
import com.mimerex.index.viewmodel.AddDeviceViewModel
import com.mimerex.index.widget.dialog.TransmitterSwitchDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AddDeviceAty : BaseViewBAty<ActivityDeviceAddBinding, AddDeviceViewModel>() {

    /**
     * This class never assigns code, id, sceneAddr or title; it only reads them when building
     * routes.
     */
    var code: Int = 0
    var id: Int = 0
    private var tipDialog: EsureDialog? = null
    /**
     * Lazy, so the dialog is first built when a 520 event arrives; cancelable(false) keeps back
     * presses and outside taps from closing it.
     */
    private val transmitterSwitchDialog by lazy { TransmitterSwitchDialog().cancelable(false) }
    /**
     * One QuickDrawable is reused for all six views, and each chain sets color and corner again
     * before into.
     */
    private val quickDrawable = QuickDrawable()
    var sceneAddr = 0
    var title = ""

    override fun initUI() {
        super.initUI()
        EventBus.getDefault().register(this)
        binding.navi.setTitle(R.string.new_fixture)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark1))
            .corner(9)
            .into(binding.clBluetooth)
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark1))
            .corner(9)
            .into(binding.cl24g)
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark1))
            .corner(9)
            .into(binding.clNfc)
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark2))
            .corner(8)
            .into(binding.ivBluetoothBg)
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark2))
            .corner(8)
            .into(binding.iv24gBg)
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark2))
            .corner(8)
            .into(binding.ivNfc)
        // The NFC click listener is still attached but cannot be reached while the tile stays
        // GONE.
        binding.clNfc.visibility = View.GONE
    }

    override fun initData() {
        super.initData()
        initListener()
    }

    private fun initListener() {
        binding.navi.setLeftClick {
            finish()
        }
        // The Bluetooth route gets all four values, NFC leaves out code, and 2.4G passes only id
        // and code.
        binding.clBluetooth.setOnClickListener {
            RouterUtil.getActivity("/index/viabluetooth")
                .withString("title", title)
                .withInt("id", id)
                .withInt("code", code)
                .withInt("sceneAddr", sceneAddr)
                .navigation()
        }
        binding.cl24g.setOnClickListener {
            addBy24G()
        }
        binding.clNfc.setOnClickListener {
            RouterUtil.getActivity("/index/vianfc")
                .withString("title", title)
                .withInt("id", id)
                .withInt("sceneAddr", sceneAddr)
                .navigation()
        }
    }

    private fun addBy24G() {
        // With no current transmitter, the user is asked to connect one instead of opening the
        // 2.4G screen.
        if (TransmitterManger.current == null) {
            showTipDialog()
        } else {
            RouterUtil.getActivity("/index/via24g")
                .withInt("id", id)
                .withInt("code", code)
                .navigation()
        }
    }

    private fun showTipDialog() {
        // The prompt is built on the first tap and reused after that.
        if (tipDialog == null) {
            tipDialog = EsureDialog()
                .title(resources.getString(com.mimerex.common.R.string.transmitter_box))
                .content(resources.getString(com.mimerex.common.R.string.need_transmitter_tip))
                .confirmText(resources.getString(com.mimerex.common.R.string.connect))
                .cancelable(false)
        }
        tipDialog?.setOnConfrim {
            RouterUtil.startActivity("/index/transmitter")
            tipDialog?.dismiss()
        }
        // The !! holds because the block above assigns the dialog whenever it is null.
        tipDialog!!.showInActivity(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        when (event.type) {
            // Either event closes this screen unless its data equals the string "1"; for example,
            // "0" or null finishes it.
            511, 512 -> {
                if ("1" != event.data) {
                    finish()
                }
            }
            520 -> transmitterSwitchDialog.showInActivity(this)
            521 -> transmitterSwitchDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in initUI, so a destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister(this)
    }
}
