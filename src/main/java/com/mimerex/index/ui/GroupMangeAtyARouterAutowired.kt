/*
 * Fills a GroupMangeAty from its launching intent. The Int extras code, meshAddr, sceneId, id and
 * groupCode and the String extra title each go into the field of the same name, keeping the
 * present value when the extra is missing.
 */
package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies the route extras into GroupMangeAty's fields; a missing extra leaves the field's current
 * value in place.
 */
class `GroupMangeAty$$ARouter$$Autowired`:ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute: GroupMangeAty = target as GroupMangeAty
        substitute.code = substitute.intent.getIntExtra("code", substitute.code)
        substitute.meshAddr = substitute.intent.getIntExtra("meshAddr", substitute.meshAddr)
        substitute.sceneId = substitute.intent.getIntExtra("sceneId", substitute.sceneId)
        substitute.id = substitute.intent.getIntExtra("id", substitute.id)
        // getString is only called when the intent has an extras Bundle; otherwise title keeps its
        // value.
        substitute.title = if (null != substitute.intent.extras) substitute.intent.extras!!.getString("title", substitute.title) else substitute.title
        substitute.groupCode = substitute.intent.getIntExtra("groupCode", substitute.groupCode)
    }
}
