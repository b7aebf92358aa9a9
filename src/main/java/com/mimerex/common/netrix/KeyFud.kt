package com.mimerex.common.netrix

import com.obritro.foundation.ProtocolKey

/** Netrix firmware-update keys (type 2). */
object KeyFud {
    /** The firmware version to mark, as bytes of its hex text. */
    val KF_MVER = ProtocolKey(2, 0, 0, 0x01)
}
