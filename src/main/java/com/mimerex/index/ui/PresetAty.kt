/*
 * Preset entry screen that passes its route extras on. The scene-preset card forwards code,
 * sceneAddr and sceneId, while the fixture-preset card forwards only sceneId, matching the fields
 * each target screen's injector reads.
 */
package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.annotation.Route
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.BaseViewModel
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.index.R
import com.mimerex.index.databinding.ActivityPresetBinding

/**
 * 预设入口：场景预设与灯具预设
 */
@Route(path = "/index/preset")
class PresetAty : BaseViewBAty<ActivityPresetBinding, BaseViewModel>() {

    @JvmField
    var code: Int = 0

    @JvmField
    var sceneAddr: Int = 0

    @JvmField
    var sceneId: Int = 0

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.preset)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        binding.navi.setLeftClick { finish() }
    }

    override fun initData() {
        super.initData()
        binding.clScenePreset.setOnClickListener {
            RouterUtil.getActivity("/index/scenepreset")
                .withInt("code", code)
                .withInt("sceneAddr", sceneAddr)
                .withInt("sceneId", sceneId)
                .navigation(this)
        }
        binding.clDevicePreset.setOnClickListener {
            RouterUtil.getActivity("/index/devicepreset")
                .withInt("sceneId", sceneId)
                .navigation(this)
        }
    }
}
