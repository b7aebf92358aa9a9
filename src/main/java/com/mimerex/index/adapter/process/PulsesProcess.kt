package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Pulse-count slider. */
class PulsesProcess : SliderProcess(CommonR.string.ctl_pulses, "", 1, 1, 10)
