/*
 * Holds one side-menu row for SlideMenuAdp. It carries an action code for the click handler, left,
 * right and end icon resources, and a label given either as a string resource or as text. A sta
 * flag chooses white or dark text. getItemType is fixed, so every instance is drawn with the menu
 * layout.
 */
package com.mimerex.common.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.R

/**
 * In SlideMenuAdp, a positive icon resource shows the left icon, -1 hides it but keeps its space,
 * and 0 removes it. A nonzero textRes is used instead of text.
 */
data class SlideMenuItemBean(
    var action: Int,//条目的行为
    var icon: Int,//左边图标
    var text: String? = null,//条目文字
    var textRes: Int = 0,
    var iconRight: Int = 0,//右边图标
    var sta: Int = 0,//状态 0 是白色字  1是黑色字
    var iconEnd: Int = 0,
    var bgColor: Int = R.color.cPrimary,
    var showMarginStart:Boolean= false, // 展示左边距,部分场景有
    var iconMarginStart:Int?=null, // icon左边距
    var iconEndMarginEnd:Int?=null, // iconEnd右边距
    ):MultiItemEntity {
    /**
     * The iconEnd property already makes a JVM setter named setIconEnd(int). This function would
     * clash with it, so Java sees it as setIconEndFn.
     */
    @JvmName("setIconEndFn") fun setIconEnd(id: Int) { iconEnd = id }
    companion object {
        //条目可能行为

        const val ACTION_CREATE_SCENE = 1 //创建场景
        const val ACTION_CREATE_SCENE_GROUP= 2 //创基景组
        const val ACTION_SORT = 3
        const val ACTION_SETUP = 4 //自动配置
        const val ACTION_ABOUT = 5 //关于软件
        const val ACTION_GROUP_MANGER = 6 //群组管理
        const val NFC_CONFIG : Int = 7 //NFC设置

        /**
         * Device and console actions use codes from 51 upward.
         */
        const val ACTION_ADD_DEVICE : Int = 51//添加设备
        const val ACTION_CREATE_DEVICE_GROUP : Int = 52//创建设备群组
        const val ACTION_TRANSMITTER_BOX : Int = 53//发射盒
        const val ACTION_CONSOLE : Int = 54//控台
        const val ACTION_PRESET : Int = 55//预设
        const val ACTION_RESTART_EFFECTS : Int = 56//重启效果
        const val ACTION_CHANGE_CHANNEL : Int = 57//更改通道
        const val ACTION_FAN_CONTROL : Int = 58//风扇控制
        const val ACTION_DELETE : Int = 59//删除
        const val ACTION_FAN_FULL : Int = 60//风扇全速
        const val ACTION_FAN_HALF : Int = 61//风扇半速
        const val ACTION_FAN_OFF : Int = 62//风扇关闭
        const val ACTION_FAN_SMART : Int = 72//风扇智能
        const val ACTION_GROUP_MODE : Int = 63//控台分组模式
        const val ACTION_SERIAL : Int = 64//串入
        const val ACTION_PARALLEL : Int = 65//并入
        const val ACTION_FAN_CONTROL_DEVICE : Int = 66//设备风扇控制
        const val ACTION_CHANNEL_DEVICE : Int = 67//设备通道控制
        const val ACTION_RENAME : Int = 68//重命名
        const val ACTION_EDIT_REMARK : Int = 69//编辑备注
        const val ACTION_DELETE_SCENE : Int = 70//删除场景
        const val ACTION_USER_SETTING : Int = 71//用户设置
        const val ACTION_FRIMWARE : Int = 72 //版本信息
        const val ACTION_LIGHTING_DIAGRAM : Int = 73//灯光图
        const val TEMP_ACTION_FRIMWARE : Int = 76 //临时的固件升级,用于显示UI
        const val ACTION_fresnel_control : Int = 74//菲涅尔参数
        /**
         * Sort codes run from 20 to 29 in pairs, with even codes ascending and odd codes
         * descending. For example, 26 sorts by name ascending and 27 by name descending.
         */
        const val SORT_CREATETIME_DESC : Int = 21//按创建时间降序
        const val SORT_CREATETIME_ASC : Int = 20//按创建时间升序
        const val SORT_UPDATE_ASC : Int = 22//按更新时间升序
        const val SORT_UPDATE_DESC : Int = 23//按更新时间降序
        const val SORT_DEVICE_NUM_ASC : Int = 24//按序号升序
        const val SORT_DEVICE_NUM_DESC : Int = 25//按序号降序
        const val SORT_NAME_ASC : Int = 26//按名称升序
        const val SORT_NAME_DESC : Int = 27//按名称降序
        const val SORT_CHANNEL_ASC : Int = 28//按频道升序
        const val SORT_CHANNEL_DESC : Int = 29//按频道降序
        const val ACTION_MODULE_FRIMWARE: Int = 75//模组固件升级
    }

    /**
     * Always 1, which equals SlideMenuAdp.ITEM_MENU, so every instance uses the menu layout and
     * its branch in convert.
     */
    override fun getItemType(): Int = 1
    /**
     * True for the three fan-speed codes 60, 61 and 62, written here as literals, and for
     * ACTION_FAN_SMART. For example, action 61 (half speed) gives true and 58 (fan control) gives
     * false.
     */
    val isCloseAction get() = action == 60 || action == 61 || action == 62||action== ACTION_FAN_SMART
}
