/*
 * Fills the router's path table for the "index" group with twenty-six routes, twenty-two to
 * activities and four to fragments. Each value is a RouteMeta built from the route kind, the
 * destination class, the path again, the group name, an optional map of parameter names to type
 * codes, and two trailing values that are the same on every entry. Lookups go by exact path
 * string, so a path here must match the one used when navigating.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.mimerex.index.ui.AddDeviceAty;
import com.mimerex.index.ui.AddDeviceHorizonAty;
import com.mimerex.index.ui.AddTransmitterAty;
import com.mimerex.index.ui.BtGuideAty;
import com.mimerex.index.ui.ConsoleAty;
import com.mimerex.index.ui.DeviceAty;
import com.mimerex.index.ui.DevicePresetAty;
import com.mimerex.index.ui.EditDevicePresetAty;
import com.mimerex.index.ui.GroupMangeAty;
import com.mimerex.index.ui.LightControlAty;
import com.mimerex.index.ui.NfcConfigAty;
import com.mimerex.index.ui.PresetAty;
import com.mimerex.index.ui.SceneAty;
import com.mimerex.index.ui.SceneGroupAty;
import com.mimerex.index.ui.SceneMangerAty;
import com.mimerex.index.ui.ScenePresetAty;
import com.mimerex.index.ui.SceneSearchAty;
import com.mimerex.index.ui.TransmitterAty;
import com.mimerex.index.ui.TransmitterBluetoothAty;
import com.mimerex.index.ui.Via24GAty;
import com.mimerex.index.ui.ViaBluetoothAty;
import com.mimerex.index.ui.ViaNfcAty;
import com.mimerex.index.ui.fragment.ControlFragment;
import com.mimerex.index.ui.fragment.EditDevicePresetFragment;
import com.mimerex.index.ui.fragment.EmptyLightControlFragment;
import com.mimerex.index.ui.fragment.LightControlFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Every path begins with "/index/" and every entry passes "index" as its group, so the group name
 * and the first path segment agree; a new route should keep both in step.
 */
public class ARouter$$Group$$index implements IRouteGroup {
  /**
   * Writes straight into the caller's map with put, so an existing entry for the same path is
   * replaced and a path repeated here keeps only its last entry.
   */
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    // Each parameter map is an anonymous HashMap subclass filled in an instance initializer, so
    // every call builds fresh maps; within this method a name always carries the same code, e.g.
    // "id" is 3 and "title" is 8 everywhere.
    atlas.put("/index/adddevice", RouteMeta.build(RouteType.ACTIVITY, AddDeviceAty.class, "/index/adddevice", "index", new HashMap<String, Integer>() {{put("code", 3); put("sceneAddr", 3); put("id", 3); put("title", 8); }}, -1, Integer.MIN_VALUE));
    // Unlike its neighbours this route takes "sceneId" and "deviceId", the latter coded 8 rather
    // than the 3 used for "id" and "did".
    atlas.put("/index/adddevicehorizon", RouteMeta.build(RouteType.ACTIVITY, AddDeviceHorizonAty.class, "/index/adddevicehorizon", "index", new HashMap<String, Integer>() {{put("code", 3); put("sceneAddr", 3); put("sceneId", 3); put("from", 3); put("deviceId", 8); }}, -1, Integer.MIN_VALUE));
    // A null parameter map means the route declares no parameters, as on the other null entries.
    atlas.put("/index/addtransmitter", RouteMeta.build(RouteType.ACTIVITY, AddTransmitterAty.class, "/index/addtransmitter", "index", null, -1, Integer.MIN_VALUE));
    atlas.put("/index/bt_guide", RouteMeta.build(RouteType.ACTIVITY, BtGuideAty.class, "/index/bt_guide", "index", null, -1, Integer.MIN_VALUE));
    // Same parameter set as "/index/adddevice" and "/index/device", so one set of extras serves
    // all three.
    atlas.put("/index/console", RouteMeta.build(RouteType.ACTIVITY, ConsoleAty.class, "/index/console", "index", new HashMap<String, Integer>() {{put("code", 3); put("sceneAddr", 3); put("id", 3); put("title", 8); }}, -1, Integer.MIN_VALUE));
    // First of the four FRAGMENT routes, which resolve to a fragment class rather than an
    // activity; its map uses the short names "gid" and "did".
    atlas.put("/index/control", RouteMeta.build(RouteType.FRAGMENT, ControlFragment.class, "/index/control", "index", new HashMap<String, Integer>() {{put("gid", 3); put("code", 3); put("sceneId", 3); put("did", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/device", RouteMeta.build(RouteType.ACTIVITY, DeviceAty.class, "/index/device", "index", new HashMap<String, Integer>() {{put("code", 3); put("sceneAddr", 3); put("id", 3); put("title", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/devicepreset", RouteMeta.build(RouteType.ACTIVITY, DevicePresetAty.class, "/index/devicepreset", "index", new HashMap<String, Integer>() {{put("sceneId", 3); }}, -1, Integer.MIN_VALUE));
    // This activity and the fragment on the next line declare identical parameters, "name" coded 8
    // and "id" coded 3.
    atlas.put("/index/editdevicepreset", RouteMeta.build(RouteType.ACTIVITY, EditDevicePresetAty.class, "/index/editdevicepreset", "index", new HashMap<String, Integer>() {{put("name", 8); put("id", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/editdevicepresetfragment", RouteMeta.build(RouteType.FRAGMENT, EditDevicePresetFragment.class, "/index/editdevicepresetfragment", "index", new HashMap<String, Integer>() {{put("name", 8); put("id", 3); }}, -1, Integer.MIN_VALUE));
    // The only route using "meshAddr"; the light-control routes use "meshAddress", and the two are
    // different keys.
    atlas.put("/index/groupmange", RouteMeta.build(RouteType.ACTIVITY, GroupMangeAty.class, "/index/groupmange", "index", new HashMap<String, Integer>() {{put("code", 3); put("meshAddr", 3); put("sceneId", 3); put("id", 3); put("title", 8); put("groupCode", 3); }}, -1, Integer.MIN_VALUE));
    // Each of these nineteen names also appears, with the same code, in the
    // "/index/lightcontrolfragment" map, so changing one here without the other lets the two
    // routes drift apart.
    atlas.put("/index/lightcontrol", RouteMeta.build(RouteType.ACTIVITY, LightControlAty.class, "/index/lightcontrol", "index", new HashMap<String, Integer>() {{put("deviceType", 8); put("supportStatusCmd", 3); put("address", 8); put("code", 3); put("ch", 8); put("meshAddress", 3); put("deviceCount", 3); put("type", 3); put("lightDim", 3); put("lightType", 3); put("netrixCount", 3); put("sceneAddr", 3); put("sceneId", 3); put("name", 8); put("linkType", 3); put("from", 3); put("id", 3); put("isGroup", 0); put("groupCode", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/lightcontrolempty", RouteMeta.build(RouteType.FRAGMENT, EmptyLightControlFragment.class, "/index/lightcontrolempty", "index", null, -1, Integer.MIN_VALUE));
    // The largest map, thirty-eight names: the nineteen of "/index/lightcontrol" plus nineteen
    // more such as "accessoryList" and the angle bounds; "lightDim" is coded 3 while "lightDimL"
    // and "lightDimDelay" are coded 8.
    atlas.put("/index/lightcontrolfragment", RouteMeta.build(RouteType.FRAGMENT, LightControlFragment.class, "/index/lightcontrolfragment", "index", new HashMap<String, Integer>() {{put("luminance", 8); put("accessoryList", 8); put("supportStatusCmd", 3); put("code", 3); put("has24g", 3); put("fresnelLensAccessoryGroupNum", 3); put("updateStatusTag", 8); put("type", 3); put("lightDim", 3); put("updateStatusTagMap", 8); put("identifyId", 8); put("lensAngle", 3); put("fanStatus", 8); put("isShowPowerDevice", 0); put("netrixCount", 3); put("sceneAddr", 3); put("sceneId", 3); put("from", 3); put("protocolVersion", 3); put("id", 3); put("groupCode", 3); put("deviceType", 8); put("toggleStatus", 3); put("address", 8); put("ch", 8); put("meshAddress", 3); put("deviceCount", 3); put("maxAngle", 3); put("minAngle", 3); put("lightDimL", 8); put("lightType", 3); put("name", 8); put("isShowLensControlMenu", 0); put("lightDimDelay", 8); put("linkType", 3); put("isLeftChecked", 0); put("isGroup", 0); put("maxPower", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/nfc_config", RouteMeta.build(RouteType.ACTIVITY, NfcConfigAty.class, "/index/nfc_config", "index", null, -1, Integer.MIN_VALUE));
    atlas.put("/index/preset", RouteMeta.build(RouteType.ACTIVITY, PresetAty.class, "/index/preset", "index", new HashMap<String, Integer>() {{put("code", 3); put("sceneAddr", 3); put("sceneId", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/scene", RouteMeta.build(RouteType.ACTIVITY, SceneAty.class, "/index/scene", "index", null, -1, Integer.MIN_VALUE));
    // Shares its two parameters with "/index/scenemanger" on the next line.
    atlas.put("/index/scenegroup", RouteMeta.build(RouteType.ACTIVITY, SceneGroupAty.class, "/index/scenegroup", "index", new HashMap<String, Integer>() {{put("id", 3); put("title", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/scenemanger", RouteMeta.build(RouteType.ACTIVITY, SceneMangerAty.class, "/index/scenemanger", "index", new HashMap<String, Integer>() {{put("id", 3); put("title", 8); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/scenepreset", RouteMeta.build(RouteType.ACTIVITY, ScenePresetAty.class, "/index/scenepreset", "index", new HashMap<String, Integer>() {{put("code", 3); put("sceneAddr", 3); put("sceneId", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/scenesearch", RouteMeta.build(RouteType.ACTIVITY, SceneSearchAty.class, "/index/scenesearch", "index", null, -1, Integer.MIN_VALUE));
    atlas.put("/index/transmitter", RouteMeta.build(RouteType.ACTIVITY, TransmitterAty.class, "/index/transmitter", "index", null, -1, Integer.MIN_VALUE));
    atlas.put("/index/transmitterbluetooth", RouteMeta.build(RouteType.ACTIVITY, TransmitterBluetoothAty.class, "/index/transmitterbluetooth", "index", null, -1, Integer.MIN_VALUE));
    // The three "via" routes all take "id" but otherwise differ: only the Bluetooth one adds
    // "sceneAddr", and the NFC one takes "id" alone.
    atlas.put("/index/via24g", RouteMeta.build(RouteType.ACTIVITY, Via24GAty.class, "/index/via24g", "index", new HashMap<String, Integer>() {{put("code", 3); put("id", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/viabluetooth", RouteMeta.build(RouteType.ACTIVITY, ViaBluetoothAty.class, "/index/viabluetooth", "index", new HashMap<String, Integer>() {{put("code", 3); put("sceneAddr", 3); put("id", 3); }}, -1, Integer.MIN_VALUE));
    atlas.put("/index/vianfc", RouteMeta.build(RouteType.ACTIVITY, ViaNfcAty.class, "/index/vianfc", "index", new HashMap<String, Integer>() {{put("id", 3); }}, -1, Integer.MIN_VALUE));
  }
}
