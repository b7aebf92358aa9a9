package com.mimerex.ota.bean

/**
 * One firmware offer (mcu or module) listed for a device in the OTA list; Device.otaList holds
 * them. No member of it is read in this program.
 */
class OtaBean
