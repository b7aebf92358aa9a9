package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** CCT-shift slider. */
class CctShiftProcess : SliderProcess(CommonR.string.ctl_cct_shift, "", 0)
