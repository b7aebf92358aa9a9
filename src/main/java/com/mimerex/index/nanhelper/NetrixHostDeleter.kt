/*
 * Reuses the polling in HostDeleter without sending a reconnect request, and only waits until
 * NetrixHostManger reports the host connected or the timeout passes.
 */
package com.mimerex.index.nanhelper

import com.mimerex.common.netrix.NetrixHostManger
import kotlinx.coroutines.CoroutineScope

/**
 * 删除了 Netrix 主连灯之后：等待 Netrix 重新连上主连（或超时）后完成。
 */
class NetrixHostDeleter(scope: CoroutineScope) : HostDeleter(scope) {
    override fun reConnect() {}

    override fun isConnected() = NetrixHostManger.isHostConnected()
}
