/*
 * Checks and requests, through PermissionX, the runtime permissions needed before BLE work. API 31
 * (S) and above uses fine location plus the scan, advertise and connect Bluetooth permissions;
 * older releases use fine location only. After a full grant, both request paths apply the same
 * gate: Bluetooth must be enabled and GPS on (or absent) before block runs; otherwise a toast is
 * shown and refuse runs. On a denial only a toast is shown and neither callback is invoked.
 */
package com.mimerex.index.utils

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.os.Build
import androidx.fragment.app.FragmentActivity
import com.mimerex.base.utils.ToastUtil
import com.mimerex.index.R
import com.mimerex.index.nanhelper.ScannerHelper
import com.permissionx.guolindev.PermissionX

object PermissionUtil {

    // 是否有所有蓝牙权限
    fun hasBluetoothPermission(activity: FragmentActivity): Boolean {
        // Uses the same permission sets as request12 and request, split at API 31. A change to
        // either request list has to be made here too, or this check and the request stop
        // agreeing.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PermissionX.isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                && PermissionX.isGranted(activity, Manifest.permission.BLUETOOTH_SCAN)
                && PermissionX.isGranted(activity, Manifest.permission.BLUETOOTH_ADVERTISE)
                && PermissionX.isGranted(activity, Manifest.permission.BLUETOOTH_CONNECT) else {
            PermissionX.isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /*
       申请所有蓝牙权限
    */
    fun requestBluetooth(activity: FragmentActivity, block: () -> Unit, refuse: () -> Unit) {
        // The caller gets exactly one outcome per grant: block on success, or refuse when
        // Bluetooth or GPS is off. A denied permission ends with a toast only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) request12(activity, block, refuse) else request(activity, block, refuse)
    }

    /*
       12以下申请蓝牙权限，只申请定位权限，再判断蓝牙和GPS有没有打开
    */
    private fun request(activity: FragmentActivity, block: () -> Unit, refuse: () -> Unit) {
        // Below API 31, Bluetooth scanning only needs fine location at runtime, so that is the
        // only permission requested here.
        PermissionX.init(activity)
            .permissions(Manifest.permission.ACCESS_FINE_LOCATION)
            .request { allGranted, _, _ ->
                if (allGranted) {
                    // Bluetooth is checked before GPS, so with both off the user sees only the
                    // Bluetooth toast.
                    if (!ScannerHelper.isBLeEnable()) {  // 打开蓝牙
                        ToastUtil.show(R.string.bluetooth_tip)
                        refuse.invoke()
                    } else {
                        if (isGpsOpen(activity)) block.invoke() else {  // 打开GPS
                            ToastUtil.show(R.string.open_location_tip)
                            refuse.invoke()
                        }
                    }
                } else {
                    ToastUtil.show(com.mimerex.common.R.string.permission_location)
                }
            }
    }

    /*
        12及以上申请定位和蓝牙权限
     */
    private fun request12(activity: FragmentActivity, block: () -> Unit, refuse: () -> Unit) {
        PermissionX.init(activity)
            // TODO: 12以上修改权限集合这里也要修改
            .permissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
            .request { allGranted, _, deniedList ->
                if (allGranted) {
                    if (!ScannerHelper.isBLeEnable()) { // 打开蓝牙
                        ToastUtil.show(R.string.bluetooth_tip)
                        refuse.invoke()
                    } else {
                        if (isGpsOpen(activity)) block.invoke() else { // 打开GPS
                            ToastUtil.show(R.string.open_location_tip)
                            refuse.invoke()
                        }
                    }
                } else {
                    // Location takes priority. If fine location is anywhere in deniedList, only
                    // the location toast is shown, and return@request leaves the callback before
                    // the Bluetooth toast.
                    deniedList.forEach {
                        if (it == Manifest.permission.ACCESS_FINE_LOCATION) {
                            ToastUtil.show(com.mimerex.common.R.string.permission_location)
                            return@request
                        }
                    }
                    // Reached only when every denied permission is a Bluetooth one.
                    ToastUtil.show(com.mimerex.common.R.string.permission_bluetooth)
                }
            }
    }

    /*
        GPS是否已开启，没有GPS时视为开启
     */
    private fun isGpsOpen(activity: FragmentActivity): Boolean {
        val mLocationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val allProviders = mLocationManager.allProviders
        // A device with no GPS provider at all counts as open, so block is not held back on
        // hardware that cannot report GPS.
        return !allProviders.contains(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(
            LocationManager.GPS_PROVIDER
        )
    }
}
