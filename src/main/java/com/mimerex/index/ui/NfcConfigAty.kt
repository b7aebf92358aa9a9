/*
 * Reads NFC tag ids through foreground dispatch. onResume routes discovered tags to this activity
 * through pendingIntent and onPause stops this, so tags are caught only while the screen is in
 * front. onNewIntent acts on a tag only while the scan sheet is showing. It turns the id bytes
 * into hex, closes the sheet, and shows the result in tvTip and in the tip dialog.
 */
package com.mimerex.index.ui

import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.BaseViewModel
import com.mimerex.index.R
import com.mimerex.index.databinding.ActivityNfcConfigBinding
import com.mimerex.index.widget.dialog.NfcBottomSheetDialog
import com.mimerex.index.widget.dialog.NfcCommonTipDialog

/**
 * NFC configuration: while the scan sheet is up, a tag held to the tablet is read and its id
 * shown. With NFC off, a tip says so.
 */
class NfcConfigAty : BaseViewBAty<ActivityNfcConfigBinding, BaseViewModel>() {

    /**
     * Null on devices without NFC; every use goes through ?., so such devices only ever see the
     * tip.
     */
    private var nfcAdapter: NfcAdapter? = null
    private lateinit var pendingIntent: PendingIntent
    lateinit var scanSheet: NfcBottomSheetDialog
    var tipDialog: NfcCommonTipDialog? = null

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.nfc_config_title)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        scanSheet = NfcBottomSheetDialog(this)
        scanSheet.setTextViewText(R.string.nfc_scan)
        nfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // Tags come back to this same instance through onNewIntent.
        pendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_MUTABLE
        )
    }

    override fun initData() {
        super.initData()
        binding.navi.setLeftClick { finish() }
        binding.btnScan.setOnClickListener { scan() }
        scan()
    }

    private fun scan() {
        if (nfcAdapter?.isEnabled == true) {
            scanSheet.show()
        } else {
            showTip(getString(R.string.nfc_config_title), getString(R.string.nfc_config_off))
        }
    }

    private fun showTip(title: String, content: String) {
        // Built once and reused. The title and content are set again after showInActivity on each
        // call, so both the off notice and tag results can share the same dialog.
        if (tipDialog == null) {
            tipDialog = NfcCommonTipDialog().cancelable(false)
            tipDialog?.setOnDone { tipDialog?.dismiss() }
        }
        tipDialog?.showInActivity(this)
        tipDialog?.setTitle(title)
        tipDialog?.setContent(content)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.action == NfcAdapter.ACTION_TECH_DISCOVERED
            || intent.action == NfcAdapter.ACTION_TAG_DISCOVERED
            || intent.action == NfcAdapter.ACTION_NDEF_DISCOVERED
        ) {
            if (!scanSheet.isShowing) return
            @Suppress("DEPRECATION")
            val tag: Tag? = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            // Prefers the Tag's id, falls back to EXTRA_ID, and returns when neither exists. Each
            // byte becomes two uppercase hex digits, e.g. bytes 0x04, 0xA1 give "04A1".
            val id = (tag?.id ?: intent.getByteArrayExtra(NfcAdapter.EXTRA_ID) ?: return)
                .joinToString("") { "%02X".format(it) }
            scanSheet.dismiss()
            val text = getString(R.string.nfc_config_tag, id)
            binding.tvTip.text = text
            showTip(getString(R.string.nfc_config_title), text)
        }
    }

    override fun onResume() {
        super.onResume()
        // Null filters and tech lists send every tag to this activity while it is resumed.
        nfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)
    }

    override fun onPause() {
        super.onPause()
        nfcAdapter?.disableForegroundDispatch(this)
    }
}
