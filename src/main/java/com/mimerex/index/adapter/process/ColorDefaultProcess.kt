package com.mimerex.index.adapter.process

/** Preset colour blocks: one block per child control, picked like the SLM mode menu's entries. */
class ColorDefaultProcess : SlmMenuProcess(com.mimerex.common.R.string.ctl_color_default, 4)
