/*
 * Builds the lists of slide-menu entries shown for a light device, a light group and the fan gear
 * submenu. Each function returns a new list of SlideMenuItemBean entries, each carrying an integer
 * action code that the menu's handler acts on. SlideMenuSpaceBean entries act as line dividers
 * between sections. The device and group menus reuse the same codes for their shared entries: 57
 * change address, 74 fresnel, 58 fan control and 59 delete.
 */
package com.mimerex.index.common

import android.content.res.Resources
import android.util.TypedValue

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.bean.SlideMenuSpaceBean
import com.mimerex.common.bean.SlideMenuTitleBean
import com.mimerex.index.nanhelper.fan.FanFactory

/**
 * 灯控列表设备/组的菜单项的集合
 * 设备/组存在的独一份的菜单,作为基础菜单
 * @classname LightControlMenu
 * @description 设备/组菜单的构建
 */
class LightControlMenu {


    /**
     * The order is change address, optional fresnel, optional fan control, a divider, then delete.
     * For example, fan = ["FAN_FULL", "FAN_OFF"] has size 2, so the fan entry 58 is added; a
     * one-element or empty list leaves it out.
     */
    fun buildDeviceMenu(fan:List<String>, isShowLensControlMenu:Boolean): List<MultiItemEntity>{
        val list = mutableListOf<MultiItemEntity>()
        list.add( SlideMenuItemBean(
            57,
            textRes = R.string.change_address,
            icon = 0,
            bgColor = R.color.cPrimary
        ) )

        //增加菲涅尔控制
        if (isShowLensControlMenu){
            list.add( SlideMenuItemBean(
                74,
                textRes = R.string.fresnel_control,
                icon = 0,
                bgColor = R.color.cPrimary
            ) )
        }

        //超过一个风扇档位则显示风扇列表
        if (fan.size > 1) {
            list.add( SlideMenuItemBean(
                58,
                textRes = R.string.fan_control,
                icon = 0,
                bgColor = R.color.cPrimary
            ) )
        }
        list.add(SlideMenuSpaceBean(isShowLine = true))
        list.add( SlideMenuItemBean(
            59,
            textRes = R.string.light_control_delete,
            icon = 0,
            bgColor = R.color.cPrimary
        ) )
        return list
    }

    /**
     * The order is group manage (6), optional group mode (63), a divider, change address (57),
     * optional fresnel (74), optional fan (58), a divider, restart effects (56), a divider, and
     * then delete (59) with the group-specific text.
     */
    fun buildGroupMenu(mode:String, isFanEnable:Boolean, isShowLensControlMenu:Boolean): List<MultiItemEntity>{
        val list = mutableListOf<MultiItemEntity>()
        list.add( SlideMenuItemBean(
            6,
            textRes = R.string.group_manger,
            icon = 0,
            bgColor = R.color.cPrimary
        ) )
        // This is an exact, case-sensitive string match, so any other mode value leaves out the
        // group mode entry.
        if (mode == "FLM_PIXEL_EFFECT"){
            list.add( SlideMenuItemBean(
                63,
                textRes = R.string.group_mode,
                icon = 0,
                bgColor = R.color.cPrimary
            ) )
        }
        list.add(SlideMenuSpaceBean(isShowLine = true))
        list.add( SlideMenuItemBean(
            57,
            textRes = R.string.change_address,
            icon = 0,
            bgColor = R.color.cPrimary
        ) )
        //增加菲涅尔控制
        if (isShowLensControlMenu){
            list.add( SlideMenuItemBean(
                74,
                textRes = R.string.fresnel_control,
                icon = 0
            ) )
        }

        // Unlike the device menu, the fan entry depends on this flag and not on how many fan gears
        // there are.
        if ( isFanEnable ) {
            list.add( SlideMenuItemBean(
                58,
                textRes = R.string.fan_control,
                icon = 0,
                bgColor = R.color.cPrimary
            ) )
        }
        list.add(SlideMenuSpaceBean(isShowLine = true))
        list.add( SlideMenuItemBean(
            56,
            textRes = R.string.restart_effects,
            icon = 0,
            bgColor = R.color.cPrimary
        ) )
        list.add(SlideMenuSpaceBean(isShowLine = true))
        list.add( SlideMenuItemBean(
            59,
            textRes = R.string.group_control_delete,
            icon = 0,
            bgColor = R.color.cPrimary
        ) )
        return list
    }

    /**
     * check picks the entry that gets the checked icon: 0 is FAN_FULL, 1 FAN_HALF, 2 FAN_OFF and 3
     * FAN_SMART. Entries follow the order of fan, unknown strings add nothing, and duplicates add
     * duplicate entries.
     */
    fun buildFanControlMenu(fan:List<String>,
                            check : Int = 0,
                            ):List<MultiItemEntity> {
        val list = mutableListOf<MultiItemEntity>()
        list.add(
            SlideMenuTitleBean(
                icon = R.drawable.ic_return_v2,
                textRes = R.string.fan_control,
                bgColor = R.color.cPrimary
            )
        )
        // The gear-text provider is chosen by fan.size; if FanFactory gives null, the menu holds
        // only the title row.
        val ifam = FanFactory.createFan(fan.size) ?: return list

        // Converts 5dp to whole pixels using the system display metrics; for example, a density of
        // 3.0 gives 15px. Every gear icon uses this value as its start margin.
        var px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            5f,
            Resources.getSystem().displayMetrics
        ).toInt()

        fan.forEach { mode->
            when(mode){
                "FAN_FULL"->{
                    // With check = 0, this entry shows the checked icon and every other gear entry
                    // shows the unchecked one.
                    val icon = if (check == 0) R.drawable.ic_sel_check_v2
                    else R.drawable.ic_sel_uncheck_v2
                    list.add(
                        SlideMenuItemBean(action = 60,
                            textRes = ifam.getFanGearItemText(mode),
                            bgColor = R.color.cPrimary,
                            icon = icon,
                            iconMarginStart = px
                        )
                    )
                }

                "FAN_HALF"->{
                    val icon = if (check == 1) R.drawable.ic_sel_check_v2
                    else R.drawable.ic_sel_uncheck_v2
                    list.add(
                        SlideMenuItemBean(action = 61,
                            textRes = ifam.getFanGearItemText(mode),
                            bgColor = R.color.cPrimary,
                            icon = icon,
                            iconMarginStart = px
                        )
                    )
                }

                "FAN_OFF"->{
                    val icon = if (check == 2) R.drawable.ic_sel_check_v2
                    else R.drawable.ic_sel_uncheck_v2
                    list.add(
                        SlideMenuItemBean(action = 62,
                            textRes = ifam.getFanGearItemText(mode),
                            bgColor = R.color.cPrimary,
                            icon = icon,
                            iconMarginStart = px
                        )
                    )
                }

                "FAN_SMART"->{
                    // The smart gear uses action 72 instead of continuing the 60–62 sequence used
                    // by the other gears.
                    val icon = if (check == 3) R.drawable.ic_sel_check_v2
                    else R.drawable.ic_sel_uncheck_v2
                    list.add(
                        SlideMenuItemBean(action = 72,
                            textRes = ifam.getFanGearItemText(mode),
                            bgColor = R.color.cPrimary,
                            icon = icon,
                            iconMarginStart = px
                        )
                    )
                }
            }
        }

        return list
    }

}
