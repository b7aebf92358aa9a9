/*
 * Builds a top navigation bar by inflating a layout into this ConstraintLayout, then offers
 * setters for the title, background, divider lines and up to three buttons. After a setter runs,
 * the left side shows either an icon or a text, not both. Both left views share one callback, and
 * each right icon has its own; every click goes through a DoubleClickLimit wrapper. Callbacks are
 * looked up when a click happens, so they can be set at any time after construction.
 */
package com.mimerex.common.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import com.mimerex.common.R
import com.mimerex.common.util.DoubleClickLimit

class NaviView : ConstraintLayout {
    private lateinit var ivLeft: ImageView
    private lateinit var ivRight: ImageView
    private lateinit var ivRight2: ImageView
    private lateinit var tvLeft: TextView
    private lateinit var clBg: ConstraintLayout
    private lateinit var tvTitle: TextView
    private lateinit var vLine: View
    private lateinit var vLineBg: View
    private var mActivity: Activity? = null

    /**
     * The one-argument form delegates here, so both constructors run init.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private var onLeftClick: (() -> Unit)? = null
    private fun init() {
        // Inflating with this as the root attaches the layout's views, so the findViewById calls
        // below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_nan_navigate, this)
        clBg = findViewById(R.id.cl_navi_bg)
        tvTitle = findViewById(R.id.tv_navi_title)


        ivLeft = findViewById(R.id.iv_navi_left)
        tvLeft = findViewById(R.id.tv_navi_left)
        vLine = findViewById(R.id.v_line)
        vLineBg = findViewById(R.id.v_ling_bg)
        ivLeft.setOnClickListener(DoubleClickLimit {
            // onLeftClick is read at click time; while it is null the click does nothing.
            onLeftClick?.let { it() }
        })
        tvLeft.setOnClickListener(DoubleClickLimit {
            onLeftClick?.let { it() }
        })


        ivRight = findViewById(R.id.iv_navi_right)

        ivRight.setOnClickListener(DoubleClickLimit {
            onRightClick?.let { it() }
        })

        ivRight2 = findViewById(R.id.iv_navi_right2)
        ivRight2.setOnClickListener(DoubleClickLimit {
            onRight2Click?.let { it() }
        })
    }

    fun hideLine() {
        // INVISIBLE keeps the space the lines take in the layout, unlike GONE.
        vLineBg.visibility = View.INVISIBLE
        vLine.visibility = View.INVISIBLE
    }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    fun setTitle(title: Int) {
        // title is a string resource id here, not the text itself.
        tvTitle.setText(title)
    }

    /**
     * 设置字体风格
     */
    fun setTitleTextStyle(style: Int) {
        // A null typeface makes the platform use its default typeface in the given style, such as
        // Typeface.BOLD.
        tvTitle.setTypeface(null, style)
    }

    fun setBackgroudColor(color: Int) {
        clBg.setBackgroundColor(color)
    }

    fun setLeftIcon(@DrawableRes icon: Int) {
        ivLeft.setImageResource(icon)
        ivLeft.visibility = View.VISIBLE
        tvLeft.visibility = View.GONE
    }

    fun setLeftText(text: CharSequence) {
        tvLeft.text = text
        ivLeft.visibility = View.GONE
        tvLeft.visibility = View.VISIBLE
    }

    fun setRightIcon(@DrawableRes icon: Int) {
        ivRight.setImageResource(icon)
        ivRight.visibility = View.VISIBLE
    }

    private var onRightClick: (() -> Unit)? = null
    private var onRight2Click: (() -> Unit)? = null


    fun setRightClick(block: () -> Unit) {
        onRightClick = block
    }

    fun setLeftClick(block: () -> Unit) {
        onLeftClick = block
    }

    fun setRight2Icon(@DrawableRes icon: Int) {
        ivRight2.setImageResource(icon)
        ivRight2.visibility = View.VISIBLE
    }

    fun setRight2Click(block: () -> Unit) {
        onRight2Click = block
    }

    fun getRithIcon(): View {
        // Returns the right icon view itself, so changes made by the caller show in the bar.
        return ivRight
    }
}
