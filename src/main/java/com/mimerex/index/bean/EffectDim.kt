package com.mimerex.index.bean

import com.mimerex.index.bean.control.Control

/** A dim control of the running effect (by uuid) with its current level. */
data class EffectDim(val uuid: String, var dim: Int, val ctrl: Control)
