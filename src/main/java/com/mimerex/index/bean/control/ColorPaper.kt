package com.mimerex.index.bean.control

/** A gel filter: its name, catalogue number, DMX value ("0" = none), brand and swatch colour (ARGB). */
data class ColorPaper(
    var name: String = "",
    var gelNumber: String = "",
    var dmx: String = "",
    var brand: String = "",
    var cursorColor: Int = 0
)
