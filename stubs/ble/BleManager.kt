// Stand-in for the Netrix SDK's BLE connection registry (ble.BleManager): holds the hosts a run declares
// connected.
package ble

import java.util.concurrent.CopyOnWriteArrayList

class BleManager {
    private val hosts = CopyOnWriteArrayList<Host>()

    /** The host whose mac is `name`; "" = the connected host. */
    fun findHost(name: String): Host? =
        if (name == "") hosts.firstOrNull() else hosts.firstOrNull { it.hostInfo.mac == name }

    fun addHost(host: Host) {
        hosts.add(host)
    }

    fun removeHost(host: Host) {
        hosts.remove(host)
        host.close()
    }
}
