/*
 * Checks that Device.getSortCode puts OTA rows in the expected order once a host connection has
 * been reported through NetrixManger.onHostConnected.
 */
package com.mimerex.ota

import com.mimerex.common.netrix.NetrixHostManger
import com.mimerex.ota.bean.Device
import com.obritro.ntx.NetrixManger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OtaRowTest {

    private fun row(name: String, mac: String, channel: String, needUpdate: Int, remark: Int) =
        Device(0, "", channel, mac, name, "", 1, "", needUpdate = needUpdate, updateRemark = remark)

    @Test
    fun rowsSortByBandThenStatusThenChannel() {
        NetrixHostManger.init()
        // onHostConnected is read with !!, so it has to be set by the init call before it. The MAC
        // given here matches the "host" row.
        NetrixManger.onHostConnected!!("AA:BB:CC:DD:EE:01")
        val rows = listOf(
            row("off", "02", "1", 0, R.string.firmware_disconnect),
            row("other", "03", "7", 1, 0),
            row("host", "AA:BB:CC:DD:EE:01", "9", 1, R.string.firmware_latest),
            row("latest2", "04", "2", 1, R.string.firmware_latest),
            row("latest1", "05", "1", 1, R.string.firmware_latest),
            row("unsupported", "06", "3", 1, R.string.firmware_unsupport),
            row("current", "07", "3", 1, R.string.firmware_current_unsupport),
        )
        // Latest rows come first, ordered by channel, then unsupported, current, the row with no
        // remark and the host row. The disconnected row comes last.
        assertEquals(listOf("latest1", "latest2", "unsupported", "current", "other", "host", "off"),
            rows.sortedBy { it.getSortCode() }.map { it.name })
        // Fixes the exact code for the disconnected row.
        assertEquals(44001, rows[0].getSortCode())
    }
}
