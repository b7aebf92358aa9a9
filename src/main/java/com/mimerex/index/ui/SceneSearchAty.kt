/*
 * Lists the scenes whose names contain the typed text, ignoring case, in a three-column grid. A
 * tapped scene opens on the device screen once Bluetooth permission is granted. Every resume
 * refetches the scene list, and both each arrival of sceneData and each edit of the box run
 * search. search rebuilds results from viewModel.list, hands the key to the adapter and shows or
 * hides the empty label.
 */
package com.mimerex.index.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.index.adapter.SceneAdapter
import com.mimerex.index.bean.Scene
import com.mimerex.index.databinding.ActivitySceneSearchBinding
import com.mimerex.index.utils.PermissionUtil
import com.mimerex.index.viewmodel.SceneViewModel

/** Finds scenes by name: matches are highlighted, a tap opens the scene. */
class SceneSearchAty : BaseViewBAty<ActivitySceneSearchBinding, SceneViewModel>() {
    /**
     * The adapter is built over this same list, so search refills it in place rather than handing
     * the adapter a new one.
     */
    private val results = mutableListOf<MultiItemEntity>()
    private lateinit var adp: SceneAdapter
    private val pagerDelegate = PagerDelegate()

    override fun initUI() {
        super.initUI()
        adp = SceneAdapter(results)
        pagerDelegate.with(binding.rv, adp).gridLayoutManger(this, 3).init(this)
        binding.ivBack.setOnClickListener { finish() }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                search()
            }
        })
        // The scene opens only from the granted callback; on denial the empty lambda runs and
        // nothing happens.
        adp.setOnItemClickListener { _, _, pos ->
            PermissionUtil.requestBluetooth(this, { openScene(results[pos] as Scene) }, {})
        }
    }

    override fun initData() {
        super.initData()
        // Each new scene list is filtered again with whatever key is in the box at that moment.
        viewModel.sceneData.observe(this, Observer { search() })
    }

    override fun onResume() {
        super.onResume()
        // The list is refetched every time the screen returns to the foreground, and the observer
        // in initData then re-filters it.
        viewModel.getSceneList()
    }

    private fun search() {
        val key = binding.etSearch.text.toString().trim()
        results.clear()
        // Only Scene entries pass, which is what lets the click handler cast results[pos] to
        // Scene; the trim above keeps leading and trailing spaces out of the match.
        results.addAll(viewModel.list.filter { it is Scene && it.sceneName.contains(key, ignoreCase = true) })
        adp.keyWord = key
        pagerDelegate.loadSuccess(results.size)
        binding.tvEmpty.visibility = if (results.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openScene(scene: Scene) {
        RouterUtil.getActivity("/index/device")
            .withString("title", scene.sceneName)
            .withInt("id", scene.id)
            .withInt("code", scene.sceneCode)
            .withInt("sceneAddr", scene.sceneAddr)
            .navigation(this)
    }
}
