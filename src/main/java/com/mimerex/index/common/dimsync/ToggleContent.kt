/*
 * Carries a switch state and a value; needSave defaults to true.
 */
package com.mimerex.index.common.dimsync

data class ToggleContent(
    //开关状态
    var toggleState: Boolean,
    var value: Int,
    var needSave: Boolean = true,
)
