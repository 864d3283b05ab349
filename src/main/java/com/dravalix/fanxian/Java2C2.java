package com.dravalix.fanxian;

/**
 * Calls into the native game library: battery state and game sound.
 */
public class Java2C2 {

    public static native void updateBattery(int power, int isCharging);

    public static native void pauseAllGameSound();

    public static native void resumeAllGameSound();
}
