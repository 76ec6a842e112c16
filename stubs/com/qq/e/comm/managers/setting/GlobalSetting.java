package com.qq.e.comm.managers.setting;

/**
 * Stand-in of the GDT SDK's global settings (not GDT's code): it keeps the personalized-ads state
 * it was told (0 on, 1 off).
 */
public class GlobalSetting {
    private static int personalizedState;

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }
}
