/*
 * Holds one light mode of a fixture config, with its first-level controls and its command slots.
 * isEffect reads only the mode name, and canIntercept reads only the control tree. clone copies
 * both lists, so the copy's controls and commands can change apart from the original.
 */
package com.mimerex.index.bean.control;

import java.util.ArrayList;
import java.util.List;

/** One first-level light mode (FLM_CCT, FLM_HSI, FLM_EFFECT ...) with its controls and full command. */
public class FlmMode implements Cloneable {
    private String modeName = "";
    private String cmd = "";
    private int linkWay;
    private List<Control> firstControls = new ArrayList<>();
    private List<FullCmd> cmdList = new ArrayList<>();

    public String getModeName() { return modeName; }
    public void setModeName(String modeName) { this.modeName = modeName; }
    public String getCmd() { return cmd; }
    public void setCmd(String cmd) { this.cmd = cmd; }
    public int getLinkWay() { return linkWay; }
    public void setLinkWay(int linkWay) { this.linkWay = linkWay; }
    public List<Control> getFirstControls() { return firstControls; }
    public void setFirstControls(List<Control> firstControls) { this.firstControls = firstControls; }
    public List<FullCmd> getCmdList() { return cmdList; }
    public void setCmdList(List<FullCmd> cmdList) { this.cmdList = cmdList; }

    /** The effect modes (as DevicePreset.isEffect counts them). */
    public boolean isEffect() {
        // Because equals is called on the constant first, a null modeName gives false rather than
        // throwing.
        return "FLM_EFFECT".equals(modeName) || "FLM_PIXEL_EFFECT".equals(modeName) || "FLM_GROUP_EFFECT".equals(modeName);
    }

    /** The list may take drags unless a control of this mode is a colour picker (HSI, XY, RGBW, HSIW). */
    public boolean canIntercept() {
        // An empty firstControls list gives true.
        for (Control c : firstControls) if (hasPicker(c)) return false;
        return true;
    }

    private static boolean hasPicker(Control c) {
        int t = c.getItemType();
        // These four item types count as pickers; the search then goes depth-first through the
        // children and stops at the first hit.
        if (t == 65 || t == 66 || t == 67 || t == 136) return true;
        for (Control k : c.getControls()) if (hasPicker(k)) return true;
        return false;
    }

    @Override
    public FlmMode clone() {
        FlmMode f;
        try {
            f = (FlmMode) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        // Controls go through Control.clone, which also drops their callbacks and copies their
        // subtrees.
        f.firstControls = new ArrayList<>();
        for (Control c : firstControls) f.firstControls.add(c.clone());
        f.cmdList = new ArrayList<>();
        for (FullCmd c : cmdList) f.cmdList.add(c.copy());
        return f;
    }
}
