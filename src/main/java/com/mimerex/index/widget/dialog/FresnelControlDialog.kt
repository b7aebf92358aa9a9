package com.mimerex.index.widget.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.coder.zzq.smartshow.dialog.NormalDialog
import com.mimerex.index.R
import com.mimerex.index.widget.view.RulerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fresnel lens angle dialog: a ruler over minAngle..maxAngle starting at the current angle. Angle
 * changes reach the listener once the ruler rests for a moment (launched in the builder's scope);
 * the open-status listener hears true on show and false on dismiss.
 */
class FresnelControlDialog private constructor(private val scope: CoroutineScope) :
    NormalDialog<FresnelControlDialog>() {
    private var minAngle = 0
    private var maxAngle = 0
    private var currentAngle = 0
    private var angleListener: RulerView.OnAngleValueChangeListener? = null
    private var dismissListener: ((Boolean) -> Unit)? = null
    private var ruler: RulerView? = null
    private var tvValue: TextView? = null
    private var sendJob: Job? = null

    override fun provideContentLayout(): Int = R.layout.view_dialog_fresnel_control

    override fun initView(dialog: AppCompatDialog, contentView: View) {
        tvValue = contentView.findViewById(R.id.tv_value)
        ruler = contentView.findViewById<RulerView>(R.id.ruler).apply {
            listener = object : RulerView.OnAngleValueChangeListener {
                override fun onAngleValueChange(value: Int) {
                    currentAngle = value
                    showValue()
                    sendJob?.cancel()
                    sendJob = scope.launch {
                        delay(SEND_DELAY)
                        angleListener?.onAngleValueChange(value)
                    }
                }
            }
        }
        contentView.findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }
        dialog.setOnDismissListener { dismissListener?.invoke(false) }
        applyRange()
    }

    override fun showInActivity(activity: Activity?): Boolean {
        val shown = super.showInActivity(activity)
        if (shown) dismissListener?.invoke(true)
        return shown
    }

    fun setMinAngle(v: Int) { minAngle = v; applyRange() }
    fun setMaxAngle(v: Int) { maxAngle = v; applyRange() }
    fun setCurrentAngle(v: Int) { currentAngle = v; applyRange() }

    private fun applyRange() {
        ruler?.apply {
            minValue = minAngle
            maxValue = maxAngle
            value = currentAngle.coerceIn(minAngle, maxOf(minAngle, maxAngle))
        }
        showValue()
    }

    private fun showValue() {
        tvValue?.text = "$currentAngle°"
    }

    class Builder(scope: CoroutineScope) {
        private val dialog = FresnelControlDialog(scope)
        fun setMinAngle(v: Int) = apply { dialog.minAngle = v }
        fun setMaxAngle(v: Int) = apply { dialog.maxAngle = v }
        fun setCurrentAngle(v: Int) = apply { dialog.currentAngle = v }
        fun setOnAngleValueChangeListener(l: RulerView.OnAngleValueChangeListener) = apply { dialog.angleListener = l }
        fun setDismissListener(l: (Boolean) -> Unit) = apply { dialog.dismissListener = l }
        fun create(): FresnelControlDialog = dialog
    }

    companion object {
        private const val SEND_DELAY = 150L
    }
}
