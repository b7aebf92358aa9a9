package com.mimerex.user.ui

import com.alibaba.android.arouter.facade.template.ISyringe

/** Copies the route extra email into ResetPwdAty's field; a missing extra keeps the field. */
class `ResetPwdAty$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as ResetPwdAty
        val extras = substitute.intent.extras ?: return
        substitute.email = extras.getString("email", substitute.email)
    }
}
