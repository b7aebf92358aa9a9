package com.mimerex.index.ui.fragment

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the arguments gid, code, sceneId and did into ControlFragment's fields; a missing key
 * keeps the field's current value.
 */
class `ControlFragment$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as ControlFragment
        val args = substitute.arguments ?: return
        substitute.gid = args.getInt("gid", substitute.gid)
        substitute.code = args.getInt("code", substitute.code)
        substitute.sceneId = args.getInt("sceneId", substitute.sceneId)
        substitute.did = args.getInt("did", substitute.did)
    }
}
