package com.mimerex.index.ui.fragment

/**
 * Keeps the fan gear picked in the control menu, so the panel shows it again on the next opening.
 */
internal suspend fun syncFanGear(fanGear: Int, fragment: LightControlFragment) {
    fragment.updateFanGear(fanGear)
}
