package com.mimerex.index.adapter.process

/** Hue-shift slider (0..360), drawn over the same hue track as HueProcess. */
class HueShiftProcess : HueProcess(com.mimerex.common.R.string.ctl_hue_shift, 1)
