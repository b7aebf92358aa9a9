package com.mimerex.common.lensconfig

/**
 * Maps the accessory numbers a fixture reports (its accessoryList) to the Fresnel lens
 * attachments among them, each with its beam-angle range in degrees.
 */
object LensNumberMappingFactory {
    private val fresnelLenses = mapOf(1 to listOf(15, 50), 2 to listOf(20, 60))

    class LensMapping(private val angles: List<Int>) {
        /** Hands the lens's angle range (min, max) to block. */
        fun getValue(block: (List<Int>) -> Unit) = block(angles)
    }

    /** The lens for an accessory number, or null when that accessory is no Fresnel lens. */
    fun create(accessoryNum: Int): LensMapping? = fresnelLenses[accessoryNum]?.let { LensMapping(it) }

    fun isFresnelLensAccessory(accessoryNum: Int) = accessoryNum in fresnelLenses
}
