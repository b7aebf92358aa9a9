/*
 * Holds a fixture's control settings as a JSON-mapped bean with plain getters and setters, plus
 * two readers that fill gaps: getLuminanceLevel falls back to LT_100, and getSelectedFlm resolves
 * childIndex against flmModeList. clone copies every mode list and the fan list, so a caller can
 * edit the copy's modes and controls without touching the stored original. The string fields stay
 * shared, which is enough because Java strings cannot change.
 */
package com.mimerex.index.bean.control;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixture's whole control configuration (stored as JSON per device or group): its light modes,
 * the selected one, the global dim (its sign carries on/off), dim-L and fade delay, the luminance
 * scale (LT_100 / LT_1000), fan modes and extra control kinds (e.g. CTRL_YOKE).
 */
public class ConfigRoot implements Cloneable {
    private String deviceId = "";
    private int configVersion;
    private List<FlmMode> flmModeList = new ArrayList<>();
    /**
     * Stays null unless it is set; clone keeps it null instead of making an empty list.
     */
    private List<FlmMode> groupModeList;
    /**
     * Index into flmModeList of the selected mode; it must stay in range, because getSelectedFlm
     * reads it without a check.
     */
    private int childIndex;
    private int dimItem = 50;
    private int dimLItem;
    private int dimDelay;
    private String luminance = "LT_100";
    private List<String> fan = new ArrayList<>();
    private String control;

    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public int getConfigVersion() { return configVersion; }
    public void setConfigVersion(int configVersion) { this.configVersion = configVersion; }
    public List<FlmMode> getFlmModeList() { return flmModeList; }
    public void setFlmModeList(List<FlmMode> flmModeList) { this.flmModeList = flmModeList; }
    public List<FlmMode> getGroupModeList() { return groupModeList; }
    public void setGroupModeList(List<FlmMode> groupModeList) { this.groupModeList = groupModeList; }
    public int getChildIndex() { return childIndex; }
    public void setChildIndex(int childIndex) { this.childIndex = childIndex; }
    public int getDimItem() { return dimItem; }
    public void setDimItem(int dimItem) { this.dimItem = dimItem; }
    public int getDimLItem() { return dimLItem; }
    public void setDimLItem(int dimLItem) { this.dimLItem = dimLItem; }
    public int getDimDelay() { return dimDelay; }
    public void setDimDelay(int dimDelay) { this.dimDelay = dimDelay; }
    public String getLuminance() { return luminance; }
    public void setLuminance(String luminance) { this.luminance = luminance; }
    public List<String> getFan() { return fan; }
    public void setFan(List<String> fan) { this.fan = fan; }
    public String getControl() { return control; }
    public void setControl(String control) { this.control = control; }

    /** The luminance scale, LT_100 when none is set. */
    public String getLuminanceLevel() {
        // Covers a setter call or JSON that left luminance null or empty, where the field's
        // default no longer applies.
        return luminance == null || luminance.isEmpty() ? "LT_100" : luminance;
    }

    public FlmMode getSelectedFlm() { return flmModeList.get(childIndex); }

    @Override
    public ConfigRoot clone() {
        ConfigRoot c;
        try {
            c = (ConfigRoot) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        // super.clone shares the lists, so each one is rebuilt: modes through FlmMode.clone, which
        // also copies their controls, and fan as a new list of the same strings.
        c.flmModeList = new ArrayList<>();
        for (FlmMode f : flmModeList) c.flmModeList.add(f.clone());
        if (groupModeList != null) {
            c.groupModeList = new ArrayList<>();
            for (FlmMode f : groupModeList) c.groupModeList.add(f.clone());
        }
        c.fan = new ArrayList<>(fan);
        return c;
    }
}
