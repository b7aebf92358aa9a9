package com.mimerex.common.util

import android.view.View

/**
 * Click listener that drops a repeat click on the same view within the debounce window of
 * XClickUtil.
 */
class DoubleClickLimit(private val block: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        if (XClickUtil.isFastDoubleClick(v)) return
        block.invoke()
    }
}
