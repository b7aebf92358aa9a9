/*
 * Route path strings for the index module's screens, grouped by area: devices, transmitters and
 * the ways to add them, groups, presets and console, fixture presets and gels, light control, and
 * scenes. Every value begins with /index/ and no two are the same.
 */
package com.mimerex.common.router.path

object IndexRouterPath {
    const val DEVICE_LIST = "/index/device"
    const val DEVICE_ADD = "/index/adddevice"
    const val DEVICE_ADD_HORIZON = "/index/adddevicehorizon"

    const val TRANSMITTER = "/index/transmitter"
    const val TRANSMITTER_ADD = "/index/addtransmitter"
    const val TRANSMITTER_BLUETOOTH = "/index/transmitterbluetooth"
    const val VIA_BLUETOOTH = "/index/viabluetooth"
    const val VIA_NFC = "/index/vianfc"
    const val VIA_24G = "/index/via24g"
    const val NFC_CONFIG = "/index/nfc_config"

    const val BT_GUIDE = "/index/bt_guide"

    const val GROUP_MANGE = "/index/groupmange"
    const val PRESET = "/index/preset"
    const val CONSOLE = "/index/console"

    /**
     * The constant names and the path text differ here: FIXTURE_PRESET maps to
     * /index/devicepreset, so look up the constant rather than guessing the string.
     */
    const val FIXTURE_PRESET = "/index/devicepreset"
    const val FIXTURE_PRESET_EDIT = "/index/editdevicepreset"
    const val FIXTURE_PRESET_EDIT_FRAGMENT = "/index/editdevicepresetfragment"
    const val GEL_LIST = "/index/gellist"


    /**
     * LIGHT_CONTROL_FRAGMENT and LIGHT_CONTROL differ only by the fragment suffix on the path.
     */
    const val LIGHT_CONTROL_FRAGMENT = "/index/lightcontrolfragment"
    const val LIGHT_CONTROL = "/index/lightcontrol"
    const val LIGHT_CONTROLEMPTY = "/index/lightcontrolempty"

    const val SCENE = "/index/scene"
    const val SCENE_MANGER = "/index/scenemanger"
    const val SCENE_GROUP = "/index/scenegroup"
    const val SCENE_SEARCH = "/index/scenesearch"
    const val SCENE_PRESET = "/index/scenepreset"
    const val CONTROL = "/index/control"
}
