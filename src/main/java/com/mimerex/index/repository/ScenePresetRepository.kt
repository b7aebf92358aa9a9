/*
 * Reads and stores ScenePreset rows through LitePal, with the lookups filtered by scene.
 */
package com.mimerex.index.repository

import com.mimerex.index.bean.ScenePreset
import org.litepal.LitePal

/** The scene snapshots saved for each scene. */
class ScenePresetRepository {
    fun getPresetByScene(sceneId: Int): List<ScenePreset> =
        LitePal.where("sceneId=?", sceneId.toString()).order("id").find(ScenePreset::class.java)

    /**
     * Names are matched within one scene only; an empty list means the name is still free there.
     */
    fun getPresetByName(sceneId: Int, name: String): List<ScenePreset> =
        LitePal.where("sceneId=? and name=?", sceneId.toString(), name).find(ScenePreset::class.java)

    fun savePreset(preset: ScenePreset) {
        preset.save()
    }
}
