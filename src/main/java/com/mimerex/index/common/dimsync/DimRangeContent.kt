package com.mimerex.index.common.dimsync

/**
 * 灯光混保存
 */
data class DimRangeContent(
    var dim : Int,
    var dimL : Int,
    var needSave : Boolean = true,
    // 是否操作开关
    var isToggle : Boolean = true,
)
