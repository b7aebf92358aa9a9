package com.mimerex.index.interfaces;

import java.util.List;

/** A console row: a single fixture (Device) or a mesh group (DeviceGroup). */
public interface IConsole {
    String getLuminanceLevel();
    boolean isGroup();
    String getConsoleCh();
    String getConsoleName();
    int getConsoleDim();
    /** The level, 0 while the light is off. */
    int getDim();
    void setConsoleDim(int dim);
    String getIdentify();
    boolean hasFresnelLens();
    int getCurrentLensAngle();
    int getFresnelLensAccessoryNum();
    int getMinLensAngle();
    int getMaxLensAngle();
    String getLensAccessoryList();
    boolean isConsoleLightOnStatus();
    void setIsCheckLeft(boolean isCheckLeft);
    List<String> getCurrentMode();
    int getConsoleDimL();
    void setConsoleDimL(int dim);
    void setCmdList(List<String> cmdList);
    boolean checkIsLeft();
    int getConsoleDimDelay();
    void setConsoleDimDelay(int delay);
    void setConsoleLightStatus(int toggleStatus);
    boolean isUYoke();
    void sendNormalCommand(int cmd, List<Byte> value, boolean hasChannel, int delayTime, boolean reSend);

    /** 1 while the light is on, else 0 (the read side of setConsoleLightStatus). */
    default int getConsoleLightStatus() {
        return isConsoleLightOnStatus() ? 1 : 0;
    }
}
