package com.mimerex.nancomponent.view

/**
 * Plain two-cursor track painter. It keeps its own cursor size (RangeSeekView does not resize it).
 */
class NormalRangeSeek : NormalSeek()
