/*
 * Shows a placeholder light-control layout with no logic of its own.
 */
package com.mimerex.index.ui.fragment

import com.mimerex.base.base.BaseViewBFragment
import com.mimerex.base.base.BaseViewModel
import com.mimerex.index.databinding.FragmentLightControlEmptyBinding

class EmptyLightControlFragment : BaseViewBFragment<FragmentLightControlEmptyBinding, BaseViewModel>()
