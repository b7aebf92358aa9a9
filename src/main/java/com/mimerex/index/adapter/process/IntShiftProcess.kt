package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Intensity-shift slider (percent). */
class IntShiftProcess : SliderProcess(CommonR.string.ctl_int_shift, "%", 0)
