package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Shifting-speed slider of an effect. */
class ShiftingSpeedProcess : SliderProcess(CommonR.string.ctl_shifting_speed, "", 50, speedIcons = true)
