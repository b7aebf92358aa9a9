/*
 * Binds a pair of text fields that edit the start and end values of a range on a Control. mount
 * casts the item, styles both fields and then attaches watchers. Each edit writes the field's full
 * text to the Control through setElementChange, under the key "start" or "end".
 */
package com.mimerex.index.adapter.process.custom

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.index.R
import com.mimerex.index.adapter.process.IControlProcess
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

class RangeInputProcess : IControlProcess {

    private lateinit var etStart: EditText
    private lateinit var etEnd: EditText
    private lateinit var mItem: Control

    /**
     * A single builder is used for both field backgrounds in initView.
     */
    private var quickDrawable = QuickDrawable()

    override fun mount(device: TargetDevice, helper: BaseViewHolder, item: MultiItemEntity) {
        mItem = item as Control
        initView(helper)
        // Listeners are attached after initView, since they need etStart and etEnd to be bound.
        initListener()
    }

    private fun initView(helper: BaseViewHolder) {
        etStart = helper.getView(R.id.et_start)
        etEnd = helper.getView(R.id.et_end)
        // Gives the field a border of width 1 in the gray color, square corners and a transparent
        // fill.
        val d1: QuickDrawable =
                quickDrawable.border(1).corner(0).color(Color.TRANSPARENT).borderColor(Color.parseColor("#707070"))
        d1.into(etStart)

        // Applies the same style to the end field.
        val d2: QuickDrawable =
                quickDrawable.border(1).corner(0).color(Color.TRANSPARENT).borderColor(Color.parseColor("#707070"))
        d2.into(etEnd)
    }

    private fun initListener() {
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        etStart.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(value: Editable?) {
                // Sends the whole current text on every change, not just the edited part; a null
                // Editable sends nothing.
                value?.let { mItem.setElementChange("start", it.toString(), true) }
            }
        })
        // Mirrors the start watcher but writes under the "end" key.
        etEnd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(value: Editable?) {
                value?.let { mItem.setElementChange("end", it.toString(), true) }
            }
        })
    }

}
