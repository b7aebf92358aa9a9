/*
 * Suspends for two seconds, then closes the given `LightControlAty`.
 */
package com.mimerex.index.ui

import kotlinx.coroutines.delay

internal suspend fun LightControlAty.finishAfterDelay() {
    delay(2000)
    finish()
}
