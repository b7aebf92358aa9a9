package com.mimerex.common.widget.controlv2

/** The v2 name of the one single seek row (control.SingleSeekView). */
typealias SingleSeekView = com.mimerex.common.widget.control.SingleSeekView
