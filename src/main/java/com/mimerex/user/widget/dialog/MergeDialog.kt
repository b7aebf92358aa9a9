/*
 * Fills the shared confirm layout with the merge title, message and button label, and wires its
 * two buttons to optional callbacks.
 */
package com.mimerex.user.widget.dialog

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.user.R

/** Asks whether the guest's data moves into the account just signed in; either choice closes it. */
class MergeDialog : NormalDialog<MergeDialog>() {
    private var onConfrim: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    override fun provideContentLayout(): Int = R.layout.dialog_user_confirm

    fun setOnConfrim(block: () -> Unit) {
        onConfrim = block
    }

    fun setOnCancel(block: () -> Unit) {
        onCancel = block
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        contentView.findViewById<TextView>(R.id.tv_title).setText(R.string.merge_title)
        contentView.findViewById<TextView>(R.id.tv_content).setText(R.string.merge_tip)
        contentView.findViewById<TextView>(R.id.tv_confirm).setText(R.string.merge)
        // dismiss runs before the callback, so anything the callback opens appears with this
        // dialog already closed; an unset callback only closes it.
        contentView.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onConfrim?.invoke()
        }
        // The cancel button keeps the label from the shared layout.
        contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            onCancel?.invoke()
        }
    }
}
