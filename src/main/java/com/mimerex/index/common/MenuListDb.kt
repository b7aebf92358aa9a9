/*
 * Holds the fixed slide-menu contents for the scene, group and device screens as ready-made lists
 * of MultiItemEntity rows: headers, back-navigation rows, titles, dividers and clickable items
 * identified by itemId. Everything is built once, when MenuListDb is first touched, and each dp
 * value is turned into pixels with the system display metrics at that moment. The private helpers
 * at the end take the descriptive argument names used in the lists and forward them to the bean
 * constructors. Only sceneMenuList changes after start-up: it is a var holding a mutable list, and
 * removeNfcConfig takes one entry out of it.
 */
package com.mimerex.index.common

import android.content.res.Resources
import android.util.TypedValue

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.bean.SlideMenuLogoBean
import com.mimerex.common.bean.SlideMenuNaviBean
import com.mimerex.common.bean.SlideMenuSpaceBean
import com.mimerex.common.bean.SlideMenuTitleBean
import com.mimerex.common.bean.SlideMenuTopBean
import com.mimerex.common.common.DataCenter

// Sizes and margins below are converted from dp to px when the lists are built.
object MenuListDb {

    /**
     * Kept as a named field, not written inline like the other items, so that removeNfcConfig can
     * refer to this exact object. sceneMenuList holds this same instance, so MutableList.remove
     * finds it whatever SlideMenuItemBean's equals compares.
     */
    val nfcSlideMenuItemBean = SlideMenuItemBean(
        itemId = 7,
        imgResId = R.drawable.ic_nfc_menu,
        labelResId = R.string.nfc_config,
        groupResId = R.color.cPrimary,
        useRecColor = true
    )
    /**
     * Returns the live list, not a copy, so a caller sees a later removeNfcConfig. If
     * sceneMenuList itself is reassigned, a reference fetched earlier still points at the old
     * list.
     */
    fun getSceneMenuList() = sceneMenuList
    /**
     * The declared type is read-only List, so callers cannot add or remove rows through it, even
     * though it is built with mutableListOf.
     */
    fun getSceneSortList() = sceneSortList
    /**
     * Without the rename, the property's JVM getter would also be called getSceneMenuList() and
     * clash with the explicit function above. The annotation renames only the getter; the setter
     * keeps the default name. The user row's label is read from DataCenter.getUserName() once,
     * during object initialisation, so a later change of user name does not show here. Item ids in
     * this list: 71 user, 1 new scene, 2 new group, 7 NFC, 3 sort, 4 setting, 5 about. Ids 1, 3
     * and 4 recur in groupMenuList and deviceMenuList with the same labels.
     */
    @get:JvmName("sceneMenuListValue")
    var sceneMenuList: MutableList<MultiItemEntity> = mutableListOf(
        SlideMenuTopBean(),
        SlideMenuLogoBean(),
        SlideMenuItemBean(
            itemId = 71,
            labelStr = DataCenter.getUserName(),
            imgResId = R.drawable.ic_user,
            groupResId = R.color.cPrimary,
            useRecColor = true
        ),
        SlideMenuSpaceBean(lineLong = true),
        SlideMenuItemBean(
            itemId = 1,
            imgResId = R.drawable.ic_add,
            labelResId = R.string.new_scene,
            groupResId = R.color.cPrimary,
            useRecColor = true
        ),
        SlideMenuItemBean(
            itemId = 2,
            imgResId = R.drawable.ic_add_group,
            labelResId = R.string.new_group,
            groupResId = R.color.cPrimary,
            useRecColor = true
        ),
        nfcSlideMenuItemBean,
        SlideMenuItemBean(
            itemId = 3,
            imgResId = R.drawable.ic_sort,
            labelResId = R.string.sort,
            groupResId = R.color.cPrimary,
            useRecColor = true
        ),
        SlideMenuSpaceBean(lineLong = true),
        SlideMenuItemBean(
            itemId = 4,
            imgResId = R.drawable.ic_setup,
            labelResId = R.string.setting,
            groupResId = R.color.cPrimary,
            useRecColor = true
        ),
        SlideMenuItemBean(
            itemId = 5,
            imgResId = R.drawable.ic_about,
            labelResId = R.string.about,
            groupResId = R.color.cPrimary,
            useRecColor = true
        )
    )

    /**
     * Mutates the shared singleton list, so every screen that reads sceneMenuList loses the NFC
     * row from then on. A second call finds nothing and leaves the list as it is. Nothing in this
     * object puts the row back, short of assigning a new list to sceneMenuList.
     */
    fun removeNfcConfig() {
        // The Boolean that remove returns, true only when the entry was present, is ignored.
        sceneMenuList.remove(nfcSlideMenuItemBean)
    }

    /**
     * Layout: back row, "sort" title, a full-width divider with 0 px margin, then four asc/desc
     * pairs (create time 20/21, update time 22/23, device count 24/25, name 26/27), with 16 dp
     * dividers between pairs. Only item 20 starts with the checked icon, so the list first shows
     * create-time ascending as the selected sort. Each margin is applyDimension(DIP, n, system
     * metrics) truncated by toInt. At density 2.625, for example, 11 dp gives 28.875, stored as 28
     * px, and 20 dp gives 52.5, stored as 52 px. A 0 dp margin stays 0 at any density.
     */
    @get:JvmName("sceneSortListValue")
    val sceneSortList: List<MultiItemEntity> = mutableListOf(
        SlideMenuNaviBean(
            R.drawable.ic_return_v2,
            startMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuTitleBean(
            0,
            labelResId = R.string.sort,
            iconSizeDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 20,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.create_time,
            secondaryIconResId = R.drawable.ic_sel_check_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 21,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.create_time,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 22,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.update_time,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 23,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.update_time,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 24,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.device_num,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 25,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.device_num,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 26,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.name,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 27,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.name,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
    )

    /**
     * Group-screen menu: header row, group management (6), divider, new scene (1), sort (3),
     * divider, setting (4). It has no logo, user row or NFC row. Every item moves its label in by
     * 5 dp, which the helper passes on as iconMarginStart.
     */
    val groupMenuList: List<MultiItemEntity> = mutableListOf(
        SlideMenuTopBean(),
        SlideMenuItemBean(
            itemId = 6,
            imgResId = R.drawable.ic_group,
            labelResId = R.string.group_manger,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(lineLong = true),
        SlideMenuItemBean(
            itemId = 1,
            imgResId = R.drawable.ic_add,
            labelResId = R.string.new_scene,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 3,
            imgResId = R.drawable.ic_sort,
            labelResId = R.string.sort,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(lineLong = true),
        SlideMenuItemBean(
            itemId = 4,
            imgResId = R.drawable.ic_setup,
            labelResId = R.string.setting,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
    )
    /**
     * Same rows, ids, icons and margins as sceneSortList. It is built from its own bean instances,
     * though, so anything done to the beans of one sort list leaves the other list's beans alone.
     */
    val groupSortList: List<MultiItemEntity> = mutableListOf(
        SlideMenuNaviBean(
            R.drawable.ic_return_v2,
            startMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuTitleBean(
            0,
            labelResId = R.string.sort,
            iconSizeDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 20,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.create_time,
            secondaryIconResId = R.drawable.ic_sel_check_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 21,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.create_time,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 22,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.update_time,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 23,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.update_time,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 24,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.device_num,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 25,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.device_num,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 26,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.name,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 27,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.name,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
    )

    /**
     * Device-screen menu. Unlike the scene and group menus, it has no header row and starts
     * directly with add device (51). The rows follow in three blocks split by dividers: 51, 52 and
     * sort (3); transmitter box (53); then 73, 54 and 55. A last divider comes before setting (4).
     * Ids 3 and 4 keep the same meaning as in the other menus.
     */
    val deviceMenuList: List<MultiItemEntity> = mutableListOf(
        SlideMenuItemBean(
            itemId = 51,
            imgResId = R.drawable.ic_add,
            labelResId = R.string.add_device,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 52,
            imgResId = R.drawable.ic_add_group,
            labelResId = R.string.dialog_new_fixture_group,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 3,
            imgResId = R.drawable.ic_sort,
            labelResId = R.string.sort,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(lineLong = true),
        SlideMenuItemBean(
            itemId = 53,
            imgResId = R.drawable.ic_transmitter_box,
            labelResId = R.string.transmitter_box,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(lineLong = true),
        SlideMenuItemBean(
            itemId = 73,
            imgResId = R.drawable.ic_lightingdiagram,
            labelResId = R.string.ld_name,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 54,
            imgResId = R.drawable.ic_console_mode,
            labelResId = R.string.console_mode,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()

        ),
        SlideMenuItemBean(
            itemId = 55,
            imgResId = R.drawable.ic_preset,
            labelResId = R.string.preset,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(lineLong = true),
        SlideMenuItemBean(
            itemId = 4,
            imgResId = R.drawable.ic_setup,
            labelResId = R.string.setting,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
    )
    /**
     * Device settings panel. The back row is built with one argument and so goes straight to the
     * SlideMenuNaviBean constructor, not the helper, which requires a start margin. The items pass
     * imgResId = 0, a value Android never assigns to a resource, so they carry no icon resource.
     * Firmware update (76) takes the helper defaults: cPrimary background and no label margin. A
     * SlideMenuSpaceBean() without arguments, with no line and no margin, separates it from rename
     * (68), remark (69) and delete (70), which use a 5 dp label margin.
     */
    val deviceSetupMenu: List<MultiItemEntity> = mutableListOf(
        SlideMenuNaviBean(R.drawable.ic_return_v2),
        SlideMenuTitleBean(
            0,
            labelResId = R.string.setting,
            iconSizeDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 76,
            imgResId = 0,
            labelResId = R.string.firmware_update
        ),
        SlideMenuSpaceBean(),
        SlideMenuItemBean(
            itemId = 68,
            imgResId = 0,
            labelResId = R.string.rename,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 69,
            imgResId = 0,
            labelResId = R.string.remark_edit,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 70,
            imgResId = 0,
            labelResId = R.string.scene_delete,
            groupResId = R.color.cPrimary,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
        ),
    )
    /**
     * Settings panel for scenes and groups. Its item ids 68/69/70 are the same as in
     * deviceSetupMenu, but there is no firmware row, and the delete row shows scene_group_delete.
     * The title passes an 18 dp icon size instead of 22. The items give no labelMarginStartDp, so
     * the helper forwards null as iconMarginStart.
     */
    val sceneGroupSetupMenu: List<MultiItemEntity> = mutableListOf(
        SlideMenuNaviBean(R.drawable.ic_return_v2),
        SlideMenuTitleBean(
            0,
            labelResId = R.string.setting,
            iconSizeDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 68,
            imgResId = 0,
            labelResId = R.string.rename,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 69,
            imgResId = 0,
            labelResId = R.string.remark_edit,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 70,
            imgResId = 0,
            labelResId = R.string.scene_group_delete,
            groupResId = R.color.cPrimary
        ),
    )


    /**
     * Device sort options: channel ascending/descending (28/29), then name (26/27), reusing the
     * name ids of the scene and group sort lists. Item 28 is the only one that starts checked, so
     * channel ascending is the initial selection. The dividers follow the pattern of the other
     * sort lists: 0 px right under the title, 16 dp between pairs.
     */
    val deviceSortList: List<MultiItemEntity> = mutableListOf(
        SlideMenuNaviBean(
            R.drawable.ic_return_v2,
            startMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuTitleBean(
            0,
            labelResId = R.string.sort,
            iconSizeDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt(),
            titleMarginBottom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 28,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.channel,
            secondaryIconResId = R.drawable.ic_sel_check_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 29,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.channel,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuSpaceBean(
            lineLong = true,
            dividerMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).toInt()
        ),
        SlideMenuItemBean(
            itemId = 26,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_asc,
            labelResId = R.string.name,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
        SlideMenuItemBean(
            itemId = 27,
            labelMarginStartDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11f, Resources.getSystem().displayMetrics).toInt(),
            checkIconMarginDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, Resources.getSystem().displayMetrics).toInt(),
            imgResId = R.drawable.ic_desc,
            labelResId = R.string.name,
            secondaryIconResId = R.drawable.ic_sel_uncheck_v2,
            groupResId = R.color.cPrimary
        ),
    )
}

// The lists above name the slide-menu bean fields in their own words; these map them onto the
// beans' constructors. The adapter has no icon-size or recolour option, so those two are not kept.
private fun SlideMenuItemBean(
    itemId: Int, imgResId: Int, labelResId: Int = 0, labelStr: String? = null, groupResId: Int = R.color.cPrimary,
    useRecColor: Boolean = false, labelMarginStartDp: Int? = null, checkIconMarginDp: Int? = null,
    secondaryIconResId: Int = 0
) = SlideMenuItemBean(
    itemId, imgResId, labelStr, labelResId, iconEnd = secondaryIconResId, bgColor = groupResId,
    iconMarginStart = labelMarginStartDp, iconEndMarginEnd = checkIconMarginDp
)

/**
 * Maps lineLong to isShowLine and dividerMarginDp to margin, unchanged. Both default to false and
 * null, so SlideMenuSpaceBean(lineLong = true) gives a line with a null margin, and the choice of
 * margin is left to the bean.
 */
private fun SlideMenuSpaceBean(lineLong: Boolean = false, dividerMarginDp: Int? = null) =
    SlideMenuSpaceBean(isShowLine = lineLong, margin = dividerMarginDp)

/**
 * Forwards the label resource and the top and bottom margins by name, and passes icon as the first
 * positional argument. Every call in MenuListDb passes 0 for icon. The calls still have to supply
 * iconSizeDp, because that parameter has no default.
 */
private fun SlideMenuTitleBean(icon: Int, labelResId: Int, iconSizeDp: Int, titleMarginTop: Int, titleMarginBottom: Int) =
    SlideMenuTitleBean(icon, textRes = labelResId, marginTop = titleMarginTop, marginBottom = titleMarginBottom)

/**
 * startMarginDp has no default, so only calls that give it use this helper: the back rows of the
 * three sort lists, each with 6 dp. Calls with the icon alone resolve to the bean's own
 * constructor.
 */
private fun SlideMenuNaviBean(icon: Int, startMarginDp: Int) = SlideMenuNaviBean(icon, iconMarginStart = startMarginDp)
