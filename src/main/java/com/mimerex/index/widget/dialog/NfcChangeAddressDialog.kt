/*
 * Shows a dialog for editing a device's address. NormalDialog inflates the layout from
 * provideContentLayout and passes the content view to initView, which hands it to init to bind and
 * style the views and wire the buttons. setData fills the address field and the device name, and
 * it must run after init because the lateinit views are assigned there. Cancel closes the dialog
 * itself, but Done only calls onDone, so the caller decides whether to close it.
 */
package com.mimerex.index.widget.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.common.widget.EditPlusView
import com.mimerex.index.R
import com.mimerex.index.bean.Device

class NfcChangeAddressDialog:NormalDialog<NfcChangeAddressDialog>() {
    private lateinit var tvTitle: TextView
    private lateinit var tvDeviceName: TextView
    /**
     * This view starts hidden in init, and because it is public, callers can change its
     * visibility.
     */
    lateinit var tvConflicted: TextView
    private lateinit var tvCancel: TextView
    private lateinit var tvDone: TextView
    lateinit var editAddress: EditPlusView
    private val quickDrawable = QuickDrawable()

    var onCancel:(()->Unit) ?= null
    var onDone:(()->Unit) ?= null

    override fun provideContentLayout(): Int {
        return R.layout.view_dialog_nfc_change_address
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        contentView.run {
            init(this)

        }
    }
    private fun init(view: View){
        tvTitle = view.findViewById(R.id.tv_title)
        tvDeviceName = view.findViewById(R.id.tv_device_name)
        tvConflicted = view.findViewById(R.id.tv_conflicted)
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvDone = view.findViewById(R.id.tv_confirm)
        editAddress = view.findViewById(R.id.et_address)

        // The one QuickDrawable is given a new corner and colour before each into call, so each
        // view gets the settings passed just before it.
        quickDrawable.corner(19).color(ContextCompat.getColor(view.context,R.color.cDark3)).into(tvCancel)
        quickDrawable.corner(19).color(ContextCompat.getColor(view.context,R.color.colorBaseBlue2)).into(tvDone)
        quickDrawable.corner(9).color(ContextCompat.getColor(view.context,R.color.cDark3)).into(editAddress)
        tvConflicted.visibility = View.GONE
        editAddress.setIconRight2Visiable(View.GONE)
        editAddress.setIconRightDrawable(view.context.getDrawable(R.drawable.ic_input_clear))

        // Place the cursor at the end of the current text
        editAddress.editText.setSelection(editAddress.editText.text?.length?:0)

        initListener()

    }
    private fun initListener(){
        tvCancel.setOnClickListener {
            // The dialog is dismissed before onCancel runs, so the callback runs with the dialog
            // already closed.
            dismiss()
            onCancel?.invoke()
        }

        tvDone.setOnClickListener {
            // Nothing here dismisses the dialog, so the dialog stays open until onDone or other
            // code closes it.
            onDone?.invoke()
        }
    }

    /**
     * The lateinit views are set in init, so calling this before the view is built throws.
     */
    fun setData(device: Device){
        editAddress.setText(device.getChannelText())
        tvDeviceName.text = device.name
    }
}
