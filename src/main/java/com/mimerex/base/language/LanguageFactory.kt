package com.mimerex.base.language

/** Maps a language code (101..107) to its name in file names and the "lang" header. */
object LanguageFactory {
    class Language(val languageString: String)

    fun createLanguage(code: Int): Language = Language(
        when (code) {
            102 -> "zh"
            103 -> "fr"
            104 -> "ja"
            105 -> "de"
            106 -> "es"
            107 -> "zh_TW"
            else -> "en"
        }
    )
}
