package com.mimerex.common.lensconfig

/**
 * Accessory numbers a fixture reports (Device.accessoryList) that are Fresnel lenses, each with the zoom
 * range it gives: 1 → 15..46°, 2 → 16..50° (the ranges the device list applies on the same reply).
 */
object LensNumberMappingFactory {
    private val ranges = mapOf(1 to listOf(15, 46), 2 to listOf(16, 50))

    fun isFresnelLensAccessory(accessoryNum: Int): Boolean = accessoryNum in ranges

    /** The lens of that accessory number, or null when it is no Fresnel lens. */
    fun create(accessoryNum: Int): LensNumberMapping? = ranges[accessoryNum]?.let { LensNumberMapping(it) }

    class LensNumberMapping(private val angleRange: List<Int>) {
        /** Hands over the lens' [min, max] angle. */
        fun getValue(block: (List<Int>) -> Unit) = block(angleRange)
    }
}
