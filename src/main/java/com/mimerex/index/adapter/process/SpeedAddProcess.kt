package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Speed-add slider of an effect. */
class SpeedAddProcess : SliderProcess(CommonR.string.ctl_speed_add, "", 0, speedIcons = true)
