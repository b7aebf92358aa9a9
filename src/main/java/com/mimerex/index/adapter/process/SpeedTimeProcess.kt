package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Speed/time slider of an effect. */
class SpeedTimeProcess : SliderProcess(CommonR.string.ctl_speed_time, "", 50, speedIcons = true)
