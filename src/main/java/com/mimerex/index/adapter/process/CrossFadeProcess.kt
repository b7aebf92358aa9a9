package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Cross-fade slider (percent). */
class CrossFadeProcess : SliderProcess(CommonR.string.ctl_cross_fade, "%", 0)
