/*
 * Shows a full-screen text editor prefilled from textContent, textSize, textColor and textWidth,
 * and reports the result over EventBus before closing. Confirming posts event 535 with the trimmed
 * text, or shows a toast when that text is empty. Cancelling posts event 539 only when the editor
 * started empty. Colors come from ColorManger, and every close slides out toward the bottom.
 */
package com.mimerex.lightingdiagram.ui

import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.WindowManager
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.utils.ToastUtil
import com.mimerex.lightingdiagram.R
import com.mimerex.lightingdiagram.common.ColorManger
import com.mimerex.lightingdiagram.databinding.ActivityTextEditBinding
import org.greenrobot.eventbus.EventBus

class TextEditAty : BaseViewBAty<ActivityTextEditBinding, BaseViewModel>() {

    private val quickDrawable: QuickDrawable = QuickDrawable()

    var textContent=""
    var textSize=14f
    /**
     * Hex without the leading "#", which initUI adds; a malformed value makes parseColor throw.
     */
    var textColor="9C9C9C"
    /**
     * 100dp in pixels from system display metrics, e.g. 200 px at density 2.0.
     */
    var textWidth=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,100f, Resources.getSystem().displayMetrics).toInt()

    override fun initUI() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.initUI()
        binding.etContent.highlightColor= Color.parseColor("#00AFEC")
        binding.etContent.setText(textContent)

        binding.etContent.setTextColor(Color.parseColor("#$textColor"))
        // textSize is treated as sp and converted to px, so 14f at scaled density 2.0 gives 28 px.
        binding.etContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,textSize, Resources.getSystem().displayMetrics))
        binding. etContent.layoutParams.width=textWidth

        binding.etContent.requestFocus()
        // The cursor index is the trimmed length, so with leading or trailing spaces it lands
        // before the end of the text.
        binding.etContent.setSelection(binding.etContent.getText().toString().trim().length)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        binding.tvCancel.setOnClickListener {
            // When the editor started with text, cancelling just closes; when it started empty,
            // event 539 is posted first.
            if(textContent!=""){
                finish()
            }else{
                EventBus.getDefault().post(NormalEventBean(539,""))
                finish()
            }

        }
        binding.tvOk.setOnClickListener {
            if(binding.etContent.getText().toString().trim()!=""){
                EventBus.getDefault().post(NormalEventBean(535,binding.etContent.getText().toString().trim()))
                finish()
            }else{
                ToastUtil.show(R.string.ld_not_empty)
            }
        }
        initScheme()

    }
    private fun initScheme() {

        var background =quickDrawable.color(Color.TRANSPARENT).border(1)
            .borderColor(ColorManger.getColor(this,104))
        background.into(binding.etContent)
        binding.clBg.setBackgroundColor(ColorManger.getColor(this,131))

        binding.tvCancel.setTextColor(ColorManger.getColor(this,105) )
    }

    override fun initData() {
        super.initData()
    }


    override fun finish() {
        // The exit animation is set after super.finish so it replaces the default close
        // transition.
        super.finish()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }
}
