/*
 * The adapter shares ScenePresetViewModel's list. Save asks for a name of at most 16 characters
 * and stores a preset under sceneId, and tapping a row asks the view model to apply that preset.
 * The list from applyData goes to SyncSceneConnector2 with code and sceneAddr; once complete, an
 * event of type 512 is posted on EventBus.
 */
package com.mimerex.index.ui

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.widget.dialogv2.InputDialog
import com.mimerex.index.R
import com.mimerex.index.bean.ScenePreset
import com.mimerex.index.databinding.ActivityScenePresetBinding
import com.mimerex.index.nanhelper.SyncSceneConnector2
import com.mimerex.index.viewmodel.ScenePresetViewModel
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 场景预设：保存整个场景当前的状态，点选一项则套用并下发到场景内所有灯具
 */
@Route(path = "/index/scenepreset")
class ScenePresetAty : BaseViewBAty<ActivityScenePresetBinding, ScenePresetViewModel>() {

    /**
     * code and sceneAddr are only used when sending the applied preset; sceneId is used for
     * loading, saving and applying. Each stays 0 if its route extra is missing.
     */
    @JvmField
    var code: Int = 0

    @JvmField
    var sceneAddr: Int = 0

    @JvmField
    var sceneId: Int = 0

    private lateinit var adp: ScenePresetAdapter
    private var inputDialog: InputDialog? = null

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.scene_preset)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        binding.navi.setLeftClick { finish() }
    }

    override fun initData() {
        super.initData()
        adp = ScenePresetAdapter(viewModel.list)
        binding.rv.layoutManager = LinearLayoutManager(this)
        binding.rv.adapter = adp
        adp.setOnItemClickListener { _, _, position ->
            viewModel.applyPreset(sceneId, viewModel.list[position])
        }
        binding.btnSave.setOnClickListener { showNameInput() }

        viewModel.listData.observe(this) {
            binding.tvEmpty.visibility = if (it == 0) View.VISIBLE else View.GONE
            adp.notifyDataSetChanged()
        }
        // Any saveSta other than 1 is shown as a name that already exists.
        viewModel.saveSta.observe(this) {
            if (it == 1) {
                ToastUtil.show(R.string.preset_saved_complete)
            } else {
                ToastUtil.show(R.string.preset_name_exist)
            }
        }
        // The snapshot is in the store: the scene's fixtures are sent their new full commands.
        viewModel.applyData.observe(this) { list ->
            SyncSceneConnector2(this, lifecycleScope, code, sceneAddr).initList(list).complete {
                EventBus.getDefault().post(NormalEventBean(512, ""))
            }.start()
        }
        // Loads sceneId's presets; listData then gives the count for the empty label.
        viewModel.getPresets(sceneId)
    }

    private fun showNameInput() {
        // Built once and reused, so the confirm listener is attached only once. Each confirm
        // dismisses the dialog and saves under the typed name.
        if (inputDialog == null) {
            inputDialog = InputDialog()
                .cancelable(false)
                .title(resources.getString(R.string.preset_save))
                .empty(resources.getString(R.string.preset_save_tip))
                .confirmText(resources.getString(R.string.confirm))
                .maxLength(16)
            inputDialog!!.setOnConfrim {
                inputDialog!!.dismiss()
                viewModel.savePreset(sceneId, it)
            }
        }
        inputDialog!!.showInActivity(this)
    }

    private class ScenePresetAdapter(data: MutableList<ScenePreset>) :
        BaseQuickAdapter<ScenePreset, BaseViewHolder>(R.layout.item_scene_preset, data) {
        /**
         * One formatter per adapter. createTime is read as milliseconds since the epoch and shown
         * in the device's time zone as year-month-day hour:minute.
         */
        private val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

        override fun convert(helper: BaseViewHolder, item: ScenePreset) {
            helper.setText(R.id.tv_name, item.name)
            helper.setText(R.id.tv_time, format.format(Date(item.createTime)))
        }
    }
}
