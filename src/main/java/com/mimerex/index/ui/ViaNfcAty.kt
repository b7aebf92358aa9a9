/*
 * Collects devices by reading NFC tags and returns them as a list. While resumed, the activity
 * holds foreground dispatch, so tag intents come back to this same instance through onNewIntent.
 * They are passed to `readNfc` only while the scan sheet is showing. Each `deviceData` emission
 * shows the list and handles its last device. That device is saved with its channel recorded in
 * `pairedMap`, or, if its address already exists, the change-address dialog opens. Done posts
 * event 511 with `viewModel.list` and closes the screen. If any device is still flagged
 * `isAddrExist`, the conflict dialog comes first, and its done button also leads to
 * jumpToDeviceList.
 */
package com.mimerex.index.ui

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.utils.tryToInt
import com.mimerex.index.R
import com.mimerex.index.adapter.NfcDeviceOperateAdapter
import com.mimerex.index.bean.Device
import com.mimerex.index.databinding.ActivityViaNfcAtyBinding
import com.mimerex.index.viewmodel.ViaNfcViewModel
import com.mimerex.index.widget.dialog.NfcBottomSheetDialog
import com.mimerex.index.widget.dialog.NfcChangeAddressDialog
import com.mimerex.index.widget.dialog.NfcCommonTipDialog
import org.greenrobot.eventbus.EventBus

class ViaNfcAty:BaseViewBAty<ActivityViaNfcAtyBinding, ViaNfcViewModel>() {
    /**
     * Comes from the caller; copied into viewModel.id before getDevice in initData.
     */
    @JvmField
    var id = 0

    var mNfcAdapter: NfcAdapter? = null
    private lateinit var pendingIntent: PendingIntent
    lateinit var mNfcBottomSheetDialog: NfcBottomSheetDialog
    private var quickDrawable = QuickDrawable()
    private val pagerDelegate = PagerDelegate()
    private lateinit var adp: NfcDeviceOperateAdapter
    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.nfc_by)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        binding.navi.hideLine()
        mNfcBottomSheetDialog = NfcBottomSheetDialog(this@ViaNfcAty)
        // Null when the device has no NFC hardware; the `?.` calls in onResume and onPause then do
        // nothing.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this@ViaNfcAty)
        // Reopens this same activity class with SINGLE_TOP, so a dispatched tag arrives in
        // onNewIntent rather than in a new instance. FLAG_MUTABLE lets the system add the tag
        // extras.
        pendingIntent = PendingIntent.getActivity(
            this@ViaNfcAty, 0,
            Intent(this@ViaNfcAty, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_MUTABLE
        )
        mNfcBottomSheetDialog.setTextViewText(R.string.nfc_scan)
        // The scan sheet opens as soon as the screen starts.
        mNfcBottomSheetDialog.show()
        setBtnEnable(binding.btnScan)
        setBtnDisable(binding.btnDone)
        // The list area stays hidden until the first non-empty deviceData emission.
        binding.clFull.visibility = View.GONE
        // Raises the hint's z so it draws above its siblings.
        binding.tvNfcNext.z = 1f
    }

    override fun initData() {
        super.initData()
        initListen()
        viewModel.id = id
        viewModel.getDevice(id)
        adp = NfcDeviceOperateAdapter(viewModel.list)
        pagerDelegate.with(binding.rvNfcDevice,adp)
            .linerLayoutManger(this@ViaNfcAty)
            .init(this@ViaNfcAty)
    }
    private fun initListen(){
        binding.navi.setLeftClick {
            finish()
        }
        binding.btnScan.setOnClickListener {
            mNfcBottomSheetDialog.show()
        }
        // Once at least one device is listed, closing the sheet also hides the next-step hint.
        mNfcBottomSheetDialog.setOnDismiss {
            if(binding.clFull.visibility==View.VISIBLE){
                binding.tvNfcNext.visibility = View.GONE
            }
        }
        // An empty list only reports loadSuccess(0) and leaves the empty view in place. Otherwise
        // only `it.last()` is handled, so each emission is treated as one new device at the end.
        viewModel.deviceData.observe(this){
            pagerDelegate.loadSuccess(it.size)
            if(it.size>0){
                binding.clFull.visibility = View.VISIBLE
                binding.clEmpty.visibility = View.GONE
                binding.tvNfcNext.visibility = View.VISIBLE
                adp.notifyDataSetChanged()

                if(it.last().isAddrExist){
                    showNfcChangeAddressDialog(it.last())
                }else{
                    // Recording the channel here lets the change-address dialog reject it later as
                    // a conflict.
                    viewModel.pairedMap.add(it.last().channel.tryToInt)
                    viewModel.saveDevice(this@ViaNfcAty,it.last())
                }
            }
        }
        binding.btnDone.setOnClickListener {
            // Any device still flagged blocks the direct exit and shows the conflict dialog
            // instead.
            if(viewModel.list.any{it.isAddrExist}){
                showNfcConflictedAddressDialog()
                return@setOnClickListener
            }
            jumpToDeviceList()
        }
    }

    //发送设备列表并关闭界面
    fun jumpToDeviceList(){
        // The event carries the view model's list object itself.
        EventBus.getDefault().post(NormalEventBean(511,viewModel.list))
        finish()
    }

    private fun autoSetAddressCode(){
    }

    var mNfcConflictedAddressDialog: NfcCommonTipDialog? = null
    /**
     * 地址冲突提示弹框
     */
    private fun showNfcConflictedAddressDialog(){
        // The dialog is built once and reused. Its done handler is attached only at creation,
        // while title and content are set again on every show.
        if(mNfcConflictedAddressDialog == null){
            mNfcConflictedAddressDialog = NfcCommonTipDialog()
                .cancelable(false)
            mNfcConflictedAddressDialog?.setOnDone {
                autoSetAddressCode()
                jumpToDeviceList()
            }
        }
        mNfcConflictedAddressDialog
            ?.showInActivity(this@ViaNfcAty)
        mNfcConflictedAddressDialog?.setTitle(getString(R.string.nfc_auto_reset_address_title))
        mNfcConflictedAddressDialog?.setContent(getString(R.string.nfc_auto_reset_address_content))
    }

    var mNfcChangeAddressDialog: NfcChangeAddressDialog? = null
    private fun showNfcChangeAddressDialog(device: Device){
        if(mNfcChangeAddressDialog == null){
            mNfcChangeAddressDialog = NfcChangeAddressDialog()
                .cancelable(false)
        }
        // Reassigned on every call, so the reused dialog acts on the device passed this time, not
        // an earlier one.
        mNfcChangeAddressDialog?.onDone = done@{
            // An address already in pairedMap keeps the dialog open with the conflict hint
            // shown; text that is not a number keeps it open as it is.
            val address = mNfcChangeAddressDialog?.editAddress?.text?.toString()?.toIntOrNull() ?: return@done
            // With 3 in pairedMap, entering 3 shows the conflict hint and keeps the dialog open,
            // while entering 5 takes the else branch.
            if(viewModel.pairedMap.contains(address)){
                mNfcChangeAddressDialog?.tvConflicted?.visibility = View.VISIBLE
            }else{
                // The channel keeps the raw text, so "05" is stored as "05" even though the
                // conflict check used 5.
                device.channel = mNfcChangeAddressDialog?.editAddress?.text.toString()
                device.isAddrExist = false
                // Clearing isAddrExist before the redraw removes this device from the Done
                // button's conflict check.
                adp.notifyDataSetChanged()
                mNfcChangeAddressDialog?.dismiss()
                viewModel.pairedMap.add(device.channel.tryToInt)
                viewModel.saveDevice(this@ViaNfcAty,device)
            }
        }
        mNfcChangeAddressDialog?.showInActivity(this@ViaNfcAty)
        // Data is set after showInActivity on every call.
        mNfcChangeAddressDialog?.setData(device)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.action == NfcAdapter.ACTION_TECH_DISCOVERED
            || intent.action == NfcAdapter.ACTION_TAG_DISCOVERED
            || intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED) {
            // Tags read while the scan sheet is closed are dropped; btnScan reopens the sheet to
            // read again.
            if(mNfcBottomSheetDialog.isShowing){
                viewModel.readNfc(intent)
            }
        }
    }



    /**
     * Same shared builder as setBtnDisable; only the colour differs.
     */
    private fun setBtnEnable(view: Button){
        quickDrawable.corner(20).color(
            ContextCompat.getColor(this@ViaNfcAty, com.mimerex.common.R.color.colorBaseBlue2))
            .into(view)
    }
    private fun setBtnDisable(view:Button){
        quickDrawable.corner(20).color(
            ContextCompat.getColor(this@ViaNfcAty,com.mimerex.common.R.color.cDark3))
            .into(view)
    }
    override fun onResume() {
        super.onResume()
        // Null filters and tech lists make this foreground activity receive every discovered tag.
        mNfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)
    }

    override fun onPause() {
        super.onPause()
        // Foreground dispatch must be turned off while paused; onResume turns it on again.
        mNfcAdapter?.disableForegroundDispatch(this)
    }

}
