/*
 * Shows one scene group's scenes in a three-column grid and drives a slide-out menu for the group.
 * initUI reads title, so id and title must be injected first. onResume reloads the list on every
 * return, and sceneData then refreshes the title, empty label and pager. The drawer switches
 * between the group menu, the sort list and the setup menu. Actions either route elsewhere or use
 * SceneGroupOperator or SceneOperator, which reload when the result is 1.
 */
package com.mimerex.index.ui

import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.widget.SlideDrawerView
import com.mimerex.index.adapter.SceneAdapter
import com.mimerex.index.bean.Scene
import com.mimerex.index.common.MenuListDb
import com.mimerex.index.databinding.ActivitySceneGroupBinding
import com.mimerex.index.operator.SceneGroupOperator
import com.mimerex.index.operator.SceneOperator
import com.mimerex.index.utils.PermissionUtil
import com.mimerex.index.viewmodel.SceneGroupViewModel

/**
 * The scenes of one scene group (route extras id, title), with the group's menu: manage its
 * scenes, new scene, sort, and rename / remark / delete the group.
 */
class SceneGroupAty : BaseViewBAty<ActivitySceneGroupBinding, SceneGroupViewModel>() {
    /**
     * Scene group id, used for every load and passed to the create-scene and manage screens; 0 if
     * the route gave none.
     */
    var id = 0
    /**
     * Replaced by the group name on each load, so the manage screen gets the current name.
     */
    var title = ""
    private lateinit var adp: SceneAdapter
    private val pagerDelegate = PagerDelegate()

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(title)
        binding.navi.setRightIcon(R.drawable.ic_menu)
        binding.navi.setLeftClick { finish() }
        // The drawer always opens on the top-level group menu, even if it was last left on a
        // submenu.
        binding.navi.setRightClick {
            binding.sdl.setMenuList(MenuListDb.groupMenuList)
            binding.dl.openDrawer(Gravity.END)
        }
        adp = SceneAdapter(viewModel.list)
        pagerDelegate.with(binding.rv, adp).gridLayoutManger(this, 3).init(this)
        // Opening a scene needs Bluetooth permission; the second, empty callback means a refusal
        // does nothing.
        adp.setOnItemClickListener { _, _, pos ->
            PermissionUtil.requestBluetooth(this, { openScene(viewModel.list[pos] as Scene) }, {})
        }
        adp.setOnItemChildClickListener { _, view, pos ->
            if (view.id == com.mimerex.index.R.id.iv_option) {
                // Only the option icon opens the scene menu, and only result 1 reloads the list.
                SceneOperator(this, lifecycleScope).initItem(viewModel.list[pos] as Scene)
                    .success { if (it == 1) getSceneList() }
                    .showOption()
            }
        }
        binding.sdl.setOnItemClickListener(object : SlideDrawerView.OnItemClickListener {
            override fun onClick(pos: Int, item: MultiItemEntity) {
                onMenuItemClick(pos, item)
            }
        })
        binding.sdl.setOnItemChildClickListener(object : SlideDrawerView.OnItemChildClickListener {
            override fun onChildClick(pos: Int, view: View, item: MultiItemEntity) {
                // Tapping iv_left in the drawer resets it to the group menu.
                if (view.id == R.id.iv_left) binding.sdl.setMenuList(MenuListDb.groupMenuList)
            }
        })
    }

    override fun initData() {
        super.initData()
        viewModel.sceneData.observe(this, Observer {
            val group = viewModel.group
            if (group == null) {
                // The group was deleted.
                finish()
                return@Observer
            }
            title = group.groupName
            binding.navi.setTitle(title)
            binding.tvEmpty.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            pagerDelegate.loadSuccess(it.size)
        })
    }

    override fun onResume() {
        super.onResume()
        getSceneList()
    }

    private fun getSceneList() {
        viewModel.getSceneList(id)
    }

    private fun onMenuItemClick(pos: Int, item: MultiItemEntity) {
        if (item !is SlideMenuItemBean) return
        // Manage and create close the drawer before acting, and the operator actions close it
        // inside groupOperator. Sort and setup only swap the drawer's list.
        when (item.action) {
            SlideMenuItemBean.ACTION_GROUP_MANGER -> {
                closeMenu()
                RouterUtil.getActivity("/index/scenemanger")
                    .withInt("id", id)
                    .withString("title", title)
                    .navigation(this)
            }
            SlideMenuItemBean.ACTION_CREATE_SCENE -> {
                closeMenu()
                SceneOperator(this, lifecycleScope).success { if (it == 1) getSceneList() }.createScene(id)
            }
            SlideMenuItemBean.ACTION_SORT -> binding.sdl.setMenuList(MenuListDb.groupSortList)
            SlideMenuItemBean.ACTION_SETUP -> binding.sdl.setMenuList(MenuListDb.sceneGroupSetupMenu)
            SlideMenuItemBean.ACTION_RENAME -> groupOperator()?.showRenameDialog()
            SlideMenuItemBean.ACTION_EDIT_REMARK -> groupOperator()?.showRemarkDialog()
            SlideMenuItemBean.ACTION_DELETE_SCENE -> groupOperator()?.showDeleteDialog()
            else -> {
                // An entry of the sort list.
                viewModel.setSortCheck(pos)
                // After the sort entry is marked, the drawer returns to the group menu and the
                // list is reloaded so the new order shows.
                binding.sdl.setMenuList(MenuListDb.groupMenuList)
                getSceneList()
            }
        }
    }

    /**
     * Returns null, leaving the drawer open, while no group is loaded. Otherwise it closes the
     * drawer and returns an operator bound to the group that reloads the scenes on result 1.
     */
    private fun groupOperator(): SceneGroupOperator? {
        val group = viewModel.group ?: return null
        closeMenu()
        return SceneGroupOperator(this, lifecycleScope).initItem(group)
            .success { if (it == 1) getSceneList() }
    }

    private fun closeMenu() {
        binding.dl.closeDrawer(Gravity.END)
    }

    /**
     * The device screen receives the scene's name, id, code and address as the extras title, id,
     * code and sceneAddr, which its injector reads.
     */
    private fun openScene(scene: Scene) {
        RouterUtil.getActivity("/index/device")
            .withString("title", scene.sceneName)
            .withInt("id", scene.id)
            .withInt("code", scene.sceneCode)
            .withInt("sceneAddr", scene.sceneAddr)
            .navigation(this)
    }
}
