/*
 * Base for popups whose content is inflated from a subclass's layout. The property initializer and
 * the init block run inside the superclass constructor. So getLayoutId, mergeWidth, mergeHeight
 * and createView are called before the subclass's own fields are initialized, and they must not
 * depend on them.
 */
package com.mimerex.base.widget.pop

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * Popup base: inflates getLayoutId() as its content (containView), sizes itself by
 * mergeWidth()/mergeHeight(), then calls createView() from the constructor.
 */
abstract class BasePopWindow(val context: Context) : PopupWindow(context) {

    /**
     * Inflated with no parent, so the layout root's own size params are ignored; the popup's width
     * and height come from mergeWidth and mergeHeight instead.
     */
    @get:JvmName("containViewProperty")
    val containView: View = LayoutInflater.from(context).inflate(getLayoutId(), null, false)

    init {
        contentView = containView
        width = mergeWidth()
        height = mergeHeight()
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        createView()
    }

    fun getContainView(): View = containView

    abstract fun getLayoutId(): Int

    abstract fun createView()

    open fun mergeWidth(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    open fun mergeHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    fun <T : View> findViewById(id: Int): T = containView.findViewById(id)
}
