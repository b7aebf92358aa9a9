package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the route extra sceneId into DevicePresetAty's field; a missing extra leaves the field's
 * current value in place.
 */
class `DevicePresetAty$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as DevicePresetAty
        substitute.sceneId = substitute.intent.getIntExtra("sceneId", substitute.sceneId)
    }
}
