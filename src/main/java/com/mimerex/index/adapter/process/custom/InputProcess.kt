package com.mimerex.index.adapter.process.custom

import android.graphics.Color
import android.text.TextWatcher
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.index.R
import com.mimerex.index.adapter.process.IControlProcess
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

/**
 * 2.4G single input row: the typed text is kept under "item" and reported through
 * setElementChange, as RangeInputProcess does for its two fields. The remove icon reaches the
 * screen through the adapter's child-click listener (R.id.iv_remove).
 */
class InputProcess : IControlProcess {
    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        val control = item as Control
        if (control.remark.isNotEmpty()) helper.setText(R.id.tv_title, control.remark)
        val et = helper.getView<EditText>(R.id.et_input)
        QuickDrawable().border(1).corner(0).color(Color.TRANSPARENT)
            .borderColor(Color.parseColor("#707070")).into(et)
        (et.getTag(R.id.et_input) as? TextWatcher)?.let { et.removeTextChangedListener(it) }
        et.setText(control.elements["item"] ?: "")
        val watcher = et.doAfterTextChanged { value ->
            control.elements["item"] = value.toString()
            control.setElementChange("item", value.toString(), true)
        }
        et.setTag(R.id.et_input, watcher)
        helper.addOnClickListener(R.id.iv_remove)
    }
}
