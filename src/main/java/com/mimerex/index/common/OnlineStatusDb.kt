package com.mimerex.index.common

/** Row ids of the fixtures last seen online (nothing in the app reads them yet). */
object OnlineStatusDb {
    private var onlineList: MutableList<Int> = mutableListOf()

    fun setOnlineList(ids: MutableList<Int>) {
        onlineList = ids
    }
}
