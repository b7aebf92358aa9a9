/*
 * Edits a stored preset: it loads the preset by id through the view model, then fills the mode
 * labels and a control list from the loaded configuration. Tapping the right navigation item runs
 * updatePresetConfig inside the request helper. When the update completes, the helper is dismissed
 * and events 519 and then 524 are posted. The local finish only posts event 524 and does not close
 * anything directly.
 */
package com.mimerex.index.ui.fragment

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewBFragment
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.index.adapter.LightControlAdapter
import com.mimerex.index.bean.control.FlmModeUtil
import com.mimerex.index.bean.control.SlmModeUtil
import com.mimerex.index.bean.control.TargetDevice
import com.mimerex.index.databinding.ActivityDevicePresetEditBinding
import com.mimerex.index.viewmodel.EditDevicePresetViewModel
import org.greenrobot.eventbus.EventBus

class EditDevicePresetFragment : BaseViewBFragment<ActivityDevicePresetEditBinding, EditDevicePresetViewModel>() {

    @JvmField
    @Autowired
    var presetId: Int = 0

    @JvmField
    @Autowired
    var name: String = ""

    private var adp: LightControlAdapter? = null
    private var operRequestHelper: OperRequestHelper? = null

    override fun initData() {
        super.initData()
        initNaviView()
        initRequest()
        initListener()
    }

    private fun initNaviView() {
        binding.tvNaviTitle.text = name
        operRequestHelper =
            OperRequestHelper(
                activity!!
            )
    }

    private fun initRequest() {
        // Both observers are registered before getPreset runs, so its results are not missed.
        viewModel.dataSta.observe(this) {
            initMode()
        }
        viewModel.updSta.observe(this) {
            operRequestHelper?.dismiss()
            EventBus.getDefault().post(NormalEventBean(519, ""))
            finish()
        }

        viewModel.getPreset(presetId)
    }

    private fun initMode() {
        // Only the first FLM mode is read; a null configRoot or an empty list throws here.
        FlmModeUtil.getModeName(viewModel.configRoot!!.flmModeList[0].modeName)?.let { binding.tvFlm.setText(it) }
        initSlm()
    }

    private fun initSlm() {
        val list: MutableList<MultiItemEntity> = ArrayList()
        // If the first control is SLM_MENU, the list holds the children of the selected SLM option
        // and mtv shows SLM. Otherwise every first-level control is listed as is.
        if(viewModel.configRoot!!.flmModeList[0].firstControls[0].controlName == "SLM_MENU"){
            val c1 = viewModel.configRoot!!.flmModeList[0].firstControls[0]
            SlmModeUtil.getModeName(c1.controls[c1.selectIndex].controlName)?.let {binding.tvSlm.setText(it) }
            // A 0 result means no icon, so the current image is left unchanged.
            SlmModeUtil.getSlmModeIcon(c1.controls[c1.selectIndex].controlName).let { if(it != 0)binding.ivSlm.setImageResource(it) }
            c1.controls[c1.selectIndex].controls.forEach {
                list.add(it)
            }
            binding.mtv.setSlmShow(true)
            binding.mtv.invalidate()
        } else {
            viewModel.configRoot!!.flmModeList[0].firstControls.forEach {
                list.add(it)
            }
        }

        // The device passed to the adapter has empty strings, a count of 1 and the preset's
        // luminance.
        val device = TargetDevice(
            "", "", "",
            deviceCount = 1,
            luminance = viewModel.preset!!.luminance
        )

        adp = LightControlAdapter(
            device = device,
            data = list,
            mLifecycleOwner = activity,
            mLifecycleScope = lifecycleScope
        )

        binding.rv.layoutManager = LinearLayoutManager(activity)
        binding.rv.adapter = adp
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

    private fun done() {
        // The helper stays shown until the updSta observer dismisses it.
        operRequestHelper?.request {
            viewModel.updatePresetConfig()
        }
    }

    private fun finish() {
        EventBus.getDefault()
            .post(NormalEventBean(524, ""))
    }
}
