/*
 * Copies the "id" and "code" int extras from the launching intent into a Via24GAty, keeping each
 * field's current value when the extra is missing.
 */
package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

open class `Via24GAty$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Throws ClassCastException if the target is not a Via24GAty.
        val aty = target as Via24GAty
        aty.id = aty.intent.getIntExtra("id", aty.id)
        aty.code = aty.intent.getIntExtra("code", aty.code)
    }
}
