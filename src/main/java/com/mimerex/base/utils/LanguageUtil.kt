package com.mimerex.base.utils

import android.content.Context
import com.mimerex.base.language.LanguageFactory
import com.tencent.mmkv.MMKV

/**
 * The app language, by code: 101 English, 102 Simplified Chinese, 103 French, 104 Japanese,
 * 105 German, 106 Spanish, 107 Traditional Chinese. Stored under "language"; 101 when unset.
 */
object LanguageUtil {
    private const val KEY = "language"

    fun getCurrentLanguage(context: Context): Int = MMKV.defaultMMKV()?.getInt(KEY, 101) ?: 101

    fun setLanguage(code: Int) {
        MMKV.defaultMMKV()?.putInt(KEY, code)
    }

    /** The "lang" header sent to the server. */
    fun getLanguageType(): String =
        LanguageFactory.createLanguage(MMKV.defaultMMKV()?.getInt(KEY, 101) ?: 101).languageString
}
