/*
 * Runs the main scene screen: a three-column grid of scenes and scene groups fed by
 * SceneViewModel, a slide drawer menu, and the start-up of the scanning, host and light SDK
 * services. initData runs the setup steps in a fixed order, and onResume refreshes the account
 * menu entry and reloads the scene list each time the screen comes back. The Bluetooth services
 * start from initBluetooth when permission is already held, or from the first grid tap, which
 * checks isServiceInit. Creating, editing and sorting all go through getSceneList, and EventBus
 * delivers user changes to updateUserInfo between initUI and onDestroy.
 */
package com.mimerex.index.ui

import android.content.Context
import android.graphics.Color
import android.nfc.NfcAdapter
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lm.quickdrawable.QuickDrawable
import com.mimerex.base.base.BaseViewBAty
import com.mimerex.base.base.sdkinit.UMInit
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.base.recylerview.PagerDelegate
import com.mimerex.base.router.utils.RouterUtil
import com.mimerex.base.utils.LogUtil
import com.mimerex.common.R
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.common.BaseConfig
import com.mimerex.common.common.DataCenter
import com.mimerex.common.nancmd.MessageServer
import com.mimerex.common.netrix.MsgLooper
import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.common.netrix.NetrixLightSdk
import com.mimerex.common.util.DoubleClickLimit
import com.mimerex.common.util.PackageUtil
import com.mimerex.common.util.Util
import com.mimerex.common.widget.SlideDrawerView
import com.mimerex.index.adapter.SceneAdapter
import com.mimerex.index.bean.Scene
import com.mimerex.index.bean.SceneDividerBean
import com.mimerex.index.bean.SceneGroup
import com.mimerex.index.common.MenuListDb
import com.mimerex.index.databinding.ActivitySceneBinding
import com.mimerex.index.nanhelper.ConnectStatusHelper
import com.mimerex.index.nanhelper.HostManger
import com.mimerex.index.nanhelper.ScannerHelper
import com.mimerex.index.operator.SceneGroupOperator
import com.mimerex.index.operator.SceneOperator
import com.mimerex.index.utils.ColorPaperManger
import com.mimerex.index.utils.PermissionUtil
import com.mimerex.index.viewmodel.SceneViewModel
import com.mimerex.index.widget.dialog.BackgroundRunDialog
import com.mimerex.index.widget.dialog.NfcCommonTipDialog
import com.tencent.mmkv.MMKV

import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Bound to ActivitySceneBinding and SceneViewModel through BaseViewBAty, which supplies
 * getBinding() and viewModel; initUI and initData are the setup hooks overridden here.
 */
class SceneAty : BaseViewBAty<ActivitySceneBinding, SceneViewModel>() {
    /**
     * Built in initRecycler over viewModel.list, so the adapter and the span lookup read the same
     * list by position; using it before initRecycler runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adp: SceneAdapter
    /**
     * Set only by initBluetoothService; the grid tap handler reads it to decide whether to show
     * the permission tip and start the services before navigating.
     */
    private var isServiceInit = false
    private val quickDrawable = QuickDrawable()
    private val pagerDelegate = PagerDelegate()

    override fun initUI() {
        super.initUI()
        // Paired with the unregister call in onDestroy, so onMessageEvent receives events only
        // between these two points.
        EventBus.getDefault().register(this)
        getBinding().navi.setTitle(R.string.scene_list)
        getBinding().navi.setLeftIcon(R.drawable.ic_menu)
        getBinding().navi.setRightIcon(R.drawable.ic_search)
        getBinding().navi.hideLine()
        getBinding().sdl.showVersion()
        quickDrawable.color(ContextCompat.getColor(this, R.color.cDark1))
            .corner(23)
            .into(getBinding().tvCreate)
    }

    override fun initData() {
        super.initData()

        // Runs first so the guest nickname is already set in the user info before the menu and
        // user entry are built below.
        initGuestMode()

        initUmeng()
        initMenu()
        initRecycler()
        // The sceneData observer is attached inside initRequest before the view model requests are
        // made, so the empty view and the pager follow every list update.
        initRequest()
        initListener()

        initScanner()
        updateUserInfo()
        ColorPaperManger.loadColorPaper(this)
        // Runs after initScanner, so ScannerHelper, MessageServer and ConnectStatusHelper are
        // initialised before any service start.
        initBluetooth()
    }

    private fun initBluetooth() {
        // The request and the service start happen only when this check passes; otherwise the
        // services wait for the first grid tap, which asks for permission itself. The deny
        // callback here does nothing.
        if (PermissionUtil.hasBluetoothPermission(this)) {
            PermissionUtil.requestBluetooth(this, {
                initBluetoothService()
            }, {})
        }
    }

    private fun initGuestMode() {
        if (DataCenter.isGuest) {
            DataCenter.getUserInfo()?.nickName = resources.getString(R.string.guest)
        }
    }

    private fun initScanner() {
        ScannerHelper.init()
        MessageServer.init()
        ConnectStatusHelper.init()
    }

    private fun showPermissionTip() {
        QuickDrawable().corner(10).border(0).color(Color.parseColor("#f8ffffff")).into(getBinding().clPermission)
        getBinding().clPermission.visibility = View.VISIBLE
    }

    private fun hidePerimissionTip() {
        getBinding().clPermission.visibility = View.GONE
    }

    private fun initBluetoothService() {
        LogUtil.d("initBluetoothService:${isServiceInit}")
        // Set before the services start, so later grid taps take the branch that skips the
        // permission tip and do not call this method again.
        isServiceInit = true
        ScannerHelper.startScan()
        // HostManger gets the activity's lifecycleScope, so coroutines it launches in that scope
        // are cancelled when this activity is destroyed.
        HostManger.init(lifecycleScope)
        NetrixHostManger.init()
        NetrixLightSdk.netrixManger.init(this.applicationContext)
        NetrixLightSdk.netrixManger.enableLog(BaseConfig.isTest)
        MsgLooper.loop()
    }

    private fun showBackgroundRunDialog() {
        val isRequest = MMKV.defaultMMKV()?.getInt("isRequestBackgroundRun", 0)
        if (isRequest != null && isRequest == 0) {
            MMKV.defaultMMKV()?.putInt("isRequestBackgroundRun", 1)
            val backgroundRunDialog = BackgroundRunDialog()
                .cancelable(false)
            backgroundRunDialog.setOnConfrim {
                Util.runInBackground(this)
            }
            backgroundRunDialog.showInActivity(this)
        }
    }

    private fun initUmeng() {
        val readAgreement = MMKV.defaultMMKV()?.getInt("readAgreement", 0)
        // initConfig runs only when the key reads 0, which includes a key never written; if
        // defaultMMKV() returns null the value is null and the call is skipped.
        if (readAgreement != null && readAgreement == 0) {
            UMInit.initConfig(application)
        }
    }

    private fun initMenu() {
        // Without an NFC adapter, removeNfcConfig is called on MenuListDb before the list is given
        // to the drawer; with an adapter nothing is removed.
        if (NfcAdapter.getDefaultAdapter(this) == null) {
            MenuListDb.removeNfcConfig()
        }
        getBinding().sdl.setMenuList(MenuListDb.getSceneMenuList())
    }

    private fun initRecycler() {
        adp = SceneAdapter(viewModel.list)
        // Three columns; a divider spans all 3 and every other item 1. Example: [divider, scene,
        // scene, scene, group] gives a divider row, a row of three scenes, then the group alone.
        pagerDelegate.with(getBinding().rv, adp)
            .gridLayoutManger(this, 3)
            .spanSizeLookup { pos ->
                if (viewModel.list[pos] is SceneDividerBean) {
                    3
                } else {
                    1
                }
            }
            .init(this)
        // Only the option icon is handled; see onItemChildClick.
        adp.setOnItemChildClickListener { _, view, pos ->
            onItemChildClick(pos, view)
        }
        // First tap before the services run: show the tip, ask for permission, and on grant hide
        // the tip, start the services and open the item; on denial only the tip is hidden.
        adp.setOnItemClickListener { _, view, pos ->
            if (!isServiceInit) {
                showPermissionTip()
                PermissionUtil.requestBluetooth(this, {
                    hidePerimissionTip()
                    // Checked again because the grant callback from initBluetooth may already have
                    // started the services by the time this one runs.
                    if (!isServiceInit) {
                        initBluetoothService()
                    }
                    onItemClick(pos)
                }, {
                    hidePerimissionTip()
                })

            } else {
                // Permission is still requested on every tap once the services run; a denial
                // leaves the tap without effect.
                PermissionUtil.requestBluetooth(this, {
                    onItemClick(pos)
                }, {

                })
            }
        }
    }

    private fun initRequest() {
        viewModel.sceneData.observe(this, Observer {
            // INVISIBLE keeps the empty view's layout space, while VISIBLE shows it whenever the
            // list size is 0.
            if (it.size > 0) {
                getBinding().gEmpty.visibility = View.INVISIBLE
            } else {
                getBinding().gEmpty.visibility = View.VISIBLE
            }
            pagerDelegate.loadSuccess(it.size)
        })
        viewModel.getOrderConfig()
        viewModel.getDeviceInfo()
        viewModel.getColorPaperInfo()
        // Guests send an empty email.
        val userEmail = if (DataCenter.isGuest) "" else DataCenter.getUserEmail()
        val versionName = PackageUtil.getVersionName(this)
        val osVersion = getOsVersion()

        // Uses the stored phoneID when it decodes to a non-empty value, otherwise a new id from
        // getDevicePhoneID.
        val mPhoneID = if (getStoredString("phoneID").isNullOrEmpty())
            getDevicePhoneID(this@SceneAty)
        else
            getStoredString("phoneID")
        // No MAC is read from the device here; an empty string is sent when none is stored.
        val mPhoneMac = if (getStoredString("phoneMac").isNullOrEmpty())
            ""
        else
            getStoredString("phoneMac")

        val phoneModel = getPhoneModel()

        // The !! hold: mPhoneID is either the non-empty stored value or the id returned by
        // getDevicePhoneID, and mPhoneMac is either "" or a non-empty stored value.
        viewModel.postStats(userEmail, versionName, osVersion, mPhoneID!!, mPhoneMac!!, phoneModel)
    }

    // Values in the default MMKV are kept as JSON; an empty entry reads as null
    private fun getStoredString(key: String): String? {
        val json = MMKV.defaultMMKV()?.getString(key, "")
        return if (json != null && json != "") {
            // Decodes a JSON string literal, so a stored value of "abc" with its quotes comes back
            // as abc.
            Gson().fromJson<String>(json, object : TypeToken<String>() {}.type)
        } else {
            null
        }
    }

    private fun getSceneList() {
        // Single reload entry used after creating, after an option result of 1, after a sort
        // change and on every resume.
        viewModel.getSceneList()
    }

    private fun getDevicePhoneID(context: Context): String {
        var androidId: String? = null
        androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // A null or empty ANDROID_ID is replaced by a random UUID, which is different on every
        // call; either value is passed to DataCenter under phoneID and returned.
        if (androidId.isNullOrEmpty()) {
            val uuid = UUID.randomUUID()
            LogUtil.d("getDevicePhoneID is UUID=$uuid")
            androidId = uuid.toString()
        } else {
            LogUtil.d("getDevicePhoneID is androidId=$androidId")
        }
        DataCenter.setData("phoneID", androidId!!)
        return androidId
    }

    private fun getOsVersion(): String {
        // Builds "Android <release> (API <sdk int>)" from the Build.VERSION fields.
        return "Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})"
    }

    private fun getPhoneModel(): String {
        return "${Build.MANUFACTURER} ${Build.MODEL}"
    }

    private fun initListener() {
        getBinding().navi.setLeftClick {
            // Toggles the drawer; before opening, the main menu list is set again, so a sort list
            // left showing is replaced.
            if (getBinding().dl.isDrawerOpen(Gravity.START)) {
                getBinding().dl.closeDrawer(Gravity.START)
            } else {
                getBinding().sdl.setMenuList(MenuListDb.getSceneMenuList())
                getBinding().dl.openDrawer(Gravity.START)
            }
        }
        getBinding().navi.setRightClick {
            RouterUtil.startActivity("/index/scenesearch")
        }
        getBinding().sdl.setOnItemClickListener(object : SlideDrawerView.OnItemClickListener {
            override fun onClick(pos: Int, item: MultiItemEntity) {
                onMenuItemClick(pos, item)
            }

        })
        getBinding().sdl.setOnItemChildClickListener(object : SlideDrawerView.OnItemChildClickListener {
            override fun onChildClick(pos: Int, view: View, item: MultiItemEntity) {
                onMenuChildClick(pos, view, item)
            }

        })
        getBinding().tvCreate.setOnClickListener {
            createScene()
        }
        // A View holds one click listener, so this DoubleClickLimit wrapper replaces the plain
        // listener set just above.
        getBinding().tvCreate.setOnClickListener(DoubleClickLimit {
            createScene()
        })

    }

    private fun onItemChildClick(pos: Int, view: View) {
        when (view.id) {
            com.mimerex.index.R.id.iv_option -> {
                // Scenes and groups each get their own operator; either one reloads the list only
                // when its success result is 1.
                if (viewModel.list[pos] is Scene) {
                    val operator = SceneOperator(this, lifecycleScope)
                    operator.initItem(viewModel.list[pos] as Scene)
                        .success {
                            if (it == 1) {
                                getSceneList()
                            }
                        }
                        .showOption()

                } else if (viewModel.list[pos] is SceneGroup) {
                    val operator = SceneGroupOperator(this, lifecycleScope)
                    operator.initItem(viewModel.list[pos] as SceneGroup)
                        .success {
                            if (it == 1) {
                                getSceneList()
                            }
                        }
                        .showOption()
                }
            }
        }
    }

    private fun onItemClick(pos: Int) {
        // Groups open the group screen with name and id; scenes open the device screen with name,
        // id, sceneCode and sceneAddr. An item of any other type does nothing.
        val item = viewModel.list[pos] as MultiItemEntity
        if (item is SceneGroup) {
            RouterUtil.getActivity("/index/scenegroup")
                .withString("title", item.groupName)
                .withInt("id", item.id)
                .navigation()
        } else if (item is Scene) {
            RouterUtil.getActivity("/index/device")
                .withString("title", item.sceneName)
                .withInt("id", item.id)
                .withInt("code", item.sceneCode)
                .withInt("sceneAddr", item.sceneAddr)
                .navigation()
        }
    }

    private fun onMenuChildClick(pos: Int, view: View, item: MultiItemEntity) {
        when (view.id) {
            // The left icon puts the main menu back in the drawer.
            R.id.iv_left -> {
                getBinding().sdl.setMenuList(MenuListDb.getSceneMenuList())
            }
        }
    }

    /**
     * Created on first need in showNeedOpenNfcDialog and reused afterwards.
     */
    var mNeedOpenNfcDialog: NfcCommonTipDialog? = null

    private fun onMenuItemClick(pos: Int, item: MultiItemEntity) {
        // Items that are not SlideMenuItemBean are ignored.
        if (item is SlideMenuItemBean) {
            // Slide menu actions; any other action is an entry of the sort list
            when (item.action) {
                2 -> {
                    createGroup()
                    return
                }
                1 -> {
                    createScene()
                    return
                }
                5 -> {
                    RouterUtil.startActivity("/user/about")
                    hideSlideMenu()
                    return
                }
                4 -> {
                    RouterUtil.startActivity("/user/setting")
                    hideSlideMenu()
                    return
                }
                71 -> {
                    RouterUtil.startActivity("/user/account")
                    hideSlideMenu()
                    return
                }
                3 -> {
                    // Replaces the drawer content with the sort list and leaves the drawer open,
                    // so the next pick arrives in the else branch below.
                    getBinding().sdl.setMenuList(MenuListDb.getSceneSortList())
                    return
                }
                7 -> {
                    // With NFC switched off, the tip dialog is shown and the NFC config screen is
                    // not opened.
                    if (!NfcAdapter.getDefaultAdapter(this).isEnabled) {
                        showNeedOpenNfcDialog()
                        return
                    }
                    RouterUtil.startActivity("/index/nfc_config")
                    return
                }
                else -> {
                    // pos is the index in the sort list; after applying it, the drawer returns to
                    // the main menu.
                    onSortItemClick(pos, item)
                    getBinding().sdl.setMenuList(MenuListDb.getSceneMenuList())
                }

            }
        }

    }

    private fun showNeedOpenNfcDialog() {
        if (mNeedOpenNfcDialog == null) {
            mNeedOpenNfcDialog = NfcCommonTipDialog().cancelable(false)
        }
        // The same dialog is shown first, then its title and content are set each time.
        mNeedOpenNfcDialog!!.showInActivity(this)
        mNeedOpenNfcDialog!!.setTitle(getString(R.string.open_nfc_title))
        mNeedOpenNfcDialog!!.setContent(getString(R.string.open_nfc_title_content))
    }

    private fun onSortItemClick(pos: Int, item: SlideMenuItemBean) {
        // The view model records the new sort choice before the reload, so getSceneList runs after
        // the choice changes.
        setSortCheck(pos)
        getSceneList()
    }

    private fun setSortCheck(pos: Int) {
        viewModel.setSortCheck(pos)
        // Redraws the whole drawer list so the check marks match the new choice.
        getBinding().sdl.adp.notifyDataSetChanged()
    }

    private fun createScene() {
        val operator = SceneOperator(this, lifecycleScope)
        // Only a result of 1 triggers a reload; the drawer is closed right after the operator
        // starts creating.
        operator.success {
            if (it == 1) {
                getSceneList()
            }
        }.createScene()
        hideSlideMenu()
    }

    private fun createGroup() {
        val operator = SceneGroupOperator(this, lifecycleScope)
        operator.success {
            if (it == 1) {
                getSceneList()
            }
        }.createGroup()
        hideSlideMenu()
    }

    private fun hideSlideMenu() {
        if (getBinding().dl.isDrawerOpen(Gravity.START)) {
            getBinding().dl.closeDrawer(Gravity.START)
        }
    }

    /**
     * Delivered on the main thread, which the view and menu updates in updateUserInfo need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NormalEventBean) {
        when (event.type) {
            // user info changed
            517 -> {
                updateUserInfo()
            }
        }
    }

    private fun updateUserInfo() {
        // Looks up the menu entry with action 71, the one that opens the account screen, and sets
        // its text to the current user name; if it is missing, only initMenu runs.
        val item = MenuListDb.getSceneMenuList().find {
            it is SlideMenuItemBean && it.action == 71
        }
        if (item != null) {
            val userItem = item as SlideMenuItemBean
            if (DataCenter.isGuest) {
                DataCenter.getUserInfo()?.nickName = resources.getString(R.string.guest)
            }
            userItem.text = DataCenter.getUserName()
        }

        // Hands the menu list to the drawer again, repeating the NFC check in initMenu.
        initMenu()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so name changes and scene edits made in other screens show when
        // returning.
        updateUserInfo()
        getSceneList()
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy so no event reaches this activity during or after its
        // teardown.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
