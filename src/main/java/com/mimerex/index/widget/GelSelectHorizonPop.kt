/*
 * Shows a full-screen popup for picking one ColorPaper from paperList, split into brand tabs and
 * with a name search. paperList holds every entry. list holds the rows currently shown, and both
 * the adapter and the colour index bar read from it. iniUi has to run after the layout is inflated
 * and before notifyData, because notifyData uses adp and the views that iniUi assigns. A row tap
 * enables the apply button, and apply passes list[selectIndex] to onColorPaperApply. Every dismiss
 * returns the popup to the first brand tab, out of search mode and scrolled to the top.
 */
package com.mimerex.index.widget

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.widget.pop.BasePopWindow
import com.mimerex.common.widget.controlv2.BaseMultiBlockView
import com.mimerex.common.widget.controlv2.MultiBlockItem
import com.mimerex.common.widget.controlv2.MultiBlockTextView
import com.mimerex.index.R
import com.mimerex.index.adapter.GelAdapter
import com.mimerex.index.bean.control.ColorPaper
import com.mimerex.nancomponent.view.ColorIndexV2Bar

import java.util.ArrayList
import java.util.Locale

class GelSelectHorizonPop(context: Context, val rvHeight: Int) : BasePopWindow(context) {

    private lateinit var rv: RecyclerView
    private lateinit var btnApply: Button
    private lateinit var btnCancel: Button
    private lateinit var indexbar: ColorIndexV2Bar
    private lateinit var adp: GelAdapter
    private lateinit var etSearch: EditText
    private lateinit var ivSearch: ImageView
    private lateinit var ivClose: ImageView
    private lateinit var clRoot: View
    private lateinit var ivCancelSearch: ImageView
    private lateinit var mvMode: BaseMultiBlockView
    /**
     * Position of the chosen brand tab among the brands sorted by lowercase name. loadList and
     * searchByCondition both use it as an index, and dismiss resets it to 0.
     */
    private var currentIndex: Int = 0
    private val quickDrawable = QuickDrawable()
    private val pagerDelegate = PagerDelegate()
    /**
     * Runs each time a different row is tapped. onColorPaperApply runs only when apply is pressed
     * while a row is selected.
     */
    var onColorPaperSelected: ((ColorPaper) -> Unit)? = null
    var onColorPaperApply: ((ColorPaper) -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    override fun mergeWidth(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun mergeHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    override fun createView() {

        // Focusable together with outside-touchable lets a touch outside the popup close it.
        isFocusable = true
        isOutsideTouchable = true

        /**
         * 取消弹窗动画
         */
        animationStyle = 0
    }

    fun iniUi() {
        rv = findViewById(R.id.rv)
        btnApply = findViewById(R.id.btn_apply)
        btnCancel = findViewById(R.id.btn_cancel)
        indexbar = findViewById(R.id.indexbar)
        clRoot = findViewById(R.id.cl_root)
        ivSearch = findViewById(R.id.iv_search)
        ivClose = findViewById(R.id.iv_close)
        etSearch = findViewById(R.id.et_search)
        ivCancelSearch = findViewById(R.id.iv_return)
        mvMode = findViewById(R.id.mvMode)
        mvMode.iMultiBlock = MultiBlockTextView()

        // A tap on the container counts as a cancel: onCancel runs first, then dismiss resets the
        // popup's state.
        containView.setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }

        quickDrawable.corner(9, 0, 0, 0)
                .color(ContextCompat.getColor(context, R.color.cDark1))
                .into(btnCancel)

        quickDrawable.corner(22)
                .color(ContextCompat.getColor(context, R.color.cDark3))
                .into(btnCancel)

        quickDrawable.corner(9, 9, 0, 0)
                .color(ContextCompat.getColor(context, R.color.cDark1))
                .into(clRoot)

        quickDrawable.corner(17)
                .color(ContextCompat.getColor(context, R.color.cDark2))
                .into(etSearch)

        // Apply starts out disabled and is enabled only by a row tap.
        setBtnDisable(btnApply)

        // initRecycler fills list through loadList before the adapter and the index bar read it.
        initRecycler()
        initColorIndexBar()
        initListener()

    }


    private fun initRecycler() {

        // loadList also calls mvMode.changeIndex, so mvMode has to be assigned first, as it is in
        // iniUi.
        loadList()//加载第一个分组的list

        // Later code clears and refills list in place, then calls notifyDataSetChanged instead of
        // building a new adapter.
        adp = GelAdapter(list, ContextCompat.getColor(context, R.color.cDark2))

        pagerDelegate.with(rv, adp).linerLayoutManger(context).init(context)

        adp.setOnItemClickListener { _, _, position ->
            if (adp.selectIndex != position) {
                adp.selectIndex = position
                setBtnEnable(btnApply)

                onColorPaperSelected?.invoke(list[position])
                setVColor(list[position].cursorColor)

                adp.notifyDataSetChanged()
            }
        }

        rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Keeps the index bar cursor on the topmost visible row. For example, when row 5
                // scrolls to the top, the cursor moves to 5.
                val index = ((rv.layoutManager as LinearLayoutManager)
                        .findFirstVisibleItemPosition())
                indexbar.changeCursorIndex(index)
            }
        })

    }

    private fun initMVModeView() {
        val groupBy = paperList
            .withIndex()
            .groupBy { it.value.brand }

        val list = ArrayList<MultiBlockItem>()
        // Tabs appear only when there are two or more brands. They are sorted by lowercase brand
        // so that tab n matches group n in loadList and searchByCondition. For example, brands "b"
        // and "A" give tabs "A", "b", and tab 1 loads "b".
        if (groupBy.size > 1) {
            mvMode.visibility = View.VISIBLE
            for ((key, paperList) in groupBy
                .toList()
                .sortedBy { (key, _) -> key.lowercase(Locale.ROOT) }) {
                list.add(MultiBlockItem(title = key))
            }

            mvMode.initBgColor(ContextCompat.getColor(context, R.color.cDark2))
            mvMode.initData(list, currentIndex)
        } else {
            // INVISIBLE rather than GONE, so the tab row keeps its space in the layout.
            mvMode.visibility = View.INVISIBLE
        }
    }

    var list: MutableList<ColorPaper> = mutableListOf()
    var paperList: MutableList<ColorPaper> = mutableListOf()

    /**
     * Call this after changing paperList. It rebuilds the tabs, then list, then the index bar.
     * loadList() with no argument loads the first group and moves the tab highlight to 0.
     */
    fun notifyData() {
        this.initMVModeView()
        loadList()
        initColorIndexBar()
        adp.notifyDataSetChanged()
    }

    private fun loadList(index: Int = 0) {

        val groupBy = paperList
            .withIndex()
            .groupBy { it.value.brand }

        // When paperList is empty, list keeps its previous contents.
        if (groupBy.isNotEmpty()) {
            list.clear()

            if (groupBy.size > 1) {
                groupBy
                    .toList()
                    .sortedBy { (key, _) -> key.lowercase(Locale.ROOT) }
                    .getOrNull(index)?.second?.forEach {
                        list.add(it.value)
                    }
            } else {
                list.addAll(paperList)
            }
        }

        // Puts the paperList entry whose dmx is "0" at the front when the loaded group lacks it.
        // For example, a group [x, y] becomes [zero, x, y].
        if (list.firstOrNull { it.dmx == "0" } == null) {
            paperList.firstOrNull { it.dmx == "0" }
                ?.let { list.add(0, it) }
        }

        // Keeps the highlighted tab in step with the group just loaded.
        mvMode.changeIndex(index)
    }

    private fun initColorIndexBar() {
        // The index bar keeps its own copy of the rows, so this has to run again every time list
        // changes.
        with(indexbar.cursorList) {
            clear()
            addAll(list)
        }
        indexbar.apply {
            onCursorIndexChange = {
                if (it < list.size)
                    rv.layoutManager!!.scrollToPosition(it)
            }
            invalidate()
        }
    }

    private fun initListener() {
        btnCancel.setOnClickListener {
            onCancel?.invoke()
            dismiss()
        }
        btnApply.setOnClickListener {
            // A selectIndex of -1 means no row is selected, and the press is then ignored.
            if (adp.selectIndex > -1 && list.isNotEmpty()) {
                onColorPaperApply?.invoke(list[adp.selectIndex])
                dismiss()
            }
        }
        ivSearch.setOnClickListener {
            showSearch()
        }
        // Clearing the search text empties list, because searchByCondition adds nothing for an
        // empty keyword.
        ivClose.setOnClickListener {
            etSearch.setText("")
            setBtnDisable(btnApply)
            searchByCondition("")
            adp.notifyDataSetChanged()
        }
        ivCancelSearch.setOnClickListener {
            hideSearch()
        }
        // Each submit clears the selection. The keyword is lowercased with the default locale, the
        // same way the names are compared in searchByCondition. Returning false leaves the default
        // editor action to proceed.
        etSearch.setOnEditorActionListener { _, _, _ ->
            adp.selectIndex = -1
            setBtnDisable(btnApply)
            val inputString = etSearch.text.toString().trim().lowercase(Locale.getDefault())
            adp.keyWord = inputString
            searchByCondition(etSearch.text.toString().trim().lowercase(Locale.getDefault()))
            adp.notifyDataSetChanged()
            return@setOnEditorActionListener false
        }

        // A tab change loads that brand's group, refreshes the index bar and clears the selection.
        mvMode.setOnChange {
            currentIndex = it
            loadList(currentIndex)
            initColorIndexBar()
            adp.selectIndex = -1
            setBtnDisable(btnApply)
            adp.notifyDataSetChanged()
        }
    }

    /**
     * 搜索
     * @param keyword 搜索关键字
     */
    fun searchByCondition(keyword: String) {
        // An empty keyword leaves list empty. With two or more brands, the search covers only the
        // group of the current tab; otherwise it covers all of paperList. Matching is a substring
        // test, so "red" matches "Deep Red". Unlike loadList, the search does not insert the dmx
        // "0" entry.
        list.clear()
        if (keyword != "") {
            val groupBy = paperList
                .withIndex()
                .groupBy { it.value.brand }

            if (groupBy.isNotEmpty()) {

                if (groupBy.size > 1) {
                    groupBy
                        .toList()
                        .sortedBy { (key, _) -> key.lowercase(Locale.ROOT) }
                        .getOrNull(currentIndex)?.second
                        ?.filter {
                            it.value.name
                                .lowercase(Locale.getDefault())
                                .contains(keyword)
                        }?.forEach {
                            list.add(it.value)
                        }
                } else {
                    list.addAll(paperList.filter {
                        it.name
                            .lowercase(Locale.getDefault())
                            .contains(keyword)
                    })
                }
            }
        }
    }

    /**
     * 显示搜索
     */
    private fun showSearch() {
        // Entering search mode empties list, so no rows show until a query is submitted.
        setBtnDisable(btnApply)
        mvMode.visibility = View.INVISIBLE

        ivSearch.visibility = View.INVISIBLE
        etSearch.visibility = View.VISIBLE
        ivClose.visibility = View.VISIBLE
        indexbar.visibility = View.INVISIBLE
        ivCancelSearch.visibility = View.VISIBLE
        list.clear()
        adp.selectIndex = -1
        adp.notifyDataSetChanged()
    }

    /**
     * 隐藏搜索
     */
    private fun hideSearch() {
        // Uses the same rule as initMVModeView: tabs show only when there are two or more brands.
        mvMode.visibility = if (paperList.groupBy { it.brand }.size > 1) View.VISIBLE else View.INVISIBLE

        ivSearch.visibility = View.VISIBLE
        etSearch.visibility = View.INVISIBLE
        ivClose.visibility = View.INVISIBLE
        indexbar.visibility = View.VISIBLE
        ivCancelSearch.visibility = View.INVISIBLE
        adp.keyWord = ""
        etSearch.setText("")
        setBtnDisable(btnApply)
        // Reloads the current tab's full group, now that the keyword has been cleared.
        loadList(currentIndex)
        adp.selectIndex = -1
        adp.notifyDataSetChanged()
    }

    /**
     * 设置按钮可用状态
     * @param view view
     */
    private fun setBtnEnable(view: TextView) {
        quickDrawable
            .corner(22)
            .color(ContextCompat.getColor(context, R.color.colorBaseBlue))
            .into(view)
        view.setTextColor(Color.WHITE)
    }

    /**
     * 设置按钮不可用状态
     * @param view view
     */
    private fun setBtnDisable(view: TextView) {
        quickDrawable
            .corner(22)
            .color(ContextCompat.getColor(context, R.color.cDark3))
            .into(view)
        view.setTextColor(ContextCompat.getColor(context, R.color.cDark5))
    }

    override fun getLayoutId(): Int {
        return R.layout.view_gel_list_horizon
    }

    /**
     * currentIndex is reset before hideSearch, so hideSearch reloads the first group. The index
     * bar is then rebuilt and the list is scrolled to the top, so the next showing starts fresh.
     */
    override fun dismiss() {
        currentIndex = 0
        hideSearch()
        initColorIndexBar()
        rv.layoutManager!!.scrollToPosition(0)
        super.dismiss()
    }

    fun setVColor(i: Int) {

    }
}
