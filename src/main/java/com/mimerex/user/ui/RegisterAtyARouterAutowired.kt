package com.mimerex.user.ui

import com.alibaba.android.arouter.facade.template.ISyringe

/** Copies the route extra from into RegisterAty's field; a missing extra keeps the field. */
class `RegisterAty$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as RegisterAty
        substitute.from = substitute.intent.getIntExtra("from", substitute.from)
    }
}
