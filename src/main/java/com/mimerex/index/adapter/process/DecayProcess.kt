package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Decay slider (percent). */
class DecayProcess : SliderProcess(CommonR.string.ctl_decay, "%", 50)
