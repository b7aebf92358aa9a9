/*
 * Shows a loading dialog that cannot be cancelled. The animation starts as soon as the view is
 * bound, and nothing here stops it or closes the dialog, so other code has to dismiss it.
 */
package com.mimerex.index.widget.dialog

import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.common.widget.TaskLoadingView
import com.mimerex.index.R

class TransmitterSwitchDialog:NormalDialog<TransmitterSwitchDialog>() {
    private lateinit var loadingView: TaskLoadingView

    override fun provideContentLayout(): Int {
        return R.layout.view_dialog_transmitter_switch
    }

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        contentView.run {
            init(this)


        }
        cancelable(false)
    }

    private fun init(view: View){
        loadingView = view.findViewById(com.mimerex.common.R.id.loading)
        loadingView.startAnim()
    }
}
