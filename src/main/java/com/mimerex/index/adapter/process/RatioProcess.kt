package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Ratio slider (percent). */
class RatioProcess : SliderProcess(CommonR.string.ctl_ratio, "%", 50)
