/*
 * Contract for the control screen's side menu, for a single fixture or a group. A caller
 * initialises it with a context, a scope, fan entries and a lens-menu flag, sets the scene code or
 * the target device, and forwards menu and child clicks. It registers callbacks through which the
 * menu reports list, fan, lens-angle, dialog-state and completed-action changes.
 */
package com.mimerex.index.operator.interfaces

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.widget.LightControlMenuPop
import kotlinx.coroutines.CoroutineScope

/**
 * 控制页侧边菜单（单灯 / 组）的操作者
 */
interface ILightControlMenu {
    fun init(context: Context, scope: CoroutineScope, fan: List<String>, isShowLensControlMenu: Boolean)
    fun initScene(code: Int)
    fun initDevice(device: TargetDevice)
    fun onMenuItemClick(pos: Int, item: SlideMenuItemBean, lp: LightControlMenuPop)
    fun onMenuChildClick(pos: Int, view: View, item: MultiItemEntity)
    fun setOnMenuChange(change: (MutableList<MultiItemEntity>) -> Unit)
    fun changeMode(mode: String)
    fun setOnFanChange(change: (Int, Int) -> Unit)
    fun setOnActionComplete(block: (Int) -> Unit)
    fun setOnLensAngleChange(angleChange: (Int) -> Unit)
    fun setFresnelControlDialogOpenStatusChange(block: (Boolean) -> Unit)
    fun resetMenu()
    fun setIsLensControlMenuShow(isShowLensControlMenu: Boolean)
    fun updateLensAngleValue(lensAngle: Int)
    fun updFanMenu(check: Int)
}
