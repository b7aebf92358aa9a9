package com.mimerex.index.bean

import org.litepal.crud.LitePalSupport

/** A stored HSI colour swatch of a user. */
data class HsiColorPreset(
    var id: Int = 0,
    var hue: Int = 0,
    var sat: Int = 100,
    var userId: Long = 0
) : LitePalSupport()
