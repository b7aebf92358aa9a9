/*
 * Carries one brightness value plus left-right delay (default 2), switch state (default 1) and two
 * retain flags.
 */
package com.mimerex.index.common.dimsync

data class DimContent(
    //亮度
    var value : Int,
    //左右延时
    var delay : Int = 2,
    //开关状态
    var toggle : Int = 1,
    // 是否保持左右同步
    var isRetainLeftRight:Boolean = false,
    // 是否保持起始关闭
    var isRetainToggle : Boolean = false,
)
