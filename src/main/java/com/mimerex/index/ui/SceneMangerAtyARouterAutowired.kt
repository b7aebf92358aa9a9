package com.mimerex.index.ui

import com.alibaba.android.arouter.facade.template.ISyringe

/** Copies the route extras id and title into SceneMangerAty's fields; a missing extra keeps the field. */
class `SceneMangerAty$$ARouter$$Autowired` : ISyringe {
    override fun inject(target: Any?) {
        val substitute = target as SceneMangerAty
        substitute.id = substitute.intent.getIntExtra("id", substitute.id)
        substitute.title = substitute.intent.extras?.getString("title", substitute.title) ?: substitute.title
    }
}
