package com.mimerex.index.bean.control;

/** One slot of a fixture's full command: the control it carries, its hex value and its byte width. */
public class FullCmd {
    private String cmdName = "";
    private String cmd = "";
    private int byteCount = 1;

    public FullCmd() {}

    public FullCmd(String cmdName, String cmd, int byteCount) {
        this.cmdName = cmdName;
        this.cmd = cmd;
        this.byteCount = byteCount;
    }

    public String getCmdName() { return cmdName; }
    public void setCmdName(String cmdName) { this.cmdName = cmdName; }
    public String getCmd() { return cmd; }
    public void setCmd(String cmd) { this.cmd = cmd; }
    public int getByteCount() { return byteCount; }
    public void setByteCount(int byteCount) { this.byteCount = byteCount; }

    public FullCmd copy() { return new FullCmd(cmdName, cmd, byteCount); }
}
