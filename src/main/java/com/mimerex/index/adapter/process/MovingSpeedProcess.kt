package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Moving-speed slider of an effect. */
class MovingSpeedProcess : SliderProcess(CommonR.string.ctl_moving_speed, "", 50, speedIcons = true)
