package com.mimerex.index.bean

/** A group's link way (0 parallel, 1 serial) in a light mode. */
data class LinkStaStatus(var linkSta: Int, var flmMode: String)
