package com.mimerex.common.netrix

import com.obritro.foundation.ProtocolKey

/**
 * Mesh option code (as sent in a NanMessage) -> the Netrix key that carries the same setting. The
 * key's size is the width of an Int value; 0 = raw bytes only.
 */
object CommandMapping {
    val commandMap: Map<Int, ProtocolKey> = mapOf(
        0x01 to KeyLight.KL_DIM,
        0x06 to KeyLight.KL_HUE1,
        0x07 to KeyLight.KL_HUE2,
        0x20 to KeyLight.KL_DIM_L,
        0x24 to KeyLight.KL_INTERVAL_L,
        0x25 to KeyLight.KL_INTERVAL_H,
        0x26 to KeyLight.KL_FLASH_TIMES_L,
        0x27 to KeyLight.KL_FLASH_TIMES_H,
        0x4e to KeyLight.KL_COLOR_DES,
        0x50 to KeyLight.KL_STREET_DES,
        0x77 to KeyLight.KL_DELAY_DIM_TIME,
        0x78 to KeyLight.KL_PREVIEW_DIM,
    )
}
