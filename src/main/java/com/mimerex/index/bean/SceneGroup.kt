/*
 * A scene folder that is at once a LitePal row, a multi-type list item and, through ISceneInfo,
 * the source of the name and remark shown for it.
 */
package com.mimerex.index.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.index.interfaces.ISceneInfo
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

/** A folder of scenes (Scene.groupId); sceneCount is counted on load, not stored. */
data class SceneGroup(
    var id: Int = 0,
    var groupName: String = "",
    var remark: String = "",
    var createTime: Long = 0,
    var updateTime: Long = 0,
    var userId: Long = 0,
    @Column(ignore = true)
    var sceneCount: Int = 0
) : LitePalSupport(), MultiItemEntity, ISceneInfo {
    /**
     * Type 11 sets folders apart from the section header rows, which report 12.
     */
    override fun getItemType(): Int = 11

    override fun getNameInfo(): String = groupName

    override fun getRemarkInfo(): String = remark
}
