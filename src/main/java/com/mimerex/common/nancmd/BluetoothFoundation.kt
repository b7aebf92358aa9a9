/*
 * Adapts the IFoundation send interface to NanBluetoothManger, passing sends to one MAC and sends
 * to a mesh group address straight through.
 */
package com.mimerex.common.nancmd

import com.clj.fastble.utils.HexUtil
import com.mimerex.base.utils.LogUtil
import com.mimerex.nanbluetooth.manger.NanBluetoothManger
import com.mimerex.nanlinksdk.interfaces.IFoundation

class BluetoothFoundation : IFoundation {
    override fun sendMessage(mac: String, msg: ByteArray, deviceType: String) {
        // Logs the target and the payload as spaced hex before handing it on; group sends are not
        // logged.
        LogUtil.d("sendMessage:${mac},${HexUtil.formatHexString(msg, true)}")
        NanBluetoothManger.getInstance().sendMessage(mac, msg, deviceType)
    }

    override fun sendGroupMessage(meshAddress: Int, msg: ByteArray, deviceType: String) {
        NanBluetoothManger.getInstance().sendGroupMessage(meshAddress, msg, deviceType)
    }
}
