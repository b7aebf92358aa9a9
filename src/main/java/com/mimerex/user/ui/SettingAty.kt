/*
 * Shows a settings list held in viewModel.list, routes row taps to other screens and drives two
 * switches, keep-screen-on and background running, by changing an item's icon and then notifying
 * the adapter. initData finishes building the list before initRecycler hands it to the adapter, so
 * the activity and adapter share one list and positions index into both. The keep-screen-on switch
 * flips a stored 0/1 flag and the window's keepScreenOn together. The background switch opens a
 * dialog leading to system handling, and each onResume rechecks that state after a delay so the
 * icon follows what the user did elsewhere. Footer texts open the agreement and privacy pages in
 * the web screen.
 */
package com.mimerex.user.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.LanguageUtil
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R as CommonR
import com.mimerex.common.common.BaseConfig
import com.mimerex.common.util.Util
import com.mimerex.user.R
import com.mimerex.user.adapter.SettingAdapter
import com.mimerex.user.bean.SettingItemBean
import com.mimerex.user.databinding.ActivitySettingBinding
import com.mimerex.user.viewmodel.SettingViewModel
import com.mimerex.user.widget.dialog.BackgroundRunDialog
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingAty : BaseViewBAty<ActivitySettingBinding, SettingViewModel>() {

    private val pagerDelegate = PagerDelegate()
    /**
     * Assigned in initRecycler; every notifyItemChanged and notifyDataSetChanged call relies on
     * that having happened.
     */
    private lateinit var adp: SettingAdapter

    override fun initUI() {
        super.initUI()
        binding.navi.setTitle(R.string.setting)
        binding.navi.setLeftIcon(R.drawable.ic_return)
    }

    override fun initData() {
        super.initData()
        //初始化防锁屏开关
        if (getPreventSleep() == 1) {
            // Only the first item with action 3 is switched on here, and only when the stored flag
            // is exactly 1.
            viewModel.list.firstOrNull { it is SettingItemBean && it.action == 3 }?.let {
                with(it as SettingItemBean) {
                    this.icon = R.drawable.ic_switch_on_v2
                }
            }
        }
        // The background item is appended to the end of the list each time initData runs, with its
        // icon chosen from the current system check.
        if (Util.checkCanRunInBackground(this)) {
            viewModel.list.add(SettingItemBean(R.string.background, 9, R.drawable.ic_switch_on_v2))
        } else {
            viewModel.list.add(SettingItemBean(R.string.background, 9, R.drawable.ic_switch_off_v2))
        }
        // The list must be complete before this call, because the adapter is built on that same
        // list.
        initRecycler()
        initListener()

    }

    private fun initRecycler() {
        adp = SettingAdapter(viewModel.list)
        pagerDelegate.with(binding.rv, adp).linerLayoutManger(this).init(this)
        // pos indexes viewModel.list directly, since the adapter holds that same list.
        adp.setOnItemClickListener { _, _, pos ->
            onItemClick(pos)
        }
        // Only taps on the iv_right view reach the switches; a tap elsewhere on a switch row goes
        // to onItemClick, which ignores actions 3 and 9.
        adp.setOnItemChildClickListener { _, view, pos ->
            if (view.id == R.id.iv_right) {
                val entity = viewModel.list[pos]
                if (entity is SettingItemBean) {
                    if (entity.action == 3) {
                        onToggleChange(entity, pos)
                    } else if (entity.action == 9) {
                        onBackgroundReq()
                    }
                }
            }
        }
    }

    private fun onItemClick(pos: Int) {
        viewModel.list[pos].let { e ->
            if (e is SettingItemBean) {
                // Actions 0, 1 and 2 open routes; any other action does nothing on a row tap.
                when (e.action) {
                    0 -> {
                        RouterUtil.startActivity("/user/account")
                    }

                    1 -> {
                        RouterUtil.startActivity("/user/language")
                    }

                    2 -> {
                        RouterUtil.startActivity("/user/feedback",)
                    }



                }
            }
        }
    }

    private fun onToggleChange(item: SettingItemBean, pos: Int) {
        // Example: a stored 0 turns the icon on, sets keepScreenOn true and stores 1; any other
        // stored value turns all three back off and stores 0.
        val preventSleep = getPreventSleep()
        if (preventSleep == 0) {
            item.icon = R.drawable.ic_switch_on_v2
            // Passing a payload lets the adapter rebind that row partially instead of fully.
            adp.notifyItemChanged(pos, "payload")
            //防锁屏
            window.decorView.keepScreenOn = true
            setPrevnetSleep(1)
        } else {
            item.icon = R.drawable.ic_switch_off_v2
            adp.notifyItemChanged(pos, "payload")
            window.decorView.keepScreenOn = false
            setPrevnetSleep(0)
        }
    }

    private fun onBackgroundReq() {
        // When background running is already allowed, the dialog's confirm opens the background
        // settings; otherwise confirm requests it. Both dialogs cannot be dismissed by cancelling.
        if (Util.checkCanRunInBackground(this)) {
            val runningDialog =
                BackgroundRunDialog().cancelable(false).backgroundRunning()
            runningDialog.setOnConfrim {
                Util.backgroundRunSetting(this)
            }
            runningDialog.showInActivity(this)

        } else {
            val stopDialog = BackgroundRunDialog().cancelable(false)
            stopDialog.setOnConfrim {
                Util.runInBackground(this)
            }
            stopDialog.showInActivity(this)
        }
    }

    private fun initListener() {
        binding.navi.setLeftClick {
            finish()
        }
        binding.tvAgreement.setOnClickListener {
            // The stored language falls back to 101 when nothing is saved, and that number selects
            // the agreement URL.
            val language: Int? =
                MMKV.defaultMMKV()?.getInt("language", 101)
            val agreement: String = BaseConfig.getAgreement(language!!)
            RouterUtil.getActivity("/user/web").withString("title", resources.getString(CommonR.string.agreement))
                    .withString("url", agreement)
                    .navigation()

        }
        binding.tvPrivacy.setOnClickListener {
            val language: Int? =MMKV.defaultMMKV()?.getInt("language", 101)
            val privacyPolicy = BaseConfig.getPrivacyPolicy(language!!)
            RouterUtil.getActivity("/user/web")
                    .withString("title", resources.getString(CommonR.string.privacy_policy))
                    .withString("url",privacyPolicy )
                    .navigation()
        }
        // The registration link is shown and clickable only when the current language is 102;
        // otherwise it is hidden.
        if (LanguageUtil.getCurrentLanguage(this) == 102) {
            binding.tvRegistrationNumber.visibility = View.VISIBLE
            binding.tvRegistrationNumber.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn/#/Integrated/index"))
                startActivity(intent)
            }
        } else {
            binding.tvRegistrationNumber.visibility = View.GONE
        }

    }

    private fun refreshBackgroundRunningBtn() {
        // Only the icon of the action-9 item changes; if no such item exists the safe cast yields
        // null and nothing is set, but the full refresh below still runs.
        val checkCanRunInBackground = Util.checkCanRunInBackground(this)
        if(checkCanRunInBackground){
            LogUtil.d("refreshBackgroundRunningBtn:true")
            viewModel.list.firstOrNull { it is SettingItemBean && it.action == 9 }.let {
                (it as? SettingItemBean)?.icon = R.drawable.ic_switch_on_v2
            }
        }else{
            LogUtil.d("refreshBackgroundRunningBtn:false")
            viewModel.list.firstOrNull { it is SettingItemBean && it.action == 9 }.let {
                (it as? SettingItemBean)?.icon = R.drawable.ic_switch_off_v2
            }
        }
        adp.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // The check runs one second after each resume, in a coroutine tied to the activity's
        // lifecycle, so it is cancelled if the activity is destroyed first.
        lifecycleScope.launch {
            delay(1000)
            refreshBackgroundRunningBtn()
        }
    }
}
