package com.mimerex.common.netrix

import com.obritro.foundation.ProtocolKey

/**
 * Netrix light keys (type 1). Shared instances: a sender writes its content, then encodes. Sizes are
 * in bytes; 0 means the sender sets the size to its content. Multi-byte values are big-endian.
 */
object KeyLight {
    private const val TYPE_LIGHT = 1
    private const val BYTES = 0
    private const val NUMBER = 1

    private fun key(name: Int, size: Int, format: Int = NUMBER) =
        ProtocolKey(TYPE_LIGHT, format, size, name.toByte()).apply { keyContent = MutableList<Byte>(size) { 0 } }

    /** [flmCode, slmCode] */
    val KL_MODE = key(0x01, 2, BYTES)

    /** A whole saved state: the joined bytes of the full-command strings. */
    val KL_ALL_DATA = key(0x02, 0, BYTES)

    /** 1 = report accessories and power limit. */
    val KL_STATUS_EVENT = key(0x03, 1)

    /** Lens angle in tenths of a degree. */
    val KL_ZOOM_CTRL = key(0x04, 2)

    /** Pan and tilt, signed, in tenths of a degree. */
    val KL_PAN_TILT = key(0x05, 4, BYTES)

    val KL_FAN_CTRL = key(0x06, 1)

    /** bit 15 LT_1000 flag, bits 5..14 dim, bits 0..4 fade delay. */
    val KL_DELAY_DIM_TIME = key(0x07, 2)

    /** 0 = wake the project. */
    val KL_QUICK_JUMP = key(0x08, 1)

    /** content[0]: the name of the key acknowledged, or 12 = the fixture has no accessory. */
    val KL_REPLY = key(0x09, 1)

    /** Position in the group: group effect (6) + pixel (6). */
    val KL_POSITION_SAVE = key(0x0A, 12, BYTES)

    /** min, max, current lens angle, signed, in tenths of a degree. */
    val KL_ZOOM_CONF = key(0x0B, 6, BYTES)

    /** Maximum power allowed. */
    val KL_POWER_LIMIT = key(0x0D, 2)

    val KL_CHANNEL = key(0x0E, 2)
    val KL_RESTART_EFFECT = key(0x0F, 1)

    val KL_DIM = key(0x10, 2)
    val KL_HUE1 = key(0x11, 2)
    val KL_HUE2 = key(0x12, 2)
    val KL_DIM_L = key(0x13, 2)
    val KL_INTERVAL_L = key(0x14, 1)
    val KL_INTERVAL_H = key(0x15, 1)
    val KL_FLASH_TIMES_L = key(0x16, 1)
    val KL_FLASH_TIMES_H = key(0x17, 1)
    val KL_COLOR_DES = key(0x18, 0, BYTES)
    val KL_STREET_DES = key(0x19, 0, BYTES)
    val KL_PREVIEW_DIM = key(0x1A, 2)
}
