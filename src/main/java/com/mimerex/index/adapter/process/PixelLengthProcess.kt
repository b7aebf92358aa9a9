package com.mimerex.index.adapter.process

import com.mimerex.common.R as CommonR

/** Pixel-length slider. */
class PixelLengthProcess : SliderProcess(CommonR.string.ctl_pixel_length, "", 1, 1, 100)
