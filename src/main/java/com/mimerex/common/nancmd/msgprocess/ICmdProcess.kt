package com.mimerex.common.nancmd.msgprocess

/** One decoded reply: getValue hands its fields, list[0] naming the kind. */
interface ICmdProcess {
    fun getValue(block: (List<String>) -> Unit)
}
