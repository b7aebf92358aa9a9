package com.mimerex.index.widget.dialog

import android.content.Context
import android.widget.TextView
import androidx.annotation.StringRes
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.mimerex.index.R

/**
 * Bottom sheet shown while waiting for an NFC tag: an icon and a hint text.
 */
class NfcBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    private val tvText: TextView

    init {
        setContentView(R.layout.view_dialog_nfc_bottom_sheet)
        tvText = findViewById(R.id.tv_content)!!
    }

    fun setTextViewText(@StringRes text: Int) {
        tvText.setText(text)
    }

    fun setOnDismiss(block: () -> Unit) {
        setOnDismissListener { block() }
    }
}
