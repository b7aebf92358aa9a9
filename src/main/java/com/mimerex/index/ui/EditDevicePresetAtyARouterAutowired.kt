package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the route extras "id" and "name" into EditDevicePresetAty's fields; a missing extra leaves
 * the field's current value in place.
 */
class `EditDevicePresetAty$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: EditDevicePresetAty = target as EditDevicePresetAty
        substitute.id = substitute.intent.getIntExtra("id", substitute.id)
        substitute.name = if (null != substitute.intent.extras) substitute.intent.extras!!.getString("name", substitute.name) else substitute.name
    }
}
