package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the route extras code, sceneAddr and sceneId into PresetAty's fields; a missing extra
 * leaves the field's current value in place.
 */
class `PresetAty$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as PresetAty
        substitute.code = substitute.intent.getIntExtra("code", substitute.code)
        substitute.sceneAddr = substitute.intent.getIntExtra("sceneAddr", substitute.sceneAddr)
        substitute.sceneId = substitute.intent.getIntExtra("sceneId", substitute.sceneId)
    }
}
