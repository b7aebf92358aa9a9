package com.mimerex.index.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mimerex.index.bean.control.ColorPaper

/**
 * 色纸（gel）列表：启动时从资源 assets/color_paper.json（ColorPaper 的 JSON 数组）载入一次。
 */
object ColorPaperManger {
    const val FILE = "color_paper.json"

    var colorPaperList: List<ColorPaper> = emptyList()
        private set

    fun loadColorPaper(context: Context) {
        if (colorPaperList.isNotEmpty()) return
        colorPaperList = runCatching {
            context.assets.open(FILE).bufferedReader().use {
                Gson().fromJson<List<ColorPaper>>(it, object : TypeToken<List<ColorPaper>>() {}.type)
            }
        }.getOrNull() ?: emptyList()
    }
}
