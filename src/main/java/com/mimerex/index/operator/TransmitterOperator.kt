/*
 * Shows a delete/cancel menu for one transmitter device and, on delete, a red confirmation dialog
 * naming the device and its channel. The deletion itself is left to the callback set with delete.
 * That callback receives the confirmation helper so it can dismiss the dialog when done.
 */
package com.mimerex.index.operator

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import com.mimerex.common.R
import com.mimerex.common.bean.DialogItemBean
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.common.widget.dialogv2.ListDialog
import com.mimerex.index.bean.Device
import com.mimerex.index.utils.to3StringFormat

/**
 * 发射器的操作菜单：删除（确认后交给 delete 回调执行）。
 */
class TransmitterOperator(val activity: Activity, val item: Device) {
    private var onDelete: ((OperRequestHelper, Device) -> Unit)? = null
    private val options = listOf(DialogItemBean(R.string.delete, 2, R.color.colorRed), DialogItemBean(R.string.cancel, 3))

    fun delete(block: (OperRequestHelper, Device) -> Unit) = apply { onDelete = block }

    fun showOption() {
        val dialog = ListDialog().list(options)
            .dialogWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 219f, Resources.getSystem().displayMetrics).toInt())
            .cancelable(false)
        dialog.setOnItemClick {
            // Only action 2 opens the confirmation; cancel (3) does nothing here.
            if (options[it].action == 2) {
                // The confirmation lists the device name and "CH: " followed by the channel as an
                // Int passed through to3StringFormat; when no delete callback was set, confirming
                // calls nothing.
                val helper = OperRequestHelper(activity)
                helper.title(activity.getString(R.string.delete))
                    .operMsg(activity.getString(R.string.device_delete_confirm_tip))
                    .confirm(activity.getString(R.string.delete))
                    .sceondContent(item.name)
                    .subContent("CH: ${item.channel.toInt().to3StringFormat()}")
                    .titleColor(R.color.colorRed)
                    .confirmColor(R.color.colorRed)
                    .request { onDelete?.invoke(helper, item) }
            }
        }
        dialog.showInActivity(activity)
        dialog.setTitle(item.name)
    }
}
