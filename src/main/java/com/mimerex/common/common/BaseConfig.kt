package com.mimerex.common.common

import com.mimerex.base.language.LanguageFactory

object BaseConfig {
    /** Test builds show extra details (addresses, raw values) in the lists. */
    @JvmField
    var isTest = false

    fun isTest() = isTest

    /** The user agreement page for a language code (101..107). */
    fun getAgreement(lang: Int) =
        "file:///android_asset/agreement_${LanguageFactory.createLanguage(lang).languageString}.html"

    /** The privacy policy page for a language code (101..107). */
    fun getPrivacyPolicy(lang: Int) =
        "file:///android_asset/privacy_${LanguageFactory.createLanguage(lang).languageString}.html"
}
