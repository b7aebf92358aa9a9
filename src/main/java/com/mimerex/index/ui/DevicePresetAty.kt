/*
 * A horizontal tab row filters the preset list held by DevicePresetViewModel, and a picked preset
 * opens EditDevicePresetFragment in the R.id.fragment container. The adapter shares
 * viewModel.list, so when listData emits, the activity only toggles the empty label and redraws. A
 * tab change, a new pick, a finished option action or event 524 each remove the open editor first,
 * so at most one editor is attached at a time.
 */
package com.mimerex.index.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.index.R
import com.mimerex.index.adapter.DevicePresetAdapter
import com.mimerex.index.adapter.IndicateTabAdapter
import com.mimerex.index.bean.DevicePreset
import com.mimerex.index.databinding.ActivityDevicePresetBinding
import com.mimerex.index.operator.DevicePresetOperator
import com.mimerex.index.ui.fragment.EditDevicePresetFragment
import com.mimerex.index.viewmodel.DevicePresetViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 灯具预设：按类型列出已保存的预设，点选后在右侧编辑（EditDevicePresetFragment），选项里可重命名、删除、编辑
 */
@Route(path = "/index/devicepreset")
class DevicePresetAty : BaseViewBAty<ActivityDevicePresetBinding, DevicePresetViewModel>() {

    /**
     * Set from the route extra sceneId by the injector; stays 0 when the extra is absent.
     */
    @JvmField
    var sceneId: Int = 0

    private lateinit var adp: DevicePresetAdapter
    private lateinit var tabAdapter: IndicateTabAdapter
    /**
     * The editor now attached, or null; closeEdit nulls it so it is removed only once.
     */
    private var editFragment: Fragment? = null

    override fun initUI() {
        super.initUI()
        EventBus.getDefault().register(this)
        binding.navi.setTitle(R.string.device_preset)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        binding.navi.setLeftClick { finish() }
    }

    override fun initData() {
        super.initData()
        tabAdapter = IndicateTabAdapter(
            mutableListOf(
                resources.getString(R.string.tab_all),
                resources.getString(R.string.tab_cct),
                resources.getString(R.string.tab_color),
                resources.getString(R.string.tab_effect)
            )
        )
        binding.rvTab.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.rvTab.adapter = tabAdapter
        // A tab tap moves the highlight, drops any open editor, then asks the view model for that
        // tab; the position follows the order of the four labels above.
        tabAdapter.setOnItemClickListener { _, _, position ->
            tabAdapter.selectIndex = position
            tabAdapter.notifyDataSetChanged()
            closeEdit()
            viewModel.showTab(position)
        }

        adp = DevicePresetAdapter(viewModel.list)
        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.rv.adapter = adp
        adp.setOnItemClickListener { _, _, position ->
            adp.selectIndex = position
            adp.notifyDataSetChanged()
            showEdit(viewModel.list[position])
        }
        // Opens the option menu for the tapped row. On success the editor is closed, since its
        // preset may have been renamed or deleted, and the list is reloaded.
        adp.setOnItemChildClickListener { _, _, position ->
            DevicePresetOperator(this, lifecycleScope)
                .initItem(viewModel.list[position])
                .success {
                    closeEdit()
                    viewModel.getPresets()
                }
                .showOption()
        }

        viewModel.listData.observe(this) {
            // it is the preset count: 0 shows the empty label.
            binding.tvEmpty.visibility = if (it == 0) View.VISIBLE else View.GONE
            adp.notifyDataSetChanged()
        }
        viewModel.getPresets()
    }

    /** The editor opens in the right pane, for the preset picked. */
    private fun showEdit(preset: DevicePreset) {
        // Removing the old fragment first keeps editFragment pointing at the single fragment
        // shown.
        closeEdit()
        val fragment = EditDevicePresetFragment()
        fragment.arguments = Bundle().apply {
            putInt("id", preset.id)
            putString("name", preset.name)
        }
        // commitAllowingStateLoss lets the swap go through even after the activity state was
        // saved, at the cost of the change not surviving a restore.
        supportFragmentManager.beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss()
        editFragment = fragment
    }

    private fun closeEdit() {
        editFragment?.let {
            supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss()
        }
        editFragment = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        when (event.type) {
            // 预设已修改
            519 -> viewModel.getPresets()
            // 关闭编辑
            524 -> {
                adp.clearSelect()
                closeEdit()
            }
        }
    }

    override fun onDestroy() {
        // Unregistering first stops further events before the base class tears down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
