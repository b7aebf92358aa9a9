/*
 * Turns an FLM_* mode name into string and drawable resource ids through three fixed maps, looked
 * up by exact, case-sensitive name.
 */
package com.mimerex.index.bean.control

import com.mimerex.index.R

/** Display name, short name and icon of a first-level light mode (FLM_*); null for an unknown mode. */
object FlmModeUtil {
    /**
     * The keys match FlmMode.modeName values, such as the three names that isEffect checks.
     */
    private val names = mapOf(
        "FLM_CCT" to R.string.mode_flm_cct, "FLM_HSI" to R.string.mode_flm_hsi,
        "FLM_EFFECT" to R.string.mode_flm_effect, "FLM_PIXEL_EFFECT" to R.string.mode_flm_pixel_effect,
        "FLM_GROUP_EFFECT" to R.string.mode_flm_group_effect, "FLM_PRESET" to R.string.mode_flm_preset
    )
    /**
     * FLM_PRESET has no short string, so it reuses its full name.
     */
    private val simpleNames = mapOf(
        "FLM_CCT" to R.string.mode_flm_cct_short, "FLM_HSI" to R.string.mode_flm_hsi_short,
        "FLM_EFFECT" to R.string.mode_flm_effect_short, "FLM_PIXEL_EFFECT" to R.string.mode_flm_pixel_effect_short,
        "FLM_GROUP_EFFECT" to R.string.mode_flm_group_effect_short, "FLM_PRESET" to R.string.mode_flm_preset
    )
    /**
     * All three effect modes share one icon.
     */
    private val icons = mapOf(
        "FLM_CCT" to R.drawable.ic_mode_cct, "FLM_HSI" to R.drawable.ic_mode_hsi,
        "FLM_EFFECT" to R.drawable.ic_mode_effect, "FLM_PIXEL_EFFECT" to R.drawable.ic_mode_effect,
        "FLM_GROUP_EFFECT" to R.drawable.ic_mode_effect, "FLM_PRESET" to R.drawable.ic_mode_preset
    )

    /**
     * Callers must handle null; any SLM_* name, for example, gives null here.
     */
    fun getModeName(modeName: String): Int? = names[modeName]

    fun getModeSimpleName(modeName: String): Int? = simpleNames[modeName]

    fun getModeIcon(modeName: String): Int? = icons[modeName]
}
