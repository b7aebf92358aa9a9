package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Intensity slider (percent). */
class IntensityProcess : SliderProcess(CommonR.string.ctl_intensity, "%", 100)
