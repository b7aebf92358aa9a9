package com.mimerex.index.interfaces

/** Name and remark of a scene or scene group, for the rename and remark dialogs. */
interface ISceneInfo {
    fun getNameInfo(): String
    fun getRemarkInfo(): String
}
