package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Base-speed slider of an effect. */
class SpeedBaseProcess : SliderProcess(CommonR.string.ctl_speed_base, "", 50, speedIcons = true)
