package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Move-speed slider of an effect. */
class MoveSpeedProcess : SliderProcess(CommonR.string.ctl_move_speed, "", 50, speedIcons = true)
