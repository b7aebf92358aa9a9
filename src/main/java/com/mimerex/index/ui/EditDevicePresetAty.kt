/*
 * Shows and edits one device preset. The view model loads the preset by `id`, and when its config
 * arrives the FLM/SLM header and a two-column control grid are built from the first FLM mode.
 * Tapping the right navigation button runs `updatePresetConfig` through `OperRequestHelper`. When
 * `updSta` then fires, the helper is dismissed, two `NormalEventBean` events are posted on
 * EventBus and the screen closes. The activity stays registered on EventBus from `initUI` until
 * `onDestroy`, so it can receive HSI color presets to save while it is open.
 */
package com.mimerex.index.ui

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.index.adapter.LightControlAdapter
import com.mimerex.index.bean.HsiColorPreset
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.FlmModeUtil
import com.mimerex.index.bean.control.SlmModeUtil
import com.mimerex.index.databinding.ActivityDevicePresetEditBinding
import com.mimerex.index.viewmodel.EditDevicePresetViewModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditDevicePresetAty :
    BaseViewBAty<ActivityDevicePresetEditBinding, EditDevicePresetViewModel>() {

    /**
     * Read once in `initRequest` and passed to `getPreset`, so it has to hold the preset id before
     * `initData` runs.
     */
    @JvmField
    var id: Int = 0

    /**
     * Shown as the navigation title in `initUI`.
     */
    @JvmField
    var name: String = ""

    private var adp: LightControlAdapter? = null
    /**
     * `done()` starts a request through this helper, and the `updSta` observer dismisses it when
     * the update finishes.
     */
    private val operRequestHelper = OperRequestHelper(this)
    override fun initUI() {
        // Registered before `super.initUI` so `onMessageEvent` can receive events, and
        // unregistered in `onDestroy`.
        EventBus.getDefault().register(this)
        super.initUI()
        initNaviView()
    }

    private fun initNaviView() {
        binding.tvNaviTitle.setText(name)
    }

    override fun initData() {
        super.initData()
        initRequest()
        initListener()
    }

    private fun initRequest() {
        // `initMode` reads `configRoot` with `!!`, so the header and grid are built only after
        // `dataSta` emits.
        viewModel.dataSta.observe(this) {
            initMode()
        }
        viewModel.updSta.observe(this) {
            operRequestHelper.dismiss()
            // Other subscribers get both events (types 519 and 550) before this screen finishes.
            EventBus.getDefault().post(NormalEventBean(519, ""))
            EventBus.getDefault().post(
                NormalEventBean(
                    550,
                    0
                )
            )
            finish()
        }
        // The preset is requested only after both observers are attached.
        viewModel.getPreset(id)
    }

    private fun initMode() {
        // Only the first entry of `flmModeList` is used, and a null lookup leaves the view as it
        // is. `getModeSimpleName` runs after `getModeName`, so when both return a value, `tvFlm`
        // shows the simple name.
        FlmModeUtil.getModeName(viewModel.configRoot!!.flmModeList[0].modeName)?.toInt()
            ?.let {
                binding.tvFlm.setText(it)
            }
        FlmModeUtil.getModeSimpleName(viewModel.configRoot!!.flmModeList[0].modeName)?.toInt()
            ?.let {
                binding.tvFlm.setText(it)
            }
        FlmModeUtil.getModeIcon(viewModel.configRoot!!.flmModeList[0].modeName)?.toInt()?.let {
            binding.ivFlm.setImageResource(it)
        }

        initSlm()
    }

    private fun initSlm() {
        val list = arrayListOf<MultiItemEntity>()

        // If the first control of the first FLM mode is `SLM_MENU`, the grid lists the children of
        // the sub-mode at `selectIndex` and the SLM header is shown. Otherwise the mode's first
        // controls are listed directly. The cast throws if that first item is not a `Control`.
        if ((viewModel.configRoot!!.flmModeList[0].firstControls[0] as Control).controlName == "SLM_MENU") {
            val control = viewModel.configRoot!!.flmModeList[0].firstControls[0] as Control
            SlmModeUtil.getModeName(control.controls[control.selectIndex].controlName)
                .let {
                    binding.tvSlm.setText(it)
                }
            SlmModeUtil.getSlmModeIcon(control.controls[control.selectIndex].controlName)
                .let {
                    // An icon id of 0 is treated as no icon and leaves `ivSlm` unchanged.
                    if (it != 0) {
                        binding.ivSlm.setImageResource(it)
                    }
                }

            control.controls[control.selectIndex].controls.forEach {
                list.add(it)
            }
            binding.mtv.setSlmShow(true)
            binding.mtv.invalidate()
        } else {
            viewModel.configRoot!!.flmModeList[0].firstControls.forEach {
                list.add(it)
            }
        }
        adp = LightControlAdapter(viewModel.targetDevice!!, list, this, this.lifecycleScope)

        // Counts the direction and symmetry options that will appear. Symmetry is not counted for
        // a group of fewer than 3 devices in `FLM_GROUP_EFFECT` mode.
        var count = 0
        list.forEach {
            if (it is Control) {
                if (it.controlName == "OPT_DIRECTION") {
                    count++
                } else if (it.controlName == "OPT_SYMMETRY") {
                    if (viewModel.targetDevice!!.deviceCount < 3 && viewModel.targetDevice!!.isGroup && viewModel.targetDevice!!.currentFlmModeName == "FLM_GROUP_EFFECT") {
                    } else {
                        count++
                    }
                }
            }
        }
        // In the two-column grid, direction and symmetry share a row (span 1 each) only when
        // `count` is 2 or more. With `count` 1, such an option takes span 2, the full width, and
        // every other item also spans 2.
        adp!!.setSpanSizeLookup { _, position ->
            val item = list[position]
            if (item is Control) {
                if (item.controlName == "OPT_DIRECTION" || item.controlName == "OPT_SYMMETRY") {
                    if (count >= 2) {
                        1
                    } else {
                        2
                    }
                } else {
                    2
                }
            } else {
                2
            }
        }

        binding.rv.layoutManager = GridLayoutManager(this, 2)
        binding.rv.adapter = adp
        // `canIntercept` of the selected FLM decides whether the list intercepts touches.
        binding.rv.setIntercept(viewModel.configRoot!!.selectedFlm.canIntercept())
    }

    private fun initListener() {

        binding.ivNaviLeft.setOnClickListener {
            finish()
        }

        binding.tvNaviRight.setOnClickListener {
            done()
        }

    }

    /**
     * Runs on the main thread and handles only type 545, whose data must be an `HsiColorPreset` or
     * the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        when (event.type) {
            545 -> {
                viewModel.saveHsiColorPreset(event.data as HsiColorPreset)
            }
        }
    }

    /**
     * The `updSta` observer handles completion by dismissing the helper and finishing.
     */
    private fun done() {
        operRequestHelper.request {
            viewModel.updatePresetConfig()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
