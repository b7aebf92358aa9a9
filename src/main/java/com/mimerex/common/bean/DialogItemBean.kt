/*
 * Describes one option of a dialog list: an id for the entry, an action code the click handler
 * switches on, a color resource, a sub-text value and plain text.
 */
package com.mimerex.common.bean

import com.mimerex.common.R

data class DialogItemBean(
    var item: Int,//条目id
    var action: Int,//条目的行为
    var itemColor: Int = R.color.colorWhite,//条目颜色
    var subItem: Int = 0,//条目子文字的值
    var itemText: String = ""//条目文字
) {
    companion object {
        //条目可能行为
        const val ACTION_RENAME = 0
        /**
         * The codes are chained by +1 from ACTION_RENAME = 0. REMARK_EDIT is 1, DELETE is 2,
         * CANCEL is 3, RESET_NAME is 4 and CHANGE_ADDRESS is 5, so inserting a code shifts every
         * later value.
         */
        const val ACTION_REMARK_EDIT = ACTION_RENAME + 1
        const val ACTION_DELETE = ACTION_REMARK_EDIT + 1      //删除
        const val ACTION_CANCEL = ACTION_DELETE + 1   //取消
        const val ACTION_RESET_NAME = ACTION_CANCEL + 1  //动态命名
        const val ACTION_CHANGE_ADDRESS = ACTION_RESET_NAME + 1//修改地址
        /**
         * The group and preset codes below are fixed numbers and stay clear of the chained 0 to 5
         * range.
         */
        const val ACTION_GROUP_DELTE_ALL = 31 //删除群组和里面的所有设备
        const val ACTION_GROUP_DELETE_ONLYGROUP = 32 //只删除群组
        const val ACTION_GROUP_MANGER = 41 //群组管理
        const val ACTION_DEVICE_PRESET_EDIT = 42 //设备预设编辑
        const val ACTION_LD_EXPORT_DARK = 43 //灯效导出
        const val ACTION_LD_EXPORT_LIGHT = 44 //灯效导出
        const val ACTION_NONE = -1
    }

}
