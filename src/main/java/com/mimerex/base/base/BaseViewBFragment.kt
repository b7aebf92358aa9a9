/*
 * Gives each fragment a view model, created once in onCreate, and a view binding, inflated by
 * reflection in onCreateView. Both are typed by the type arguments that BaseViewBAty.typeArguments
 * finds up the class chain. The binding lives only from onCreateView to onDestroyView, while the
 * view model outlives view re-creation.
 */
package com.mimerex.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fragment base: arguments are injected in onCreate, the binding (VB) is inflated for each view,
 * and initData() runs once per view, after it is created.
 */
abstract class BaseViewBFragment<VB : ViewBinding, VM : BaseViewModel> : Fragment() {

    private var mBinding: VB? = null

    /**
     * Throws NullPointerException when read before onCreateView or after onDestroyView.
     */
    val binding: VB get() = mBinding!!

    lateinit var viewModel: VM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        @Suppress("UNCHECKED_CAST")
        viewModel = ViewModelProvider(this).get(BaseViewBAty.typeArguments(javaClass)[1] as Class<VM>)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Calls the binding class's static inflate(LayoutInflater, ViewGroup, boolean) with
        // attachToParent false, because the fragment framework adds the returned root to container
        // itself.
        @Suppress("UNCHECKED_CAST")
        mBinding = (BaseViewBAty.typeArguments(javaClass)[0] as Class<*>)
            .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, inflater, container, false) as VB
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view tree isn't held while the fragment lives on.
        mBinding = null
    }

    open fun initData() {}
}
