/*
 * Parses the "full_color" entry of a bundled JSON config into a ConfigRoot, then drives the shared
 * FullCmdUtil state, the undo/redo manager, preset save and apply, and the effect dim and light
 * colour helpers against it. Every test starts from mounted(), so it works on a freshly parsed
 * config rather than on one an earlier test edited. Results are read back from
 * FullCmdUtil.cmdList, from fields of the root, or from the elements maps of nested controls.
 */
package com.mimerex.index.nanhelper

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.mimerex.index.bean.control.ConfigRoot
import com.mimerex.index.bean.control.DimOptionStep
import com.mimerex.index.nanhelper.preset.PresetApply
import com.mimerex.index.nanhelper.dynamicdim.DynamicDimHelper
import com.mimerex.index.utils.LightColorUtil
import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Full-command state, undo/redo and presets, on the fixture config the data layer ships. */
@RunWith(RobolectricTestRunner::class)
class ControlStateTest {
    /**
     * The path is relative, so the tests must run with the module root as the working directory.
     * The nested "configs" then "full_color" object is handed to Gson as a ConfigRoot.
     */
    private fun fixture(): ConfigRoot = Gson().fromJson(
        JsonParser.parseString(File("src/main/assets/fixture_config.json").readText())
            .asJsonObject["configs"].asJsonObject["full_color"], ConfigRoot::class.java
    )

    private fun mounted() = fixture().also {
        // Mounting comes first, so that useCmdList reads the command list of the root that was
        // just mounted.
        FullCmdUtil.mount(it)
        FullCmdUtil.useCmdList(it.selectedFlm.cmdList)
    }

    @Test
    fun fullCommandTakesValuesByNameWithTheirByteCount() {
        mounted()
        FullCmdUtil.setCmdValue("OPT_CCT", 3200)
        FullCmdUtil.setCmdValue("OPT_GM", -2)
        FullCmdUtil.setDim(80)
        // Calling useCmdList again rebuilds cmdList from the edited config. In the result, "0050"
        // is 80 in four hex digits, "0C80" is 3200 in four, and "FE" is -2 as one two's-complement
        // byte.
        FullCmdUtil.useCmdList(FullCmdUtil.configRoot.selectedFlm.cmdList)
        assertEquals(listOf("04", "0050", "01", "0C80", "FE"), FullCmdUtil.cmdList)
    }

    @Test
    fun dimRangeMinimumFollowsALowerLt1000DimWithoutGoingNegative() {
        val root = mounted()
        val range = root.flmModeList[2].firstControls[0].controls[0].controls[0]
        range.elements["minItem"] = "400"
        // Worked numbers: with minItem at 400, a dim of 300 lowers it to 200. A dim of 50 would
        // take it below zero, so it is held at 0.
        FullCmdUtil.updateDimLValue(300, true)
        assertEquals("200", range.elements["minItem"])
        FullCmdUtil.updateDimLValue(50, true)
        assertEquals("0", range.elements["minItem"])
    }

    @Test
    fun dimChangesAreUndoneAndRedoneUpToTenSteps() {
        val root = mounted()
        val manager = RedoAndUndoManger().apply { onSelectModeInit(root) }
        // Right after onSelectModeInit there is nothing to undo, and undo reports 0.
        assertEquals(0, manager.undo(root))
        for (dim in 1..12) {
            FullCmdUtil.setDim(dim)
            manager.onDimCommand(DimOptionStep())
            manager.resetTemp(FullCmdUtil.configRoot)
        }
        val dims = mutableListOf<Int>()
        while (manager.undo(root) != 0) dims.add(root.dimItem)
        // Twelve recorded steps, but only ten can be undone: the undos end at dim 2, and the last
        // undo returns 0.
        assertEquals(listOf(11, 10, 9, 8, 7, 6, 5, 4, 3, 2), dims)
        // Redo after the undos moves one step forward, from dim 2 to 3.
        assertEquals(1, manager.redo(root))
        assertEquals(3, root.dimItem)
    }

    @Test
    fun anEditorCancelPutsBackTheUndoStateItOpenedWith() {
        val root = mounted()
        val manager = RedoAndUndoManger().apply { onSelectModeInit(root) }
        FullCmdUtil.setDim(40)
        manager.onDimCommand(DimOptionStep())
        manager.save()
        manager.undo(root)
        // save() snapshots the undo state, and restore() puts it back after the undo. One undo is
        // therefore still available, and a second undo finds none.
        manager.restore()
        assertEquals(1, manager.undo(root))
        assertEquals(0, manager.undo(root))
    }

    @Test
    fun aStoredPresetIsAppliedOntoTheCurrentConfig() {
        val root = mounted().apply { childIndex = 1; dimItem = 70 }
        root.selectedFlm.firstControls[1].elements["item"] = "240"
        val preset = PresetHelper.savePreset("Teal", root)
        // The preset takes type 2, and the config it was saved from reports fixture type 3.
        assertEquals(listOf(2, 3), listOf(preset.type, PresetHelper.getFixtureType(root)))

        val other = mounted().apply { dimItem = 10; luminance = "LT_1000" }
        PresetApply(other).apply {
            init()
            // A copy of the preset that names a different mode is refused.
            assertFalse(checkEnable(preset.copy(flmName = "FLM_PIXEL_EFFECT")))
            apply(preset)
        }
        // The preset's dim of 70 lands as 700 on the "LT_1000" config. The child index and the
        // control item are copied as they are.
        assertEquals(listOf(1, 700, "240"), listOf(other.childIndex, other.dimItem, other.selectedFlm.firstControls[1].elements["item"]))
    }

    @Test
    fun anEffectTakesItsLargestDimAndTheListShowsItsColourOrNone() {
        val root = mounted()
        val loop = root.flmModeList[2].firstControls[0].controls[0]
        loop.controls[0].elements["maxItem"] = "70"
        FullCmdUtil.dimList.add(com.mimerex.index.bean.EffectDim("stale", 100, loop))
        // The stale 100 entry does not win. The loop's child caps the effect at 70, and that cap
        // is the value getEffectDim returns.
        DynamicDimHelper.setEffectMaxDim(loop)
        assertEquals(70, FullCmdUtil.getEffectDim())

        val strip = Bitmap.createBitmap(183, 400, Bitmap.Config.ARGB_8888)
        assertNull(LightColorUtil.getLightColor(strip, strip, listOf("06", "0064", "03", "01", "0000", "05")))
        // The bitmap is blank, so the outcome depends only on the command list: one list gives
        // null and the other gives Color.GREEN.
        assertEquals(Color.GREEN, LightColorUtil.getLightColor(strip, strip, listOf("04", "0032", "02", "0078", "64")))
    }
}
