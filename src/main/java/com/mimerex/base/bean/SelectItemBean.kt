/*
 * A fixed drop-down row that returns the id and text it was built with.
 */
package com.mimerex.base.bean

import com.mimerex.base.interfaces.ISelectItem

class SelectItemBean(private val id: Int, private val text: String) : ISelectItem {
    override fun getSelectItemId() = id
    override fun getSelectItemText() = text
}
