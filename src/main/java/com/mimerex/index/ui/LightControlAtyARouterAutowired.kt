/*
 * Copies launch extras into the fields of a `LightControlAty` when `inject` is called with that
 * activity. Each field is read from the intent under its own name, with the field's current value
 * as the default, so a missing extra leaves the field unchanged. String fields are read through
 * `intent.extras` and fall back to the current value when `extras` is null or the lookup returns
 * null. Integer fields use `getIntExtra` and `isGroup` uses `getBooleanExtra`, each with the same
 * keep-current default.
 */
package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `LightControlAty$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(target: Any?) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // Any target that is not a `LightControlAty` makes this cast throw `ClassCastException`.
    val substitute = target as LightControlAty
    substitute.id = substitute.intent.getIntExtra("id", substitute.id) 
    substitute.sceneId = substitute.intent.getIntExtra("sceneId", substitute.sceneId) 
    // The elvis fallback covers both a null `extras` bundle and a null string stored under the
    // key.
    substitute.name = substitute.intent.extras?.getString("name", substitute.name)?:substitute.name
    substitute.address = substitute.intent.extras?.getString("address", substitute.address)?:substitute.address
    substitute.deviceType = substitute.intent.extras?.getString("deviceType", substitute.deviceType)?:substitute.deviceType
    substitute.ch = substitute.intent.extras?.getString("ch", substitute.ch)?:substitute.ch
    substitute.type = substitute.intent.getIntExtra("type", substitute.type) 
    substitute.lightType = substitute.intent.getIntExtra("lightType", substitute.lightType) 
    substitute.supportStatusCmd = substitute.intent.getIntExtra("supportStatusCmd", substitute.supportStatusCmd) 
    substitute.lightDim = substitute.intent.getIntExtra("lightDim", substitute.lightDim) 
    substitute.meshAddress = substitute.intent.getIntExtra("meshAddress", substitute.meshAddress) 
    substitute.isGroup = substitute.intent.getBooleanExtra("isGroup", substitute.isGroup) 
    substitute.groupCode = substitute.intent.getIntExtra("groupCode", substitute.groupCode) 
    substitute.deviceCount = substitute.intent.getIntExtra("deviceCount", substitute.deviceCount) 
    substitute.linkType = substitute.intent.getIntExtra("linkType", substitute.linkType) 
    substitute.code = substitute.intent.getIntExtra("code", substitute.code) 
    substitute.sceneAddr = substitute.intent.getIntExtra("sceneAddr", substitute.sceneAddr) 
    substitute.from = substitute.intent.getIntExtra("from", substitute.from) 
    substitute.netrixCount = substitute.intent.getIntExtra("netrixCount", substitute.netrixCount) 
  }
}
