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
        "C_HSI" to R.string.mode_c_hsi, "C_B" to R.string.mode_c_b, "C_BLACK" to R.string.mode_c_black
    )

    /** An unknown name shows as "Mode". */
    fun getModeName(controlName: String): Int = names[controlName] ?: R.string.mode_unknown

    fun getSlmModeIcon(controlName: String): Int =
        if (controlName.startsWith("SLM_") && controlName != "SLM_CCT") R.drawable.ic_mode_effect else 0
}
