package com.mimerex.index.ui

import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.BaseViewModel
import com.mimerex.index.R
import com.mimerex.index.databinding.ActivityBtGuideBinding

/**
 * Shows how to make a fixture visible to the Bluetooth scan.
 */
class BtGuideAty : BaseViewBAty<ActivityBtGuideBinding, BaseViewModel>() {

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.bt_guide)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        binding.navi.setLeftClick { finish() }
    }
}
