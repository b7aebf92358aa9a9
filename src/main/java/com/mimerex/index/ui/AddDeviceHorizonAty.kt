/*
 * Offers the ways to add fixtures to a scene and routes to the chosen flow, passing sceneId as
 * "id" along with the code and sceneAddr each flow takes. initUI styles the option cards and
 * registers with EventBus, and onDestroy unregisters; initData wires up the clicks. The 2.4G flow
 * opens only when TransmitterManger has a current transmitter; otherwise a dialog sends the user
 * to the transmitter screen. Bus events close the screen or show and hide the transmitter-switch
 * dialog.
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

/**
 * Landscape twin of AddDeviceAty, keyed by sceneId: picks how to add fixtures to that scene.
 * from and deviceId tell which screen opened it and for which fixture.
 */
class AddDeviceHorizonAty : BaseViewBAty<ActivityDeviceAddBinding, AddDeviceViewModel>() {

    @JvmField
    var code = 0

    @JvmField
    var sceneAddr = 0

    @JvmField
    var sceneId = 0

    @JvmField
    var from = 0

    @JvmField
    var deviceId = ""

    private var tipDialog: EsureDialog? = null
    private val transmitterSwitchDialog by lazy { TransmitterSwitchDialog().cancelable(false) }
    private val quickDrawable = QuickDrawable()

    override fun initUI() {
        super.initUI()
        EventBus.getDefault().register(this)
        binding.navi.setTitle(R.string.new_fixture)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        // One QuickDrawable builder is shared, so colour and corner are set again before each
        // into. The cards get cDark1 with radius 9, and the inner backgrounds get cDark2 with
        // radius 8.
        for (card in listOf(binding.clBluetooth, binding.cl24g, binding.clNfc)) {
            quickDrawable.color(ContextCompat.getColor(this, R.color.cDark1)).corner(9).into(card)
        }
        for (bg in listOf(binding.ivBluetoothBg, binding.iv24gBg, binding.ivNfc)) {
            quickDrawable.color(ContextCompat.getColor(this, R.color.cDark2)).corner(8).into(bg)
        }
        // As in AddDeviceAty, the NFC way stays hidden.
        binding.clNfc.visibility = View.GONE
    }

    override fun initData() {
        super.initData()
        binding.navi.setLeftClick { finish() }
        binding.clBluetooth.setOnClickListener {
            // Bluetooth gets all three values, while 2.4G below gets no sceneAddr and NFC gets no
            // code.
            RouterUtil.getActivity("/index/viabluetooth")
                .withInt("id", sceneId)
                .withInt("code", code)
                .withInt("sceneAddr", sceneAddr)
                .navigation()
        }
        binding.cl24g.setOnClickListener {
            if (TransmitterManger.current == null) {
                showTipDialog()
            } else {
                RouterUtil.getActivity("/index/via24g")
                    .withInt("id", sceneId)
                    .withInt("code", code)
                    .navigation()
            }
        }
        binding.clNfc.setOnClickListener {
            RouterUtil.getActivity("/index/vianfc")
                .withInt("id", sceneId)
                .withInt("sceneAddr", sceneAddr)
                .navigation()
        }
    }

    /**
     * The dialog is built once and reused. Its confirm handler is set again on every show, and it
     * opens the transmitter screen and then closes the dialog.
     */
    private fun showTipDialog() {
        if (tipDialog == null) {
            tipDialog = EsureDialog()
                .title(resources.getString(R.string.transmitter_box))
                .content(resources.getString(R.string.need_transmitter_tip))
                .confirmText(resources.getString(R.string.connect))
                .cancelable(false)
        }
        tipDialog?.setOnConfrim {
            RouterUtil.startActivity("/index/transmitter")
            tipDialog?.dismiss()
        }
        tipDialog!!.showInActivity(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        when (event.type) {
            // Types 511 and 512 finish the screen unless data is exactly "1"; 520 and 521 show and
            // dismiss the single, lazily built switch dialog.
            511, 512 -> if ("1" != event.data) finish()
            520 -> transmitterSwitchDialog.showInActivity(this)
            521 -> transmitterSwitchDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
