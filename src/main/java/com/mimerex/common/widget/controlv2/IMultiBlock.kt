package com.mimerex.common.widget.controlv2

import android.content.Context
import android.graphics.Canvas

/** Painter of a BaseMultiBlockView: draws the segments and the sliding selection block. */
interface IMultiBlock {
    fun initContext(context: Context, base: BaseMultiBlockView, width: Int, height: Int)
    fun initData(ls: List<MultiBlockItem>)
    fun initBgColor(bgColor: Int)
    fun onDraw(canvas: Canvas, selectIndex: Int, selectStartX: Float, showIndex: Int)
}
