/*
 * Reads and edits a console's full-data list, currentMode, whose hex fields follow the header
 * below. It tells effect modes apart and writes the brightness and the lower bound of the dim
 * range. DIM_RANGE_SLM maps each effect FLM code to the SLM codes that carry a dim range. field
 * parses an entry as hex and gives null when the entry is missing or unparsable, which makes the
 * checks false.
 */
package com.mimerex.index.utils

import com.mimerex.index.interfaces.IConsole
import kotlin.math.roundToInt

/*
    全数据（lastCmdList）各字段：[0]字段数 [1]亮度(4位hex) [2]一级模式FLM [3]二级模式SLM [4]亮度范围下限(4位hex)
    效果模式：FLM_EFFECT 03，FLM_GROUP_EFFECT 09，FLM_PIXEL_EFFECT 0a；
    带亮度范围(OPT_DIM_RANGE)的二级模式：SLM_INT_LOOP 01、SLM_WELDING 02、SLM_CANDLE_FIRE 03、SLM_TV 04，
    SLM_PIXEL_INT_LOOP 01，SLM_GROUP_INT_LOOP 01
 */
private val DIM_RANGE_SLM = mapOf(0x03 to setOf(1, 2, 3, 4), 0x09 to setOf(1), 0x0a to setOf(1))

private fun List<String>.field(i: Int) = getOrNull(i)?.toIntOrNull(16)

// 是否处于效果模式
fun IConsole.checkIsInEffect(): Boolean = currentMode.field(2) in DIM_RANGE_SLM.keys
@JvmName("checkIsInEffectOf") fun checkIsInEffect(item: IConsole) = item.checkIsInEffect()

// 是否处于带亮度范围的效果
fun IConsole.checkIsInDimRangeEffect(): Boolean =
    currentMode.let { DIM_RANGE_SLM[it.field(2)]?.contains(it.field(3)) == true && it.size > 4 }
@JvmName("checkIsInDimRangeEffectOf") fun checkIsInDimRangeEffect(item: IConsole) = item.checkIsInDimRangeEffect()

// 在全数据中写入亮度范围下限（不在亮度范围效果中时原样返回）
fun setDimRangeL(item: IConsole, dimL: Int): List<String> = item.currentMode.toMutableList().also {
    // Example: with FLM 03, SLM 02 and dimL 300, field 4 becomes "012c"; outside such an effect
    // the copy comes back unchanged.
    if (item.checkIsInDimRangeEffect()) it[4] = String.format("%04x", dimL)
}

// 全数据写入当前的亮度（上限）与亮度范围下限
fun updateDimRangeCmdList(item: IConsole): String = setDimRangeL(item, item.consoleDimL.toLtDim(item.luminanceLevel))
    .toMutableList().also { it[1] = String.format("%04x", item.consoleDim.toCommandDim().toLtDim(item.luminanceLevel)) }
    .joinToString(",")

// 预设亮度等级不同（LT_1000 -> LT_100）时，亮度范围下限缩小10倍
fun MutableList<String>.convertDimRangeL() {
    val l = field(4) ?: return
    if (DIM_RANGE_SLM[field(2)]?.contains(field(3)) == true)
        // The top bit is masked off before dividing: "03e8" (1000) becomes "0064" (100), and 15
        // rounds to 2.
        this[4] = String.format("%04x", ((l and 0x7fff) / 10f).roundToInt())
}
