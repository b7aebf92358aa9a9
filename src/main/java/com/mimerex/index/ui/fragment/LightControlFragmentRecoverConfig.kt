package com.mimerex.index.ui.fragment

import com.mimerex.index.nanhelper.ConfigHelper

/**
 * Runs when the panel's config could not be loaded: a single fixture's stored config is rebuilt
 * from its model (so the next opening finds it), then the screen closes after the toast.
 */
internal suspend fun recoverConfig(fragment: LightControlFragment) {
    val context = fragment.context
    if (!fragment.isGroup && context != null) {
        fragment.repository.getDeviceByDeviceId(fragment.id)?.let { ConfigHelper(context, it).initConfig() }
    }
    fragment.finishAfterDelay()
}
