/*
 * After a host light is deleted, waitReConnect requests a reconnect and then polls isConnected
 * every 500 ms. The completion callback runs on success or once SCAN_TIME has passed. Subclasses
 * override the two hooks.
 */
package com.mimerex.index.nanhelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 删除了当前的宿主灯之后：重新扫描连接另一个宿主，连上（或超时）后完成。
 */
open class HostDeleter(private val scope: CoroutineScope) {
    private var onComplete: (() -> Unit)? = null

    fun complete(block: () -> Unit): HostDeleter {
        onComplete = block
        return this
    }

    protected open fun reConnect() = HostManger.reConnect()

    protected open fun isConnected() = HostManger.checkConnected()

    fun waitReConnect() {
        reConnect()
        scope.launch {
            val start = System.currentTimeMillis()
            while (!isConnected() && System.currentTimeMillis() - start < ScannerHelper.SCAN_TIME) delay(500)
            // Runs on timeout too, so this callback alone does not tell a reconnect from a
            // timeout.
            onComplete?.invoke()
        }
    }
}
