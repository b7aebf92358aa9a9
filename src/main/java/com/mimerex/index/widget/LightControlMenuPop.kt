/*
 * Shows a drop-down popup that holds a vertical RecyclerView list of menu entries and passes row
 * clicks and child-view clicks on to optional listeners, together with the clicked entry. init()
 * must run first because it assigns the lateinit rv and adp, and setMenuList, setRvBgColor and
 * showAsDropDown all use them; calling any of these earlier throws. setMenuList replaces the
 * entries in list, and an incoming click position is used to look up its entry there. The window
 * width and the list width are set each time the popup is shown, and the height is set only when
 * pHeight is given.
 */
package com.mimerex.index.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.utils.LogUtil
import com.mimerex.base.widget.pop.BasePopWindow
import com.mimerex.common.adapter.SlideMenuAdp
import com.mimerex.index.R

/**
 * 菜单弹窗
 */
class LightControlMenuPop(context: Context,
                          val rvWidth: Int,
                          val pWidth: Int,
                          val pHeight: Int? = null) : BasePopWindow(context) {

    private lateinit var rv: RecyclerView
    /**
     * These are the entries given to SlideMenuAdp. Both click callbacks read from this list by
     * adapter position, so it must match what the adapter shows.
     */
    private val list: MutableList<MultiItemEntity> = mutableListOf()
    lateinit var adp: SlideMenuAdp
    private var onItemClickListener: OnItemClickListener? = null
    private var onItemChildClickListener: OnItemChildClickListener? = null

    fun interface OnItemClickListener {
        fun onClick(pos: Int, item: MultiItemEntity)
    }

    fun interface OnItemChildClickListener {
        fun onChildClick(pos: Int, view: View, item: MultiItemEntity)
    }

    override fun createView() {
        setFocusable(true)
        setOutsideTouchable(true)
        getContainView().setOnClickListener { dismiss() }
        setAnimationStyle(0)
    }

    override fun getLayoutId() = R.layout.view_light_control_menu

    fun init() {
        LogUtil.d("MenuPop-init")
        rv = findViewById(R.id.rv)
        adp = SlideMenuAdp(list)
        val manager = LinearLayoutManager(context)
        // The adapter position i selects the entry from list. Nothing is forwarded while no
        // listener is set.
        adp.setOnItemClickListener { adapter, view, i ->
            onItemClickListener?.onClick(i, list[i])
        }
        adp.setOnItemChildClickListener { adapter, view, i ->  
            onItemChildClickListener?.onChildClick(i, view, list[i])
        } 
        rv.layoutManager = manager
        rv.adapter = adp
    }

    fun setMenuList(lst: List<MultiItemEntity>) {
        // Clearing before adding means that repeated calls replace the entries instead of
        // appending to them. An empty lst leaves the menu empty.
        list.clear()
        list.addAll(lst)
        adp.notifyDataSetChanged()
    }

    fun setRvBgColor(color: Int) {
        rv.setBackgroundColor(color)
    }

    override fun mergeWidth() = MATCH_PARENT
    override fun mergeHeight() = WRAP_CONTENT

    /**
     * Sizes are applied just before showing, so every display uses pWidth and rvWidth. When
     * pHeight is null, setHeight is skipped and the height is not reset.
     */
    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        //动态设置宽高
        setWidth(pWidth)
        //动态设置RecyclerView的宽
        rv.layoutParams.width = this.rvWidth
        if (pHeight != null) {
            setHeight(pHeight)
        }
        super.showAsDropDown(anchor, xoff, yoff)
    }

    fun getOnItemClickListener(): LightControlMenuPop.OnItemClickListener? {
        return onItemClickListener
    }

    fun setOnItemClickListener(onItemClickListener: LightControlMenuPop.OnItemClickListener?) {
        this.onItemClickListener = onItemClickListener
    }

    fun getOnItemChildClickListener(): LightControlMenuPop.OnItemChildClickListener? {
        return onItemChildClickListener
    }

    fun setOnItemChildClickListener(onItemChildClickListener: LightControlMenuPop.OnItemChildClickListener?) {
        this.onItemChildClickListener = onItemChildClickListener
    }
}
