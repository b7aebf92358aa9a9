/*
 * Integer codes that tag event-bus messages by kind, so a sender and a receiver can agree on what
 * happened without sharing types. The codes cover connection and disconnection, refreshes of
 * devices, transmitters, groups and scenes, saved edits to passwords, presets and names, and
 * diagram and light-control changes. The object holds only constants and no state. Each code is
 * compared by value alone, so the number matters and the name does not.
 */
package com.mimerex.common.common

/**
 * Every value is a distinct Int from 510 to 551. TPPE_SCENE_REFRESH takes 510 even though it is
 * declared late, and the rest run upward from 511 in declaration order. A new code needs an unused
 * number, such as 552, because reusing one would make two events indistinguishable.
 */
object EventBusType {
    /**
     * 连接成功
     */
    const val TYPE_CONNECT_SUCCESS = 511
    /**
     * 设备列表刷新
     */
    const val TYPE_DEVICE_REFRESH = 512
    /**
     * 发射器列表刷新
     */
    const val TYPE_TRANSMITTER_REFRESH = 513
    /**
     * 控制器断开连接
     */
    const val TYPE_HOST_DISCONNECT = 514
    /**
     * 分组刷新
     */
    const val TYPE_GROUP_CHANGE = 515
    /**
     * 修改密码成功
     */
    const val TYPE_UPD_PWD_SUCCESS = 516
    /**
     * 修改基本信息成功
     */
    const val TYPE_UPD_INFO_SUCCESS = 517
    /**
     * 发射器离线
     */
    const val TYPE_TRANSMITTER_OFFLINE = 518
    /**
     * 发射器预设修改
     */
    const val TYPE_UPD_DEVICE_PRESET = 519
    /**
     * 切换发射器
     */
    const val TYPE_TRANSMITTER_SWITCH = 520

    /**
     * 切换发射器结束
     */
    const val TYPE_TRANSMITTER_SWITCH_END = 521
    /**
     * 修改连接方式
     */
    const val TYPE_UPD_LINK_TYPE = 522
    /**
     * 发射器预设保存
     */
    const val TYPE_CALL_SAVE_CONFIG = 523
    /**
     * 关闭发射器预设
     */
    const val TYPE_CLOSE_DEVICE_PRESET_EDIT = 524
    /**
     * 主控保存
     */
    const val TYPE_CONSOLE_DEVICE_CONFIG_SAVE = 525
    /**
     * groupList 刷新
     */
    const val TYPE_DEVICE_RELOAD = 526

    /**
     * 关闭fragment
     */
    const val TYPE_FRAGMENT_CLOSE = 527

    /**
     * 主控ui风扇显示
     */
    const val TYPE_FAN_TEXT = 528

    /**
     * 修改发射器名称
     */
    const val TYPE_DEVICE_RENAME = 529

    /**
     * 发射器通道切换
     */
    const val TYPE_DEVICE_CHANNEL = 530
    /**
     * 组名称修改
     */
    const val TYPE_GROUP_RENAME = 531
    /**
     * 场景刷新
     */
    const val TPPE_SCENE_REFRESH = 510

    //点击图标，出发控制变更
    const val TYPE_REBUILD_POSITION = 532

    /**
     * 添加图元
     */
    const val TYPE_DIAGRAM_ELEMENT_ADD = 533

    /**
     * 添加插件
     */
    const val TYPE_PLUGIN_ADD = 534

    /**
     * 添加右侧 添加文字/组名 到屏幕控制实时更新
     */
    const val TYPE_TEXT_CHANGE = 535

    /**
     * 图解添加组
     */
    const val TYPE_DIAGRAM_GROUP_ADD = 536

    /**
     * 图解删除组名/文字
     */
    const val TYPE_DIAGRAM_CONTROL_CLOSE = 537

    /**
     * 图解刷新
     */
    const val TYPE_DIAGRAM_LIST_REFRESH = 538

    /**
     * 图解删除文字
     */
    const val TYPE_TEXT_DELETE = 539

    /**
     * 图解连接成功
     */
    const val TYPE_DIAGRAM_CONNECT_SUCCESS = 540

    /**
     * 控制开操作
     */
    const val TYPE_CONTROL_SWITCH_ON = 541

    /**
     * 控制关
     */
    const val TYPE_CONTROL_SWITCH_OFF = 542

    /**
     * 控制隐藏
     */
    const val TYPE_CONTROL_SWITCH_HIDE = 543

    /**
     * 控制淡入淡出变化
     */
    const val TYPE_CONTROL_FADE_CHANGE = 544

    /**
     * HSI颜色预设保存
     */
    const val TYPE_HSI_COLOR_PRESET_SAVE = 545

    /**
     * HSI控制2.4g电池烧录成功
     */
    const val TYPE_DIAGRAM_24G_SUCCESS = 546


    /**
     * 调光值变化
     */
    const val TYPE_DIM_AMOUNT_CHANGE_SUCCESS = 547

    /**
     * 灯具控制刷新
     */
    const val TYPE_REFRESH_LIGHT_CONTROL = 548


    /**
     * hsi 切换重置
     */
    const val TYPE_DEVICE_RESET = 549

    /**
     * 灯具控制 数据刷新，刷新 rgb 发射器
     */
    const val TYPE_REFRESH_LIGHT_CONTROL_DATA = 550

    /**
     * 亮度小于一定值 同步到灯具预设
     */
    const val TYPE_UPDATE_DEVICE_DIM_LOW = 551
}
