package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the route extras into ViaNfcAty's fields; a missing extra leaves the field's current
 * value in place.
 */
class `ViaNfcAty$$ARouter$$Autowired`:ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: ViaNfcAty = target as ViaNfcAty
        substitute.id = substitute.intent.getIntExtra("id", substitute.id)
    }
}
