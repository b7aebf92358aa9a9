package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Randomness slider (percent). */
class RandomProcess : SliderProcess(CommonR.string.ctl_random, "%", 50)
