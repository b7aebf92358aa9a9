package com.mimerex.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.mimerex.base.utils.ToastUtil
import com.tencent.mmkv.MMKV
import java.lang.reflect.ParameterizedType

/**
 * Screen base: route extras are injected first, then the binding (VB) is inflated and the view
 * model (VM) created from the type arguments, then initUI() and initData() run.
 */
abstract class BaseViewBAty<VB : ViewBinding, VM : BaseViewModel> : AppCompatActivity() {

    private var mBinding: VB? = null

    @get:JvmName("bindingProperty")
    val binding: VB get() = mBinding!!

    lateinit var viewModel: VM

    fun getBinding(): VB = binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        val types = typeArguments(javaClass)
        @Suppress("UNCHECKED_CAST")
        mBinding = (types[0] as Class<*>).getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as VB
        setContentView(binding.root)
        @Suppress("UNCHECKED_CAST")
        viewModel = ViewModelProvider(this).get(types[1] as Class<VM>)
        initUI()
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (getPreventSleep() == 1) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    open fun initUI() {}

    open fun initData() {}

    open fun onReqError(msg: String) {
        ToastUtil.show(msg)
    }

    /** 1 keeps the screen on while the app's screens show. */
    fun getPreventSleep(): Int = MMKV.defaultMMKV()?.getInt(PREVENT_SLEEP, 0) ?: 0

    fun setPrevnetSleep(value: Int) {
        MMKV.defaultMMKV()?.putInt(PREVENT_SLEEP, value)
        onResume()
    }

    companion object {
        private const val PREVENT_SLEEP = "preventSleep"

        /** The type arguments given to the first generic superclass up the chain. */
        fun typeArguments(cls: Class<*>): Array<java.lang.reflect.Type> {
            var c: Class<*>? = cls
            while (c != null) {
                val type = c.genericSuperclass
                if (type is ParameterizedType) return type.actualTypeArguments
                c = c.superclass
            }
            throw IllegalStateException("${cls.name} gives no binding and view model types")
        }
    }
}
