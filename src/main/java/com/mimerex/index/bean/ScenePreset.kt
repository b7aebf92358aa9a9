package com.mimerex.index.bean

import org.litepal.crud.LitePalSupport

/**
 * A named snapshot of a whole scene: content is the JSON list of [ScenePresetItem], one stored
 * config per fixture and group of the scene.
 */
data class ScenePreset(
    var id: Int = 0,
    var name: String = "",
    var sceneId: Int = 0,
    var content: String = "",
    var createTime: Long = 0
) : LitePalSupport()

/** One fixture's (or group's) config in a scene snapshot. */
data class ScenePresetItem(
    val isGroup: Boolean,
    val id: Int,
    val config: String
)
