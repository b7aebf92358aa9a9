/*
 * Robolectric tests for the shared dialogs. Each test shows a dialog in a fresh AppCompatActivity,
 * types and clicks through views found on the latest dialog, and checks callbacks, toasts and
 * whether the dialog still shows. Input checks report through ToastUtil, which is initialised with
 * each activity, and the tests read those messages back through ShadowToast.
 */
package com.mimerex.common

import android.app.Application
import android.os.Looper
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.mimerex.base.utils.ToastUtil
import com.mimerex.common.bean.DialogItemBean
import com.mimerex.common.widget.CircleLoadingDialog
import com.mimerex.common.widget.ConfigLoadingDialog
import com.mimerex.common.widget.dialog.EsureDialog
import com.mimerex.common.widget.dialog.InputDialog
import com.mimerex.common.widget.dialog.ListDialog
import com.mimerex.common.widget.dialog.TextAreaDialog
import com.mimerex.common.widget.dialogv2.SetAddrDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The shared dialogs, each shown in a plain activity and driven through its own views. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonDialogsTest {
    private lateinit var activity: AppCompatActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ToastUtil.init(activity)
    }

    /**
     * Searches only the most recently shown dialog. The TextView type also covers EditText fields,
     * since EditText extends TextView.
     */
    private fun view(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id)

    /**
     * Runs pending main-looper work; the list dialog needs this before its rows can be read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun confirmDialogConfirmsAndCancels() {
        var confirmed = 0
        var cancelled = 0
        val dialog = EsureDialog().title("Delete").content("Sure?")
        dialog.setOnConfrim { confirmed++ }
        dialog.setOnCancel { cancelled++ }
        dialog.showInActivity(activity)
        assertEquals("Sure?", view(R.id.tv_content).text.toString())
        // Confirm calls back but leaves the dialog open; only cancel closes it here.
        view(R.id.tv_confirm).performClick()
        assertEquals(1, confirmed)
        assertTrue(dialog.isShowing)
        view(R.id.tv_cancel).performClick()
        assertEquals(1, cancelled)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun inputDialogRefusesEmptyInputAndPassesTrimmedText() {
        val got = mutableListOf<String>()
        val dialog = InputDialog().title("Name").empty("Empty!")
        dialog.setOnConfrim { got.add(it) }
        dialog.showInActivity(activity)
        // Whitespace counts as empty: "   " is refused, and the toast shows the text given to
        // empty().
        view(R.id.et_content).text = "   "
        view(R.id.tv_confirm).performClick()
        assertTrue(got.isEmpty())
        assertEquals("Empty!", ShadowToast.getTextOfLatestToast())
        // Surrounding spaces are trimmed, so " Stage 1 " reaches the callback as "Stage 1".
        view(R.id.et_content).text = " Stage 1 "
        view(R.id.tv_confirm).performClick()
        assertEquals(listOf("Stage 1"), got)
    }

    @Test
    fun listDialogPicksAnItem() {
        var picked = -1
        val dialog = ListDialog().list(listOf(
            DialogItemBean(R.string.ok, DialogItemBean.ACTION_RENAME),
            DialogItemBean(R.string.cancel, DialogItemBean.ACTION_DELETE)))
        dialog.setOnItemClick { picked = it }
        dialog.showInActivity(activity)
        idle()
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv)
        // A holder for position 1 exists only after the list is measured and laid out; until then
        // the lookup returns null.
        rv.measure(0, 0); rv.layout(0, 0, 400, 400)
        val row = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Cancel", row.findViewById<TextView>(R.id.tv_item).text.toString())
        row.performClick()
        // The callback receives the row position, 1, not the item's action constant.
        assertEquals(1, picked)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun setAddrDialogChecksTheChannelRange() {
        val got = mutableListOf<String>()
        val dialog = SetAddrDialog()
        dialog.setOnConfrim { got.add(it) }
        dialog.showInActivity(activity)
        // "-" is not a number, "0" is below the range and "513" is above it, so none of the three
        // is passed on. Only the last refusal's toast is checked.
        for (bad in listOf("-", "0", "513")) {
            view(R.id.et_content).text = bad
            view(R.id.tv_confirm).performClick()
        }
        assertTrue(got.isEmpty())
        assertEquals(activity.getString(R.string.ch_enter_tip), ShadowToast.getTextOfLatestToast())
        // 512 is accepted, so the upper bound is inclusive.
        view(R.id.et_content).text = "512"
        view(R.id.tv_confirm).performClick()
        assertEquals(listOf("512"), got)
    }

    @Test
    fun textAreaDialogStaysOpenOnEmptyTextAndClosesOnConfirm() {
        val got = mutableListOf<String>()
        val dialog = TextAreaDialog()
        dialog.onConfrim = { got.add(it) }
        dialog.showInActivity(activity)
        // Confirming with empty text neither calls back nor closes the dialog.
        view(R.id.tv_confirm).performClick()
        assertTrue(dialog.isShowing)
        assertTrue(got.isEmpty())
        // The newline is kept, and the text is passed on exactly as typed.
        view(R.id.et_content).text = "Front row\nwash"
        view(R.id.tv_confirm).performClick()
        assertEquals(listOf("Front row\nwash"), got)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun loadingDialogsCloseOnTimeAndShowProgress() {
        var completed = false
        val circle = CircleLoadingDialog()
        circle.onComplete = { completed = true }
        circle.showAsTime(activity, 1000)
        assertTrue(circle.isShowing)
        // Idling exactly the 1000 ms given to showAsTime is enough to fire onComplete and dismiss
        // the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertTrue(completed)
        assertFalse(circle.isShowing)

        val config = ConfigLoadingDialog("Syncing")
        config.showInActivity(activity)
        // The label shows "7/20" verbatim, and the bar's progress is set to 7, the part before the
        // slash.
        config.updProgress("7/20")
        assertEquals("7/20", view(R.id.tv_progress).text.toString())
        assertEquals(7, ShadowDialog.getLatestDialog().findViewById<ProgressBar>(R.id.pg).progress)
    }
}
