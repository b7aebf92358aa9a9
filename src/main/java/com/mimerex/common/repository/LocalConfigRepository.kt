package com.mimerex.common.repository

import com.mimerex.common.common.DataCenter
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport

/** The sort orders picked in the scene and fixture lists (sort actions as text), one row per user. */
class OrderConfig(
    var id: Int = 0,
    var userId: Long = 0,
    var sceneOrderStr: String = "",
    var deviceOrderStr: String = ""
) : LitePalSupport()

/** Settings kept on this device for the signed-in user (or guest). */
class LocalConfigRepository {
    /** The user's stored orders, or a new unsaved row with none picked yet. */
    fun getOrder(): OrderConfig? =
        LitePal.where("userId=?", DataCenter.userId.toString()).findFirst(OrderConfig::class.java)
            ?: OrderConfig(userId = DataCenter.userId)

    /** Stores the orders (a new row on first save). */
    fun addConfig(order: OrderConfig) {
        order.save()
    }
}
