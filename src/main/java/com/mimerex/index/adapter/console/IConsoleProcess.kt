/*
 * Contract for binding a console item into a list row and registering a callback that receives an
 * integer direction when a change ends.
 */
package com.mimerex.index.adapter.console

import android.content.Context

import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.index.interfaces.IConsole

interface IConsoleProcess{
    fun mount(helper: BaseViewHolder, item: IConsole, context: Context)
    fun onChangeEnd(block:(direction:Int)->Unit)
}
