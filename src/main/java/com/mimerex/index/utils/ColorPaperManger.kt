package com.mimerex.index.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mimerex.index.bean.control.ColorPaper
import com.tencent.mmkv.MMKV

/**
 * 色纸（gel）列表：the catalogue the server last gave (kept as JSON under "colorPaper" by
 * SceneViewModel.getColorPaperInfo), loaded once at start; empty until the server has given one.
 */
object ColorPaperManger {
    private const val KEY = "colorPaper"

    var colorPaperList: List<ColorPaper> = emptyList()
        private set

    fun loadColorPaper(context: Context) {
        if (colorPaperList.isNotEmpty()) return
        val json = MMKV.defaultMMKV()?.getString(KEY, "")
        colorPaperList = runCatching {
            Gson().fromJson<List<ColorPaper>>(json, object : TypeToken<List<ColorPaper>>() {}.type)
        }.getOrNull() ?: emptyList()
    }
}
