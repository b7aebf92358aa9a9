package com.mimerex.user.ui

import com.alibaba.android.arouter.facade.template.ISyringe

/** Copies the route extras url and title into WebAty's fields; a missing extra keeps the field. */
class `WebAty$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as WebAty
        val extras = substitute.intent.extras ?: return
        substitute.url = extras.getString("url", substitute.url)
        substitute.title = extras.getString("title", substitute.title)
    }
}
