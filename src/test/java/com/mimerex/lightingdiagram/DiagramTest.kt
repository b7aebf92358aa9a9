/*
 * Checks the text-label editor screen, ImageCenter's bitmap loading and scaling, and
 * AlbumAdapter's selection mark. The test class registers itself with the default EventBus before
 * each test and removes itself afterwards. Every NormalEventBean posted in between is collected in
 * events. This lets the editor's OK and cancel outcomes be read as event types and data right
 * after a click.
 */
package com.mimerex.lightingdiagram

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.mimerex.base.bean.NormalEventBean
import com.mimerex.lightingdiagram.adapter.AlbumAdapter
import com.mimerex.lightingdiagram.common.ImageCenter
import com.mimerex.lightingdiagram.ui.TextEditAty
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiagramTest {

    /**
     * onEvent uses the default posting thread mode, so this list is filled during the post itself
     * and can be checked right after a click.
     */
    private val events = mutableListOf<NormalEventBean>()

    @Subscribe
    fun onEvent(e: NormalEventBean) {
        events += e
    }

    @Before
    fun register() = EventBus.getDefault().register(this)

    /**
     * Unregisters so this instance receives no events from later tests.
     */
    @After
    fun unregister() = EventBus.getDefault().unregister(this)

    private fun editor(text: String?): TextEditAty {
        val intent = Intent(RuntimeEnvironment.getApplication(), TextEditAty::class.java)
        // With null text no extras are added at all. The cancel test shows the editor then treats
        // the label as new.
        if (text != null) intent.putExtra("textContent", text)
            .putExtra("textSize", 20f).putExtra("textColor", "FF0000").putExtra("textWidth", 240)
        return Robolectric.buildActivity(TextEditAty::class.java, intent).setup().get()
    }

    @Test
    fun okPostsTheEditedText() {
        val aty = editor("Key light")
        assertEquals("Key light", aty.binding.etContent.text.toString())
        // The textWidth extra becomes the width of the input's layout.
        assertEquals(240, aty.binding.etContent.layoutParams.width)
        aty.binding.etContent.setText("  Fill light ")
        aty.binding.tvOk.performClick()
        assertEquals(535, events.single().type)
        // The spaces around the text are trimmed before it is posted.
        assertEquals("Fill light", events.single().data)
        assertTrue(aty.isFinishing)
    }

    @Test
    fun cancelDeletesOnlyANewEmptyLabel() {
        val existing = editor("Back light")
        existing.binding.etContent.setText("")
        existing.binding.tvCancel.performClick()
        assertTrue(existing.isFinishing)
        // An existing label that is emptied and then cancelled posts no event.
        assertTrue(events.isEmpty())

        val fresh = editor(null)
        fresh.binding.tvCancel.performClick()
        // Only cancelling a new label posts an event, with type 539.
        assertEquals(539, events.single().type)
        assertTrue(fresh.isFinishing)
    }

    @Test
    fun imageCenterLoadsCachesAndScales() = runBlocking<Unit> {
        val file = File.createTempFile("stage", ".png")
        // An odd 201x101 size makes the rounding of the scaled sizes visible.
        file.outputStream().use { Bitmap.createBitmap(201, 101, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Nothing is cached under the key before loadImage runs.
        assertNull(ImageCenter.getImage("stage"))
        ImageCenter.loadImage(file.path, "stage", 0)
        assertEquals(201, ImageCenter.getImageByOriginalSize("stage")!!.width)
        val half = ImageCenter.getImageScale("stage", 0.5f)!!
        // 201 × 0.5 = 100.5 and 101 × 0.5 = 50.5, which come out as 100 and 50.
        assertEquals(100 to 50, half.width to half.height)
        val sized = ImageCenter.getImageBySize("stage", 40, 30)!!
        // The requested width and height are used as given, even though 40x30 does not keep the
        // 201x101 aspect ratio.
        assertEquals(40 to 30, sized.width to sized.height)
        file.delete()
    }

    @Test
    fun pooledResourceImageKeepsItsScaledWidth() {
        ImageCenter.init(RuntimeEnvironment.getApplication())
        val px = ImageCenter.getImageResource(R.drawable.ic_asc, 30).width
        // Asking again for the same resource and size gives the same width.
        assertEquals(px, ImageCenter.getImageResource(R.drawable.ic_asc, 30).width)
        // A different size with the false flag gives a different width.
        assertTrue(px != ImageCenter.getImageResource(R.drawable.ic_asc, 60, false).width)
    }

    @Test
    fun albumMarksOnlyTheSelectedImage() {
        // These URIs point to files that do not exist. Only the selection marks are checked.
        val adapter = AlbumAdapter(MutableList(3) { Uri.parse("file:///none/$it.png") })
        adapter.selectIndex = 1
        val rv = RecyclerView(RuntimeEnvironment.getApplication())
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = adapter
        // An exact height of 2000 gives room to bind all three rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 400, 2000)
        val marks = (0 until 3).map {
            val iv = rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<ImageView>(R.id.iv_select)
            // createdFromResId shows which drawable resource each mark was set from.
            shadowOf(iv.drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.item_album_unselect, R.drawable.ic_ld_list_select, R.drawable.item_album_unselect), marks)
    }
}
