// Stand-in for the Netrix SDK's host identity (ble.HostInfo): the BLE mac of the connected Netrix host
// ("" = not connected) and its device info (id in hex).
package ble

class DeviceInfo(val id: String)

class HostInfo(val mac: String, val deviceInfo: DeviceInfo?)
