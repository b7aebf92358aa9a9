/*
 * Waits 2000 ms, then finishes the host activity if one is attached.
 */
package com.mimerex.index.ui.fragment

import kotlinx.coroutines.delay

internal suspend fun LightControlFragment.finishAfterDelay() {
    delay(2000)
    activity?.finish()
}
