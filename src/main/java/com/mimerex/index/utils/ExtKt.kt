/*
 * Helpers for formatting ints, comparing MAC strings and converting dim values between the LT_1000
 * and LT_100 brightness scales. Each extension has a JvmName-tagged top-level twin so Java callers
 * get a plain static function.
 */
package com.mimerex.index.utils

import kotlin.math.roundToInt

// int转为3位数字符串格式
fun Int.to3StringFormat(): String = String.format("%03d", this)
@JvmName("to3StringFormatOf") fun to3StringFormat(v: Int) = v.to3StringFormat()

// 判断Mac是否匹配
fun String.isAddressMatch(m: String): Boolean {
    return m.toSimpleMac() == this.toSimpleMac()
}

// 转化为简单12位无分隔符的Mac地址
fun String.toSimpleMac(): String {
    // Separators are removed before truncating, so "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
    // Only the first 12 characters of a longer result are kept, and shorter input passes through
    // unchanged.
    return replace("-", "").replace(":", "").lowercase().let {
        if (it.length > 12) it.substring(0, 12) else it
    }
}

/*
    dim值扩展，灯条类型为LT_1000时加上标志位0x8000
 */
fun Int.toLtDim(lt: String): Int = if (lt == "LT_1000") toLt1000Dim() else this
@JvmName("toLtDimOf") fun toLtDim(v: Int, lt: String) = v.toLtDim(lt)

/*
    dim值扩展，类型不同时：LT_1000需要缩减10倍，LT_100需要扩大10倍
 */
fun Int.convertDimByLt(selfLt: String, objLt: String): Int {
    var objDim = this
    if (selfLt != objLt) {
        if (selfLt == "LT_1000") {
            // The division is done in float and rounded, so 995 becomes 100 (99.5 rounds up)
            // rather than truncating to 99.
            objDim = (objDim / 10f).roundToInt()
        } else if (selfLt == "LT_100") {
            objDim *= 10
        }
    }
    return objDim
}

/*
    迭代数据扩展，亮度值小于等于0时输出0
 */
fun Int.toCommandDim(): Int {
    return if (this <= 0) 0 else this
}
@JvmName("toCommandDimOf") fun toCommandDim(v: Int) = v.toCommandDim()

/*
    dim0-1000 加上标志位0x8000
 */
fun Int.toLt1000Dim(): Int = 0x8000 or this
@JvmName("toLt1000DimOf") fun toLt1000Dim(v: Int) = v.toLt1000Dim()
