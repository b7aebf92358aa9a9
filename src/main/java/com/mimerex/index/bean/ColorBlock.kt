package com.mimerex.index.bean

/** One hue swatch row of a colour-effect control: hue (0..360), saturation (0..100), its element and command. */
data class ColorBlock(
    var hue: Int = 0,
    var sat: Int = 100,
    var title: String = "",
    var name: String = "",
    var hueCmd: String = ""
)
