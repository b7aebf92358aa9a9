/*
 * Hands beforeDim (when the inherited current is 0) or afterDim to doOnApply; the ConfigRoot
 * argument is ignored and nothing happens when no callback is set.
 */
package com.mimerex.index.bean.control

import com.mimerex.index.common.dimsync.DimRangeContent

class DimRangeOptionStep : OptionStep() {

    lateinit var afterDim: DimRangeContent
    lateinit var beforeDim: DimRangeContent

    @set:JvmName("assignDoOnApply")
    var doOnApply: ((DimRangeContent) -> Unit)? = null
    fun setDoOnApply(block: ((DimRangeContent) -> Unit)?) { doOnApply = block }

    override fun apply(configRoot: ConfigRoot) {
        if (current == 0) {
            doOnApply?.invoke(beforeDim)
        } else {
            doOnApply?.invoke(afterDim)
        }
    }

}
