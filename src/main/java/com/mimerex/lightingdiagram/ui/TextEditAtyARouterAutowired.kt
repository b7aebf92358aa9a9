package com.mimerex.lightingdiagram.ui

import com.alibaba.android.arouter.facade.template.ISyringe

/**
 * Copies the starting extras into TextEditAty's fields: textContent (String), textSize (Float,
 * sp), textColor (String, hex digits without '#') and textWidth (Int, px). A missing extra leaves
 * the field's default in place.
 */
class `TextEditAty$$ARouter$$Autowired` : ISyringe {

    override fun inject(target: Any?) {
        val substitute = target as TextEditAty
        val intent = substitute.intent
        substitute.textContent = intent.getStringExtra("textContent") ?: substitute.textContent
        substitute.textSize = intent.getFloatExtra("textSize", substitute.textSize)
        substitute.textColor = intent.getStringExtra("textColor") ?: substitute.textColor
        substitute.textWidth = intent.getIntExtra("textWidth", substitute.textWidth)
    }
}
