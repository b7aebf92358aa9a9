/*
 * Fills an AddDeviceHorizonAty from its launching intent. inject casts the target, then reads the
 * Int extras code, sceneAddr, sceneId and from, and the String extra deviceId, each defaulting to
 * the field's present value.
 */
package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the route extras into AddDeviceHorizonAty's fields; a missing extra leaves the field's current
 * value in place.
 */
class `AddDeviceHorizonAty$$ARouter$$Autowired`:ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: AddDeviceHorizonAty = target as AddDeviceHorizonAty
        substitute.code = substitute.intent.getIntExtra("code", substitute.code)
        substitute.sceneAddr = substitute.intent.getIntExtra("sceneAddr", substitute.sceneAddr)
        substitute.sceneId = substitute.intent.getIntExtra("sceneId", substitute.sceneId)
        substitute.from = substitute.intent.getIntExtra("from", substitute.from)
        // The extras Bundle can be null when the intent carries no extras; in that case deviceId
        // keeps its value instead of getString being called on null.
        substitute.deviceId = if (null != substitute.intent.extras) substitute.intent.extras!!.getString("deviceId", substitute.deviceId) else substitute.deviceId
    }
}
