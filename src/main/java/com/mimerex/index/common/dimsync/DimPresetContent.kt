package com.mimerex.index.common.dimsync

/**
 * Defaults are delay 2 and toggle 1; isCheckLeft false means the right end.
 */
data class DimPresetContent(
    //亮度
    var dim : Int,
    //副亮度
    var dimL : Int,
    //左右延时
    var delay : Int = 2,
    //开关状态
    var toggle : Int = 1,
    //是操作左端还是右端
    var isCheckLeft : Boolean = false
)
