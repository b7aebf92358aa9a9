package com.mimerex.common.widget

import android.view.View

/** Animator target giving a view a "height" property (its layout height). */
class ViewWrapper(private val view: View) {
    fun getHeight(): Int = view.layoutParams.height

    fun setHeight(height: Int) {
        view.layoutParams.height = height
        view.requestLayout()
    }
}
