package com.mimerex.common.widget.controlv2

/** One segment of a BaseMultiBlockView: a title (text painter) or icons (icon painter). */
data class MultiBlockItem(val title: String = "", val icon: Int = 0, val iconSelect: Int = 0)
