/*
 * The adapter shares viewModel.list, so toggle changes the data in place and notifyItemChanged
 * redraws only that cell. Done calls save, and the screen finishes only once sta emits 1; any
 * other value leaves it open.
 */
package com.mimerex.index.ui

import androidx.lifecycle.Observer
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.index.adapter.SceneMangerAdapter
import com.mimerex.index.databinding.ActivitySceneMangerBinding
import com.mimerex.index.viewmodel.SceneMangerViewModel

/** Chooses which scenes belong to scene group id (route extras id, title); Done saves and closes. */
class SceneMangerAty : BaseViewBAty<ActivitySceneMangerBinding, SceneMangerViewModel>() {
    var id = 0
    var title = ""
    private lateinit var adp: SceneMangerAdapter
    private val pagerDelegate = PagerDelegate()

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(title)
        binding.navi.setLeftClick { finish() }
        adp = SceneMangerAdapter(viewModel.list)
        pagerDelegate.with(binding.rv, adp).gridLayoutManger(this, 3).init(this)
        adp.setOnItemClickListener { _, _, pos ->
            viewModel.toggle(pos, id)
            adp.notifyItemChanged(pos)
        }
        binding.btnDone.setOnClickListener { viewModel.save(id) }
    }

    override fun initData() {
        super.initData()
        viewModel.sceneData.observe(this, Observer { pagerDelegate.loadSuccess(it.size) })
        viewModel.sta.observe(this, Observer { if (it == 1) finish() })
        // Loads the scenes for group id, which must already be injected; sceneData's size then
        // feeds the pager.
        viewModel.getScene(id)
    }
}
