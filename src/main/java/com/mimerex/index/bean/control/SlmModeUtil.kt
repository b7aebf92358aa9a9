package com.mimerex.index.bean.control

import com.mimerex.index.R

/** Display name and icon (0 = none) of a second-level mode or colour option (SLM_*, C_*). */
object SlmModeUtil {
    private val names = mapOf(
        "SLM_CCT" to R.string.mode_slm_cct, "SLM_INT_LOOP" to R.string.mode_slm_int_loop,
        "SLM_WELDING" to R.string.mode_slm_welding, "SLM_CANDLE_FIRE" to R.string.mode_slm_candle_fire,
        "SLM_TV" to R.string.mode_slm_tv, "SLM_PIXEL" to R.string.mode_slm_pixel,
        "SLM_PIXEL_INT_LOOP" to R.string.mode_slm_int_loop, "SLM_GROUP" to R.string.mode_slm_group,
        "SLM_GROUP_INT_LOOP" to R.string.mode_slm_int_loop, "C_CCT" to R.string.mode_c_cct,
        "C_HSI" to R.string.mode_c_hsi, "C_B" to R.string.mode_c_b, "C_BLACK" to R.string.mode_c_black,
        // The numbered choices of a choice row (fixture_config.json)
        "C_0" to R.string.mode_c_0, "C_1" to R.string.mode_c_1, "C_2" to R.string.mode_c_2, "C_3" to R.string.mode_c_3,
        // The 2.4G form's LED types, CCT ranges and G/M choices (Via24GViewModel)
        "CCT" to R.string.led_cct, "RGBCW" to R.string.led_rgbcw, "DIM" to R.string.led_dim,
        "2700K-6500K" to R.string.cct_2700_6500, "3200K-5600K" to R.string.cct_3200_5600,
        "2500K-10000K" to R.string.cct_2500_10000, "NO_GM" to R.string.gm_none, "GM" to R.string.gm
    )

    /** An unknown name shows as "Mode". */
    fun getModeName(controlName: String): Int = names[controlName] ?: R.string.mode_unknown

    fun getSlmModeIcon(controlName: String): Int =
        if (controlName.startsWith("SLM_") && controlName != "SLM_CCT") R.drawable.ic_mode_effect else 0
}
