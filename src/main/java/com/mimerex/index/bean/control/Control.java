/*
 * A Gson-mapped node of a fixture's control tree that keeps its values in elements and its
 * children in controls. Panels attach the four callback fields. setElementChange and
 * setRangeChange write into elements first and then call those callbacks, so a handler reads the
 * new value from the control itself. The callbacks are transient, which keeps them out of Gson's
 * JSON. clone builds an independent subtree without callbacks, and clone(int) adds a uuid suffix
 * across that subtree so copies sit beside the original with distinct uuids.
 */
package com.mimerex.index.bean.control;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function4;

/**
 * One node of a fixture's control tree (FLM -> first controls -> SLM/options -> ...), read from the
 * config JSON with Gson. itemType picks the control's layout and process; elements hold its values
 * (item, min, max, step, ...). The callbacks are set by the panels and never stored.
 */
public class Control implements MultiItemEntity, Cloneable {
    private String uuid = "";
    private String controlName = "";
    private String cmd = "";
    private String remark = "";
    private int itemType;
    private int selectIndex;
    private int sendCommand;
    /**
     * A LinkedHashMap keeps keys in the order they were put; clone copies the map into a new
     * LinkedHashMap, so the copy iterates in the same order.
     */
    private Map<String, String> elements = new LinkedHashMap<>();
    private List<Control> controls = new ArrayList<>();
    private List<FullCmd> cmdList = new ArrayList<>();

    /**
     * Called with the control, the key, the value and the abort flag; its Boolean result tells
     * setElementChange whether the value was taken.
     */
    private transient Function4<Control, String, String, Boolean, Boolean> onElementChange;
    private transient Function2<Control, Integer, Unit> onChildIndexChange;
    private transient Function1<Control, Unit> onRangeChange;
    private transient Function2<String, Integer, Unit> callUIChange;

    @Override
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getControlName() { return controlName; }
    public void setControlName(String controlName) { this.controlName = controlName; }
    public String getCmd() { return cmd; }
    public void setCmd(String cmd) { this.cmd = cmd; }
    public String getRemark() { return remark; }
    public void setRemark(String remark) { this.remark = remark; }
    public int getSelectIndex() { return selectIndex; }
    public void setSelectIndex(int selectIndex) { this.selectIndex = selectIndex; }
    public int getSendCommand() { return sendCommand; }
    public void setSendCommand(int sendCommand) { this.sendCommand = sendCommand; }
    public Map<String, String> getElements() { return elements; }
    public void setElements(Map<String, String> elements) { this.elements = elements; }
    public List<Control> getControls() { return controls; }
    public void setControls(List<Control> controls) { this.controls = controls; }
    public List<FullCmd> getCmdList() { return cmdList; }
    public void setCmdList(List<FullCmd> cmdList) { this.cmdList = cmdList; }

    public Function4<Control, String, String, Boolean, Boolean> getOnElementChange() { return onElementChange; }
    public void setOnElementChange(Function4<Control, String, String, Boolean, Boolean> f) { onElementChange = f; }
    public Function2<Control, Integer, Unit> getOnChildIndexChange() { return onChildIndexChange; }
    public void setOnChildIndexChange(Function2<Control, Integer, Unit> f) { onChildIndexChange = f; }
    public Function1<Control, Unit> getOnRangeChange() { return onRangeChange; }
    public void setOnRangeChange(Function1<Control, Unit> f) { onRangeChange = f; }
    public Function2<String, Integer, Unit> getCallUIChange() { return callUIChange; }
    public void setCallUIChange(Function2<String, Integer, Unit> f) { callUIChange = f; }

    /** Stores the value and hands it to onElementChange; true when that handler took it. */
    public boolean setElementChange(String key, String value, boolean abort) {
        elements.put(key, value);
        // A missing handler, or a handler result of false or null, gives false. The value is
        // already stored either way, so a handler returning null for item = 40 still leaves 40 in
        // elements.
        return onElementChange != null && Boolean.TRUE.equals(onElementChange.invoke(this, key, value, abort));
    }

    /** Stores a new range and reports it to onRangeChange. */
    public void setRangeChange(String min, String max) {
        elements.put("minItem", min);
        elements.put("maxItem", max);
        // Both bounds are written before the single callback, so the handler sees min and max
        // together.
        if (onRangeChange != null) onRangeChange.invoke(this);
    }

    /** Deep copy (same uuids), without the callbacks. */
    @Override
    public Control clone() {
        Control c;
        try {
            c = (Control) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
        // super.clone shares the map and the lists, so each one is replaced: elements by a new
        // map, children by recursive clones, and commands by FullCmd.copy.
        c.elements = new LinkedHashMap<>(elements);
        c.controls = new ArrayList<>();
        for (Control k : controls) c.controls.add(k.clone());
        c.cmdList = new ArrayList<>();
        for (FullCmd f : cmdList) c.cmdList.add(f.copy());
        // Cleared so that the copy answers to no panel until one sets new callbacks.
        c.onElementChange = null;
        c.onChildIndexChange = null;
        c.onRangeChange = null;
        c.callUIChange = null;
        return c;
    }

    /** Deep copy used as the index-th extra sibling: its uuids get the suffix "-index" to stay unique. */
    public Control clone(int index) {
        Control c = clone();
        // Runs on the fresh copy, so the original keeps its uuids; clone(2) on a node "dim" with a
        // child "fan" gives "dim-2" and "fan-2".
        c.suffixUuid("-" + index);
        return c;
    }

    private void suffixUuid(String suffix) {
        // Appends recursively, so every descendant gets the same suffix.
        uuid = uuid + suffix;
        for (Control k : controls) k.suffixUuid(suffix);
    }
}
