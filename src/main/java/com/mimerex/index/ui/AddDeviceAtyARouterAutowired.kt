/*
 * Fills AddDeviceAty's code, sceneAddr, id and title from the intent that launched it.
 */
package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the route extras into AddDeviceAty's fields; a missing extra leaves the field's current
 * value in place.
 */
class `AddDeviceAty$$ARouter$$Autowired`:ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // The target must be an AddDeviceAty; any other object makes this cast throw
        // ClassCastException.
        val substitute: AddDeviceAty = target as AddDeviceAty
        substitute.code = substitute.intent.getIntExtra("code", substitute.code)
        substitute.sceneAddr = substitute.intent.getIntExtra("sceneAddr", substitute.sceneAddr)
        substitute.id = substitute.intent.getIntExtra("id", substitute.id)
        // Bundle.getString with a default keeps title when the key is absent, and a null extras
        // bundle keeps it as well.
        substitute.title = if (null != substitute.intent.extras) substitute.intent.extras!!.getString("title", substitute.title) else substitute.title
    }
}
