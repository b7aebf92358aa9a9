/*
 * Fills a DeviceAty from its launching intent: the extra "id" goes into id_2, and code, sceneAddr
 * and the String title come from extras of the same name, each defaulting to the field's present
 * value.
 */
package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the route extras into DeviceAty's fields; a missing extra leaves the field's current
 * value in place.
 */
class `DeviceAty$$ARouter$$Autowired`:ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: DeviceAty = target as DeviceAty
        substitute.id_2 = substitute.intent.getIntExtra("id", substitute.id_2)
        // With no extras Bundle at all, title is left unchanged rather than calling getString on
        // null.
        substitute.title = if (null != substitute.intent.extras) substitute.intent.extras!!.getString("title", substitute.title) else substitute.title
        substitute.code = substitute.intent.getIntExtra("code", substitute.code)
        substitute.sceneAddr = substitute.intent.getIntExtra("sceneAddr", substitute.sceneAddr)
    }
}
