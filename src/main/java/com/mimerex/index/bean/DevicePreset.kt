/*
 * Stores a device preset as a LitePal record and derives views of its strings: fullCMd split into
 * commands, whether flmName is one of three effect kinds, and a luminance level with a fallback.
 */
package com.mimerex.index.bean

import org.litepal.crud.LitePalSupport

data class DevicePreset(
    var id: Int,
    var name:String,
    var paramsText:String,
    var type: Int,
    var fixtureType: Int,
    var flmName: String,
    var dimItem: Int,
    var dimDelay: Int,
    var config: String,
    var fullCMd: String,
    var sourceType: Int = 0,
    var userId: Int,
    var luminance: String = "LT_100",
    var toggleStatus: Int = 1,
    var isCheckLeft: Boolean = false
):LitePalSupport() {
    val cmdList: List<String> get() {
        // Guards the split, which on an empty string would yield one blank entry instead of none.
        if (fullCMd.isNotEmpty()) {
            return fullCMd.split(",").toMutableList()
        }
        return listOf()
    }

    val isEffect: Boolean get() {
        return flmName == "FLM_EFFECT" || flmName == "FLM_PIXEL_EFFECT" || flmName == "FLM_GROUP_EFFECT"
    }

    // Falls back to full brightness when no level is stored
    fun getLuminanceLevel(): String {
        if (luminance.isNotEmpty()) {
            return luminance
        }
        return "LT_100"
    }


}
