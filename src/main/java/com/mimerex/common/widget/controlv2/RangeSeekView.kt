package com.mimerex.common.widget.controlv2

/** The v2 name of the one range seek row (control.RangeSeekView). */
typealias RangeSeekView = com.mimerex.common.widget.control.RangeSeekView
