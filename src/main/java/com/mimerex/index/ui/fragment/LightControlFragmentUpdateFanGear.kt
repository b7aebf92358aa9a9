/*
 * Writes fanGear to the repository rows whose id equals this fragment's id.
 */
package com.mimerex.index.ui.fragment

import android.content.ContentValues

internal suspend fun LightControlFragment.updateFanGear(fanGear: Int) {
    val values = ContentValues()
    values.put("fanGear", fanGear)
    repository.updDeviceByCondition(values, "id=" + id)
}
