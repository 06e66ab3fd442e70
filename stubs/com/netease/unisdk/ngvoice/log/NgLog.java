package com.netease.unisdk.ngvoice.log;

/** Stand-in for the voice service's log switch; the game turns isDebug on by reflection. */
public class NgLog {
    private static boolean isDebug = false;

    public static boolean isDebug() {
        return isDebug;
    }
}
