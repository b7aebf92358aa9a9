/*
 * Maps an integer control type code to a newly built IControlProcess, creating a new object on
 * each call and keeping no state between calls. Most codes map to one fixed class. A few codes
 * pick a variant from the target device's luminance string or from the control's sub-controls. The
 * lifecycle owner and scope are handed only to the two HSI-style processes, and a code with no
 * branch yields null.
 */
package com.mimerex.index.adapter.process

import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner

import com.mimerex.index.adapter.process.custom.ButtonProcess
import com.mimerex.index.adapter.process.custom.InputProcess
import com.mimerex.index.adapter.process.custom.LedTypeProcess
import com.mimerex.index.adapter.processv2.AddOnProcess
import com.mimerex.index.adapter.processv2.CctProcess
import com.mimerex.index.bean.control.Control
import com.mimerex.index.bean.control.TargetDevice

object ProcessFactory {
    /**
     * Only some arguments matter for a given code: targetDevice is read only for its luminance,
     * and item is read only for code 81.
     */
    fun create(
        type: Int,
        targetDevice: TargetDevice,
        item: Control,
        mLifecycleOwner: LifecycleOwner?,
        mLifecycleScope: LifecycleCoroutineScope?
    ): IControlProcess? {
        // Codes with no branch, such as 74, 94, 98, 113 to 122, 137 to 200, or anything above 205,
        // fall to else and return null, so callers must handle a null result.
        return when (type) {
            // A luminance of exactly "LT_1000" picks the Lt1000 variant here and for codes 79,
            // 105, 106, 108, 109 and 112; any other value, including null, picks the default
            // class.
            61 -> if (targetDevice.luminance == "LT_1000") DimLt1000Process() else DimProcess()
            62 -> CctProcess()
            63 -> GmProcess()
            64 -> SlmCctProcess()
            // Only this branch and code 136 receive the lifecycle owner and scope, passed through
            // as given, even when null.
            65 -> HsiProcess(mLifecycleOwner, mLifecycleScope)
            66 -> XyProcess()
            67 -> RgbwProcess()
            68 -> HueRangeProcess()
            69 -> SlmMenuProcess()
            70 -> SatProcess()
            71 -> SpeedTimeProcess()
            72 -> CycleProcess()
            73 -> AddOnProcess()
            75 -> IntervalsProcess()
            76 -> RatioProcess()
            77 -> SpeedAddProcess()
            78 -> PulsesProcess()
            79 -> if (targetDevice.luminance == "LT_1000") DimRangeLt1000Process() else DimRangeProcess()
            80 -> PauseProcess()
            // A "C_B" sub-control marks the police-car color variant
            81 -> if (item.controls.isNotEmpty())
                (item.controls.any { it.controlName == "C_B" }).let {
                    // An empty controls list and a list with no "C_B" entry both end in
                    // ColorProcess, so [] or [A] give ColorProcess while [A, C_B] gives
                    // PoliceCarColorProcess.
                    if (it) PoliceCarColorProcess() else ColorProcess()
                } else ColorProcess()
            82 -> HueProcess()
            83 -> TriggerProcess()
            84 -> IntervalRangeProcess()
            85 -> FlashTimesProcess()
            86 -> SpeedBaseProcess()
            87 -> PcModeProcess()
            88 -> CctShiftProcess()
            89 -> HueShiftProcess()
            90 -> FlickerProcess()
            91 -> ColorDefaultProcess()
            92 -> ColorManualProcess()
            93 -> IntensityProcess()
            95 -> DecayProcess()
            96 -> PixelEffectProcess()
            97 -> DirectionProcess()
            99 -> DelayTimeProcess()
            100 -> RandomProcess()
            101 -> SymmetryProcess()
            102 -> AmountProcess()
            103 -> MovingSpeedProcess()
            104 -> ColorDesColorProcess()
            105 -> if(targetDevice.luminance=="LT_1000") BgColorSelectLt1000Process() else BgColorSelectProcess()
            106 -> if(targetDevice.luminance=="LT_1000") BgDimLt1000Process() else BgDimProcess()
            107 -> BgColorProcess()
            108 -> if(targetDevice.luminance=="LT_1000") FrontColorSelectLt1000Process() else FrontColorSelectProcess()
            109 -> if(targetDevice.luminance=="LT_1000") BaseDimLt1000Process() else BaseDimProcess()
            110 -> PixelLengthProcess()
            111 -> TransitionProcess()
            112 -> if(targetDevice.luminance=="LT_1000") AmbientLt1000Process() else AmbientProcess()
            123 -> StreetLightNumProcess()
            124 -> CctRangeProcess()
            // Codes 125 and 126 share ColorDesProcess and differ only in the constructor argument,
            // 0 or 1.
            125 -> ColorDesProcess(0)
            126 -> ColorDesProcess(1)
            127 -> MoveSpeedProcess()
            128 -> OutputModeProcess()
            129 -> CrossFadeProcess()
            130 -> GroupEffectProcess()
            131 -> IntShiftProcess()
            132 -> ShiftingSpeedProcess()
            133 -> SourceModeProcess()
            134 -> GelProcess()
            135 -> BaseCctProcess()
            136 -> HsiwProcess(mLifecycleOwner, mLifecycleScope)
            201 -> LedTypeProcess()
            // The fully qualified name selects the custom package's CctRangeProcess, not this
            // package's same-named class used for code 124; code 204 does the same for GmProcess
            // against code 63.
            202 -> com.mimerex.index.adapter.process.custom.CctRangeProcess()
            203 -> InputProcess()
            204 -> com.mimerex.index.adapter.process.custom.GmProcess()
            205 -> ButtonProcess()
            else -> null
        }
    }
}
