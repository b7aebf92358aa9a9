/*
 * Builds the fixed sort menu for a slide menu. The menu holds a navigation row, a sort title and
 * three ascending/descending item pairs (created date, updated date, name), with a divider spacer
 * before each pair. The whole list lives in a singleton and is handed out by reference, so every
 * caller reads and changes the same entries.
 */
package com.mimerex.lightingdiagram.common

import android.content.res.Resources
import android.util.TypedValue

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.bean.SlideMenuNaviBean
import com.mimerex.common.bean.SlideMenuSpaceBean
import com.mimerex.common.bean.SlideMenuTitleBean
import com.mimerex.lightingdiagram.R

/**
 * There are eleven entries in all. Item ids go 20, 21, 22, 23, 26, 27, with no 24 or 25, so any
 * code that reacts to a chosen row must match these exact values. The title row uses id 0.
 */
object MenuListDb {
    /**
     * Sizes are built once, when the object is first used, from system display metrics and
     * truncated by toInt, for example 10 dp at density 3.0 gives a 30 px margin. Each group pairs an
     * ascending id with a descending id: 20 and 21, 22 and 23, 26 and 27. Only item 20 starts with
     * the checked drawable, so created date ascending shows as chosen until something changes it.
     * The first spacer's line has 0 dp side margins, so it runs full width.
     */
    private val sortList =
        mutableListOf<MultiItemEntity>(
            SlideMenuNaviBean(R.drawable.ic_return_v2),
            SlideMenuTitleBean(
                0,
                textRes = R.string.sort,
                titleMarginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    10f,
                    Resources.getSystem().displayMetrics
                ).toInt(),
                marginTop = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    12f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            ),
            SlideMenuSpaceBean(
                isShowLine = true,
                margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    0f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            ),
            //1] Created Date
            SlideMenuItemBean(
                20,
                R.drawable.ic_asc,
                textRes = R.string.create_time,
                iconEnd = R.drawable.ic_sel_check_v2,
                bgColor = com.mimerex.common.R.color.cPrimary,
                iconMarginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    Resources.getSystem().displayMetrics
                )
                    .toInt()
            ),
            SlideMenuItemBean(
                21, R.drawable.ic_desc,
                textRes = R.string.create_time,
                iconEnd = R.drawable.ic_sel_uncheck_v2,
                bgColor = com.mimerex.common.R.color.cPrimary,
                iconMarginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    Resources.getSystem().displayMetrics
                )
                    .toInt()
            ),
            SlideMenuSpaceBean(
                isShowLine = true,
                margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            ),
            //2] Updated Date
            SlideMenuItemBean(
                22, R.drawable.ic_asc,
                textRes = R.string.update_time,
                iconEnd = R.drawable.ic_sel_uncheck_v2,
                bgColor = com.mimerex.common.R.color.cPrimary,
                iconMarginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    Resources.getSystem().displayMetrics
                )
                    .toInt()
            ),
            SlideMenuItemBean(
                23,
                R.drawable.ic_desc,
                textRes = R.string.update_time,
                iconEnd = R.drawable.ic_sel_uncheck_v2,
                bgColor = com.mimerex.common.R.color.cPrimary,
                iconMarginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    Resources.getSystem().displayMetrics
                )
                    .toInt()
            ),

            SlideMenuSpaceBean(
                isShowLine = true,
                margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    16f,
                    Resources.getSystem().displayMetrics
                ).toInt()
            ),
            //3] Name
            SlideMenuItemBean(
                26, R.drawable.ic_asc,
                textRes = R.string.name,
                iconEnd = R.drawable.ic_sel_uncheck_v2,
                bgColor = com.mimerex.common.R.color.cPrimary,
                iconMarginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    Resources.getSystem().displayMetrics
                )
                    .toInt()
            ),
            SlideMenuItemBean(
                27, R.drawable.ic_desc,
                textRes = R.string.name,
                iconEnd = R.drawable.ic_sel_uncheck_v2,
                bgColor = com.mimerex.common.R.color.cPrimary,
                iconMarginStart = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    5f,
                    Resources.getSystem().displayMetrics
                )
                    .toInt()
            ),

            )


    /**
     * Returns the one list built at first use, not a copy. Edits made through it last for the rest
     * of the process and are seen by every later caller. Entries come back in the order written,
     * so adapter positions follow that order.
     */
    fun getSortList() = sortList

}
