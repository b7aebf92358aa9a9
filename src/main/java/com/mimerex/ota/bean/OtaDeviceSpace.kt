/*
 * A spacer list row of view type 3 that carries a sort code.
 */
package com.mimerex.ota.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

data class OtaDeviceSpace(
    var sortCode: Int = 0,
): MultiItemEntity {
    override fun getItemType(): Int {
        return 3
    }
}
