package com.mimerex.index.adapter.console

import com.mimerex.index.interfaces.IConsole
import com.mimerex.index.utils.checkIsInDimRangeEffect

/**
 * Picks the console row for an item: LT_1000 fixtures get the 0..1000 rows, items in a dim-range
 * effect get the two-thumb rows.
 */
object ConsoleFactory {
    fun create(item: IConsole): IConsoleProcess {
        val lt1000 = item.luminanceLevel == "LT_1000"
        return when {
            lt1000 && item.checkIsInDimRangeEffect() -> DimLt1000RangeConsoleProcess()
            lt1000 -> DimLt1000ConsoleProcess()
            item.checkIsInDimRangeEffect() -> DimRangeConsoleProcess()
            else -> DimConsoleProcess()
        }
    }
}
