/*
 * Stores a scene as a LitePal record whose deviceCount and groupName are excluded from columns,
 * and presents it to a multi-item list adapter and to ISceneInfo consumers through name and remark
 * accessors.
 */
package com.mimerex.index.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.index.interfaces.ISceneInfo
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

data class Scene(
        var id: Int,
        var sceneName: String,
        @Column(ignore = true)
        var deviceCount: Int,
        var remark: String,
        var createTime: Long,
        var updateTime: Long,
        var userId: Long,
        var sceneCode: Int,
        var sceneAddr: Int,
        var groupId: Int = 0,
        @Column(ignore = true)
        var groupName: String = ""
) : LitePalSupport(), MultiItemEntity, ISceneInfo {
    /**
     * Every scene reports view type 10, so all share one layout.
     */
    override fun getItemType(): Int = 10

    override fun getNameInfo(): String = sceneName

    override fun getRemarkInfo(): String = remark
}
