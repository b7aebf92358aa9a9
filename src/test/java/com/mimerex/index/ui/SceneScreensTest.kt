/*
 * Drives the scene home screen, its search, group and manager screens under Robolectric against a
 * LitePal database, and checks list contents, dividers, empty views, drawer menus and option
 * dialogs. Each test saves rows with the scene and group helpers, then opens a screen with
 * buildActivity(...).setup(). It then calls settle, which pumps the main looper until the view
 * model's list shows the results of the database work. Taps are made by calling the adapters'
 * click listeners directly instead of through touch events. setUp runs before each test: it gives
 * LitePal the current application, clears the stored user and points the router's static context
 * at that same application, so started screens are recorded where nextStarted reads them.
 */
package com.mimerex.index.ui

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.mimerex.common.bean.SlideMenuItemBean
import com.mimerex.common.common.DataCenter
import com.mimerex.common.repository.LocalConfigRepository
import com.mimerex.common.widget.SlideDrawerView
import com.mimerex.index.R
import com.mimerex.index.bean.Scene
import com.mimerex.index.bean.SceneDividerBean
import com.mimerex.index.bean.SceneGroup
import com.mimerex.index.nanhelper.ScannerHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import com.mimerex.user.ui.AccountSettingAty
import com.mimerex.user.ui.SettingAty
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.litepal.LitePal
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

@RunWith(RobolectricTestRunner::class)
class SceneScreensTest {

    @Before
    fun setUp() {
        // Robolectric creates a fresh application for each test, so LitePal has to be given this
        // one before any save or query runs.
        LitePal.initialize(RuntimeEnvironment.getApplication())
        // Clears any user an earlier test left behind, so every test starts from the same account
        // state.
        DataCenter.logout()
        // The router keeps the first test's application and opens screens through it: give it this one.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    /**
     * Saves the Scene at once. Both of its timestamps are set to created, and groupId defaults to
     * 0. Tests pass created values of 1 and 2, which sets the creation order.
     */
    private fun scene(name: String, created: Long, groupId: Int = 0) =
        Scene(0, name, 0, "", created, created, 0L, 1, 1, groupId).also { it.save() }

    /**
     * Saves a group right away, with both timestamps fixed at 5.
     */
    private fun group(name: String) = SceneGroup(groupName = name, createTime = 5L, updateTime = 5L).also { it.save() }

    /** Lets the database work finish and its results reach the main thread. */
    private fun settle(done: () -> Boolean) {
        // Runs up to 100 rounds, with 20 ms sleeps between them. Each round first runs every
        // queued main-looper task and then checks done. The sleep gives other threads time to post
        // their results. If done never becomes true, the loop just ends without failing, and the
        // next assertion reports the problem.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    /**
     * setup() takes SceneAty through create, start and resume, so its first load has already been
     * requested when this returns.
     */
    private fun home(): ActivityController<SceneAty> = Robolectric.buildActivity(SceneAty::class.java).setup()

    /**
     * Calls the item click listener with a throwaway View, skipping layout and touch. Callers find
     * pos with indexOfFirst, so an item that is missing arrives here as -1.
     */
    private fun click(adp: BaseQuickAdapter<*, *>, pos: Int) =
        adp.onItemClickListener.onItemClick(adp, View(RuntimeEnvironment.getApplication()), pos)

    @Test
    fun homeListsGroupsAndScenesWithDividersAndEmptyView() {
        val c = home()
        val aty = c.get()
        // With an empty database, the view model's first sceneData value marks the end of the
        // first load.
        settle { aty.viewModel.sceneData.value != null }
        assertEquals(View.VISIBLE, aty.binding.gEmpty.visibility)

        group("Tour")
        scene("Stage", 1)
        // The rows were saved after the screen opened. The pause and resume cycle makes the screen
        // load again and pick them up.
        c.pause().resume()
        settle { aty.viewModel.list.isNotEmpty() }
        val list = aty.viewModel.list
        // The expected list is: groups divider, the group, scenes divider, the scene, and then a
        // trailing divider whose title is 0. That is why the group sits at index 1 and the scene
        // at index 3.
        assertEquals(listOf(R.string.scene_group, R.string.scene, 0),
            list.filterIsInstance<SceneDividerBean>().map { it.title })
        assertEquals("Tour", (list[1] as SceneGroup).groupName)
        assertEquals("Stage", (list[3] as Scene).sceneName)
        // The empty view is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, aty.binding.gEmpty.visibility)
    }

    @Test
    fun dividersOnHomeSpanTheWholeRow() {
        group("Tour")
        scene("Stage", 1)
        val aty = home().get()
        settle { aty.viewModel.list.isNotEmpty() }
        val grid = aty.binding.rv.layoutManager as GridLayoutManager
        // The list has five entries: divider, group, divider, scene, trailing divider. Dividers
        // get span 3, the full row, and items get span 1, so the lookup must return 3, 1, 3, 1, 3.
        assertEquals(listOf(3, 1, 3, 1, 3), aty.viewModel.list.indices.map { grid.spanSizeLookup.getSpanSize(it) })
    }

    @Test
    fun deletingTheLastSceneShowsTheEmptyView() {
        // The saved row is kept so it can be deleted directly in the database while the screen is
        // open.
        val s = scene("Only", 1)
        val c = home()
        val aty = c.get()
        settle { aty.viewModel.list.isNotEmpty() }
        s.delete()
        c.pause().resume()
        // Waits for the list to become empty, not just for any reload to finish.
        settle { aty.viewModel.list.isEmpty() }
        assertEquals(View.VISIBLE, aty.binding.gEmpty.visibility)
    }

    @Test
    fun drawerSortItemsReorderTheScenes() {
        // Names and creation times run in opposite directions here, so sorting by name and sorting
        // by creation give different orders.
        scene("Bravo", 1)
        scene("Alpha", 2)
        val aty = home().get()
        // Size 4 means scenes divider, two scenes and the trailing divider, with no group rows.
        settle { aty.viewModel.list.size == 4 }
        val sdl: SlideDrawerView = aty.binding.sdl
        val menu = sdl.adp.data
        // The sort item replaces the drawer data with a submenu in the same adapter. That is why
        // byName is looked up only after this click.
        click(sdl.adp, menu.indexOfFirst { it is SlideMenuItemBean && it.action == SlideMenuItemBean.ACTION_SORT })
        val byName = sdl.adp.data.indexOfFirst { it is SlideMenuItemBean && it.action == SlideMenuItemBean.SORT_NAME_ASC }
        click(sdl.adp, byName)
        // Index 1 is the first scene, just after the scenes divider.
        settle { (aty.viewModel.list[1] as Scene).sceneName == "Alpha" }
        assertEquals(listOf("Alpha", "Bravo"), aty.viewModel.list.filterIsInstance<Scene>().map { it.sceneName })
        // The drawer is back on the main menu after a pick.
        assertTrue(sdl.adp.data.any { it is SlideMenuItemBean && it.action == SlideMenuItemBean.ACTION_CREATE_SCENE })
        // The order is kept: the home screen opened again sorts by name too.
        settle { LocalConfigRepository().getOrder()!!.sceneOrderStr != "" }
        // A new SceneAty with its own view model, so its order can only come from the saved
        // config.
        val again = home().get()
        settle { again.viewModel.list.size == 4 }
        assertEquals("Alpha", (again.viewModel.list[1] as Scene).sceneName)
    }

    @Test
    fun searchHighlightsMatchesAndTellsWhenNothingMatches() {
        scene("Kitchen", 1)
        scene("Hall", 2)
        // The search screen first loads every scene, and typing then filters that list.
        val aty = Robolectric.buildActivity(SceneSearchAty::class.java).setup().get()
        settle { aty.viewModel.list.isNotEmpty() }
        aty.binding.etSearch.setText("kit")
        // There is no condition to wait for, so this runs all 100 rounds (about 2 s) to let the
        // filter and the adapter update finish.
        settle { false }
        val adp = aty.binding.rv.adapter as BaseQuickAdapter<*, *>
        // "kit" matches "Kitchen" even though the case differs, and "Hall" is filtered out.
        assertEquals(listOf("Kitchen"), adp.data.map { (it as Scene).sceneName })
        // The RecyclerView is not laid out in a window, so it is measured and laid out by hand to
        // create its item views.
        aty.binding.rv.measure(0, 0); aty.binding.rv.layout(0, 0, 900, 900)
        val name = aty.binding.rv.getChildAt(0).findViewById<TextView>(R.id.tv_scene_name).text as Spanned
        // Exactly one colour span overlaps the first three characters, the part that matches
        // "kit".
        assertEquals(1, name.getSpans(0, 3, ForegroundColorSpan::class.java).size)
        assertEquals(View.GONE, aty.binding.tvEmpty.visibility)

        aty.binding.etSearch.setText("xyz")
        // This is checked without settling, so this filter result is expected to be in place as
        // soon as setText returns.
        assertEquals(0, adp.data.size)
        assertEquals(View.VISIBLE, aty.binding.tvEmpty.visibility)
    }

    @Test
    fun sceneManagerPutsScenesInAGroupAndTheGroupShowsThem() {
        val g = group("Tour")
        scene("Stage", 1)
        scene("Hall", 2)
        // The same extras, group id and title, open both the manager and the group screen.
        val extras = Intent().putExtra("id", g.id).putExtra("title", "Tour")
        val manger = Robolectric.buildActivity(SceneMangerAty::class.java,
            Intent(RuntimeEnvironment.getApplication(), SceneMangerAty::class.java).putExtras(extras)).setup().get()
        // Two entries: both saved scenes, neither of them in a group yet.
        settle { manger.viewModel.list.size == 2 }
        val adp = manger.binding.rv.adapter as BaseQuickAdapter<*, *>
        // Clicking a row marks it, and only Stage is marked.
        click(adp, manger.viewModel.list.indexOfFirst { it.sceneName == "Stage" })
        manger.binding.btnDone.performClick()
        // Done saves the change and then finishes the screen, so settle waits for the finish.
        settle { manger.isFinishing }
        assertTrue(manger.isFinishing)

        val groupAty = Robolectric.buildActivity(SceneGroupAty::class.java,
            Intent(RuntimeEnvironment.getApplication(), SceneGroupAty::class.java).putExtras(extras)).setup().get()
        settle { groupAty.viewModel.list.isNotEmpty() }
        // The group screen lists only the scene that was moved into the group.
        assertEquals(listOf("Stage"), groupAty.viewModel.list.map { (it as Scene).sceneName })
        assertEquals(View.GONE, groupAty.binding.tvEmpty.visibility)
    }

    @Test
    fun openingASceneAsksForBluetoothThenStartsScanning() {
        scene("Stage", 1)
        val aty = home().get()
        settle { aty.viewModel.list.isNotEmpty() }
        val app = RuntimeEnvironment.getApplication()
        // Grants the permissions and turns on Bluetooth and GPS in the shadows, so the screen's
        // checks pass without asking the user.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        @Suppress("DEPRECATION")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // startTime is recorded before the click. A different value afterwards shows that scanning
        // was started.
        val before = ScannerHelper.startTime
        click(aty.binding.rv.adapter as BaseQuickAdapter<*, *>, aty.viewModel.list.indexOfFirst { it is Scene })
        // One idle is enough here, because no database wait is involved.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals(before, ScannerHelper.startTime)
        // The permission panel stays hidden when every check passes.
        assertEquals(View.GONE, aty.binding.clPermission.visibility)
    }

    /** The screen started last through the router. */
    private fun nextStarted(): String? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    @Test
    fun drawerOpensAccountAndSettings() {
        val sdl = home().get().binding.sdl
        click(sdl.adp, sdl.adp.data.indexOfFirst { it is SlideMenuItemBean && it.action == SlideMenuItemBean.ACTION_USER_SETTING })
        // nextStartedActivity removes the intent it returns, so the next check sees only the
        // screen opened after this one.
        assertEquals(AccountSettingAty::class.java.name, nextStarted())
        click(sdl.adp, sdl.adp.data.indexOfFirst { it is SlideMenuItemBean && it.action == SlideMenuItemBean.ACTION_SETUP })
        assertEquals(SettingAty::class.java.name, nextStarted())
    }

    // ---- scene and scene-group options ----

    private fun dialogView(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    /** Types text into the open input dialog and confirms it. */
    private fun enter(text: String) {
        // Sets the dialog's input text directly. The confirm click then reads that text.
        dialogView(R.id.et_content).text = text
        dialogView(R.id.tv_confirm).performClick()
    }

    /** Opens the options of list entry pos and picks option row. */
    private fun option(aty: SceneAty, pos: Int, row: Int) {
        val adp = aty.binding.rv.adapter as BaseQuickAdapter<*, *>
        // The adapter decides by the clicked view's id, so a bare View given the iv_option id is
        // enough to open the options dialog.
        adp.onItemChildClickListener.onItemChildClick(adp, View(aty).apply { id = R.id.iv_option }, pos)
        shadowOf(Looper.getMainLooper()).idle()
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv)
        // The dialog's list is laid out by hand so that a view holder exists for row. The tests
        // use row 0 to rename, 1 to set a remark and 2 to delete.
        rv.measure(0, 0); rv.layout(0, 0, 400, 400)
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    private fun menu(sdl: SlideDrawerView, action: Int) {
        // A missing action gives index -1 to click.
        click(sdl.adp, sdl.adp.data.indexOfFirst { it is SlideMenuItemBean && it.action == action })
    }

    /**
     * Keeps only Scene entries, dropping dividers and groups.
     */
    private fun scenes(aty: SceneAty) = aty.viewModel.list.filterIsInstance<Scene>()

    @Test
    fun createSceneStoresItWithACodeAndMeshAddress() {
        val aty = home().get()
        settle { aty.viewModel.sceneData.value != null }
        // tvCreate is the create button in the empty view.
        aty.binding.tvCreate.performClick()
        enter("Stage")
        settle { scenes(aty).isNotEmpty() }
        val s = scenes(aty).single()
        assertEquals("Stage", s.sceneName)
        // The first scene made gets code 1 and a positive sceneAddr.
        assertEquals(1, s.sceneCode)
        assertTrue(s.sceneAddr > 0)
        assertEquals(View.INVISIBLE, aty.binding.gEmpty.visibility)
    }

    @Test
    fun createSceneRefusesAnEmptyName() {
        val aty = home().get()
        settle { aty.viewModel.sceneData.value != null }
        menu(aty.binding.sdl, SlideMenuItemBean.ACTION_CREATE_SCENE)
        // A name made only of spaces counts as empty: a tip toast shows, the dialog stays open and
        // nothing is saved.
        enter("  ")
        assertEquals(aty.getString(R.string.scene_name_empty_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, LitePal.count(Scene::class.java))
    }

    @Test
    fun renameRemarkAndDeleteAScene() {
        scene("Stage", 1)
        val aty = home().get()
        settle { scenes(aty).isNotEmpty() }
        // pos stays valid through rename and remark, because the single scene keeps its place in
        // the list.
        val pos = aty.viewModel.list.indexOfFirst { it is Scene }
        option(aty, pos, 0)
        enter("Main stage")
        settle { scenes(aty).firstOrNull()?.sceneName == "Main stage" }
        assertEquals("Main stage", scenes(aty).single().sceneName)

        option(aty, pos, 1)
        enter("Front rig")
        settle { scenes(aty).firstOrNull()?.remark == "Front rig" }
        // The remark is checked in the database as well as in the list.
        assertEquals("Front rig", LitePal.findAll(Scene::class.java).single().remark)

        option(aty, pos, 2)
        // Delete opens a confirmation dialog, and getLatestDialog returns that newer dialog.
        dialogView(R.id.tv_confirm).performClick()
        settle { aty.viewModel.list.isEmpty() }
        assertEquals(0, LitePal.count(Scene::class.java))
        assertEquals(View.VISIBLE, aty.binding.gEmpty.visibility)
    }

    @Test
    fun createASceneGroupFromTheDrawer() {
        val aty = home().get()
        settle { aty.viewModel.sceneData.value != null }
        menu(aty.binding.sdl, SlideMenuItemBean.ACTION_CREATE_SCENE_GROUP)
        enter("Tour")
        settle { aty.viewModel.list.any { it is SceneGroup } }
        // The new group shows up once on the home list.
        assertEquals("Tour", aty.viewModel.list.filterIsInstance<SceneGroup>().single().groupName)
    }

    @Test
    fun newSceneFromAGroupsMenuLandsInTheGroup() {
        val g = group("Tour")
        val aty = Robolectric.buildActivity(SceneGroupAty::class.java, Intent(RuntimeEnvironment.getApplication(),
            SceneGroupAty::class.java).putExtra("id", g.id).putExtra("title", "Tour")).setup().get()
        // This click opens the drawer whose menu is used next.
        aty.binding.navi.findViewById<View>(R.id.iv_navi_right).performClick()
        menu(aty.binding.sdl, SlideMenuItemBean.ACTION_CREATE_SCENE)
        enter("Stage")
        settle { aty.viewModel.list.isNotEmpty() }
        // The saved scene carries the group id that the screen received in its "id" extra.
        assertEquals(listOf(g.id), LitePal.findAll(Scene::class.java).map { it.groupId })
        assertEquals("Stage", (aty.viewModel.list.single() as Scene).sceneName)
    }
}
