/*
 * Stores two dim range values and, on apply, passes the before one when current is 0, otherwise
 * the after one, to doOnApply; the config is ignored.
 */
package com.mimerex.index.nanhelper.history

import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.common.dimsync.DimRangeContent

class DimRangeOptionStep : OptionStep() {
    lateinit var beforeDim: DimRangeContent
    lateinit var afterDim: DimRangeContent
    var doOnApply: ((DimRangeContent) -> Unit)? = null

    override fun apply(configRoot: ConfigRoot) {
        if (current == 0) {
            doOnApply?.invoke(beforeDim)
        } else {
            doOnApply?.invoke(afterDim)
        }
    }
}
