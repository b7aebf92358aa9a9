/*
 * Shows language rows in a popup under an anchor view. createView sets up the list, and setData
 * installs an adapter whose row taps close the popup and then pass the row position to the stored
 * callback.
 */
package com.mimerex.user.widget.dialog

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mimerex.base.widget.pop.BasePopWindow
import com.mimerex.user.R
import com.mimerex.user.adapter.LoginLanguageAdapter
import com.mimerex.user.bean.SettingItemBean

/** The login page's language drop-down, as wide as its anchor; reports the tapped row. */
class LanguageDialog(context: Context) : BasePopWindow(context) {
    private lateinit var rv: RecyclerView
    private var onItemClick: ((Int) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.pop_login_language

    override fun createView() {
        rv = containView as RecyclerView
        rv.layoutManager = LinearLayoutManager(context)
        isOutsideTouchable = true
        isFocusable = true
    }

    /**
     * rv must already be set by createView; setOnItemClick may be called before or after this,
     * since the listener reads onItemClick only when a row is tapped.
     */
    fun setData(list: MutableList<SettingItemBean>) {
        val adp = LoginLanguageAdapter(list)
        adp.setOnItemClickListener { _, _, pos ->
            dismiss()
            onItemClick?.invoke(pos)
        }
        rv.adapter = adp
    }

    fun setOnItemClick(block: (Int) -> Unit) {
        onItemClick = block
    }

    fun setOnDismiss(block: () -> Unit) {
        setOnDismissListener { block() }
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        // Set before calling super so this showing already uses the anchor's current width.
        width = anchor.width
        super.showAsDropDown(anchor, xoff, yoff)
    }
}
