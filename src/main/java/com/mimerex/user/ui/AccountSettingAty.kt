/*
 * Account settings screen that switches between a guest layout and a signed-in layout and routes
 * menu taps by action code. initUI styles the four buttons. initData then fills the header and
 * prunes viewModel.menu, binds that same list to SettingAdapter, and wires the listeners, in that
 * order. The login button, menu action 8 and the logout callback all call viewModel.logout and
 * then goToLogin. onResume refreshes the nickname and the first list row each time the screen
 * returns.
 */
package com.mimerex.user.ui

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.common.common.DataCenter
import com.mimerex.common.util.OperRequestHelper
import com.mimerex.user.R
import com.mimerex.user.adapter.SettingAdapter
import com.mimerex.user.bean.SettingItemBean
import com.mimerex.user.databinding.ActivityAccountSettingBinding
import com.mimerex.user.viewmodel.AccountSettingViewModel

/**
 * 用户设置
 */
class AccountSettingAty : BaseViewBAty<ActivityAccountSettingBinding, AccountSettingViewModel>() {
    /**
     * Assigned in initRecycler, and onResume calls notifyItemChanged on it, so initData must have
     * run before the first onResume.
     */
    private lateinit var adp: SettingAdapter
    private val pagerDelegate = PagerDelegate()
    private val operRequestHelper: OperRequestHelper = OperRequestHelper(this)
    private val quickDrawable = QuickDrawable()

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.account_setup)
        binding.navi.setLeftIcon(R.drawable.ic_return)
        // One QuickDrawable builder paints each button with its own color and a corner radius of
        // 23.
        quickDrawable.apply {
            color(ContextCompat.getColor(this@AccountSettingAty, R.color.colorBaseBlue))
                .corner(23)
                .into(binding.tvLogin)
            color(ContextCompat.getColor(this@AccountSettingAty, R.color.cDark1))
                .corner(23)
                .into(binding.tvRegister)
            color(ContextCompat.getColor(this@AccountSettingAty, R.color.colorBaseBlue2))
                .corner(23)
                .into(binding.tvLogout)
            color(ContextCompat.getColor(this@AccountSettingAty, R.color.colorPink))
                .corner(23)
                .into(binding.tvDeleteAccount)
        }
    }

    override fun initData() {
        super.initData()
        initMenuData()
        initRecycler()
        initListener()
    }

    private fun initMenuData() {
        // Guests see login and register instead of logout and delete account, and the menu list is
        // hidden.
        if (DataCenter.isGuest()) {//游客
            binding.tvUsername.setText(R.string.guest)
            binding.tvEmail.setText(R.string.guest_tip)
            binding.tvLogin.visibility = View.VISIBLE
            binding.tvRegister.visibility = View.VISIBLE
            binding.tvLogout.visibility = View.GONE
            binding.tvDeleteAccount.visibility = View.GONE
            binding.rv.visibility = View.GONE
            quickDrawable.apply {
                color(ContextCompat.getColor(this@AccountSettingAty, R.color.cDark1))
                    .corner(27)
                    .into(binding.ivAvatar)
            }
        } else {
            binding.tvLogin.visibility = View.GONE
            binding.tvRegister.visibility = View.GONE
            binding.tvLogout.visibility = View.VISIBLE
            binding.tvDeleteAccount.visibility = View.VISIBLE
            binding.rv.visibility = View.VISIBLE
            binding.tvUsername.setText(DataCenter.userName)
            binding.tvEmail.setText(DataCenter.userEmail)
            binding.ivAvatar.imageTintList = ColorStateList.valueOf(Color.WHITE)
            binding.tvUsername.setTextColor(Color.WHITE)
            quickDrawable.apply {
                color(Color.parseColor("#086185"))
                    .corner(27)
                    .into(binding.ivAvatar)
            }
            // Throws if userInfo is null for a non-guest. This runs before initRecycler, so the
            // adapter is created over the already pruned list.
            if (DataCenter.userInfo!!.isPhoneLogin) {
                for (item in viewModel.menu) {//手机号注册的用户隐藏修改密码选项
                    if (item is SettingItemBean && item.action == 5) {
                        // Only the first matching item is removed. Breaking right after remove
                        // ends the loop before the list iterator can detect the change and throw
                        // ConcurrentModificationException.
                        viewModel.menu.remove(item)
                        break
                    }
                }
            }
        }
    }

    private fun initRecycler() {
        // The adapter holds viewModel.menu itself, so onItemClick can index that list with the
        // adapter position.
        adp = SettingAdapter(viewModel.menu)
        pagerDelegate.with(binding.rv, adp).linerLayoutManger(this).init(this)
        adp.onItemClickListener =
            OnItemClickListener { adapter, view, position -> onItemClick(position) }
    }

    private fun onItemClick(pos: Int) {
        // The header row is not a SettingItemBean and is ignored, as is any action code not listed
        // below.
        val item = viewModel.menu[pos]
        if (item is SettingItemBean) {
            when (item.action) {
                5 -> {//修改密码
                    RouterUtil.getActivity("/user/changepwd")
                        .withInt("from", 0)
                        .navigation()
                }
                6 -> {//注销
                    logout()
                }
                4 -> {//编辑用户信息
                    RouterUtil.startActivity("/user/editinfo")
                }
                10 -> {//删除账号
                    RouterUtil.startActivity("/user/deleteaccount")
                }
                // Opens registration with from set to 1, the same call the register button makes.
                7 -> {
                    RouterUtil.getActivity("/user/register").withInt("from", 1)
                        .navigation()
                }
                // Logs out with no confirmation dialog, matching the login button.
                8 -> {
                    viewModel.logout()
                    goToLogin()
                }
            }
        }
    }


    private fun initListener() {
        binding.navi.setLeftClick { finish() }
        binding.tvLogin.setOnClickListener {
            viewModel.logout()
            goToLogin()
        }
        binding.tvLogout.setOnClickListener { logout() }
        binding.tvRegister.setOnClickListener {
            RouterUtil.getActivity("/user/register").withInt("from", 1).navigation()
        }

        binding.tvDeleteAccount.setOnClickListener {
            RouterUtil.startActivity("/user/deleteaccount")
        }
    }

    private fun logout() {
        // Builds the dialog from common-module strings. viewModel.logout and goToLogin sit in the
        // callback given to request, so they run when the helper invokes it rather than when the
        // button is tapped.
        operRequestHelper.title(resources.getString(com.mimerex.common.R.string.logout))
            .operMsg(resources.getString(com.mimerex.common.R.string.logout_ensure))
            .confirm(resources.getString(com.mimerex.common.R.string.logout))
            .request {
                viewModel.logout()
                goToLogin()
            }
    }

    private fun goToLogin() {
        // NEW_TASK with CLEAR_TASK clears the existing task so login becomes its root and back
        // cannot return here. finish also closes this screen.
        RouterUtil.getActivity("/user/login")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Guests keep the guest label; for others the nickname is reread, so a change made while
        // this screen was paused shows on return.
        if (!DataCenter.isGuest()) {
            binding.tvUsername.setText(DataCenter.userInfo!!.nickName)
        }
        // Rebinds position 0 so SettingAdapter.convert runs again for that row.
        adp.notifyItemChanged(0)
    }
}
