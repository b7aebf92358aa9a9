/*
 * Title bar that inflates its own layout into itself and offers setters for the title, background
 * and right icon. The back icon finishes the activity passed to bindEvent, which also makes that
 * icon visible. The right icon runs the block given to setRightClick.
 */
package com.mimerex.base.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.mimerex.base.R

class NaviView: ConstraintLayout {

    private lateinit var clBg: ConstraintLayout
    private lateinit var tvTitle: TextView
    private lateinit var ivBack: ImageView
    private lateinit var ivRight: ImageView

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_navigate, this)
        clBg = findViewById(R.id.cl_navi_bg)
        tvTitle = findViewById(R.id.tv_navi_title)
        ivBack = findViewById(R.id.iv_navi_back)
        // Does nothing until bindEvent has supplied an activity.
        ivBack.setOnClickListener { mActivity?.finish() }
        ivRight = findViewById(R.id.iv_navi_right)
        ivRight.setOnClickListener {
            // Ignored when no block has been set.
            onRightClick?.invoke()
        }
    }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    fun setBackgroudColor(color: Int) {
        clBg.setBackgroundColor(color)
    }

    /**
     * Takes a drawable resource id and makes the icon visible.
     */
    fun setRightIcon(icon: Int) {
        ivRight.setImageResource(icon)
        ivRight.visibility = VISIBLE
    }

    private var onRightClick: (()->Unit)? = null
    fun setRightClick(block: ()->Unit) {
        onRightClick = block
    }

    private var mActivity: Activity? = null

    fun bindEvent(activity: Activity?) {
        this.mActivity = activity
        ivBack.visibility = VISIBLE
    }
}
